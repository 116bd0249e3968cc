// The global search of the backend stand-in (SearchService): houses and rooms by address,
// contracts by person, phone or house, customers by name or phone, within the caller's company.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Search {

    private final Store store;

    Search(Store store) {
        this.store = store;
    }

    private static JsonObject list(JsonArray rows) {
        JsonObject answer = new JsonObject();
        answer.add("data", rows);
        return answer;
    }

    /** A house's full address: its estate's address, then the house's own name. */
    private String address(JsonObject house) {
        JsonObject estate = store.byId("estates", Store.integer(house, "estateId"));
        return (estate == null ? "" : Store.string(estate, "address") + " ") + Store.string(house, "name");
    }

    private static JsonObject row(int id, String name, String address, String phone) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("name", name);
        row.addProperty("address", address);
        row.addProperty("phone", phone);
        return row;
    }

    /** Houses of this bizType (合租, bizType 2, lists its rooms) whose address holds the key. */
    JsonObject houses(JsonObject account, int bizType, String key) {
        synchronized (store) {
            JsonArray rows = new JsonArray();
            String k = key == null ? "" : key.trim();
            for (JsonElement e : store.array("houses")) {
                JsonObject house = e.getAsJsonObject();
                if (Store.integer(house, "companyId") != Store.integer(account, "companyId") || Store.integer(house, "bizType") != bizType) {
                    continue;
                }
                String address = address(house);
                if (bizType == 2) {
                    for (JsonElement r : store.array("rooms")) {
                        JsonObject room = r.getAsJsonObject();
                        String roomAddress = address + " " + Store.string(room, "name");
                        if (Store.integer(room, "houseId") == Store.integer(house, "id") && roomAddress.contains(k)) {
                            rows.add(row(Store.integer(room, "id"), Store.string(room, "name"), roomAddress, null));
                        }
                    }
                } else if (address.contains(k)) {
                    rows.add(row(Store.integer(house, "id"), Store.string(house, "name"), address, null));
                }
            }
            return list(rows);
        }
    }

    /** Contracts of this contractType (1 tenant, 2 owner) whose person, phone or house holds the key. */
    JsonObject contracts(JsonObject account, int contractType, String key) {
        synchronized (store) {
            JsonArray rows = new JsonArray();
            String k = key == null ? "" : key.trim();
            for (JsonElement e : store.array("contracts")) {
                JsonObject contract = e.getAsJsonObject();
                if (Store.integer(contract, "companyId") != Store.integer(account, "companyId") || Store.integer(contract, "contractType") != contractType) {
                    continue;
                }
                JsonObject house = store.byId("houses", Store.integer(contract, "houseId"));
                JsonObject room = store.byId("rooms", Store.integer(contract, "roomId"));
                String address = (house == null ? "" : address(house)) + (room == null ? "" : " " + Store.string(room, "name"));
                JsonObject person = contract.getAsJsonObject("person");
                String name = person == null ? "" : Store.string(person, "name");
                String phone = person == null ? "" : Store.string(person, "mobilePhone");
                if (name.contains(k) || phone.contains(k) || address.contains(k)) {
                    rows.add(row(Store.integer(contract, "id"), name, address, phone));
                }
            }
            return list(rows);
        }
    }

    /** Customers whose name or phone holds the key. */
    JsonObject customers(JsonObject account, String key) {
        synchronized (store) {
            JsonArray rows = new JsonArray();
            String k = key == null ? "" : key.trim();
            for (JsonElement e : store.array("customers")) {
                JsonObject customer = e.getAsJsonObject();
                if (Store.integer(customer, "companyId") == Store.integer(account, "companyId")
                        && (Store.string(customer, "fullName").contains(k) || Store.string(customer, "mobilePhone").contains(k))) {
                    rows.add(customer.deepCopy());
                }
            }
            return list(rows);
        }
    }
}
