// The backend stand-in's meter, reading-record, approval, device and lock-authorization operations,
// on the same data tree as Store and under its lock.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static server.Store.integer;
import static server.Store.string;

final class Meters {

    private final Store store;

    Meters(Store store) {
        this.store = store;
    }

    private JsonArray array(String key) {
        if (!store.data.has(key)) {
            store.data.add(key, new JsonArray());
        }
        return store.data.getAsJsonArray(key);
    }

    /** A meter (its costHouseId) of the account's company. */
    private JsonObject meter(JsonObject account, int costHouseId) throws Store.ApiError {
        for (JsonElement m : array("meters")) {
            JsonObject meter = m.getAsJsonObject();
            if (integer(meter, "costHouseId") == costHouseId && integer(meter, "companyId") == integer(account, "companyId")) {
                return meter;
            }
        }
        throw Store.ApiError.bad("NOT_FOUND", "仪表不存在");
    }

    /**
     * A new meter in place of the old ({costHouseId, contractId, currDate, currScale, images}): its
     * initial reading becomes the meter's last one, and the change is kept among the readings as
     * operationSource 3 with no bill.
     */
    JsonObject changeMeter(JsonObject account, JsonObject body) throws Store.ApiError {
        synchronized (store) {
            if (body == null || !body.has("currScale") || body.get("currScale").isJsonNull()) {
                throw Store.ApiError.bad("PARAM_INVALID", "请填写初始读数");
            }
            JsonObject meter = meter(account, integer(body, "costHouseId"));
            JsonObject record = new JsonObject();
            record.addProperty("id", array("readings").size() + 1);
            record.addProperty("costHouseId", integer(meter, "costHouseId"));
            record.addProperty("operationSource", 3);
            record.addProperty("billStatus", 3);
            record.addProperty("currDate", string(body, "currDate"));
            record.addProperty("currScale", body.get("currScale").getAsFloat());
            record.addProperty("flamateName", string(meter, "flamateName"));
            record.addProperty("createUserName", string(account, "userName"));
            record.addProperty("enclosure", body.has("images") ? body.get("images").toString() : "[]");
            array("readings").add(record);
            meter.addProperty("currScale", body.get("currScale").getAsFloat());
            meter.addProperty("currDate", string(body, "currDate"));
            return new JsonObject();
        }
    }

    /**
     * Fills in a reading just taken of a meter (before the meter takes it as its last one): the
     * previous reading, who took it and when, and its bill: with the company's meter reading
     * approval on (preferences.comm.meterReadingApproval 1) the bill waits for approval
     * (billStatus 2), else it is made at once (billStatus 1).
     */
    void recorded(JsonObject reading, JsonObject meter, JsonObject account, JsonObject company) {
        reading.addProperty("costHouseId", integer(meter, "costHouseId"));
        reading.addProperty("operationSource", 1);
        reading.addProperty("preScale", meter.get("currScale").getAsFloat());
        reading.addProperty("preDate", string(meter, "currDate"));
        reading.addProperty("flamateName", string(meter, "flamateName"));
        reading.addProperty("createUserName", string(account, "userName"));
        reading.addProperty("createTime", string(reading, "currDate"));
        if (!reading.has("enclosure")) {
            reading.add("enclosure", reading.has("enclosureImages") ? reading.get("enclosureImages") : new JsonArray());
        }
        reading.addProperty("enclosure", reading.get("enclosure").toString());
        JsonObject comm = company.getAsJsonObject("preferences").getAsJsonObject("comm");
        if (integer(comm, "meterReadingApproval") == 1) {
            reading.addProperty("billStatus", 2);
        } else {
            bill(reading, meter);
        }
    }

    /** Makes a reading's bill: its usage at the meter's unit price, to collect from the tenant. */
    private void bill(JsonObject reading, JsonObject meter) {
        float used = reading.get("currScale").getAsFloat() - reading.get("preScale").getAsFloat();
        double amount = Math.round(used * meter.get("unitPrice").getAsDouble() * 100) / 100.0;
        int id = 0;
        for (JsonElement p : array("payments")) {
            id = Math.max(id, integer(p.getAsJsonObject(), "id"));
        }
        String typeName = new String[]{"", "水费", "电费", "燃气费", "热水费"}[Math.min(Math.max(integer(meter, "type"), 0), 4)];
        JsonObject payment = new JsonObject();
        payment.addProperty("id", id + 1);
        payment.addProperty("companyId", integer(meter, "companyId"));
        payment.addProperty("contractId", integer(meter, "contractId"));
        payment.addProperty("address", string(meter, "building") + " 幢 " + string(meter, "room"));
        payment.addProperty("customerName", string(meter, "flamateName"));
        payment.addProperty("paymentType", 3);
        payment.addProperty("typeName", typeName);
        payment.addProperty("hasPay", 1);
        payment.addProperty("status", 2);
        payment.addProperty("deadLine", string(reading, "currDate"));
        JsonObject item = new JsonObject();
        item.addProperty("id", (id + 1) * 10 + 1);
        item.addProperty("typeName", typeName);
        item.addProperty("amount", amount);
        item.addProperty("paid", 0.0);
        JsonArray items = new JsonArray();
        items.add(item);
        payment.add("items", items);
        payment.add("pays", new JsonArray());
        array("payments").add(payment);
        reading.addProperty("scaleDiff", used);
        reading.addProperty("subtotal", amount);
        reading.addProperty("payment", amount);
        reading.addProperty("paymentId", id + 1);
        reading.addProperty("billStatus", 1);
    }

