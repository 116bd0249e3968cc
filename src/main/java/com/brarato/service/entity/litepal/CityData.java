package com.brarato.service.entity.litepal;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import java.util.List;

/**
 * 城市：one row per entry of the settings list "citylist". cityId is the server's id of the city,
 * id the row id that its CityAreaData rows point at.
 */
public class CityData extends LitePalSupport {

    private int id;
    private String cityId;
    private String chName;
    private String enName;
    private String name;
    private int parentId;

    public int getId() {
        return id;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getChName() {
        return chName;
    }

    public void setChName(String chName) {
        this.chName = chName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    /**
     * The stored areas of this city.
     */
    public List<CityAreaData> getCityAreaDataList() {
        return LitePal.where("cityId = ?", String.valueOf(id)).find(CityAreaData.class);
    }

    /**
     * The server id of the stored city with this Chinese name, or null.
     */
    public static String findIdByName(String name) {
        for (CityData city : LitePal.findAll(CityData.class)) {
            if (city.chName != null && city.chName.equals(name)) {
                return city.cityId;
            }
        }
        return null;
    }
}
