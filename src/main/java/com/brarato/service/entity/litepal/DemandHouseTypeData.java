package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 需求类型：the settings key "demandhousetype", one row per entry.
 */
public class DemandHouseTypeData extends LitePalSupport {

    private int key;
    private String name;

    public DemandHouseTypeData(int key, String name) {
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
