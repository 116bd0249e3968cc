// The backend stand-in's houses, rooms and buildings: the estate search of the create
// forms, creating houses (a shared house gets its bedrooms as rooms) and buildings, reading a house
// back, a house's share info and its listing switch. It works on Store's data tree, under the
// Store's lock, so its writes show in every later read.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Houses {

    private final Store store;
    private final JsonObject data;

    Houses(Store store) {
        this.store = store;
        this.data = store.data();
    }

    private JsonArray array(String key) {
        JsonArray array = data.getAsJsonArray(key);
        if (array == null) {
            array = new JsonArray();
            data.add(key, array);
        }
        return array;
    }

    private static int nextId(JsonArray list, int floor) {
        int max = floor;
        for (JsonElement e : list) {
            max = Math.max(max, Store.integer(e.getAsJsonObject(), "id"));
        }
        return max + 1;
    }

    /** estates/search: the company's estates of the city whose name holds the key, with their area. */
    JsonArray searchEstates(JsonObject account, String cityId, String key) {
        synchronized (store) {
            int companyId = Store.integer(account, "companyId");
            JsonArray list = new JsonArray();
            String k = key == null ? "" : key.trim();
            for (JsonElement e : array("estates")) {
                JsonObject estate = e.getAsJsonObject();
                if (Store.integer(estate, "companyId") != companyId || !Store.string(estate, "cityId").equals(cityId)
                        || !Store.string(estate, "name").contains(k)) {
                    continue;
                }
                JsonObject compound = new JsonObject();
                compound.addProperty("id", Store.integer(estate, "id"));
                compound.addProperty("name", Store.string(estate, "name"));
                compound.addProperty("address", Store.string(estate, "address"));
                compound.addProperty("townName", cityName(cityId));
                compound.addProperty("districtName", areaName(cityId, Store.string(estate, "areaId")));
                list.add(compound);
            }
            return list;
        }
    }

    private String cityName(String cityId) {
        for (JsonElement c : data.getAsJsonObject("settings").getAsJsonArray("citylist")) {
            if (Store.string(c.getAsJsonObject(), "id").equals(cityId)) {
                return Store.string(c.getAsJsonObject(), "chName");
            }
        }
        return "";
    }

    private String areaName(String cityId, String areaId) {
        JsonObject city = data.getAsJsonObject("cityAreas").getAsJsonObject(cityId);
        JsonObject area = city == null ? null : city.getAsJsonObject(areaId);
        return area == null ? "" : Store.string(area, "name");
    }

    /** The estate chosen in a create form ({"id": ...} or an id), of the account's company. */
    private JsonObject estate(JsonObject account, JsonElement chosen) throws Store.ApiError {
        int id = chosen == null || chosen.isJsonNull() ? 0
                : chosen.isJsonObject() ? Store.integer(chosen.getAsJsonObject(), "id") : chosen.getAsInt();
        for (JsonElement e : array("estates")) {
            JsonObject estate = e.getAsJsonObject();
            if (Store.integer(estate, "id") == id && Store.integer(estate, "companyId") == Store.integer(account, "companyId")) {
                return estate;
            }
        }
        throw Store.ApiError.bad("PARAM_INVALID", "请选择小区");
    }

    /**
     * POST houses: a house in an estate of the company; bizType 1 rents it whole, 2 by room, when
     * each of its bedRooms becomes a room (A, B, ...). Answers the house id and its rooms.
     */
    JsonObject createHouse(JsonObject account, JsonObject body) throws Store.ApiError {
        synchronized (store) {
            if (body == null) {
                throw Store.ApiError.bad("PARAM_INVALID", "参数错误");
            }
            JsonObject estate = estate(account, body.get("estate"));
            int bizType = Store.integer(body, "bizType");
            if (bizType != 1 && bizType != 2) {
                throw Store.ApiError.bad("PARAM_INVALID", "参数错误：bizType");
            }
            String room = Store.string(body, "room").trim();
            if (room.isEmpty()) {
                throw Store.ApiError.bad("PARAM_INVALID", "请填写房间号");
            }
            int bedRooms = Store.integer(body, "bedRooms");
            if (bizType == 2 && bedRooms < 1) {
                throw Store.ApiError.bad("PARAM_INVALID", "请选择户型");
            }
            JsonArray houses = array("houses");
            JsonObject house = body.deepCopy();
            house.remove("estate");
            int houseId = nextId(houses, 0);
            house.addProperty("id", houseId);
            house.addProperty("companyId", Store.integer(account, "companyId"));
            house.addProperty("estateId", Store.integer(estate, "id"));
            StringBuilder name = new StringBuilder(Store.string(estate, "name"));
            for (String part : new String[]{"building", "cell", "room"}) {
                if (!Store.string(body, part).trim().isEmpty()) {
                    name.append(' ').append(Store.string(body, part).trim());
                }
            }
            house.addProperty("name", name.toString());
            house.addProperty("actionType", 0);
            house.addProperty("isListed", 0);
            houses.add(house);

            JsonArray houseRooms = new JsonArray();
            if (bizType == 2) {
                JsonArray rooms = array("rooms");
                for (int i = 0; i < bedRooms; i++) {
                    JsonObject r = new JsonObject();
                    int roomId = nextId(rooms, 1000);
                    r.addProperty("id", roomId);
                    r.addProperty("houseId", houseId);
                    r.addProperty("name", (char) ('A' + i) + " 室");
                    r.addProperty("serialNum", String.valueOf((char) ('A' + i)));
                    r.addProperty("actionType", 0);
                    r.addProperty("isListed", 0);
                    rooms.add(r);
                    JsonObject item = new JsonObject();
                    item.addProperty("houseId", houseId);
                    item.addProperty("roomId", roomId);
                    item.addProperty("serialNum", String.valueOf((char) ('A' + i)));
                    houseRooms.add(item);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("houseId", houseId);
            answer.addProperty("bizType", bizType);
            answer.addProperty("bedRooms", bedRooms);
            answer.add("houseRooms", houseRooms);
            return answer;
        }
    }

    /**
     * POST buildings: a building of the company with its apartment name, the floors it rents and
     * its room styles, kept as sent. Answers its id.
     */
    JsonObject createBuilding(JsonObject account, JsonObject body) throws Store.ApiError {
        synchronized (store) {
            if (body == null || Store.string(body, "flatname").trim().isEmpty()) {
                throw Store.ApiError.bad("PARAM_INVALID", "请填写公寓名");
            }
            if (!body.has("floors") || !body.get("floors").isJsonArray() || body.getAsJsonArray("floors").size() == 0) {
                throw Store.ApiError.bad("PARAM_INVALID", "请选择出租楼层");
            }
            JsonArray buildings = array("buildings");
            JsonObject building = body.deepCopy();
            int id = nextId(buildings, 0);
            building.addProperty("id", id);
            building.addProperty("companyId", Store.integer(account, "companyId"));
            buildings.add(building);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id);
            return answer;
        }
    }

    /** A kept building, or null. */
    JsonObject buildingKept(int id) {
        synchronized (store) {
            for (JsonElement e : array("buildings")) {
                if (Store.integer(e.getAsJsonObject(), "id") == id) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
            return null;
        }
    }

    /** GET houses/{id}: the company's house as kept, with its rooms. */
    JsonObject house(JsonObject account, int id) throws Store.ApiError {
        synchronized (store) {
            for (JsonElement e : array("houses")) {
                JsonObject house = e.getAsJsonObject();
                if (Store.integer(house, "id") != id || Store.integer(house, "companyId") != Store.integer(account, "companyId")) {
                    continue;
                }
                JsonObject answer = house.deepCopy();
                JsonArray rooms = new JsonArray();
                for (JsonElement r : array("rooms")) {
                    if (Store.integer(r.getAsJsonObject(), "houseId") == id) {
                        rooms.add(r.deepCopy());
                    }
                }
                answer.add("rooms", rooms);
                return answer;
            }
            throw Store.ApiError.bad("NOT_FOUND", "房源不存在");
        }
    }

    /** The house, or with a roomId its room, of the company; the house first, then the room or null. */
    private JsonObject[] houseAndRoom(JsonObject account, int houseId, int roomId) throws Store.ApiError {
        JsonObject house = null;
        for (JsonElement e : array("houses")) {
            JsonObject h = e.getAsJsonObject();
            if (Store.integer(h, "id") == houseId && Store.integer(h, "companyId") == Store.integer(account, "companyId")) {
                house = h;
            }
        }
        if (house == null) {
            throw Store.ApiError.bad("NOT_FOUND", "房源不存在");
        }
        JsonObject room = null;
        if (roomId > 0) {
            for (JsonElement e : array("rooms")) {
                JsonObject r = e.getAsJsonObject();
                if (Store.integer(r, "id") == roomId && Store.integer(r, "houseId") == houseId) {
                    room = r;
                }
            }
            if (room == null) {
                throw Store.ApiError.bad("NOT_FOUND", "房间不存在");
            }
        }
        return new JsonObject[]{house, room};
    }

    private static boolean listedOn(JsonObject target, int publishType) {
        JsonArray listed = target.getAsJsonArray("listedOn");
        return listed != null && listed.contains(new com.google.gson.JsonPrimitive(publishType));
    }

    /**
     * GET houses/{id}/share-info: what the house (or room) lacks to be shared (its rent), whether it is listed on the channel, and the share contents; the pictures as
     * served under filesUrl.
     */
    JsonObject shareInfo(JsonObject account, int houseId, int roomId, int publishType, String filesUrl) throws Store.ApiError {
        synchronized (store) {
            JsonObject[] found = houseAndRoom(account, houseId, roomId);
            JsonObject house = found[0];
            JsonObject target = found[1] == null ? house : found[1];
            java.util.List<String> missing = new java.util.ArrayList<>();
            if (!house.has("price") && !target.has("price")) {
                missing.add("租金");
            }
            JsonArray images = house.getAsJsonArray("images");
            JsonObject data = new JsonObject();
            data.addProperty("bizType", Store.integer(house, "bizType"));
            data.addProperty("isListed", listedOn(target, publishType) ? 1 : 0);
            String estateName = "";
            for (JsonElement e : array("estates")) {
                if (Store.integer(e.getAsJsonObject(), "id") == Store.integer(house, "estateId")) {
                    estateName = Store.string(e.getAsJsonObject(), "name");
                }
            }
            data.addProperty("estateName", estateName);
            data.addProperty("bedRooms", Store.integer(house, "bedRooms"));
            data.addProperty("roomTypeStr", Store.integer(house, "bedRooms") + "室" + Store.integer(house, "livingRooms") + "厅"
                    + Store.integer(house, "bathRooms") + "卫");
            data.addProperty("orientationStr", Store.string(house, "orientation"));
            data.addProperty("spaceStr", Store.string(house, "space").isEmpty() ? "" : Store.string(house, "space") + "㎡");
            String price = Store.string(target, "price").isEmpty() ? Store.string(house, "price") : Store.string(target, "price");
            data.addProperty("priceStr", price.isEmpty() ? "" : price + "元/月");
            JsonArray urls = new JsonArray();
            if (images != null) {
                for (JsonElement image : images) {
                    urls.add(filesUrl + Store.string(image.getAsJsonObject(), "name"));
                }
            }
            data.add("images", urls);
            data.addProperty("tappCompanyId", Store.integer(house, "companyId"));
            data.addProperty("tappBuildingId", Store.integer(house, "buildingId"));
            data.addProperty("tappHouseId", houseId);
            data.addProperty("tappRoomId", roomId);
            data.addProperty("tappStyleId", 0);
            data.addProperty("wxaUserName", "gh_brarato");
            JsonObject answer = new JsonObject();
            if (missing.isEmpty()) {
                answer.add("incompleteInfo", com.google.gson.JsonNull.INSTANCE);
            } else {
                answer.addProperty("incompleteInfo", "请先完善房源的" + String.join("、", missing));
            }
            answer.add("data", data);
            return answer;
        }
    }

    /** PUT promotions/batch-update: lists (isListed 1) or unlists each house or room on each channel. */
    JsonObject batchUpdate(JsonObject account, JsonObject body) throws Store.ApiError {
        synchronized (store) {
            if (body == null || !body.has("publishTypes") || !body.has("roomBasicInfos")) {
                throw Store.ApiError.bad("PARAM_INVALID", "参数错误");
            }
            boolean list = Store.integer(body, "isListed") == 1;
            for (JsonElement info : body.getAsJsonArray("roomBasicInfos")) {
                JsonObject req = info.getAsJsonObject();
                JsonObject[] found = houseAndRoom(account, Store.integer(req, "houseId"),
                        Store.integer(req, "bizType") == 2 ? Store.integer(req, "roomId") : 0);
                JsonObject target = found[1] == null ? found[0] : found[1];
                JsonArray listed = target.getAsJsonArray("listedOn");
                if (listed == null) {
                    listed = new JsonArray();
                    target.add("listedOn", listed);
                }
                for (JsonElement type : body.getAsJsonArray("publishTypes")) {
                    listed.remove(type);
                    if (list) {
                        listed.add(type);
                    }
                }
            }
            return new JsonObject();
        }
    }
}
