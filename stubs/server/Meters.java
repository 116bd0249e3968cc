// The backend stand-in's meter, reading-record, approval, device and lock-authorization operations
// (issue 9), on the same data tree as Store and under its lock.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
}
