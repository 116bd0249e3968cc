package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 需求标签：the settings key "demandpoint", one row per entry.
 */
public class DemandPointData extends LitePalSupport {

    private int key;
    private String name;

    public DemandPointData(int key, String name) {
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
