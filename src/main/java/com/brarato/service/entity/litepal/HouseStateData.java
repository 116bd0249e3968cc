package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 房子状态：the settings key "potentialhousestate", one row per entry.
 */
public class HouseStateData extends LitePalSupport {

    private int key;
    private String name;

    public HouseStateData(int key, String name) {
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
