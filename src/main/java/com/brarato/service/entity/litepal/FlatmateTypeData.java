package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 合租类型：the settings key "potentialflatmatetype", one row per entry.
 */
public class FlatmateTypeData extends LitePalSupport {

    private int key;
    private String name;

    public FlatmateTypeData(int key, String name) {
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
