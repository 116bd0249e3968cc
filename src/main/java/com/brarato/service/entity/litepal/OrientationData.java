package com.brarato.service.entity.litepal;

import java.util.List;

/**
 * 朝向：the settings key "orientation", one row per entry.
 */
public class OrientationData extends KeyNameData {

    public OrientationData(int key, String name) {
        super(key, name);
    }

    /**
     * Every stored row, in key order.
     */
    public static List<OrientationData> findAllSort() {
        return findAllSort(OrientationData.class);
    }
}
