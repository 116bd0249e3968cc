// The stand-in for the app's backend: a small HTTP server on loopback that serves, under /api/v1/,
// the paths and verbs of the app's Retrofit interfaces LoginApi, CheckCodeApi, UserService,
// SettingsService, UpgradeApi, MessageApi, ImageApi, EstateApi, HouseService's action-change and the
// booking calls of ContractService and ReserveService
// (plus sys/refresh_token, and v3/ip of the IP-to-city service LocationApi asks) in the JSON
// shapes the app's beans read. Its data is held in memory, loaded at start from data.json
// (system property "brarato.server.data", default
// "stubs/server/data.json"). Signed-in calls need the token from a login in the header
// XXX-BRARATO-TOKEN, else HTTP 401; other errors answer HTTP 400; both with {"code", "msg"}.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BackendServer {

    private static final String PREFIX = "/api/v1/";
    private static final String TOKEN_HEADER = "XXX-BRARATO-TOKEN";

    /** One parsed call: query and form fields in params, a JSON body in json. */
    private static final class Request {
        final Map<String, List<String>> params = new HashMap<>();
        JsonObject json;
        String token;
        String tid;
        String host;
        final List<String> path = new ArrayList<>();
        String ip;

        String param(String name) {
            List<String> values = params.get(name);
            if (values != null && !values.isEmpty()) {
                return values.get(0);
            }
            if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
                return json.get(name).getAsString();
            }
            return null;
        }

        List<String> params(String name) {
            List<String> values = params.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }

        int intPath(int index) throws Store.ApiError {
            try {
                return Integer.parseInt(path.get(index));
            } catch (RuntimeException e) {
                throw Store.ApiError.bad("PARAM_INVALID", "参数错误");
            }
        }

        int intParam(String name) throws Store.ApiError {
            String value = param(name);
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw Store.ApiError.bad("PARAM_INVALID", "参数错误：" + name);
            }
        }
    }

    private interface Handler {
        Object handle(Request request) throws Store.ApiError;
    }

    private interface SignedInHandler {
        Object handle(Request request, JsonObject account) throws Store.ApiError;
    }

    private final Store store;
    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Gson gson = new Gson();

    private BackendServer(Store store, HttpServer http) {
        this.store = store;
        this.http = http;
        routes();
        http.createContext("/", this::serve);
    }

    /** Starts on loopback; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        Store store = Store.load(System.getProperty("brarato.server.data", "stubs/server/data.json"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer server = new BackendServer(store, http);
        http.start();
        return server;
    }

    public String baseUrl() {
        InetSocketAddress address = http.getAddress();
        String host = address.getAddress().getHostAddress();
        if (host.contains(":")) {
            host = "[" + host + "]";
        }
        return "http://" + host + ":" + address.getPort() + PREFIX;
    }

    public void stop() {
        http.stop(0);
    }

    private volatile long lastRequestMillis = System.currentTimeMillis();

    /** The last reading recorded for a meter (its costHouseId). */
    public float lastScale(int costHouseId) {
        return store.lastScale(costHouseId);
    }

    /** The bill status of a reading record (2 waiting for approval, 1 made, 4 void), 0 if none. */
    public int readingBillStatus(int id) {
        return new Meters(store).billStatus(id);
    }

    /** A door lock's authorizations as the stand-in keeps them. */
    public com.google.gson.JsonArray lockAuths(int lockId) {
        return new Meters(store).lockAuthsKept(lockId);
    }

    /** A building as the stand-in keeps it, or null. */
    public com.google.gson.JsonObject building(int id) {
        return new Houses(store).buildingKept(id);
    }

    private final List<String> calls = java.util.Collections.synchronizedList(new ArrayList<>());

    /** Every call received so far, as "VERB path" (the path after /api/v1/). */
    public List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** When the last request arrived (System.currentTimeMillis), so a run can wait for the app to settle. */
    public long lastRequestMillis() {
        return lastRequestMillis;
    }

    /** The code drawn on the picture with this uniqueId, until an SMS request uses it. */
    public String pictureCode(String uniqueId) {
        return store.pictureCode(uniqueId);
    }

    /** The code of the picture issued last, until an SMS request uses it. */
    public String lastPictureCode() {
        return store.lastPictureCode();
    }

    /** The SMS code last sent to this phone, until a login or password reset uses it. */
    public String smsCode(String mobile) {
        return store.smsCode(mobile);
    }

    /** The push registration id the app registered for this phone's account (mpcs/jpush-device), or null. */
    public String pushRegistration(String mobile) {
        return store.pushRegistration(mobile);
    }

    /** A one-tap token as the carrier would give the app for this phone (sys/app-one-click-login). */
    public String issueCarrierToken(String mobile) {
        return store.issueCarrierToken(mobile);
    }

    /** The cancellation kept for a booking (the body ContractService.bolt sent), or null. */
    public JsonObject bookingCancellation(int id) {
        return store.bookingCancellation(id);
    }

    private ContractStore tenantContracts;

    /** A tenant contract with its bills ("bills") as the data holds them now, or null. */
    public JsonObject tenantContract(int id) {
        return tenantContracts.contractWithBills(id);
    }

    /** A booking (by its contract id) as the data holds it now, or null. */
    public JsonObject booking(int id) {
        return tenantContracts.booking(id);
    }

    /** A house ("houses") or room ("rooms") as the data holds it now, or null. */
    public JsonObject record(String kind, int id) {
        return store.record(kind, id);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = start(port);
        System.out.println("Backend stand-in at " + server.baseUrl());
    }

    // ---- the endpoints ----

    private void routes() {
        // CheckCodeApi
        open("GET", "sys/pic-code", r -> store.newPicture(r.intParam("type")));
        open("POST", "sys/send-sms", r -> store.sendSms(r.param("mobile"), r.param("verifyCode"), r.param("img"), r.intParam("type")));
        open("POST", "sys/check-sms", r -> store.checkSms(r.param("mobile"), r.param("code")));

        // LoginApi
        open("POST", "sys/user-login", r -> store.login(r.param("mobile"), r.param("verifyCode"), r.param("password"), r.intParam("loginType")));
        open("POST", "sys/app-one-click-login", r -> store.loginByCarrier(r.param("accessToken")));
        open("POST", "sys/refresh_token", r -> store.refreshToken(r.token));

        // UserService
        signedIn("GET", "users/0/auto_employee", (r, a) -> {
            JsonObject answer = new JsonObject();
            answer.add("data", store.employees(a, r.param("searchKey")));
            return answer;
        });
        signedIn("GET", "users/curr-user", (r, a) -> store.currentUser(a));
        open("POST", "sys/reset_password", r -> store.resetPassword(r.token, r.param("mobile"), r.param("code"), r.param("password")));
        open("POST", "sys/logout", r -> store.logout(r.token));
        signedIn("GET", "users/curr-company", (r, a) -> store.companyInfo(a));
        signedIn("GET", "users/pmsion-info", (r, a) -> store.permissions(a));
        signedIn("GET", "users/preferences", (r, a) -> store.preferences(a));
        signedIn("GET", "departments/department-level-list", (r, a) -> store.departmentLevels(a, "1".equals(r.param("noLimit"))));
        signedIn("GET", "employees/employee-list", (r, a) -> store.employees(a, null));
        signedIn("GET", "company-setting/setting-items", (r, a) -> store.settingItems(a));
        signedIn("GET", "posts/post-employee-list", (r, a) -> store.postEmployees(a));

        // UpgradeApi: the installed version comes from the tid header, "D-<version>-..."
        open("GET", "app/upgrade", r -> store.upgrade(r.tid, "http://" + r.host + "/files/"));

        // SettingsService
        signedIn("GET", "commons/settings_hash_list", (r, a) -> store.settingHashes());
        signedIn("GET", "commons/settings_list", (r, a) -> store.settings(r.params("typeList")));
        signedIn("GET", "commons/city_area_list", (r, a) -> store.cityAreas(r.params("cityIds")));

        // EstateApi
        signedIn("GET", "estates/area-estates", (r, a) -> store.estateTree(a));
        signedIn("GET", "estates/bill-estates", (r, a) -> store.estates(a, "tenants"));
        signedIn("GET", "estates/meter-estates", (r, a) -> store.estates(a, "meters"));

        // MeterRecorderService
        signedIn("GET", "costrecords/{}", (r, a) -> store.meterFilter(a, r.intPath(0)));
        signedIn("GET", "costrecords", (r, a) -> store.meterPage(a, r.intParam("estateId"), r.param("type"), r.param("floor"),
                r.param("signingStatus"), r.param("searchKey"), r.intParam("pageNum"), r.intParam("pageSize")));
        signedIn("POST", "cost_records/batch", (r, a) -> store.recordReadings(a, r.json));
        signedIn("GET", "inteligent/read-logs", (r, a) -> store.noReadings());

        // HouseService: the house and room status actions ({} is the id)
        signedIn("PUT", "houses/{}/action-change", (r, a) -> store.actionChange(a, "houses", r.intPath(0), r.json));
        signedIn("PUT", "rooms/{}/action-change", (r, a) -> store.actionChange(a, "rooms", r.intPath(0), r.json));

        // ContractService and ReserveService: bookings ({} is the booking contract's id)
        signedIn("GET", "contract/integrated-contract/{}", (r, a) -> store.booking(a, r.intPath(0)));
        signedIn("GET", "contract/book-refund/{}", (r, a) -> store.bookingRefund(a, r.intPath(0)));
        signedIn("POST", "contract/bolt-contract/{}", (r, a) -> store.cancelBooking(a, r.intPath(0), r.json));

        // LocationApi (the IP-to-city service, at Environment.locationHost)
        open("GET", "v3/ip", r -> store.locate(r.ip));

        // MessageApi
        signedIn("POST", "mpcs/jpush-device", (r, a) -> store.registerPushDevice(a, r.param("rgId"), r.intParam("jpushSourceType"), r.param("brand")));
        signedIn("GET", "mpcs/msg/sound-state", (r, a) -> store.soundStates(a));
        signedIn("PUT", "mpcs/msg/sound-state", (r, a) -> store.setSoundState(a, r.intParam("templateId"), r.intParam("status")));

        // ImageApi
        signedIn("GET", "users/get_upload_token", (r, a) -> store.uploadToken(a));

        // BillService: bills ({} is the payment id), collecting, rent reminders
        signedIn("GET", "payment-info/{}", (r, a) -> store.paymentInfo(a, r.intPath(0)));
        signedIn("GET", "payment-pays", (r, a) -> store.paymentPays(a, r.intParam("paymentId")));
        signedIn("PUT", "payments/{}", (r, a) -> store.editBill(a, r.intPath(0), r.json));
        signedIn("PUT", "payments/{}/change-deadline", (r, a) -> store.changeDeadline(a, r.intPath(0), r.json));
        signedIn("POST", "payments/repeal-payment/{}", (r, a) -> store.setPaymentStatus(a, r.intPath(0), 2, 6));
        signedIn("POST", "payments/revoke-payment/{}", (r, a) -> store.setPaymentStatus(a, r.intPath(0), 6, 2));
        signedIn("POST", "payments/batch-charge", (r, a) -> store.batchCharge(a, r.json));
        signedIn("POST", "users/send-msgs", (r, a) -> store.sendMessages(a, r.json));

        // meter changes, reading records and their approval, devices and lock authorizations
        Meters meters = new Meters(store);
        signedIn("POST", "cost_records/change-cost", (r, a) -> meters.changeMeter(a, r.json));
        signedIn("GET", "cost-record-list/{}", (r, a) -> meters.records(a, r.intPath(0)));
        signedIn("GET", "cost_records/approvals", (r, a) -> meters.approvals(a, r.intParam("pageNum"), r.intParam("pageSize")));
        signedIn("POST", "cost_records/approvals", (r, a) -> meters.approve(a, r.json));
        signedIn("GET", "cost_records/{}/payment", (r, a) -> meters.paymentOf(a, r.intPath(0)));
        signedIn("POST", "cost_records/{}/repeal", (r, a) -> meters.repeal(a, r.intPath(0)));
        signedIn("GET", "locks/{}/auths", (r, a) -> meters.lockAuths(a, r.intPath(0)));
        signedIn("POST", "locks/{}/auths", (r, a) -> meters.addLockAuth(a, r.intPath(0), r.json));
        signedIn("PUT", "locks/{}/auths/{}", (r, a) -> meters.updateLockAuth(a, r.intPath(0), r.intPath(1), r.json));
        signedIn("DELETE", "locks/{}/auths/{}", (r, a) -> meters.deleteLockAuth(a, r.intPath(0), r.intPath(1)));
        signedIn("PUT", "locks/{}/auths/{}/frozen", (r, a) -> meters.setLockAuthStatus(a, r.intPath(0), r.intPath(1), 1));
        signedIn("PUT", "locks/{}/auths/{}/unfrozen", (r, a) -> meters.setLockAuthStatus(a, r.intPath(0), r.intPath(1), 0));
        signedIn("GET", "locks/{}/auth-types", (r, a) -> meters.lockAuthTypes(a, r.intPath(0)));
        // landlord leads (HouseDevelopService), the global search (SearchService) and
        // contract renewal (ContractService)
        Leads leads = new Leads(store);
        signedIn("GET", "house-potentials/{}", (r, a) -> leads.info(a, r.intPath(0)));
        signedIn("PUT", "house-potentials/{}", (r, a) -> leads.edit(a, r.intPath(0), r.json));
        signedIn("GET", "house-potentials/{}/follows", (r, a) -> leads.follows(a, r.intPath(0)));
        signedIn("POST", "house-potentials/{}/follows", (r, a) -> leads.followUp(a, r.intPath(0), r.json));
        signedIn("PUT", "house-potentials/{}/source-type", (r, a) -> leads.changeSourceType(a, r.intPath(0), r.json));
        Search search = new Search(store);
        signedIn("GET", "search/houses", (r, a) -> search.houses(a, r.intParam("bizType"), r.param("searchKey")));
        signedIn("GET", "search/contracts", (r, a) -> search.contracts(a, r.intParam("contractType"), r.param("searchKey")));
        signedIn("GET", "search/customers", (r, a) -> search.customers(a, r.param("searchKey")));
        signedIn("GET", "devices/house-count", (r, a) -> meters.deviceHouseCount(a, r.intParam("type")));
        signedIn("GET", "devices/estates", (r, a) -> meters.deviceEstates(a, r.intParam("type"), r.intParam("bizType")));
        signedIn("GET", "devices", (r, a) -> meters.devicesIn(a, r.intParam("type"), r.intParam("estateId"), r.intParam("bizType")));
        Renewals renewals = new Renewals(store);
        signedIn("GET", "contracts/{}/info", (r, a) -> renewals.info(a, r.intPath(0)));
        signedIn("GET", "contracts/{}/person", (r, a) -> renewals.person(a, r.intPath(0)));
        signedIn("POST", "contracts/{}/renewal", (r, a) -> renewals.renew(a, r.intPath(0), r.json));
        signedIn("POST", "contracts/preview", (r, a) -> renewals.previewContract(a, r.json, r.host));
        open("GET", "contracts/preview/{}", r -> renewals.preview(r.intPath(0)));
        signedIn("POST", "contracts/preview-bills", (r, a) -> renewals.previewBills(a, r.json));
        // handover (MeterApi delivery meters, ContractApi room-item templates)
        signedIn("GET", "delivery-meter-list", (r, a) -> store.deliveryMeters(a, r.intParam("houseId"), r.intParam("roomId")));
        signedIn("GET", "get-house-setup-assets", (r, a) -> store.itemModels(a, r.intParam("houseId")));
        // tenant contracts (ContractApi): the editor's loading calls, bill preview, submits
        ContractStore contracts = new ContractStore(store);
        signedIn("GET", "getCompanySubsidiaryStatus", (r, a) -> contracts.signingCompany(a, r.intParam("houseId")));
        signedIn("GET", "online-sign-channel", (r, a) -> contracts.channels(a, r.intParam("houseId"), r.intParam("roomId")));
        signedIn("GET", "online-channel-sign-data", (r, a) -> contracts.fishOrders(a));
        signedIn("GET", "houses/{}/shielddates", (r, a) -> contracts.shieldDates(a, r.intPath(0), r.intParam("bizType"),
                r.param("contractId") == null ? 0 : r.intParam("contractId")));
        signedIn("GET", "resources/{}/{}/rent-price-list", (r, a) -> contracts.rentPrices(a, r.intPath(0), r.intPath(1)));
        signedIn("GET", "commons/diff-date", (r, a) -> contracts.diffDate(r.param("rentStart"), r.param("rentEnd")));
        signedIn("GET", "flatmates/flatmate-detail-info", (r, a) -> contracts.flatmate(a, r.param("mobilePhone")));
        signedIn("GET", "certification", (r, a) -> contracts.certification(r.param("name"), r.param("idNum")));
        signedIn("POST", "contract/show-payment-list", (r, a) -> contracts.paymentPreview(a, r.json));
        signedIn("GET", "contract/contract-flatmate/edit/{}", (r, a) -> contracts.edit(a, r.intPath(0)));
        signedIn("POST", "contract/add-contract-fm", (r, a) -> contracts.create(a, r.json, 0, 0));
        signedIn("POST", "contract/renew-contract-fm/{}", (r, a) -> contracts.create(a, r.json, 2, r.intPath(0)));
        signedIn("POST", "contract/reserve-pre-contract/{}", (r, a) -> contracts.create(a, r.json, 3, r.intPath(0)));
        signedIn("POST", "ada-service/contract/sign", (r, a) -> contracts.create(a, r.json, 5, 0));
        signedIn("POST", "contract/reset-contract-fm/{}", (r, a) -> contracts.reset(a, r.intPath(0), r.json));
        signedIn("POST", "contract/approval-contract-flatmate/{}", (r, a) -> contracts.modify(a, r.intPath(0), r.json));
        signedIn("POST", "contract/reserve-contract", (r, a) -> contracts.reserve(a, r.json));
        signedIn("GET", "book-term", (r, a) -> contracts.bookTerm(a));
        signedIn("GET", "contract-templates/using-list", (r, a) -> contracts.templates(a, r.intParam("contractType")));
        signedIn("POST", "contract/pre-contract-template", (r, a) -> contracts.previewTemplate(a, r.json));
        tenantContracts = contracts;
        // bills: refunds ({} is the contract id)
        signedIn("GET", "contracts/{}/refund", (r, a) -> store.refundInfo(a, r.intPath(0), false));
        signedIn("GET", "contracts/{}/refund-deposit", (r, a) -> store.refundInfo(a, r.intPath(0), true));
        signedIn("POST", "pay-refund", (r, a) -> store.payRefund(a, r.json));
        signedIn("POST", "pay-refund-deposit", (r, a) -> store.payRefund(a, r.json));
        // adding bills to a contract
        signedIn("GET", "billing-cycle", (r, a) -> store.billCycles(a, r.intParam("contractId")));
        signedIn("POST", "payments-add-bills", (r, a) -> store.addBills(a, r.json));
        // move-out settlement ({} is the contract id)
        signedIn("GET", "contracts/unrent-detail/{}", (r, a) -> store.unrentDetail(a, r.intPath(0), r.param("rentEnd")));
        signedIn("POST", "contracts/stop-rent", (r, a) -> store.stopRent(a, r.json));
        signedIn("POST", "contracts/checkout-unrent", (r, a) -> store.stopRent(a, r.json));
        // houses, rooms and buildings (create forms), share info and the listing switch
        Houses houses = new Houses(store);
        signedIn("GET", "estates/search", (r, a) -> houses.searchEstates(a, r.param("cityId"), r.param("key")));
        signedIn("POST", "houses", (r, a) -> houses.createHouse(a, r.json));
        signedIn("GET", "houses/{}", (r, a) -> houses.house(a, r.intPath(0)));
        signedIn("GET", "houses/{}/share-info", (r, a) -> houses.shareInfo(a, r.intPath(0), r.intParam("roomId"), r.intParam("publishType"),
                "http://" + r.host + "/files/"));
        signedIn("PUT", "promotions/batch-update", (r, a) -> houses.batchUpdate(a, r.json));
        signedIn("POST", "buildings", (r, a) -> houses.createBuilding(a, r.json));
    }

    private void open(String verb, String path, Handler handler) {
        routes.put(verb + " " + path, handler);
    }

    private void signedIn(String verb, String path, SignedInHandler handler) {
        routes.put(verb + " " + path, r -> handler.handle(r, store.session(r.token)));
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        lastRequestMillis = System.currentTimeMillis();
        try {
            String path = exchange.getRequestURI().getPath();
            String key = path.startsWith(PREFIX) ? exchange.getRequestMethod() + " " + path.substring(PREFIX.length()) : null;
            Handler handler = key == null ? null : routes.get(key);
            List<String> segments = new ArrayList<>();
            if (handler == null && key != null) {
                handler = patternRoute(key, segments);
            }
            if (key != null) calls.add(key);
            if (handler == null) {
                reply(exchange, 404, error("NOT_FOUND", "接口不存在：" + exchange.getRequestMethod() + " " + path));
                return;
            }
            Request request = parse(exchange);
            request.path.addAll(segments);
            Object answer;
            try {
                answer = handler.handle(request);
            } catch (Store.ApiError e) {
                reply(exchange, e.status, error(e.code, e.getMessage()));
                return;
            }
            JsonElement body = answer instanceof JsonElement ? (JsonElement) answer : gson.toJsonTree(answer);
            reply(exchange, 200, body == null || body.isJsonNull() ? new JsonObject() : body);
        } catch (RuntimeException e) {
            reply(exchange, 500, error("SERVER_ERROR", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    /** The route whose "{}" segments match the call's, those segments put in values. */
    private Handler patternRoute(String key, List<String> values) {
        String[] parts = key.split("/", -1);
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            String[] pattern = route.getKey().split("/", -1);
            if (!route.getKey().contains("{}") || pattern.length != parts.length) {
                continue;
            }
            List<String> found = new ArrayList<>();
            boolean match = true;
            for (int i = 0; i < parts.length && match; i++) {
                if (pattern[i].equals("{}")) {
                    found.add(parts[i]);
                } else {
                    match = pattern[i].equals(parts[i]);
                }
            }
            if (match) {
                values.addAll(found);
                return route.getValue();
            }
        }
        return null;
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.token = exchange.getRequestHeaders().getFirst(TOKEN_HEADER);
        request.tid = exchange.getRequestHeaders().getFirst("tid");
        request.host = exchange.getRequestHeaders().getFirst("Host");
        request.ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        addFields(request.params, exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!body.trim().isEmpty()) {
            if (contentType != null && contentType.contains("json")) {
                try {
                    request.json = JsonParser.parseString(body).getAsJsonObject();
                } catch (RuntimeException e) {
                    request.json = null;
                }
            } else {
                addFields(request.params, body);
            }
        }
        return request;
    }

    private static void addFields(Map<String, List<String>> fields, String encoded) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            List<String> values = fields.get(name);
            if (values == null) {
                values = new ArrayList<>();
                fields.put(name, values);
            }
            values.add(value);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static JsonObject error(String code, String msg) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("msg", msg);
        return error;
    }

    private void reply(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
