package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 房源户型：the settings key "potentialhousemodel", one row per entry.
 */
public class HouseModelData extends LitePalSupport {

    private int key;
    private String name;

    public HouseModelData(int key, String name) {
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
