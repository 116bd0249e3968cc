package com.brarato.service.entity.litepal;

/**
 * 合租类型：the settings key "potentialflatmatetype", one row per entry.
 */
public class FlatmateTypeData extends KeyNameData {

    public FlatmateTypeData(int key, String name) {
        super(key, name);
    }
}
