package com.brarato.service.entity.litepal;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import java.util.List;

/**
 * 城区：an area of a city; cityId is the row id of its CityData. Its roads are saved as an
 * association, so a row read back from the database loads them on first use.
 */
public class CityAreaData extends LitePalSupport {

    private String name;
    private String areaId;
    private int cityId;
    private List<CityAreaRoadData> cityAreaRoadDataList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public List<CityAreaRoadData> getCityAreaRoadDataList() {
        if (cityAreaRoadDataList == null) {
            // LitePal keeps the association as the column cityareadata_id of the road table.
            cityAreaRoadDataList = LitePal.where("cityareadata_id = ?", String.valueOf(getBaseObjId()))
                    .find(CityAreaRoadData.class);
        }
        return cityAreaRoadDataList;
    }

    public void setCityAreaRoadDataList(List<CityAreaRoadData> cityAreaRoadDataList) {
        this.cityAreaRoadDataList = cityAreaRoadDataList;
    }
}
