// Landlord leads (房源开发) and their follow-ups, for the backend stand-in (HouseDevelopService):
// the "leads" of data.json, each with its "follows"; writes change that data.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class Leads {

    private final Store store;

    Leads(Store store) {
        this.store = store;
    }

    /** The lead without its follow-ups. */
    JsonObject info(JsonObject account, int id) throws Store.ApiError {
        synchronized (store) {
            JsonObject lead = store.companyRecord(account, "leads", id, "房源不存在").deepCopy();
            lead.remove("follows");
            return lead;
        }
    }

    /** {"data": follow-ups}, oldest first. */
    JsonObject follows(JsonObject account, int id) throws Store.ApiError {
        synchronized (store) {
            JsonObject answer = new JsonObject();
            JsonArray follows = store.companyRecord(account, "leads", id, "房源不存在").getAsJsonArray("follows");
            answer.add("data", follows == null ? new JsonArray() : follows.deepCopy());
            return answer;
        }
    }

    /** Records a follow-up by the signed-in user, now; it becomes the lead's last one. */
    JsonObject followUp(JsonObject account, int id, JsonObject body) throws Store.ApiError {
        synchronized (store) {
            JsonObject lead = store.companyRecord(account, "leads", id, "房源不存在");
            String comment = body == null ? "" : Store.string(body, "comment").trim();
            if (comment.isEmpty()) {
                throw Store.ApiError.bad("PARAM_INVALID", "请输入跟进内容");
            }
            if (!lead.has("follows")) {
                lead.add("follows", new JsonArray());
            }
            JsonObject follow = new JsonObject();
            follow.addProperty("comment", comment);
            follow.addProperty("userName", Store.string(account, "userName"));
            follow.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
            lead.getAsJsonArray("follows").add(follow);
            lead.addProperty("lastTrackComment", comment);
            return new JsonObject();
        }
    }

    /** Changes the owner's name, phone and address. */
    JsonObject edit(JsonObject account, int id, JsonObject body) throws Store.ApiError {
        synchronized (store) {
            JsonObject lead = store.companyRecord(account, "leads", id, "房源不存在");
            if (body == null || Store.string(body, "phone").isEmpty()) {
                throw Store.ApiError.bad("PARAM_INVALID", "请输入手机号");
            }
            for (String key : new String[]{"name", "phone", "address"}) {
                if (body.has(key)) {
                    lead.add(key, body.get(key));
                }
            }
            return new JsonObject();
        }
    }

    /** 放弃 (a lead of one's own becomes public, sourceType 2) or 转为私房 (sourceType 1). */
    JsonObject changeSourceType(JsonObject account, int id, JsonObject body) throws Store.ApiError {
        synchronized (store) {
            JsonObject lead = store.companyRecord(account, "leads", id, "房源不存在");
            int sourceType = body == null ? 0 : Store.integer(body, "sourceType");
            if (sourceType != 1 && sourceType != 2) {
                throw Store.ApiError.bad("PARAM_INVALID", "参数错误");
            }
            lead.addProperty("sourceType", sourceType);
            return new JsonObject();
        }
    }
}
