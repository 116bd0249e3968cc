package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 户型：the settings key "roomtype", one row per entry.
 */
public class RoomTypeData extends LitePalSupport {

    private int key;
    private String name;

    public RoomTypeData(int key, String name) {
        this.key = key;
        this.name = name;
    }

    public int getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
