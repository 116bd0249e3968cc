// Contract renewal (续租) for the backend stand-in (ContractService): a contract's terms and person,
// the renewal itself (a new contract continuing the old one), and the contract and bill previews.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

final class Renewals {

    private final Store store;
    private final JsonArray previews = new JsonArray();

    Renewals(Store store) {
        this.store = store;
    }

    private static LocalDate date(JsonObject o, String key, String name) throws Store.ApiError {
        try {
            return LocalDate.parse(Store.string(o, key));
        } catch (DateTimeParseException e) {
            throw Store.ApiError.bad("PARAM_INVALID", "请选择" + name);
        }
    }

    /** The contract's terms: owner contracts (contractType 2) have billType 5. */
    JsonObject info(JsonObject account, int id) throws Store.ApiError {
        synchronized (store) {
            JsonObject contract = store.companyRecord(account, "contracts", id, "合同不存在");
            JsonObject info = new JsonObject();
            info.addProperty("id", id);
            info.addProperty("contractId", id);
            info.addProperty("billType", Store.integer(contract, "contractType") == 2 ? 5 : 1);
            for (String key : new String[]{"bizType", "houseId", "roomId", "flatmateId", "rentStart", "rentEnd", "actSginTime", "price"}) {
                if (contract.has(key)) {
                    info.add(key, contract.get(key));
                }
            }
            info.addProperty("flId", Store.integer(contract, "flatmateId"));
            JsonObject house = store.byId("houses", Store.integer(contract, "houseId"));
            JsonObject room = store.byId("rooms", Store.integer(contract, "roomId"));
            info.addProperty("address", (house == null ? "" : Store.string(house, "name")) + (room == null ? "" : " " + Store.string(room, "name")));
            return info;
        }
    }

    JsonObject person(JsonObject account, int id) throws Store.ApiError {
        synchronized (store) {
            JsonObject person = store.companyRecord(account, "contracts", id, "合同不存在").getAsJsonObject("person");
            JsonObject answer = new JsonObject();
            answer.addProperty("firstName", Store.string(person, "name"));
            answer.addProperty("mobilePhone", Store.string(person, "mobilePhone"));
            return answer;
        }
    }

    /**
     * Renews a contract: a new contract for the same house and person from the given terms, which
     * must start after the old one ends. fmCheck is 1 (no signing code) unless the tenant signs
     * electronically (preing 1) and the company reviews no contracts (preferences contractCheck.fm).
     */
    JsonObject renew(JsonObject account, int id, JsonObject body) throws Store.ApiError {
        synchronized (store) {
            JsonObject old = store.companyRecord(account, "contracts", id, "合同不存在");
            if (old.has("renewedBy")) {
                throw Store.ApiError.bad("STATUS_INVALID", "合同已续租");
            }
            if (body == null) {
                throw Store.ApiError.bad("PARAM_INVALID", "参数错误");
            }
            LocalDate start = date(body, "rentStart", "开始日期");
            LocalDate end = date(body, "rentEnd", "结束日期");
            date(body, "actSginTime", "签约日期");
            if (!start.isAfter(date(old, "rentEnd", "结束日期"))) {
                throw Store.ApiError.bad("PARAM_INVALID", "续租开始日期须晚于原合同结束日期");
            }
            if (!end.isAfter(start)) {
                throw Store.ApiError.bad("PARAM_INVALID", "结束日期须晚于开始日期");
            }
            if (!body.has("price") || body.get("price").getAsDouble() <= 0) {
                throw Store.ApiError.bad("PARAM_INVALID", "请输入租金");
            }
            int newId = 0;
            for (JsonElement e : store.array("contracts")) {
                newId = Math.max(newId, Store.integer(e.getAsJsonObject(), "id"));
            }
            newId++;
            JsonObject renewed = new JsonObject();
            renewed.addProperty("id", newId);
            for (String key : new String[]{"companyId", "contractType", "bizType", "houseId", "roomId", "flatmateId", "person"}) {
                if (old.has(key)) {
                    renewed.add(key, old.get(key).deepCopy());
                }
            }
            for (String key : new String[]{"rentStart", "rentEnd", "actSginTime", "price", "preing", "sendMsg"}) {
                if (body.has(key)) {
                    renewed.add(key, body.get(key));
                }
            }
            renewed.addProperty("parentId", id);
            store.array("contracts").add(renewed);
            old.addProperty("renewedBy", newId);

            JsonObject company = store.byId("companies", Store.integer(account, "companyId"));
            boolean reviewed = company != null && company.has("preferences")
                    && Store.integer(company.getAsJsonObject("preferences").getAsJsonObject("contractCheck"), "fm") == 1;
            JsonObject answer = new JsonObject();
            answer.addProperty("id", newId);
            answer.addProperty("fmCheck", reviewed || Store.integer(body, "preing") != 1 ? 1 : 0);
            return answer;
        }
    }

    /** Keeps the terms to preview and answers the address of their page ({"k", "v"}). */
    JsonObject previewContract(JsonObject account, JsonObject body, String host) throws Store.ApiError {
        synchronized (store) {
            if (body == null) {
                throw Store.ApiError.bad("PARAM_INVALID", "参数错误");
            }
            store.companyRecord(account, "contracts", Store.integer(body, "contractId"), "合同不存在");
            previews.add(body);
            JsonObject answer = new JsonObject();
            answer.addProperty("k", "url");
            answer.addProperty("v", "http://" + host + "/api/v1/contracts/preview/" + (previews.size() - 1));
            return answer;
        }
    }

    /** The terms kept for a contract preview. */
    JsonObject preview(int index) throws Store.ApiError {
        synchronized (store) {
            if (index < 0 || index >= previews.size()) {
                throw Store.ApiError.bad("NOT_FOUND", "预览不存在");
            }
            return previews.get(index).getAsJsonObject();
        }
    }

    /** The monthly rent bills of the terms, from rentStart to rentEnd, each due on its first day. */
    JsonObject previewBills(JsonObject account, JsonObject body) throws Store.ApiError {
        synchronized (store) {
            if (body == null) {
                throw Store.ApiError.bad("PARAM_INVALID", "参数错误");
            }
            store.companyRecord(account, "contracts", Store.integer(body, "contractId"), "合同不存在");
            LocalDate start = date(body, "rentStart", "开始日期");
            LocalDate end = date(body, "rentEnd", "结束日期");
            double price = body.has("price") ? body.get("price").getAsDouble() : 0;
            JsonArray bills = new JsonArray();
            for (LocalDate from = start; !from.isAfter(end) && bills.size() < 120; from = from.plusMonths(1)) {
                LocalDate to = from.plusMonths(1).minusDays(1);
                JsonObject bill = new JsonObject();
                bill.addProperty("title", "第" + (bills.size() + 1) + "期租金");
                bill.addProperty("startDate", from.toString());
                bill.addProperty("endDate", (to.isAfter(end) ? end : to).toString());
                bill.addProperty("deadLine", from.toString());
                bill.addProperty("amount", price);
                bills.add(bill);
            }
            JsonObject answer = new JsonObject();
            answer.add("data", bills);
            return answer;
        }
    }
}
