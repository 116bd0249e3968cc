// The tenant contracts of the backend stand-in: the editor's loading calls, the bill
// preview, the contract preview from the company's "contractTemplates", the six submit paths of
// ContractApi, and bookings made by ReserveSubmit. Contracts are kept under "tenantContracts" in the
// store's data, their bills in "payments" beside the others.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

final class ContractStore {

    private final Store store;
    private final JsonObject data;

    ContractStore(Store store) {
        this.store = store;
        this.data = store.data();
    }

    // ---- what the editor loads ----

    /** The company of the account. */
    private JsonObject company(JsonObject account) throws Store.ApiError {
        int companyId = Store.integer(account, "companyId");
        for (JsonElement e : array("companies")) {
            if (Store.integer(e.getAsJsonObject(), "id") == companyId) {
                return e.getAsJsonObject();
            }
        }
        throw Store.ApiError.bad("NO_COMPANY", "账号尚未开通");
    }

    /** 签约主体认证: status 1 when the company of the house is verified. */
    JsonObject signingCompany(JsonObject account, int houseId) throws Store.ApiError {
        synchronized (store) {
            house(account, houseId);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", Store.integer(company(account), "authStatus") == 2 ? 1 : 0);
            return answer;
        }
    }

    /** The online signing channels the company has opened for the house or room. */
    JsonObject channels(JsonObject account, int houseId, int roomId) throws Store.ApiError {
        synchronized (store) {
            house(account, houseId);
            JsonArray list = new JsonArray();
            for (JsonElement e : array("signChannels")) {
                JsonObject channel = e.getAsJsonObject();
                if (Store.integer(channel, "companyId") == Store.integer(account, "companyId")) {
                    JsonObject copy = channel.deepCopy();
                    copy.remove("companyId");
                    list.add(copy);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("data", list);
            return answer;
        }
    }

    /** 闲鱼约 orders waiting to be signed: the company's bookings that came from a channel. */
    JsonObject fishOrders(JsonObject account) throws Store.ApiError {
        synchronized (store) {
            int count = 0;
            for (JsonElement e : array("bookings")) {
                JsonObject booking = e.getAsJsonObject();
                if (Store.integer(booking, "companyId") == Store.integer(account, "companyId")
                        && Store.integer(booking.getAsJsonObject("contract"), "channelType") > 0) {
                    count++;
                }
            }
            JsonObject company = company(account);
            JsonObject answer = new JsonObject();
            answer.addProperty("count", count);
            answer.addProperty("effectiveDays", count > 0 ? Store.integer(company, "fishDays") : 0);
            answer.addProperty("specialCityFlag", 0);
            answer.addProperty("checkStatus", Store.integer(company, "fishOpened"));
            return answer;
        }
    }

    /** The periods taken in a house (bizType 1) or room (bizType 2) by its contracts and bookings. */
    JsonObject shieldDates(JsonObject account, int id, int bizType, int contractId) throws Store.ApiError {
        synchronized (store) {
            JsonArray list = new JsonArray();
            List<JsonObject> taken = new ArrayList<>();
            for (JsonElement e : array("tenantContracts")) taken.add(e.getAsJsonObject());
            for (JsonElement e : array("bookings")) taken.add(e.getAsJsonObject());
            for (JsonObject record : taken) {
                if (Store.integer(record, "companyId") != Store.integer(account, "companyId")) continue;
                JsonObject contract = record.getAsJsonObject("contract");
                int on = bizType == 2 ? Store.integer(contract, "roomId") : Store.integer(contract, "houseId");
                if (on != id || Store.integer(contract, "id") == contractId || Store.integer(record, "status") == 9) continue;
                JsonObject range = new JsonObject();
                range.addProperty("startDate", Store.string(contract, "rentStart"));
                String end = Store.string(contract, "conRentEnd");
                range.addProperty("endDate", end.isEmpty() ? Store.string(contract, "rentEnd") : end);
                list.add(range);
            }
            JsonObject answer = new JsonObject();
            answer.add("data", list);
            return answer;
        }
    }

    /** The asked rents of a house or room, by payment cycle. */
    JsonObject rentPrices(JsonObject account, int houseId, int roomId) throws Store.ApiError {
        synchronized (store) {
            house(account, houseId);
            JsonArray list = new JsonArray();
            for (JsonElement e : array("rentPrices")) {
                JsonObject price = e.getAsJsonObject();
                if (Store.integer(price, "houseId") == houseId && Store.integer(price, "roomId") == roomId) {
                    JsonObject item = new JsonObject();
                    item.add("cycle", price.get("cycle"));
                    item.add("price", price.get("price"));
                    list.add(item);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("data", list);
            return answer;
        }
    }

    /** The length of a contract, as "1年2个月3天". */
    JsonObject diffDate(String start, String end) throws Store.ApiError {
        LocalDate from = date(start);
        LocalDate to = date(end).plusDays(1);
        long months = ChronoUnit.MONTHS.between(from, to);
        long days = ChronoUnit.DAYS.between(from.plusMonths(months), to);
        StringBuilder text = new StringBuilder();
        if (months / 12 > 0) text.append(months / 12).append("年");
        if (months % 12 > 0) text.append(months % 12).append("个月");
        if (days > 0 || text.length() == 0) text.append(days).append("天");
        JsonObject answer = new JsonObject();
        answer.addProperty("data", text.toString());
        return answer;
    }

    /** A tenant by phone: bound (authBinding 1) when the phone belongs to a tenant-app user. */
    JsonObject flatmate(JsonObject account, String mobilePhone) {
        synchronized (store) {
            for (JsonElement e : array("tenantUsers")) {
                JsonObject user = e.getAsJsonObject();
                if (Store.string(user, "mobilePhone").equals(mobilePhone)) {
                    JsonObject answer = user.deepCopy();
                    answer.addProperty("authBinding", 1);
                    return answer;
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("authBinding", 0);
            return answer;
        }
    }

    /** 实名认证: the ID number's check digit holds and a tenant-app user of that number has that name. */
    JsonObject certification(String name, String idNum) {
        synchronized (store) {
            boolean valid = validIdCard(idNum);
            for (JsonElement e : array("tenantUsers")) {
                JsonObject user = e.getAsJsonObject();
                if (Store.string(user, "idNum").equalsIgnoreCase(idNum) && !Store.string(user, "firstName").equals(name)) {
                    valid = false;
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", valid ? 1 : 0);
            return answer;
        }
    }

    private static boolean validIdCard(String idNum) {
        if (idNum == null || !idNum.matches("\\d{17}[0-9Xx]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String checks = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (idNum.charAt(i) - '0') * weights[i];
        return Character.toUpperCase(idNum.charAt(17)) == checks.charAt(sum % 11);
    }

    // ---- bills ----

    /** 账单预览: the deposits, then one bill per payment period of the rent and of each fee (all at once for a short let). */
    JsonObject paymentPreview(JsonObject account, JsonObject contract) throws Store.ApiError {
        synchronized (store) {
            JsonArray bills = bills(company(account), contract);
            JsonObject answer = new JsonObject();
            answer.addProperty("hasDeposit", bills.size() > 0 && "押金".equals(Store.string(bills.get(0).getAsJsonObject(), "typeName")) ? 1 : 0);
            answer.add("paymentPreviewList", bills);
            return answer;
        }
    }

    /**
     * The deposits of depositCon (else the deposit) in one bill, the rent by the payment cycle, and
     * each fee of feeCon by its own cycle (months; 13 with the rent, 14 all at once) in the bill
     * starting that day or a bill of its own.
     */
    private JsonArray bills(JsonObject company, JsonObject contract) throws Store.ApiError {
        LocalDate start = date(Store.string(contract, "rentStart"));
        LocalDate end = date(Store.string(contract, "conRentEnd"));
        if (end.isBefore(start)) throw Store.ApiError.bad("PARAM_INVALID", "合同结束时间早于开始时间");
        JsonArray list = new JsonArray();
        JsonObject deposits = bill("押金", start, start);
        JsonElement depositCon = contract.get("depositCon");
        if (depositCon != null && depositCon.isJsonArray()) {
            for (JsonElement e : depositCon.getAsJsonArray()) {
                JsonObject deposit = e.getAsJsonObject();
                if (decimal(deposit, "amount") > 0) {
                    charge(deposits, 2, depositName(company, Store.integer(deposit, "depositType")), decimal(deposit, "amount"));
                }
            }
        } else if (decimal(contract, "deposit") > 0) {
            charge(deposits, 2, "押金", decimal(contract, "deposit"));
        }
        if (deposits.getAsJsonArray("payments").size() > 0) list.add(deposits);
        double price = decimal(contract, "price");
        boolean shortLet = Store.integer(contract, "rentType") == 2;
        int cycle = shortLet ? 0 : Math.max(1, Store.integer(contract, "paymentCycle"));
        TreeMap<LocalDate, JsonObject> byStart = new TreeMap<>();
        for (Period p : periods(start, end, cycle)) {
            JsonObject rent = bill(shortLet ? "租金" : "第" + (byStart.size() + 1) + "期租金", p.from, p.to);
            charge(rent, 1, "租金", shortLet ? price : p.amount(price));
            byStart.put(p.from, rent);
        }
        JsonElement feeCon = contract.get("feeCon");
        for (JsonElement e : feeCon != null && feeCon.isJsonArray() ? feeCon.getAsJsonArray() : new JsonArray()) {
            JsonObject fee = e.getAsJsonObject();
            int feeCycle = Store.integer(fee, "feeCycle");
            String name = Store.string(fee, "typeName");
            for (Period p : periods(start, end, feeCycle == 13 ? cycle : feeCycle == 14 ? 0 : Math.max(1, feeCycle))) {
                double amount = p.amount(decimal(fee, "fee"));
                if (amount > 0) charge(byStart.computeIfAbsent(p.from, from -> bill(name, p.from, p.to)), Store.integer(fee, "feeType"), name, amount);
            }
        }
        for (JsonObject bill : byStart.values()) list.add(bill);
        return list;
    }

    /** A billing period, its length as whole months from the contract's start and the days left. */
    private static final class Period {
        final LocalDate from;
        final LocalDate to;
        final long months;
        final long days;

        Period(LocalDate from, LocalDate to, long months, long days) {
            this.from = from;
            this.to = to;
            this.months = months;
            this.days = days;
        }

        /** A monthly amount over the period, the days left at a twelfth of a year's 365 days. */
        double amount(double monthly) {
            return Math.round((monthly * months + monthly * 12 / 365 * days) * 100) / 100.0;
        }
    }

    /** The periods of [months] each from start to end (one period when 0), counted from start as its months fall. */
    private static List<Period> periods(LocalDate start, LocalDate end, int months) {
        List<Period> list = new ArrayList<>();
        LocalDate stop = end.plusDays(1);
        for (int i = 0; (months > 0 || i == 0) && start.plusMonths((long) i * months).isBefore(stop); i++) {
            long first = (long) i * months;
            long whole = 0;
            while ((months == 0 || whole < months) && !start.plusMonths(first + whole + 1).isAfter(stop)) whole++;
            LocalDate next = start.plusMonths(first + whole);
            LocalDate to = months > 0 && whole == months ? next.minusDays(1) : end;
            list.add(new Period(start.plusMonths(first), to, whole, ChronoUnit.DAYS.between(next, to.plusDays(1))));
        }
        return list;
    }

    /** The name of a deposit type of the company's tenant contract settings. */
    private static String depositName(JsonObject company, int depositType) {
        for (JsonElement e : company.getAsJsonObject("preferences").getAsJsonObject("fmContract").getAsJsonArray("depositList")) {
            if (Store.integer(e.getAsJsonObject(), "id") == depositType) return Store.string(e.getAsJsonObject(), "name");
        }
        return "押金";
    }

    private static JsonObject bill(String name, LocalDate from, LocalDate to) {
        JsonObject total = new JsonObject();
        total.addProperty("typeName", name);
        total.addProperty("amount", 0.0);
        JsonObject bill = new JsonObject();
        bill.addProperty("typeName", name);
        bill.addProperty("startDate", from.toString());
        bill.addProperty("endDate", to.toString());
        bill.addProperty("amount", 0.0);
        bill.add("payments", new JsonArray());
        bill.add("payment", total);
        return bill;
    }

    /** Adds a fee item (typeId, name, amount) to the bill and its total. */
    private static void charge(JsonObject bill, int typeId, String name, double amount) {
        JsonObject payment = new JsonObject();
        payment.addProperty("typeId", typeId);
        payment.addProperty("typeName", name);
        payment.addProperty("amount", amount);
        bill.getAsJsonArray("payments").add(payment);
        double total = Math.round((bill.get("amount").getAsDouble() + amount) * 100) / 100.0;
        bill.addProperty("amount", total);
        bill.getAsJsonObject("payment").addProperty("amount", total);
    }

    // ---- contract preview ----

    /** 合同模板: the company's templates in use for the contract type asked. */
    JsonArray templates(JsonObject account, int contractType) {
        synchronized (store) {
            JsonArray list = new JsonArray();
            for (JsonElement e : array("contractTemplates")) {
                JsonObject template = e.getAsJsonObject();
                if (Store.integer(template, "companyId") == Store.integer(account, "companyId")
                        && Store.integer(template, "contractType") == contractType && Store.integer(template, "status") == 1) {
                    JsonObject item = new JsonObject();
                    item.add("id", template.get("id"));
                    item.add("name", template.get("name"));
                    list.add(item);
                }
            }
            return list;
        }
    }

    /** 预览合同: the chosen template (else the first in use for the contract) filled from the posted contract, as HTML. */
    JsonObject previewTemplate(JsonObject account, JsonObject body) throws Store.ApiError {
        synchronized (store) {
            JsonObject contract = body.getAsJsonObject("contract");
            JsonObject flatmate = body.getAsJsonObject("flatmate");
            int chosen = Store.integer(contract, "contractTemplateId");
            JsonObject template = null;
            for (JsonElement e : array("contractTemplates")) {
                JsonObject t = e.getAsJsonObject();
                boolean fits = chosen != 0 ? Store.integer(t, "id") == chosen
                        : Store.integer(t, "contractType") == Store.integer(contract, "conTemplateType") && Store.integer(t, "status") == 1;
                if (template == null && fits && Store.integer(t, "companyId") == Store.integer(account, "companyId")) template = t;
            }
            if (template == null) throw Store.ApiError.bad("NOT_FOUND", "没有可用的合同模板");
            JsonObject house = house(account, Store.integer(contract, "houseId"));
            String room = "";
            for (JsonElement r : array("rooms")) {
                if (Store.integer(r.getAsJsonObject(), "id") == Store.integer(contract, "roomId")) room = " " + Store.string(r.getAsJsonObject(), "name");
            }
            String[][] fields = {
                    {"company", Store.string(company(account), "name")},
                    {"tenant", Store.string(flatmate, "firstName")},
                    {"idNum", Store.string(flatmate, "idNum")},
                    {"mobilePhone", Store.string(flatmate, "mobilePhone")},
                    {"house", Store.string(house, "name") + room},
                    {"rentStart", Store.string(contract, "rentStart")},
                    {"rentEnd", Store.string(contract, "conRentEnd")},
                    {"price", String.format(java.util.Locale.ROOT, "%.2f", decimal(contract, "price"))},
                    {"deposit", String.format(java.util.Locale.ROOT, "%.2f", decimal(contract, "deposit"))}};
            String html = Store.string(template, "html");
            for (String[] field : fields) {
                html = html.replace("{{" + field[0] + "}}", field[1].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("html", html);
            return answer;
        }
    }

    // ---- the submit paths ----

    /**
     * Creates a contract (new, renewal, signed reservation, YFX booking): the company must still have
     * contracts left (contractQuota, bought), the room must be free for the period, and the tenant's
     * bills are made from the periods.
     */
    JsonObject create(JsonObject account, JsonObject body, int action, int fromId) throws Store.ApiError {
        synchronized (store) {
            JsonObject company = company(account);
            int used = 0;
            for (JsonElement e : array("tenantContracts")) {
                if (Store.integer(e.getAsJsonObject(), "companyId") == Store.integer(company, "id")) used++;
            }
            if (used >= Store.integer(company, "contractQuota")) {
                throw Store.ApiError.bad("YE-4116", "合同数量已用完，请购买合同套餐后再签约。");
            }
            JsonObject contract = body.getAsJsonObject("contract").deepCopy();
            JsonObject flatmate = body.getAsJsonObject("flatmate").deepCopy();
            if (Store.string(flatmate, "firstName").isEmpty()) throw Store.ApiError.bad("PARAM_INVALID", "请输入承租人姓名");
            house(account, Store.integer(contract, "houseId"));
            // a YFX sign carries the booking it signs as the contract's id
            if (action == 5) fromId = Store.integer(contract, "id");
            checkFree(account, contract, fromId);
            int id = nextId("tenantContracts", 3001);
            contract.addProperty("id", id);
            if (action == 2) contract.addProperty("parentId", fromId);
            JsonObject record = new JsonObject();
            record.addProperty("companyId", Store.integer(company, "id"));
            record.addProperty("action", action);
            record.addProperty("contractType", Store.integer(body, "contractType"));
            record.addProperty("status", 1);
            record.add("contract", contract);
            record.add("flatmate", flatmate);
            dataArray("tenantContracts").add(record);
            if (action == 2) setStatus(account, fromId, 9);
            if (action == 3 || action == 5) closeBooking(account, fromId);
            addBills(company, record);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id);
            return answer;
        }
    }

    /** 重签订: the contract's terms and tenant are replaced and its open bills made again. */
    JsonObject reset(JsonObject account, int id, JsonObject body) throws Store.ApiError {
        synchronized (store) {
            JsonObject record = find(account, id);
            JsonObject contract = body.getAsJsonObject("contract").deepCopy();
            contract.addProperty("id", id);
            checkFree(account, contract, id);
            record.add("contract", contract);
            record.add("flatmate", body.getAsJsonObject("flatmate").deepCopy());
            record.addProperty("contractType", Store.integer(body, "contractType"));
            JsonArray payments = dataArray("payments");
            for (int i = payments.size() - 1; i >= 0; i--) {
                JsonObject payment = payments.get(i).getAsJsonObject();
                if (Store.integer(payment, "contractId") == id && Store.integer(payment, "status") == 2) payments.remove(i);
            }
            addBills(company(account), record);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id);
            return answer;
        }
    }

    /** 重要条款修改: the change waits for approval beside the contract. */
    JsonObject modify(JsonObject account, int id, JsonObject body) throws Store.ApiError {
        synchronized (store) {
            JsonObject record = find(account, id);
            JsonObject approval = new JsonObject();
            approval.add("contract", body.getAsJsonObject("contract").deepCopy());
            approval.add("flatmate", body.getAsJsonObject("flatmate").deepCopy());
            approval.addProperty("status", 0);
            record.add("approval", approval);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id);
            return answer;
        }
    }

    /** The contract for editing: its terms, tenant and signing way. */
    JsonObject edit(JsonObject account, int id) throws Store.ApiError {
        synchronized (store) {
            // a booking being signed (reserve-sign, YFX) is read from the bookings
            JsonObject record = null;
            for (JsonElement e : array("bookings")) {
                JsonObject booking = e.getAsJsonObject();
                if (Store.integer(booking.getAsJsonObject("contract"), "id") == id
                        && Store.integer(booking, "companyId") == Store.integer(account, "companyId")) record = booking;
            }
            if (record == null) record = find(account, id);
            JsonObject answer = new JsonObject();
            JsonObject contract = record.getAsJsonObject("contract").deepCopy();
            // a booking keeps its deposits as text
            if (contract.has("depositCon") && contract.get("depositCon").isJsonPrimitive()) {
                contract.add("depositCon", com.google.gson.JsonParser.parseString(contract.get("depositCon").getAsString()));
            }
            answer.add("contract", contract);
            answer.add("flatmate", record.get("flatmate").deepCopy());
            answer.addProperty("contractType", record.has("contractType") ? Store.integer(record, "contractType") : 0);
            return answer;
        }
    }

    /** 新建预定: the booking is kept beside the company's other bookings. */
    JsonObject reserve(JsonObject account, JsonObject body) throws Store.ApiError {
        synchronized (store) {
            JsonObject contract = body.getAsJsonObject("contract").deepCopy();
            JsonObject flatmate = body.getAsJsonObject("flatmate").deepCopy();
            if (Store.string(flatmate, "firstName").isEmpty()) throw Store.ApiError.bad("PARAM_INVALID", "请输入承租人姓名");
            house(account, Store.integer(contract, "houseId"));
            checkFree(account, contract, 0);
            int id = nextId("bookings", 501);
            contract.addProperty("id", id);
            JsonObject record = new JsonObject();
            record.addProperty("companyId", Store.integer(account, "companyId"));
            record.addProperty("contractType", Store.integer(body, "contractType"));
            record.add("contract", contract);
            record.add("flatmate", flatmate);
            dataArray("bookings").add(record);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id);
            return answer;
        }
    }

    /** 预定条款: the company's booking terms. */
    JsonObject bookTerm(JsonObject account) throws Store.ApiError {
        synchronized (store) {
            JsonObject terms = new JsonObject();
            terms.addProperty("bookTermText", Store.string(company(account), "bookTermText"));
            JsonObject answer = new JsonObject();
            answer.add("data", terms);
            return answer;
        }
    }

    /** A booking as the data holds it now, or null. */
    JsonObject booking(int id) {
        synchronized (store) {
            for (JsonElement e : array("bookings")) {
                if (Store.integer(e.getAsJsonObject().getAsJsonObject("contract"), "id") == id) return e.getAsJsonObject().deepCopy();
            }
            return null;
        }
    }

    /** A contract with its bills, as the data holds them now, or null. */
    JsonObject contractWithBills(int id) {
        synchronized (store) {
            for (JsonElement e : array("tenantContracts")) {
                JsonObject record = e.getAsJsonObject();
                if (Store.integer(record.getAsJsonObject("contract"), "id") == id) {
                    JsonObject answer = record.deepCopy();
                    JsonArray bills = new JsonArray();
                    for (JsonElement p : array("payments")) {
                        if (Store.integer(p.getAsJsonObject(), "contractId") == id) bills.add(p.deepCopy());
                    }
                    answer.add("bills", bills);
                    return answer;
                }
            }
            return null;
        }
    }

    private void addBills(JsonObject company, JsonObject record) throws Store.ApiError {
        JsonObject contract = record.getAsJsonObject("contract");
        JsonObject flatmate = record.getAsJsonObject("flatmate");
        JsonArray payments = dataArray("payments");
        for (JsonElement e : bills(company, contract)) {
            JsonObject preview = e.getAsJsonObject();
            int paymentId = nextId("payments", 501);
            JsonArray items = new JsonArray();
            for (JsonElement charge : preview.getAsJsonArray("payments")) {
                JsonObject item = charge.getAsJsonObject().deepCopy();
                item.addProperty("id", paymentId * 10 + items.size() + 1);
                item.addProperty("paid", 0.0);
                items.add(item);
            }
            JsonObject payment = new JsonObject();
            payment.addProperty("id", paymentId);
            payment.add("companyId", company.get("id"));
            payment.add("contractId", contract.get("id"));
            payment.addProperty("address", Store.string(contract, "addressFull"));
            payment.add("customerName", flatmate.get("firstName"));
            payment.add("mobilePhone", flatmate.get("mobilePhone"));
            payment.addProperty("paymentType", 1);
            payment.add("typeName", preview.get("typeName"));
            payment.addProperty("hasPay", 1);
            payment.addProperty("status", 2);
            payment.add("rentAmount", preview.get("amount"));
            payment.add("deadLine", preview.get("startDate"));
            payment.add("items", items);
            payment.add("pays", new JsonArray());
            payments.add(payment);
        }
    }

    /** The room (or house) is free for the contract's period, apart from the contract [except]. */
    private void checkFree(JsonObject account, JsonObject contract, int except) throws Store.ApiError {
        int bizType = Store.integer(contract, "bizType");
        int id = bizType == 2 ? Store.integer(contract, "roomId") : Store.integer(contract, "houseId");
        LocalDate start = date(Store.string(contract, "rentStart"));
        LocalDate end = date(Store.string(contract, "conRentEnd"));
        for (JsonElement e : shieldDates(account, id, bizType == 0 ? 1 : bizType, except).getAsJsonArray("data")) {
            JsonObject range = e.getAsJsonObject();
            if (!date(Store.string(range, "startDate")).isAfter(end) && !date(Store.string(range, "endDate")).isBefore(start)) {
                throw Store.ApiError.bad("DATE_TAKEN", "该时间段已有合同或预定");
            }
        }
    }

    private void closeBooking(JsonObject account, int bookingId) {
        for (JsonElement e : array("bookings")) {
            JsonObject booking = e.getAsJsonObject();
            if (Store.integer(booking.getAsJsonObject("contract"), "id") == bookingId
                    && Store.integer(booking, "companyId") == Store.integer(account, "companyId")) {
                booking.addProperty("status", 9);
            }
        }
    }

    private void setStatus(JsonObject account, int id, int status) throws Store.ApiError {
        find(account, id).addProperty("status", status);
    }

    private JsonObject find(JsonObject account, int id) throws Store.ApiError {
        for (JsonElement e : array("tenantContracts")) {
            JsonObject record = e.getAsJsonObject();
            if (Store.integer(record.getAsJsonObject("contract"), "id") == id
                    && Store.integer(record, "companyId") == Store.integer(account, "companyId")) {
                return record;
            }
        }
        throw Store.ApiError.bad("NOT_FOUND", "合同不存在");
    }

    private JsonObject house(JsonObject account, int houseId) throws Store.ApiError {
        for (JsonElement e : array("houses")) {
            JsonObject house = e.getAsJsonObject();
            if (Store.integer(house, "id") == houseId && Store.integer(house, "companyId") == Store.integer(account, "companyId")) {
                return house;
            }
        }
        throw Store.ApiError.bad("NOT_FOUND", "房源不存在");
    }

    private int nextId(String key, int first) {
        int max = first - 1;
        for (JsonElement e : array(key)) {
            JsonObject o = e.getAsJsonObject();
            int id = o.has("contract") ? Store.integer(o.getAsJsonObject("contract"), "id") : Store.integer(o, "id");
            max = Math.max(max, id);
        }
        return max + 1;
    }

    private static LocalDate date(String text) throws Store.ApiError {
        try {
            return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text);
        } catch (RuntimeException e) {
            throw Store.ApiError.bad("PARAM_INVALID", "日期错误：" + text);
        }
    }

    private static double decimal(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e instanceof JsonNull ? 0 : e.getAsDouble();
    }

    private JsonArray array(String key) {
        JsonArray array = data.getAsJsonArray(key);
        return array == null ? new JsonArray() : array;
    }

    private JsonArray dataArray(String key) {
        if (!data.has(key)) data.add(key, new JsonArray());
        return data.getAsJsonArray(key);
    }
}
