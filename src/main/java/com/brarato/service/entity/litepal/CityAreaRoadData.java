/*
 * A LitePal row holding a road's id and name; CityAreaData finds its roads through the
 * cityareadata_id column that LitePal adds for that association.
 */
package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 商圈：a road (business district) of a city area.
 */
public class CityAreaRoadData extends LitePalSupport {

    private String roadId;
    private String name;

    public String getRoadId() {
        return roadId;
    }

    public void setRoadId(String roadId) {
        this.roadId = roadId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
