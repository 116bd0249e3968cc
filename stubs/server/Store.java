// The stand-in for the app's backend (see BackendServer): its data, held in memory as the JSON
// tree of data.json, and every operation the endpoints perform on it. All answers are built from
// this tree, so a write (password reset, registration, token) shows in later reads.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

    /** An answer other than 200: the HTTP status and the {"code", "msg"} body. */
    static final class ApiError extends Exception {
        final int status;
        final String code;

        ApiError(int status, String code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }

        static ApiError bad(String code, String msg) {
            return new ApiError(400, code, msg);
        }
    }

    private static final class PictureEntry {
        final String code;
        final int type;

        PictureEntry(String code, int type) {
            this.code = code;
            this.type = type;
        }
    }

    final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, PictureEntry> pictures = new HashMap<>();
    private String lastPictureId;
    private final Map<String, String> smsCodes = new HashMap<>();
    /** Phones whose SMS code passed sys/check-sms: a password reset for them needs no code again. */
    private final java.util.Set<String> verifiedPhones = new java.util.HashSet<>();
    private final Map<String, String> carrierTokens = new HashMap<>();

    Store(JsonObject data) {
        this.data = data;
    }

    /** The data tree, for the stores of other areas (Houses, ContractStore) that work on it under this Store's lock. */
    JsonObject data() {
        return data;
    }

    static Store load(String path) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    // ---- codes the tests read ----

    synchronized String pictureCode(String uniqueId) {
        PictureEntry entry = pictures.get(uniqueId);
        return entry == null ? null : entry.code;
    }

    synchronized String lastPictureCode() {
        return lastPictureId == null ? null : pictureCode(lastPictureId);
    }

    synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** A token as the carrier's one-tap sign-in would hand it to the app for this phone. */
    synchronized String issueCarrierToken(String mobile) {
        String token = newToken();
        carrierTokens.put(token, mobile);
        return token;
    }

    // ---- picture and SMS codes ----

    synchronized JsonObject newPicture(int type) throws ApiError {
        if (type < 1 || type > 4) {
            throw ApiError.bad("PARAM_INVALID", "验证码类型错误");
        }
        String code = PictureCode.newCode(random);
        String uniqueId = UUID.randomUUID().toString();
        pictures.put(uniqueId, new PictureEntry(code, type));
        lastPictureId = uniqueId;
        JsonObject answer = new JsonObject();
        answer.addProperty("uniqueId", uniqueId);
        answer.addProperty("imgBase64Str", PictureCode.pngBase64(code, random));
        return answer;
    }

    /** Checks the typed picture code (one try per picture), then stores a new 6-digit SMS code. */
    synchronized JsonObject sendSms(String mobile, String verifyCode, String uniqueId, int type) throws ApiError {
        PictureEntry picture = uniqueId == null ? null : pictures.remove(uniqueId);
        if (picture == null || picture.type != type || verifyCode == null
                || !picture.code.equalsIgnoreCase(verifyCode.trim())) {
            throw ApiError.bad("PIC_CODE_ERROR", "图片验证码错误");
        }
        requireMobile(mobile);
        if (type == 2 && findAccount(mobile) == null) {
            throw ApiError.bad("USER_NOT_FOUND", "该手机号未注册");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        JsonObject answer = new JsonObject();
        answer.addProperty("mobile", mobile);
        answer.addProperty("type", type);
        return answer;
    }

    synchronized JsonObject checkSms(String mobile, String code) throws ApiError {
        requireSmsCode(mobile, code);
        verifiedPhones.add(mobile);
        JsonObject account = findAccount(mobile);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.addProperty("exist", account == null ? 0 : 1);
        answer.addProperty("userType", account == null ? 0 : integer(account, "activityFlag"));
        return answer;
    }

    // ---- sign-in and session ----

    /** loginType 1: password; 2: SMS code, which also registers an unknown phone. */
    synchronized JsonObject login(String mobile, String verifyCode, String password, int loginType) throws ApiError {
        requireMobile(mobile);
        JsonObject account;
        if (loginType == 1) {
            account = findAccount(mobile);
            if (account == null) {
                throw ApiError.bad("USER_NOT_FOUND", "该手机号未注册");
            }
            if (password == null || !password.equals(string(account, "password"))) {
                throw ApiError.bad("PASSWORD_ERROR", "密码错误");
            }
        } else if (loginType == 2) {
            requireSmsCode(mobile, verifyCode);
            smsCodes.remove(mobile);
            account = findOrRegister(mobile);
        } else {
            throw ApiError.bad("PARAM_INVALID", "登录方式错误");
        }
        return userJson(account, issueToken(account));
    }

    synchronized JsonObject loginByCarrier(String accessToken) throws ApiError {
        String mobile = accessToken == null ? null : carrierTokens.remove(accessToken);
        if (mobile == null) {
            throw ApiError.bad("ACCESS_TOKEN_INVALID", "一键登录失败，请使用验证码登录");
        }
        JsonObject account = findOrRegister(mobile);
        return userJson(account, issueToken(account));
    }

    /** The account of a token, or a 401 for a missing or unknown one. */
    synchronized JsonObject session(String token) throws ApiError {
        Integer accountId = token == null ? null : tokens.get(token);
        JsonObject account = accountId == null ? null : accountById(accountId);
        if (account == null) {
            throw new ApiError(401, "TOKEN_INVALID", "登录已失效，请重新登录");
        }
        return account;
    }

    synchronized JsonObject refreshToken(String token) throws ApiError {
        JsonObject account = session(token);
        tokens.remove(token);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", issueToken(account));
        return answer;
    }

    synchronized JsonObject logout(String token) throws ApiError {
        session(token);
        tokens.remove(token);
        return new JsonObject();
    }

    /**
     * Signed in, the password of the token's account is changed; otherwise mobile and the SMS code
     * sent to it identify the account, or mobile alone once its code passed sys/check-sms.
     */
    synchronized JsonObject resetPassword(String token, String mobile, String code, String password) throws ApiError {
        JsonObject account;
        boolean signedIn = token != null && tokens.containsKey(token);
        if (signedIn) {
            account = session(token);
        } else {
            requireMobile(mobile);
            if (code != null || !verifiedPhones.remove(mobile)) {
                requireSmsCode(mobile, code);
            }
            account = findAccount(mobile);
            if (account == null) {
                throw ApiError.bad("USER_NOT_FOUND", "该手机号未注册");
            }
            smsCodes.remove(mobile);
        }
        if (password == null || password.isEmpty()) {
            throw ApiError.bad("PARAM_INVALID", "请输入新密码");
        }
        account.addProperty("password", password);
        return userJson(account, signedIn ? token : null);
    }

    synchronized JsonObject currentUser(JsonObject account) {
        return userJson(account, null);
    }

    // ---- company data ----

    synchronized JsonObject companyInfo(JsonObject account) throws ApiError {
        JsonObject company = company(account);
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"id", "name", "authFlag", "authStatus", "openMsgTemplate", "bestSignSurplusCount"}) {
            answer.add(key, company.get(key));
        }
        return answer;
    }

    synchronized JsonObject permissions(JsonObject account) throws ApiError {
        JsonObject employee = employee(account);
        JsonObject answer = new JsonObject();
        answer.add("codeList", employee.get("permissionCodes"));
        answer.add("discountType", employee.get("discountType"));
        return answer;
    }

    synchronized JsonElement preferences(JsonObject account) throws ApiError {
        return company(account).get("preferences");
    }

    synchronized JsonElement settingItems(JsonObject account) throws ApiError {
        return company(account).get("settingItems");
    }

    synchronized JsonArray employees(JsonObject account, String searchKey) throws ApiError {
        JsonArray answer = new JsonArray();
        for (JsonElement e : company(account).getAsJsonArray("employees")) {
            JsonObject employee = e.getAsJsonObject();
            if (searchKey != null && !string(employee, "name").contains(searchKey)
                    && !string(employee, "mobilePhone").contains(searchKey)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("employeeId", integer(employee, "id"));
            item.addProperty("firstName", string(employee, "name"));
            item.addProperty("userName", string(employee, "name"));
            item.addProperty("mobilePhone", string(employee, "mobilePhone"));
            answer.add(item);
        }
        return answer;
    }

    /** Posts first, then the employees with their post as parent. */
    synchronized JsonArray postEmployees(JsonObject account) throws ApiError {
        JsonObject company = company(account);
        JsonArray posts = new JsonArray();
        for (JsonElement e : company.getAsJsonArray("posts")) {
            JsonObject post = e.getAsJsonObject();
            posts.add(node(String.valueOf(integer(post, "id")), String.valueOf(integer(post, "id")), "0", string(post, "name")));
        }
        JsonArray people = new JsonArray();
        for (JsonElement e : company.getAsJsonArray("employees")) {
            JsonObject employee = e.getAsJsonObject();
            people.add(node("U" + integer(employee, "id"), String.valueOf(integer(employee, "id")),
                    String.valueOf(integer(employee, "postId")), string(employee, "name")));
        }
        JsonArray answer = new JsonArray();
        answer.add(posts);
        answer.add(people);
        return answer;
    }

    /**
     * The department tree level by level, each employee one level below its department. Limited to
     * the employee's own department (its ancestors and subtree) unless noLimit, a super permission or
     * the company master.
     */
    synchronized JsonArray departmentLevels(JsonObject account, boolean noLimit) throws ApiError {
        JsonObject company = company(account);
        JsonObject me = employee(account);
        Map<Integer, JsonObject> departments = new LinkedHashMap<>();
        for (JsonElement e : company.getAsJsonArray("departments")) {
            departments.put(integer(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        boolean all = noLimit || integer(account, "superflag") == 1 || hasCode(me, "SUPER");
        Set<Integer> visible = new HashSet<>();
        Set<Integer> subtree = new HashSet<>();
        int own = integer(me, "departmentId");
        for (Integer id : departments.keySet()) {
            List<Integer> path = path(departments, id);
            if (all || path.contains(own)) {
                visible.add(id);
                subtree.add(id);
            }
        }
        if (!all) {
            visible.addAll(path(departments, own));
        }

        List<JsonArray> levels = new ArrayList<>();
        for (Integer id : departments.keySet()) {
            if (!visible.contains(id)) {
                continue;
            }
            JsonObject department = departments.get(id);
            List<Integer> path = path(departments, id);
            JsonObject item = node(String.valueOf(id), String.valueOf(id),
                    String.valueOf(integer(department, "parentId")), string(department, "name"));
            item.addProperty("leafFlag", hasChildren(company, departments, visible, subtree, id) ? 0 : 1);
            item.addProperty("reserve1", route(path));
            item.addProperty("reserve2", names(departments, path));
            level(levels, path.size() - 1).add(item);
        }
        for (JsonElement e : company.getAsJsonArray("employees")) {
            JsonObject employee = e.getAsJsonObject();
            int departmentId = integer(employee, "departmentId");
            if (!subtree.contains(departmentId)) {
                continue;
            }
            List<Integer> path = path(departments, departmentId);
            JsonObject item = node("U" + integer(employee, "id"), String.valueOf(integer(employee, "id")),
                    String.valueOf(departmentId), string(employee, "name"));
            item.addProperty("leafFlag", 1);
            item.addProperty("reserve1", route(path));
            item.addProperty("reserve2", names(departments, path) + "/" + string(employee, "name"));
            level(levels, path.size()).add(item);
        }
        JsonArray answer = new JsonArray();
        for (JsonArray level : levels) {
            answer.add(level);
        }
        return answer;
    }

    // ---- lookup tables ----

    /** One SHA-1 per settings key, over that key's data. */
    synchronized JsonObject settingHashes() {
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("settings").entrySet()) {
            answer.addProperty(entry.getKey(), sha1(gson.toJson(entry.getValue())));
        }
        return answer;
    }

    /** The data of the asked keys; keys the server doesn't have are left out. */
    /** Whether the app's latest release is newer than the installed version, and where to get it. */
    synchronized JsonObject upgrade(String tid, String filesUrl) throws ApiError {
        String[] parts = tid == null ? new String[0] : tid.split("-");
        if (parts.length < 2) {
            throw ApiError.bad("PARAM_INVALID", "缺少版本信息");
        }
        JsonObject release = data.getAsJsonObject("app");
        String latest = string(release, "latestVersion");
        boolean newer = compareVersions(latest, parts[1]) > 0;
        JsonObject answer = new JsonObject();
        answer.addProperty("hasNewVersion", newer);
        answer.addProperty("forceUpgrade", newer && compareVersions(string(release, "minVersion"), parts[1]) > 0);
        answer.addProperty("changeLog", string(release, "changeLog"));
        answer.addProperty("version", latest);
        answer.addProperty("downloadURL", filesUrl + "brarato-" + latest + ".apk");
        return answer;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** The areas of the asked cities with their roads: cityId -> (areaId -> {name, distinctList}). */
    synchronized JsonObject cityAreas(List<String> cityIds) {
        JsonObject all = data.getAsJsonObject("cityAreas");
        JsonObject answer = new JsonObject();
        for (String id : cityIds) {
            if (all != null && all.has(id)) {
                answer.add(id, all.get(id));
            }
        }
        return answer;
    }

    synchronized JsonObject settings(List<String> keys) {
        JsonObject settings = data.getAsJsonObject("settings");
        JsonObject answer = new JsonObject();
        for (String key : keys) {
            if (settings.has(key)) {
                answer.add(key, settings.get(key));
            }
        }
        return answer;
    }

    // ---- IP location ----

    /** The city of the caller's address, as the IP-to-city service answers; empty for an unknown one. */
    synchronized JsonObject locate(String ip) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        answer.addProperty("info", "OK");
        JsonObject place = null;
        for (JsonElement e : data.getAsJsonArray("ipLocations")) {
            for (JsonElement address : e.getAsJsonObject().getAsJsonArray("ips")) {
                if (address.getAsString().equals(ip)) {
                    place = e.getAsJsonObject();
                }
            }
        }
        for (String key : new String[]{"province", "city", "adcode"}) {
            answer.addProperty(key, place == null ? "" : string(place, key));
        }
        return answer;
    }

    // ---- helpers ----

    // ---- push, message sounds, uploads (MessageApi, ImageApi) ----

    /** mpcs/jpush-device: the push registration id of the signed-in account's device. */
    synchronized JsonObject registerPushDevice(JsonObject account, String rgId, int sourceType, String brand) throws ApiError {
        if (rgId == null || rgId.isEmpty()) {
            throw ApiError.bad("PARAM_INVALID", "参数错误：rgId");
        }
        JsonObject device = new JsonObject();
        device.addProperty("rgId", rgId);
        device.addProperty("jpushSourceType", sourceType);
        device.addProperty("brand", brand == null ? "" : brand);
        account.add("pushDevice", device);
        return device;
    }

    /** The push registration id last registered for this phone's account, or null. */
    synchronized String pushRegistration(String mobile) {
        JsonObject account = findAccount(mobile);
        if (account == null || !account.has("pushDevice")) {
            return null;
        }
        return string(account.getAsJsonObject("pushDevice"), "rgId");
    }

    /** mpcs/msg/sound-state: each message template with the account's sound state (else the template's default). */
    synchronized JsonArray soundStates(JsonObject account) {
        JsonObject own = account.has("soundStates") ? account.getAsJsonObject("soundStates") : new JsonObject();
        JsonArray answer = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("msgTemplates")) {
            JsonObject template = e.getAsJsonObject();
            String id = string(template, "templateId");
            JsonObject state = new JsonObject();
            state.addProperty("templateId", integer(template, "templateId"));
            state.addProperty("status", own.has(id) ? own.get(id).getAsInt() : integer(template, "status"));
            answer.add(state);
        }
        return answer;
    }

    /** PUT mpcs/msg/sound-state {templateId, status}: turns one template's sound on (1) or off (0). */
    synchronized JsonObject setSoundState(JsonObject account, int templateId, int status) throws ApiError {
        boolean known = false;
        for (JsonElement e : data.getAsJsonArray("msgTemplates")) {
            known |= integer(e.getAsJsonObject(), "templateId") == templateId;
        }
        if (!known) {
            throw ApiError.bad("TEMPLATE_NOT_FOUND", "消息模板不存在");
        }
        if (status != 0 && status != 1) {
            throw ApiError.bad("PARAM_INVALID", "参数错误：status");
        }
        if (!account.has("soundStates")) {
            account.add("soundStates", new JsonObject());
        }
        account.getAsJsonObject("soundStates").addProperty(String.valueOf(templateId), status);
        JsonObject answer = new JsonObject();
        answer.addProperty("templateId", templateId);
        answer.addProperty("status", status);
        return answer;
    }

    /** users/get_upload_token: a token for the picture store, good for the account's company. */
    synchronized JsonObject uploadToken(JsonObject account) throws ApiError {
        JsonObject company = company(account);
        JsonObject answer = new JsonObject();
        answer.addProperty("uptoken", "upload:" + integer(company, "id") + ":" + newToken());
        return answer;
    }

    private void requireMobile(String mobile) throws ApiError {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw ApiError.bad("MOBILE_INVALID", "请输入正确的手机号");
        }
    }

    private void requireSmsCode(String mobile, String code) throws ApiError {
        String sent = mobile == null ? null : smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) {
            throw ApiError.bad("SMS_CODE_ERROR", "短信验证码错误");
        }
    }

    private JsonObject findAccount(String mobile) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (mobile.equals(string(account, "loginName")) || mobile.equals(string(account, "mobilePhone"))) {
                return account;
            }
        }
        return null;
    }

    private JsonObject accountById(int id) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (integer(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A phone signing in for the first time gets an account still to fill in its registration. */
    private JsonObject findOrRegister(String mobile) {
        JsonObject account = findAccount(mobile);
        if (account != null) {
            return account;
        }
        int id = 0;
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            id = Math.max(id, integer(e.getAsJsonObject(), "id"));
        }
        account = new JsonObject();
        account.addProperty("id", id + 1);
        account.addProperty("mobilePhone", mobile);
        account.addProperty("userName", "");
        account.addProperty("activityFlag", 1000);
        account.addProperty("companyId", 0);
        account.addProperty("employeeId", 0);
        account.addProperty("superflag", 0);
        data.getAsJsonArray("accounts").add(account);
        return account;
    }

    private String issueToken(JsonObject account) {
        String token = newToken();
        tokens.put(token, integer(account, "id"));
        return token;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format(Locale.ROOT, "%02x", b));
        }
        return token.toString();
    }

    private JsonObject userJson(JsonObject account, String token) {
        JsonObject user = new JsonObject();
        for (String key : new String[]{"id", "companyId", "employeeId", "superflag", "userName", "mobilePhone", "photoFull", "activityFlag"}) {
            if (account.has(key)) {
                user.add(key, account.get(key));
            }
        }
        if (token != null) {
            user.addProperty("access_token", token);
        }
        return user;
    }

    private JsonObject company(JsonObject account) throws ApiError {
        int companyId = integer(account, "companyId");
        for (JsonElement e : data.getAsJsonArray("companies")) {
            if (integer(e.getAsJsonObject(), "id") == companyId) {
                return e.getAsJsonObject();
            }
        }
        throw ApiError.bad("NO_COMPANY", "账号尚未开通");
    }

    private JsonObject employee(JsonObject account) throws ApiError {
        int employeeId = integer(account, "employeeId");
        for (JsonElement e : company(account).getAsJsonArray("employees")) {
            if (integer(e.getAsJsonObject(), "id") == employeeId) {
                return e.getAsJsonObject();
            }
        }
        throw ApiError.bad("NO_EMPLOYEE", "账号不是公司员工");
    }

    /** Department ids from the root down to id. */
    private static List<Integer> path(Map<Integer, JsonObject> departments, int id) {
        List<Integer> path = new ArrayList<>();
        Integer current = id;
        while (current != null && departments.containsKey(current) && !path.contains(current)) {
            path.add(0, current);
            current = integer(departments.get(current), "parentId");
        }
        return path;
    }

    private static boolean hasChildren(JsonObject company, Map<Integer, JsonObject> departments, Set<Integer> visible,
                                       Set<Integer> subtree, int id) {
        for (Integer other : visible) {
            if (integer(departments.get(other), "parentId") == id) {
                return true;
            }
        }
        for (JsonElement e : company.getAsJsonArray("employees")) {
            if (subtree.contains(id) && integer(e.getAsJsonObject(), "departmentId") == id) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasCode(JsonObject employee, String code) {
        for (JsonElement e : employee.getAsJsonArray("permissionCodes")) {
            if (code.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static String route(List<Integer> path) {
        StringBuilder route = new StringBuilder();
        for (Integer id : path) {
            route.append(route.length() == 0 ? "" : "-").append(id);
        }
        return route.toString();
    }

    private static String names(Map<Integer, JsonObject> departments, List<Integer> path) {
        StringBuilder names = new StringBuilder();
        for (Integer id : path) {
            names.append(names.length() == 0 ? "" : "/").append(string(departments.get(id), "name"));
        }
        return names.toString();
    }

    private static JsonArray level(List<JsonArray> levels, int index) {
        while (levels.size() <= index) {
            levels.add(new JsonArray());
        }
        return levels.get(index);
    }

    private static JsonObject node(String id, String originId, String parentId, String name) {
        JsonObject node = new JsonObject();
        node.addProperty("id", id);
        node.addProperty("originId", originId);
        node.addProperty("parentId", parentId);
        node.addProperty("name", name);
        return node;
    }

    // ---- estates, houses and rooms ----

    /** The company's estates whose houses have meters (meter reading) or tenants (bills), by name. */
    synchronized JsonObject estates(JsonObject account, String houseField) {
        int companyId = integer(account, "companyId");
        JsonArray list = new JsonArray();
        for (JsonElement e : array("estates")) {
            JsonObject estate = e.getAsJsonObject();
            if (integer(estate, "companyId") != companyId) {
                continue;
            }
            for (JsonElement h : array("houses")) {
                JsonObject house = h.getAsJsonObject();
                if (integer(house, "estateId") == integer(estate, "id") && integer(house, houseField) > 0) {
                    list.add(estateBean(estate));
                    break;
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", list);
        return answer;
    }

    /** All the company's estates as city -> area -> estate, the names taken from cityAreas. */
    synchronized JsonArray estateTree(JsonObject account) {
        int companyId = integer(account, "companyId");
        Map<String, Map<String, JsonArray>> tree = new LinkedHashMap<>();
        for (JsonElement e : array("estates")) {
            JsonObject estate = e.getAsJsonObject();
            if (integer(estate, "companyId") != companyId) {
                continue;
            }
            tree.computeIfAbsent(string(estate, "cityId"), k -> new LinkedHashMap<>())
                    .computeIfAbsent(string(estate, "areaId"), k -> new JsonArray())
                    .add(estateBean(estate));
        }
        JsonArray cities = new JsonArray();
        for (Map.Entry<String, Map<String, JsonArray>> city : tree.entrySet()) {
            JsonObject cityNode = new JsonObject();
            cityNode.addProperty("id", Integer.parseInt(city.getKey()));
            cityNode.addProperty("name", cityName(city.getKey()));
            JsonArray areas = new JsonArray();
            JsonObject cityAreas = data.getAsJsonObject("cityAreas").getAsJsonObject(city.getKey());
            for (Map.Entry<String, JsonArray> area : city.getValue().entrySet()) {
                JsonObject areaNode = new JsonObject();
                areaNode.addProperty("id", Integer.parseInt(area.getKey()));
                JsonObject areaData = cityAreas == null ? null : cityAreas.getAsJsonObject(area.getKey());
                areaNode.addProperty("name", areaData == null ? "" : string(areaData, "name"));
                areaNode.add("areaList", area.getValue());
                areas.add(areaNode);
            }
            cityNode.add("areaList", areas);
            cities.add(cityNode);
        }
        return cities;
    }

    private String cityName(String cityId) {
        for (JsonElement c : data.getAsJsonObject("settings").getAsJsonArray("citylist")) {
            if (string(c.getAsJsonObject(), "id").equals(cityId)) {
                return string(c.getAsJsonObject(), "name");
            }
        }
        return "";
    }

    private static JsonObject estateBean(JsonObject estate) {
        JsonObject bean = new JsonObject();
        for (String key : new String[]{"id", "name", "ename", "shortName", "address", "estateStatus"}) {
            if (estate.has(key)) {
                bean.add(key, estate.get(key));
            }
        }
        return bean;
    }

    /**
     * Sets (actionFlag 1) or lifts (0) a status action on a house ("houses") or room ("rooms") of the
     * account's company: actionType 2 locks it, 3 puts it under maintenance. Setting needs a reason;
     * maintenance needs both dates; an end before the start is refused. Answers the changed record.
     */
    synchronized JsonObject actionChange(JsonObject account, String kind, int id, JsonObject body) throws ApiError {
        JsonObject target = houseOrRoom(account, kind, id);
        if (body == null) {
            throw ApiError.bad("PARAM_INVALID", "参数错误");
        }
        int actionType = integer(body, "actionType");
        int actionFlag = integer(body, "actionFlag");
        if (actionType != 2 && actionType != 3) {
            throw ApiError.bad("PARAM_INVALID", "参数错误：actionType");
        }
        if (actionFlag == 0) {
            if (integer(target, "actionType") != actionType) {
                throw ApiError.bad("STATUS_INVALID", "当前状态不可取消");
            }
            for (String key : new String[]{"actionReason", "startTime", "endTime"}) {
                target.remove(key);
            }
            target.addProperty("actionType", 0);
            return target;
        }
        String reason = string(body, "actionReason").trim();
        if (reason.isEmpty()) {
            throw ApiError.bad("PARAM_INVALID", "请输入原因");
        }
        String start = string(body, "startTime");
        String end = string(body, "endTime");
        if (actionType == 3 && (start.isEmpty() || end.isEmpty())) {
            throw ApiError.bad("PARAM_INVALID", "请选择开始和结束时间");
        }
        if (!start.isEmpty() && !end.isEmpty() && start.compareTo(end) > 0) {
            throw ApiError.bad("PARAM_INVALID", "结束时间不能早于开始时间");
        }
        int current = integer(target, "actionType");
        if (current != 0 && current != actionType) {
            throw ApiError.bad("STATUS_INVALID", current == 2 ? "已锁房" : "维修中");
        }
        target.addProperty("actionType", actionType);
        target.addProperty("actionReason", reason);
        target.addProperty("startTime", start);
        target.addProperty("endTime", end);
        return target;
    }

    /** A booking of the account's company: its contract and tenant (ContractService.integratedContract). */
    synchronized JsonObject booking(JsonObject account, int id) throws ApiError {
        JsonObject booking = findBooking(account, id);
        JsonObject answer = new JsonObject();
        answer.add("contract", booking.get("contract"));
        answer.add("flatmate", booking.get("flatmate"));
        return answer;
    }

    /** What cancelling the booking settles (ReserveService.refund). */
    synchronized JsonElement bookingRefund(JsonObject account, int id) throws ApiError {
        return findBooking(account, id).get("refund");
    }

    /**
     * Cancels a confirmed booking (ContractService.bolt): keeps the body as its cancellation and
     * takes the booking's buttons away. A booking cancelled once is refused.
     */
    synchronized JsonObject cancelBooking(JsonObject account, int id, JsonObject body) throws ApiError {
        JsonObject booking = findBooking(account, id);
        if (booking.has("cancellation")) {
            throw ApiError.bad("STATUS_INVALID", "预定已撤销");
        }
        if (body == null) {
            throw ApiError.bad("PARAM_INVALID", "参数错误");
        }
        booking.add("cancellation", body);
        JsonObject contract = booking.getAsJsonObject("contract");
        contract.addProperty("btnBolt", 2);
        contract.addProperty("btnCreate", 2);
        return new JsonObject();
    }

    /** The cancellation kept for a booking, or null. */
    synchronized JsonObject bookingCancellation(int id) {
        for (JsonElement e : array("bookings")) {
            JsonObject booking = e.getAsJsonObject();
            if (integer(booking.getAsJsonObject("contract"), "id") == id && booking.has("cancellation")) {
                return booking.getAsJsonObject("cancellation").deepCopy();
            }
        }
        return null;
    }

    private JsonObject findBooking(JsonObject account, int id) throws ApiError {
        for (JsonElement e : array("bookings")) {
            JsonObject booking = e.getAsJsonObject();
            if (integer(booking.getAsJsonObject("contract"), "id") == id
                    && integer(booking, "companyId") == integer(account, "companyId")) {
                return booking;
            }
        }
        throw ApiError.bad("NOT_FOUND", "预定不存在");
    }

    /** A house or room as the data holds it now, or null. */
    // ---- bills (BillService): a bill's amount is the sum of its fee items, paid the sum taken on them ----

    private JsonObject payment(JsonObject account, int id) throws ApiError {
        for (JsonElement e : array("payments")) {
            JsonObject payment = e.getAsJsonObject();
            if (integer(payment, "id") == id && integer(payment, "companyId") == integer(account, "companyId")) {
                return payment;
            }
        }
        throw ApiError.bad("NOT_FOUND", "账单不存在");
    }

    private static double money(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    synchronized JsonObject paymentInfo(JsonObject account, int id) throws ApiError {
        JsonObject payment = payment(account, id);
        JsonObject answer = payment.deepCopy();
        answer.remove("pays");
        answer.remove("companyId");
        double total = 0;
        double paid = 0;
        JsonArray items = new JsonArray();
        for (JsonElement e : payment.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            double amount = item.get("amount").getAsDouble();
            double itemPaid = item.has("paid") ? item.get("paid").getAsDouble() : 0;
            item.addProperty("paid", money(itemPaid));
            item.addProperty("unpaid", money(amount - itemPaid));
            items.add(item);
            total += amount;
            paid += itemPaid;
        }
        answer.remove("items");
        answer.add("prList", items);
        answer.addProperty("payment", money(total));
        answer.addProperty("paid", money(paid));
        answer.addProperty("unpaid", money(total - paid));
        return answer;
    }

    synchronized JsonObject paymentPays(JsonObject account, int id) throws ApiError {
        JsonObject answer = new JsonObject();
        JsonArray pays = payment(account, id).getAsJsonArray("pays");
        answer.add("list", pays == null ? new JsonArray() : pays.deepCopy());
        return answer;
    }

    synchronized JsonObject changeDeadline(JsonObject account, int id, JsonObject body) throws ApiError {
        JsonObject payment = payment(account, id);
        String deadLine = body == null ? "" : string(body, "deadLine");
        if (deadLine.isEmpty()) {
            throw ApiError.bad("PARAM_INVALID", "请选择日期");
        }
        payment.addProperty("deadLine", deadLine);
        return new JsonObject();
    }

    /**
     * 编辑账单: an unpaid bill's fee items become the prList entries {id, typeId, amount} (an item
     * keeps what was paid on it, and its name while its type stays), checked as 添加账单 checks them,
     * due on deadLine; its split setting goes.
     */
    synchronized JsonObject editBill(JsonObject account, int id, JsonObject body) throws ApiError {
        JsonObject payment = payment(account, id);
        if (integer(payment, "status") != 2) {
            throw ApiError.bad("STATUS_INVALID", "账单状态不可操作");
        }
        if (body == null || !body.has("prList") || body.getAsJsonArray("prList").size() == 0) {
            throw ApiError.bad("PARAM_INVALID", "请添加费用");
        }
        String deadLine = string(body, "deadLine");
        if (deadLine.isEmpty()) {
            throw ApiError.bad("PARAM_INVALID", "请选择日期");
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("prList")) {
            JsonObject entry = e.getAsJsonObject();
            double amount = entry.get("amount").getAsDouble();
            if (amount <= 0) {
                throw ApiError.bad("PARAM_INVALID", "费用金额需大于0");
            }
            JsonObject old = new JsonObject();
            for (JsonElement i : payment.getAsJsonArray("items")) {
                if (integer(i.getAsJsonObject(), "id") == integer(entry, "id")) {
                    old = i.getAsJsonObject();
                }
            }
            int typeId = integer(entry, "typeId");
            JsonObject item = new JsonObject();
            item.addProperty("id", integer(entry, "id"));
            item.addProperty("typeId", typeId);
            item.addProperty("typeName", old.has("typeName") && integer(old, "typeId") == typeId ? string(old, "typeName") : feeName(account, typeId));
            item.addProperty("amount", money(amount));
            item.addProperty("paid", old.has("paid") ? old.get("paid").getAsDouble() : 0.0);
            items.add(item);
        }
        payment.add("items", items);
        payment.addProperty("deadLine", deadLine);
        payment.addProperty("splitStatus", 0);
        payment.remove("splitList");
        return new JsonObject();
    }

    /** 作废 (status 2 to 6) and 撤销作废 (6 back to 2). */
    synchronized JsonObject setPaymentStatus(JsonObject account, int id, int from, int to) throws ApiError {
        JsonObject payment = payment(account, id);
        if (integer(payment, "status") != from) {
            throw ApiError.bad("STATUS_INVALID", "账单状态不可操作");
        }
        payment.addProperty("status", to);
        return new JsonObject();
    }

    /**
     * 收款/付款: each prList entry takes amount off one fee item. An entry of operType 3 leaves the
     * rest due, so the call needs the next reminder date (deadLine). A bill with nothing left due is done (3).
     */
    synchronized JsonObject batchCharge(JsonObject account, JsonObject body) throws ApiError {
        if (body == null || !body.has("prList")) {
            throw ApiError.bad("PARAM_INVALID", "参数错误");
        }
        JsonObject payment = payment(account, integer(body, "paymentId"));
        if (integer(payment, "status") != 2) {
            throw ApiError.bad("STATUS_INVALID", "账单状态不可操作");
        }
        String deadLine = string(body, "deadLine");
        String today = java.time.LocalDate.now().toString();
        JsonArray pays = payment.getAsJsonArray("pays");
        if (pays == null) {
            pays = new JsonArray();
            payment.add("pays", pays);
        }
        boolean partial = false;
        for (JsonElement e : body.getAsJsonArray("prList")) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject item = null;
            for (JsonElement i : payment.getAsJsonArray("items")) {
                if (integer(i.getAsJsonObject(), "id") == integer(entry, "id")) {
                    item = i.getAsJsonObject();
                }
            }
            if (item == null) {
                throw ApiError.bad("PARAM_INVALID", "费用不存在");
            }
            double amount = entry.get("amount").getAsDouble();
            double paid = item.has("paid") ? item.get("paid").getAsDouble() : 0;
            double unpaid = money(item.get("amount").getAsDouble() - paid);
            if (amount <= 0 || amount > unpaid) {
                throw ApiError.bad("PARAM_INVALID", "金额不正确：" + string(item, "typeName"));
            }
            item.addProperty("paid", money(paid + amount));
            partial |= integer(entry, "operType") == 3 && amount < unpaid;
            JsonObject pay = new JsonObject();
            pay.addProperty("typeName", string(item, "typeName"));
            pay.addProperty("amount", money(amount));
            pay.addProperty("payTime", today);
            pays.add(pay);
        }
        if (partial) {
            if (deadLine.isEmpty()) {
                throw ApiError.bad("PARAM_INVALID", "请选择下期提醒日期");
            }
            payment.addProperty("nextRemindDate", deadLine);
        }
        double due = 0;
        for (JsonElement i : payment.getAsJsonArray("items")) {
            JsonObject item = i.getAsJsonObject();
            due += item.get("amount").getAsDouble() - (item.has("paid") ? item.get("paid").getAsDouble() : 0);
        }
        if (money(due) <= 0) {
            payment.addProperty("status", 3);
        }
        return new JsonObject();
    }

    /**
     * 退款/退定: a contract's open refund bill (paymentType 4 or 7, or 11 for a deposit refund), its
     * fee items still to pay. localTypeId 2 marks an item the server proposes and has not saved (id 0 when sent back).
     */
    synchronized JsonObject refundInfo(JsonObject account, int contractId, boolean deposit) throws ApiError {
        for (JsonElement e : array("payments")) {
            JsonObject payment = e.getAsJsonObject();
            int type = integer(payment, "paymentType");
            if (integer(payment, "contractId") != contractId || integer(payment, "companyId") != integer(account, "companyId")
                    || integer(payment, "status") != 2 || (deposit ? type != 11 : type != 4 && type != 7)) {
                continue;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("contractId", contractId);
            answer.addProperty("paymentId", integer(payment, "id"));
            answer.addProperty("rentConType", integer(payment, "rentConType"));
            JsonArray items = new JsonArray();
            for (JsonElement i : payment.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                double unpaid = money(item.get("amount").getAsDouble() - (item.has("paid") ? item.get("paid").getAsDouble() : 0));
                if (unpaid <= 0) {
                    continue;
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("id", integer(item, "id"));
                bean.addProperty("typeId", integer(item, "typeId"));
                bean.addProperty("typeName", string(item, "typeName"));
                bean.addProperty("amount", unpaid);
                bean.addProperty("localTypeId", integer(item, "localTypeId"));
                items.add(bean);
            }
            answer.add("prList", items);
            return answer;
        }
        throw ApiError.bad("NOT_FOUND", deposit ? "没有待退定的账单" : "没有待退款的账单");
    }

    /**
     * Pays a refund bill: the items in delPrmIdList leave the bill, each prList entry is paid out
     * (id 0: a new item of its typeId), and the bill is done (3) when nothing is left to pay.
     */
    synchronized JsonObject payRefund(JsonObject account, JsonObject body) throws ApiError {
        if (body == null || !body.has("prList")) {
            throw ApiError.bad("PARAM_INVALID", "参数错误");
        }
        JsonObject payment = payment(account, integer(body, "paymentId"));
        if (integer(payment, "status") != 2 || integer(payment, "contractId") != integer(body, "contractId")) {
            throw ApiError.bad("STATUS_INVALID", "账单状态不可操作");
        }
        JsonArray items = payment.getAsJsonArray("items");
        if (body.has("delPrmIdList")) {
            for (JsonElement d : body.getAsJsonArray("delPrmIdList")) {
                for (int i = items.size() - 1; i >= 0; i--) {
                    if (integer(items.get(i).getAsJsonObject(), "id") == d.getAsInt()) {
                        items.remove(i);
                    }
                }
            }
        }
        JsonArray pays = payment.getAsJsonArray("pays");
        String today = java.time.LocalDate.now().toString();
        for (JsonElement e : body.getAsJsonArray("prList")) {
            JsonObject entry = e.getAsJsonObject();
            double amount = entry.get("amount").getAsDouble();
            JsonObject item = null;
            for (JsonElement i : items) {
                if (integer(entry, "id") != 0 && integer(i.getAsJsonObject(), "id") == integer(entry, "id")) {
                    item = i.getAsJsonObject();
                }
            }
            if (item == null) {
                if (integer(entry, "id") != 0) {
                    throw ApiError.bad("PARAM_INVALID", "费用不存在");
                }
                item = new JsonObject();
                item.addProperty("id", integer(payment, "id") * 10 + items.size() + 1);
                item.addProperty("typeId", integer(entry, "typeId"));
                item.addProperty("typeName", string(entry, "typeName"));
                items.add(item);
            }
            if (amount <= 0) {
                throw ApiError.bad("PARAM_INVALID", "金额不正确：" + string(item, "typeName"));
            }
            item.addProperty("amount", money(amount + (item.has("paid") ? item.get("paid").getAsDouble() : 0)));
            item.addProperty("paid", item.get("amount").getAsDouble());
            JsonObject pay = new JsonObject();
            pay.addProperty("typeName", string(item, "typeName"));
            pay.addProperty("amount", money(amount));
            pay.addProperty("payTime", today);
            pays.add(pay);
        }
        double due = 0;
        for (JsonElement i : items) {
            JsonObject item = i.getAsJsonObject();
            due += item.get("amount").getAsDouble() - (item.has("paid") ? item.get("paid").getAsDouble() : 0);
        }
        if (money(due) <= 0) {
            payment.addProperty("status", 3);
        }
        return new JsonObject();
    }

    private JsonObject billContract(JsonObject account, int id) throws ApiError {
        for (JsonElement e : array("billContracts")) {
            JsonObject contract = e.getAsJsonObject();
            if (integer(contract, "id") == id && integer(contract, "companyId") == integer(account, "companyId")) {
                return contract;
            }
        }
        throw ApiError.bad("NOT_FOUND", "合同不存在");
    }

    /** A contract's billing periods: payCycle months each from rentStart to rentEnd, due on their first day. */
    synchronized JsonObject billCycles(JsonObject account, int contractId) throws ApiError {
        JsonObject contract = billContract(account, contractId);
        java.time.LocalDate end = java.time.LocalDate.parse(string(contract, "rentEnd"));
        JsonArray cycles = new JsonArray();
        for (java.time.LocalDate start = java.time.LocalDate.parse(string(contract, "rentStart")); !start.isAfter(end);
                start = start.plusMonths(integer(contract, "payCycle"))) {
            java.time.LocalDate last = start.plusMonths(integer(contract, "payCycle")).minusDays(1);
            JsonObject cycle = new JsonObject();
            cycle.addProperty("rentStart", start.toString());
            cycle.addProperty("rentEnd", (last.isAfter(end) ? end : last).toString());
            cycle.addProperty("deadLine", start.toString());
            cycles.add(cycle);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", cycles);
        return answer;
    }

    /** The name of a fee or bill type of the company's preferences. */
    private String feeName(JsonObject account, int typeId) throws ApiError {
        JsonObject preferences = company(account).getAsJsonObject("preferences");
        for (String list : new String[]{"accountList", "billList"}) {
            JsonArray types = preferences == null ? null : preferences.getAsJsonArray(list);
            for (JsonElement t : types == null ? new JsonArray() : types) {
                if (integer(t.getAsJsonObject(), "id") == typeId) {
                    return string(t.getAsJsonObject(), "name");
                }
            }
        }
        throw ApiError.bad("PARAM_INVALID", "费用类型不存在");
    }

    /** 添加账单: a bill to collect for each prList entry {typeId, amount}, due on the period's deadLine. */
    synchronized JsonObject addBills(JsonObject account, JsonObject body) throws ApiError {
        if (body == null || !body.has("prList") || body.getAsJsonArray("prList").size() == 0) {
            throw ApiError.bad("PARAM_INVALID", "请添加费用");
        }
        JsonObject contract = billContract(account, integer(body, "contractId"));
        JsonArray payments = array("payments");
        for (JsonElement e : body.getAsJsonArray("prList")) {
            JsonObject entry = e.getAsJsonObject();
            double amount = entry.get("amount").getAsDouble();
            if (amount <= 0) {
                throw ApiError.bad("PARAM_INVALID", "费用金额需大于0");
            }
            int id = 0;
            for (JsonElement p : payments) {
                id = Math.max(id, integer(p.getAsJsonObject(), "id"));
            }
            id++;
            String typeName = feeName(account, integer(entry, "typeId"));
            JsonObject payment = new JsonObject();
            payment.addProperty("id", id);
            payment.addProperty("companyId", integer(contract, "companyId"));
            payment.addProperty("contractId", integer(contract, "id"));
            for (String key : new String[]{"address", "customerName", "mobilePhone"}) {
                payment.addProperty(key, string(contract, key));
            }
            payment.addProperty("paymentType", 2);
            payment.addProperty("typeName", typeName);
            payment.addProperty("hasPay", 1);
            payment.addProperty("status", 2);
            payment.addProperty("rentAmount", 0.0);
            payment.addProperty("deadLine", string(body, "deadLine"));
            payment.addProperty("rentStart", string(body, "rentStart"));
            payment.addProperty("rentEnd", string(body, "rentEnd"));
            payment.addProperty("remark", string(body, "remark"));
            payment.addProperty("noticeId", id + 100);
            payment.addProperty("remCount", 0);
            payment.addProperty("remStatus", 1);
            JsonArray items = new JsonArray();
            JsonObject item = new JsonObject();
            item.addProperty("id", id * 10 + 1);
            item.addProperty("typeId", integer(entry, "typeId"));
            item.addProperty("typeName", typeName);
            item.addProperty("amount", money(amount));
            item.addProperty("paid", 0.0);
            items.add(item);
            payment.add("items", items);
            payment.add("pays", new JsonArray());
            payments.add(payment);
        }
        return new JsonObject();
    }

    /**
     * 退租结算: as of the move-out date (rentEnd, default the contract's end), the fee items still due
     * on the contract's open bills falling due by then (income, hasPay 1) and the deposit to give back
     * (expense, hasPay 2, payType 3: less refunded than preAmount becomes a penalty).
     */
    synchronized JsonObject unrentDetail(JsonObject account, int contractId, String rentEnd) throws ApiError {
        JsonObject contract = billContract(account, contractId);
        if (integer(contract, "status") != 2) {
            throw ApiError.bad("STATUS_INVALID", "合同已退租");
        }
        String end = rentEnd == null || rentEnd.isEmpty() ? string(contract, "rentEnd") : rentEnd;
        JsonObject answer = new JsonObject();
        answer.addProperty("billType", integer(contract, "billType"));
        answer.addProperty("address", string(contract, "address"));
        answer.addProperty("firstName", string(contract, "customerName"));
        answer.addProperty("rentStart", string(contract, "rentStart"));
        answer.addProperty("conRentEnd", string(contract, "rentEnd"));
        answer.addProperty("rentEnd", end);
        answer.addProperty("paidDeposit", contract.get("deposit").getAsDouble());
        JsonArray items = new JsonArray();
        double unpaid = 0;
        int count = 0;
        for (JsonElement e : array("payments")) {
            JsonObject payment = e.getAsJsonObject();
            if (integer(payment, "contractId") != contractId || integer(payment, "status") != 2
                    || integer(payment, "hasPay") != 1 || string(payment, "deadLine").compareTo(end) > 0) {
                continue;
            }
            count++;
            for (JsonElement i : payment.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                double due = money(item.get("amount").getAsDouble() - (item.has("paid") ? item.get("paid").getAsDouble() : 0));
                if (due <= 0) {
                    continue;
                }
                unpaid += due;
                JsonObject bean = new JsonObject();
                bean.addProperty("id", integer(item, "id"));
                bean.addProperty("paymentId", integer(payment, "id"));
                bean.addProperty("contractId", contractId);
                bean.addProperty("typeId", integer(item, "typeId"));
                bean.addProperty("typeName", string(item, "typeName"));
                bean.addProperty("amount", due);
                bean.addProperty("hasPay", 1);
                bean.addProperty("payType", 1);
                bean.addProperty("shareFlag", 0);
                items.add(bean);
            }
        }
        JsonObject deposit = new JsonObject();
        deposit.addProperty("contractId", contractId);
        deposit.addProperty("typeId", 2);
        deposit.addProperty("typeName", "押金");
        deposit.addProperty("amount", contract.get("deposit").getAsDouble());
        deposit.addProperty("preAmount", contract.get("deposit").getAsDouble());
        deposit.addProperty("hasPay", 2);
        deposit.addProperty("payType", 3);
        deposit.addProperty("subTypeId", 1);
        deposit.addProperty("relateId", contractId);
        items.add(deposit);
        answer.addProperty("unPaidPayment", money(unpaid));
        answer.addProperty("unPaidPaymentCount", count);
        answer.add("prList", items);
        return answer;
    }

    /**
     * 退租 (stop-rent) or 结账 (checkout-unrent): the contract is moved out as of rentEnd, the
     * settlement items kept with it, and the open bills they settle are done.
     */
    synchronized JsonObject stopRent(JsonObject account, JsonObject body) throws ApiError {
        if (body == null || !body.has("prList") || string(body, "rentEnd").isEmpty()) {
            throw ApiError.bad("PARAM_INVALID", "参数错误");
        }
        JsonObject contract = billContract(account, integer(body, "contractId"));
        if (integer(contract, "status") != 2) {
            throw ApiError.bad("STATUS_INVALID", "合同已退租");
        }
        JsonArray items = new JsonArray();
        double total = 0;
        for (JsonElement e : body.getAsJsonArray("prList")) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("typeId", integer(entry, "typeId"));
            item.addProperty("typeName", !string(entry, "typeName").isEmpty() ? string(entry, "typeName") : feeName(account, integer(entry, "typeId")));
            item.addProperty("amount", money(entry.get("amount").getAsDouble()));
            item.addProperty("hasPay", integer(entry, "hasPay"));
            item.addProperty("remark", string(entry, "remark"));
            items.add(item);
            total += integer(entry, "hasPay") == 1 ? entry.get("amount").getAsDouble() : -entry.get("amount").getAsDouble();
            if (integer(entry, "paymentId") != 0) {
                for (JsonElement p : array("payments")) {
                    if (integer(p.getAsJsonObject(), "id") == integer(entry, "paymentId")) {
                        p.getAsJsonObject().addProperty("status", 3);
                    }
                }
            }
        }
        JsonObject unrent = new JsonObject();
        unrent.addProperty("rentEnd", string(body, "rentEnd"));
        unrent.addProperty("rentConType", integer(body, "rentConType"));
        unrent.addProperty("description", string(body, "description"));
        unrent.addProperty("total", money(total));
        unrent.add("items", items);
        contract.add("unrent", unrent);
        contract.addProperty("status", 4);
        return new JsonObject();
    }

    /** 催租: a message per notice to its bill's customer, kept in "messages" (useModel 0: SMS). */
    synchronized JsonObject sendMessages(JsonObject account, JsonObject body) throws ApiError {
        if (body == null || !body.has("noticeIds")) {
            throw ApiError.bad("PARAM_INVALID", "参数错误");
        }
        JsonArray messages = data.getAsJsonArray("messages");
        if (messages == null) {
            messages = new JsonArray();
            data.add("messages", messages);
        }
        for (JsonElement n : body.getAsJsonArray("noticeIds")) {
            for (JsonElement e : array("payments")) {
                JsonObject payment = e.getAsJsonObject();
                if (integer(payment, "noticeId") != n.getAsInt() || integer(payment, "companyId") != integer(account, "companyId")) {
                    continue;
                }
                payment.addProperty("remCount", integer(payment, "remCount") + 1);
                JsonObject message = new JsonObject();
                message.addProperty("id", messages.size() + 1);
                message.addProperty("noticeId", n.getAsInt());
                message.addProperty("paymentId", integer(payment, "id"));
                message.addProperty("mobile", string(payment, "mobilePhone"));
                message.addProperty("actionType", integer(body, "actionType"));
                message.addProperty("useModel", integer(body, "useModel"));
                message.addProperty("text", string(payment, "customerName") + "，您的" + string(payment, "typeName") + "账单将于" + string(payment, "deadLine") + "到期，请及时支付。");
                messages.add(message);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("remStatus", 1);
        return answer;
    }

    synchronized JsonObject record(String kind, int id) {
        for (JsonElement e : array(kind)) {
            if (integer(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    private JsonObject houseOrRoom(JsonObject account, String kind, int id) throws ApiError {
        for (JsonElement e : array(kind)) {
            JsonObject record = e.getAsJsonObject();
            if (integer(record, "id") != id) {
                continue;
            }
            int houseId = kind.equals("rooms") ? integer(record, "houseId") : id;
            for (JsonElement h : array("houses")) {
                JsonObject house = h.getAsJsonObject();
                if (integer(house, "id") == houseId && integer(house, "companyId") == integer(account, "companyId")) {
                    return record;
                }
            }
        }
        throw ApiError.bad("NOT_FOUND", kind.equals("rooms") ? "房间不存在" : "房源不存在");
    }

    // ---- handover (物业交割) ----

    /**
     * delivery-meter-list: the meters to read at a handover. data are the room's meters (all the
     * house's for a whole-house letting, roomId 0), otherData the house's common-area meters
     * ("publicMeters"); prePayment 0 is a prepaid meter (paymentMode 0).
     */
    synchronized JsonObject deliveryMeters(JsonObject account, int houseId, int roomId) throws ApiError {
        houseOrRoom(account, "houses", houseId);
        JsonArray rooms = new JsonArray();
        for (JsonElement e : array("meters")) {
            JsonObject meter = e.getAsJsonObject();
            if (integer(meter, "houseId") == houseId && (roomId == 0 || integer(meter, "roomId") == roomId)) {
                rooms.add(deliveryMeter(meter, 0));
            }
        }
        JsonArray commons = new JsonArray();
        for (JsonElement e : array("publicMeters")) {
            JsonObject meter = e.getAsJsonObject();
            if (integer(meter, "houseId") == houseId) {
                commons.add(deliveryMeter(meter, 1));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", rooms);
        answer.add("otherData", commons);
        return answer;
    }

    /**
     * get-house-setup-assets: the company's room-item templates ("assetModels"), each with its room
     * items (rlist) and common-area items (clist, marked commonType 1).
     */
    synchronized JsonObject itemModels(JsonObject account, int houseId) throws ApiError {
        houseOrRoom(account, "houses", houseId);
        JsonArray models = new JsonArray();
        for (JsonElement e : array("assetModels")) {
            if (integer(e.getAsJsonObject(), "companyId") == integer(account, "companyId")) {
                JsonObject model = e.getAsJsonObject().deepCopy();
                // Common-area items are told apart by commonType 1, as the app's RoomItem reads it.
                for (JsonElement item : model.getAsJsonArray("clist")) {
                    item.getAsJsonObject().addProperty("commonType", 1);
                }
                models.add(model);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", models);
        return answer;
    }

    private static JsonObject deliveryMeter(JsonObject meter, int commonType) {
        JsonObject answer = new JsonObject();
        answer.addProperty("meterId", integer(meter, "costHouseId"));
        answer.addProperty("commonType", commonType);
        answer.addProperty("type", integer(meter, "type"));
        answer.addProperty("typeId", integer(meter, "type"));
        answer.addProperty("inteligentFlag", integer(meter, "inteligentFlag"));
        answer.addProperty("paymentMode", integer(meter, "prePayment"));
        answer.add("feeMeter", meter.get("currScale"));
        answer.add("images", new JsonArray());
        return answer;
    }

    /** The meters of an estate of the account's company. */
    private List<JsonObject> meters(JsonObject account, int estateId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array("meters")) {
            JsonObject meter = e.getAsJsonObject();
            if (integer(meter, "companyId") == integer(account, "companyId") && integer(meter, "estateId") == estateId) {
                list.add(meter);
            }
        }
        return list;
    }

    /** The filters of an estate's meter list: its floors, its meter types, and how many are unread. */
    synchronized JsonObject meterFilter(JsonObject account, int estateId) {
        java.util.TreeSet<String> floors = new java.util.TreeSet<>();
        java.util.TreeSet<Integer> types = new java.util.TreeSet<>();
        for (JsonObject meter : meters(account, estateId)) {
            floors.add(string(meter, "floor"));
            types.add(integer(meter, "type"));
        }
        JsonObject answer = new JsonObject();
        JsonArray floorList = new JsonArray();
        floors.forEach(floorList::add);
        JsonArray typeList = new JsonArray();
        types.forEach(typeList::add);
        answer.add("floors", floorList);
        answer.add("types", typeList);
        answer.addProperty("noRecordSum", meters(account, estateId).size());
        return answer;
    }

    /**
     * One page of an estate's meters, narrowed by type, floor, signingStatus (1 let, 2 vacant) and
     * searchKey (the room); each row carries its estate's name.
     */
    synchronized JsonObject meterPage(JsonObject account, int estateId, String type, String floor, String signing,
                                      String searchKey, int pageNum, int pageSize) {
        JsonObject estate = null;
        for (JsonElement e : array("estates")) {
            if (integer(e.getAsJsonObject(), "id") == estateId) {
                estate = e.getAsJsonObject();
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject meter : meters(account, estateId)) {
            boolean let = integer(meter, "contractId") > 0;
            if ((type != null && !type.equals(string(meter, "type")))
                    || (floor != null && !floor.equals(string(meter, "floor")))
                    || ("1".equals(signing) && !let) || ("2".equals(signing) && let)
                    || (searchKey != null && !string(meter, "room").contains(searchKey))) {
                continue;
            }
            JsonObject row = meter.deepCopy();
            row.addProperty("estateName", estate == null ? "" : string(estate, "name"));
            row.addProperty("ename", estate == null ? "" : string(estate, "ename"));
            row.addProperty("addressFull", string(row, "estateName") + " " + string(meter, "building") + " 幢 " + string(meter, "room"));
            row.addProperty("address1", string(meter, "building") + " 幢");
            row.addProperty("address2", string(meter, "room"));
            row.addProperty("meterId", integer(meter, "costHouseId"));
            row.addProperty("costTypeId", integer(meter, "type"));
            row.addProperty("deviceType", integer(meter, "type"));
            row.addProperty("bizType", 1);
            row.addProperty("commonType", 0);
            row.addProperty("deliveryStatus", 1);
            row.addProperty("inteligentFlag", 0);
            row.addProperty("existCurrentMonth", 0);
            rows.add(row);
        }
        JsonArray data = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(rows.size(), pageNum * pageSize); i++) {
            data.add(rows.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.addProperty("pageNum", pageNum);
        answer.addProperty("count", rows.size());
        answer.addProperty("totalSum", rows.size());
        answer.addProperty("parameter", 0);
        return answer;
    }

    /**
     * Records a batch of readings ({req: [{costHouseId, currScale, currDate, ...}]}): each becomes the
     * meter's last reading and is kept in readings. A reading below the last one is refused.
     */
    synchronized JsonObject recordReadings(JsonObject account, JsonObject body) throws ApiError {
        if (body == null || !body.has("req")) {
            throw ApiError.bad("PARAM_INVALID", "参数错误");
        }
        JsonArray saved = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("req")) {
            JsonObject req = e.getAsJsonObject();
            JsonObject meter = null;
            for (JsonElement m : array("meters")) {
                JsonObject candidate = m.getAsJsonObject();
                if (integer(candidate, "costHouseId") == integer(req, "costHouseId")
                        && integer(candidate, "companyId") == integer(account, "companyId")) {
                    meter = candidate;
                }
            }
            if (meter == null) {
                throw ApiError.bad("NOT_FOUND", "仪表不存在");
            }
            if (req.get("currScale").getAsFloat() < meter.get("currScale").getAsFloat()) {
                throw ApiError.bad("PARAM_INVALID", "本次读数不能小于上次读数");
            }
            JsonObject reading = req.deepCopy();
            reading.addProperty("id", array("readings").size() + 1);
            new Meters(this).recorded(reading, meter, account, company(account));
            data.getAsJsonArray("readings").add(reading);
            meter.addProperty("currScale", req.get("currScale").getAsFloat());
            meter.addProperty("currDate", string(req, "currDate"));
            JsonObject result = new JsonObject();
            result.addProperty("id", integer(reading, "id"));
            result.addProperty("billStatus", integer(reading, "billStatus"));
            result.addProperty("scale", req.get("currScale").getAsFloat());
            result.addProperty("currDate", string(req, "currDate"));
            saved.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", saved);
        return answer;
    }

    /** The last reading of a meter (its costHouseId), 0 when there is no such meter. */
    synchronized float lastScale(int costHouseId) {
        for (JsonElement m : array("meters")) {
            if (integer(m.getAsJsonObject(), "costHouseId") == costHouseId) {
                return m.getAsJsonObject().get("currScale").getAsFloat();
            }
        }
        return 0;
    }

    /** The smart-meter reading log: the stand-in's meters are all read by hand, so it is empty. */
    JsonObject noReadings() {
        JsonObject answer = new JsonObject();
        answer.add("data", new JsonArray());
        return answer;
    }

    JsonArray array(String key) {
        JsonArray array = data.getAsJsonArray(key);
        return array == null ? new JsonArray() : array;
    }

    /** The record of this kind with this id as held (not a copy), or null. */
    JsonObject byId(String kind, int id) {
        for (JsonElement e : array(kind)) {
            if (integer(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The account's company's record of this kind with this id, else NOT_FOUND with the message. */
    JsonObject companyRecord(JsonObject account, String kind, int id, String missing) throws ApiError {
        JsonObject record = byId(kind, id);
        if (record == null || integer(record, "companyId") != integer(account, "companyId")) {
            throw ApiError.bad("NOT_FOUND", missing);
        }
        return record;
    }

    static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e instanceof JsonNull ? "" : e.getAsString();
    }

    static int integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e instanceof JsonNull ? 0 : e.getAsInt();
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
