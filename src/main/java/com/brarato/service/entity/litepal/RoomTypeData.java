package com.brarato.service.entity.litepal;

/**
 * 户型：the settings key "roomtype", one row per entry.
 */
public class RoomTypeData extends KeyNameData {

    public RoomTypeData(int key, String name) {
        super(key, name);
    }
}
