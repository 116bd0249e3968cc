package com.brarato.service.entity.litepal;

/**
 * 房子状态：the settings key "potentialhousestate", one row per entry.
 */
public class HouseStateData extends KeyNameData {

    public HouseStateData(int key, String name) {
        super(key, name);
    }
}
