package com.brarato.service.entity.litepal;

/**
 * 需求标签：the settings key "demandpoint", one row per entry.
 */
public class DemandPointData extends KeyNameData {

    public DemandPointData(int key, String name) {
        super(key, name);
    }
}
