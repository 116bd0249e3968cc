package com.brarato.service.entity.litepal;

/**
 * 需求类型：the settings key "demandhousetype", one row per entry.
 */
public class DemandHouseTypeData extends KeyNameData {

    public DemandHouseTypeData(int key, String name) {
        super(key, name);
    }
}
