package com.brarato.service.entity.litepal;

/**
 * 房源户型：the settings key "potentialhousemodel", one row per entry.
 */
public class HouseModelData extends KeyNameData {

    public HouseModelData(int key, String name) {
        super(key, name);
    }
}