    /** A reading record of one of the account's company's meters. */
    private JsonObject reading(JsonObject account, int id) throws Store.ApiError {
        for (JsonElement e : array("readings")) {
            JsonObject reading = e.getAsJsonObject();
            if (integer(reading, "id") == id) {
                meter(account, integer(reading, "costHouseId"));
                return reading;
            }
        }
        throw Store.ApiError.bad("NOT_FOUND", "抄表记录不存在");
    }

    /** The records of a meter (its costHouseId), latest first: readings, handovers and changes. */
    JsonObject records(JsonObject account, int costHouseId) throws Store.ApiError {
        synchronized (store) {
            meter(account, costHouseId);
            JsonArray list = new JsonArray();
            for (JsonElement e : array("readings")) {
                if (integer(e.getAsJsonObject(), "costHouseId") == costHouseId) {
                    list.add(e.deepCopy());
                }
            }
            JsonArray latestFirst = new JsonArray();
            for (int i = list.size() - 1; i >= 0; i--) {
                latestFirst.add(list.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.add("data", latestFirst);
            return answer;
        }
    }

    /** One page of the readings waiting for approval (billStatus 2), with their meters' addresses. */
    JsonObject approvals(JsonObject account, int pageNum, int pageSize) throws Store.ApiError {
        synchronized (store) {
            JsonArray rows = new JsonArray();
            for (JsonElement e : array("readings")) {
                JsonObject reading = e.getAsJsonObject();
                if (integer(reading, "billStatus") != 2) {
                    continue;
                }
                JsonObject meter;
                try {
                    meter = meter(account, integer(reading, "costHouseId"));
                } catch (Store.ApiError other) {
                    continue;
                }
                JsonObject row = reading.deepCopy();
                row.addProperty("type", integer(meter, "type"));
                row.addProperty("addressFull", string(meter, "building") + " 幢 " + string(meter, "room"));
                row.addProperty("deadLine", string(reading, "currDate"));
                row.addProperty("payment", (reading.get("currScale").getAsFloat() - reading.get("preScale").getAsFloat())
                        * meter.get("unitPrice").getAsFloat());
                rows.add(row);
            }
            JsonArray page = new JsonArray();
            for (int i = Math.max(pageNum - 1, 0) * pageSize; i < rows.size() && i < pageNum * pageSize; i++) {
                page.add(rows.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.add("data", page);
            answer.addProperty("pageNum", pageNum);
            answer.addProperty("count", rows.size());
            answer.addProperty("totalSum", rows.size());
            return answer;
        }
    }

    /** Passes the readings named in {ids: [...]}: each waiting one gets its bill. */
    JsonObject approve(JsonObject account, JsonObject body) throws Store.ApiError {
        synchronized (store) {
            if (body == null || !body.has("ids")) {
                throw Store.ApiError.bad("PARAM_INVALID", "请选择抄表记录");
            }
            for (JsonElement id : body.getAsJsonArray("ids")) {
                JsonObject reading = reading(account, id.getAsInt());
                if (integer(reading, "billStatus") == 2) {
                    bill(reading, meter(account, integer(reading, "costHouseId")));
                }
            }
            return new JsonObject();
        }
    }

    /** The bill made from a reading. */
    JsonObject paymentOf(JsonObject account, int id) throws Store.ApiError {
        synchronized (store) {
            JsonObject reading = reading(account, id);
            if (integer(reading, "paymentId") == 0) {
                throw Store.ApiError.bad("NOT_FOUND", "账单不存在");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("id", integer(reading, "paymentId"));
            return answer;
        }
    }

    /** Voids a reading (billStatus 4) and, with it, the bill made from it (status 6). */
    JsonObject repeal(JsonObject account, int id) throws Store.ApiError {
        synchronized (store) {
            JsonObject reading = reading(account, id);
            reading.addProperty("billStatus", 4);
            for (JsonElement p : array("payments")) {
                if (integer(p.getAsJsonObject(), "id") == integer(reading, "paymentId")) {
                    p.getAsJsonObject().addProperty("status", 6);
                }
            }
            return new JsonObject();
        }
    }

    /** The bill status of a reading record (2 waiting for approval, 1 made, 4 void), 0 if none. */
    int billStatus(int id) {
        synchronized (store) {
            for (JsonElement e : array("readings")) {
                if (integer(e.getAsJsonObject(), "id") == id) {
                    return integer(e.getAsJsonObject(), "billStatus");
                }
            }
            return 0;
        }
    }

    // ---- door locks and their authorizations ----

    /** A door lock of the account's company. */
    private JsonObject lock(JsonObject account, int lockId) throws Store.ApiError {
        for (JsonElement e : array("locks")) {
            JsonObject lock = e.getAsJsonObject();
            if (integer(lock, "id") == lockId && integer(lock, "companyId") == integer(account, "companyId")) {
                return lock;
            }
        }
        throw Store.ApiError.bad("NOT_FOUND", "门锁不存在");
    }

    private JsonObject lockAuth(JsonObject account, int lockId, int authId) throws Store.ApiError {
        lock(account, lockId);
        for (JsonElement e : array("lockAuths")) {
            JsonObject auth = e.getAsJsonObject();
            if (integer(auth, "lockId") == lockId && integer(auth, "authId") == authId) {
                return auth;
            }
        }
        throw Store.ApiError.bad("NOT_FOUND", "授权不存在");
    }

    /** The authorization types a lock's maker offers, each with the maker's code. */
    JsonObject lockAuthTypes(JsonObject account, int lockId) throws Store.ApiError {
        synchronized (store) {
            JsonObject lock = lock(account, lockId);
            JsonArray list = new JsonArray();
            for (JsonElement e : array("lockAuthTypes")) {
                JsonObject type = e.getAsJsonObject().deepCopy();
                type.addProperty("providerCode", string(lock, "providerCode"));
                list.add(type);
            }
            JsonObject answer = new JsonObject();
            answer.add("data", list);
            return answer;
        }
    }

    private String authTypeName(int id) {
        for (JsonElement e : array("lockAuthTypes")) {
            if (integer(e.getAsJsonObject(), "id") == id) {
                return string(e.getAsJsonObject(), "name");
            }
        }
        return "";
    }

    /** A lock's authorizations, with their type, status (0 in force, 1 stopped) and period as text. */
    JsonObject lockAuths(JsonObject account, int lockId) throws Store.ApiError {
        synchronized (store) {
            lock(account, lockId);
            JsonArray list = new JsonArray();
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT);
            for (JsonElement e : array("lockAuths")) {
                JsonObject auth = e.getAsJsonObject();
                if (integer(auth, "lockId") != lockId) {
                    continue;
                }
                JsonObject row = auth.deepCopy();
                row.addProperty("authTypeStr", authTypeName(integer(auth, "authType")));
                row.addProperty("statusStr", integer(auth, "status") == 0 ? "使用中" : "已停止");
                row.addProperty("frozenFlag", integer(auth, "status"));
                row.addProperty("startStr", day.format(new java.util.Date(auth.get("start").getAsLong())));
                row.addProperty("endStr", day.format(new java.util.Date(auth.get("end").getAsLong())));
                list.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.add("data", list);
            answer.addProperty("count", list.size());
            return answer;
        }
    }

    /** Copies the form's fields (authType, autherName, phone, start and end as yyyy-MM-dd) onto an authorization. */
    private void fill(JsonObject auth, JsonObject body) throws Store.ApiError {
        if (body == null) {
            throw Store.ApiError.bad("PARAM_INVALID", "参数错误");
        }
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT);
        for (String key : new String[]{"autherName", "phone"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                auth.addProperty(key, string(body, key));
            }
        }
        if (body.has("authType") && !body.get("authType").isJsonNull()) {
            auth.addProperty("authType", integer(body, "authType"));
        }
        try {
            for (String key : new String[]{"start", "end"}) {
                if (body.has(key) && !body.get(key).isJsonNull()) {
                    auth.addProperty(key, day.parse(string(body, key)).getTime());
                }
            }
        } catch (java.text.ParseException e) {
            throw Store.ApiError.bad("PARAM_INVALID", "日期格式错误");
        }
        if (string(auth, "autherName").isEmpty() || !auth.has("start") || !auth.has("end")) {
            throw Store.ApiError.bad("PARAM_INVALID", "请填写完整的授权信息");
        }
    }

    JsonObject addLockAuth(JsonObject account, int lockId, JsonObject body) throws Store.ApiError {
        synchronized (store) {
            lock(account, lockId);
            int id = 0;
            for (JsonElement e : array("lockAuths")) {
                id = Math.max(id, integer(e.getAsJsonObject(), "authId"));
            }
            JsonObject auth = new JsonObject();
            auth.addProperty("authId", id + 1);
            auth.addProperty("lockId", lockId);
            auth.addProperty("status", 0);
            fill(auth, body);
            array("lockAuths").add(auth);
            return new JsonObject();
        }
    }

    JsonObject updateLockAuth(JsonObject account, int lockId, int authId, JsonObject body) throws Store.ApiError {
        synchronized (store) {
            JsonObject auth = lockAuth(account, lockId, authId).deepCopy();
            fill(auth, body);
            JsonObject kept = lockAuth(account, lockId, authId);
            for (Map.Entry<String, JsonElement> field : auth.entrySet()) {
                kept.add(field.getKey(), field.getValue());
            }
            return new JsonObject();
        }
    }

    /** Stops (status 1) or resumes (status 0) an authorization. */
    JsonObject setLockAuthStatus(JsonObject account, int lockId, int authId, int status) throws Store.ApiError {
        synchronized (store) {
            lockAuth(account, lockId, authId).addProperty("status", status);
            return new JsonObject();
        }
    }

    JsonObject deleteLockAuth(JsonObject account, int lockId, int authId) throws Store.ApiError {
        synchronized (store) {
            array("lockAuths").remove(lockAuth(account, lockId, authId));
            return new JsonObject();
        }
    }

    /** A lock's authorizations as kept: authId, autherName, phone, authType, status, start and end. */
    JsonArray lockAuthsKept(int lockId) {
        synchronized (store) {
            JsonArray list = new JsonArray();
            for (JsonElement e : array("lockAuths")) {
                if (integer(e.getAsJsonObject(), "lockId") == lockId) {
                    list.add(e.deepCopy());
                }
            }
            return list;
        }
    }

    // ---- smart devices by type (type 1: door locks) ----

    /** The account's company's devices of a type: door locks for type 1; the stand-in has no other kind. */
    private java.util.List<JsonObject> devices(JsonObject account, int type) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        if (type == 1) {
            for (JsonElement e : array("locks")) {
                if (integer(e.getAsJsonObject(), "companyId") == integer(account, "companyId")) {
                    list.add(e.getAsJsonObject());
                }
            }
        }
        return list;
    }

    /** The house kind of a device: its house's bizType (1 整租 when the house has none). */
    private int bizType(JsonObject device) {
        for (JsonElement e : array("houses")) {
            JsonObject house = e.getAsJsonObject();
            if (integer(house, "id") == integer(device, "houseId")) {
                return house.has("bizType") ? integer(house, "bizType") : 1;
            }
        }
        return 1;
    }

    /** How many devices of a type sit in houses of each kind. */
    JsonObject deviceHouseCount(JsonObject account, int type) {
        synchronized (store) {
            int[] counts = new int[4];
            for (JsonObject device : devices(account, type)) {
                counts[Math.min(Math.max(bizType(device), 1), 3)]++;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("houseCount", counts[1]);
            answer.addProperty("roomCount", counts[2]);
            answer.addProperty("buildingCount", counts[3]);
            return answer;
        }
    }

    /** The estates with devices of a type in houses of a kind, with their device counts. */
    JsonObject deviceEstates(JsonObject account, int type, int bizType) {
        synchronized (store) {
            JsonArray list = new JsonArray();
            for (JsonElement e : array("estates")) {
                JsonObject estate = e.getAsJsonObject();
                int count = 0;
                for (JsonObject device : devices(account, type)) {
                    if (integer(device, "estateId") == integer(estate, "id") && bizType(device) == bizType) {
                        count++;
                    }
                }
                if (count > 0) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", integer(estate, "id"));
                    row.addProperty("name", string(estate, "name"));
                    row.addProperty("shortName", string(estate, "shortName"));
                    row.addProperty("count", count);
                    list.add(row);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("data", list);
            return answer;
        }
    }

    /** The devices of a type in an estate's houses of a kind. */
    JsonObject devicesIn(JsonObject account, int type, int estateId, int bizType) {
        synchronized (store) {
            JsonArray list = new JsonArray();
            for (JsonObject device : devices(account, type)) {
                if (integer(device, "estateId") == estateId && bizType(device) == bizType) {
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"id", "sequenceId", "address", "online", "state"}) {
                        row.add(key, device.get(key));
                    }
                    list.add(row);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("data", list);
            return answer;
        }
    }
}
