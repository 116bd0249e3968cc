package com.brarato.service.entity.litepal;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 朝向：the settings key "orientation", one row per entry.
 */
public class OrientationData extends LitePalSupport {

    private int key;
    private String name;

    public OrientationData(int key, String name) {
        this.key = key;
        this.name = name;
    }

    public int getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /**
     * Every stored row, in key order.
     */
    public static List<OrientationData> findAllSort() {
        List<OrientationData> list = new ArrayList<>(LitePal.findAll(OrientationData.class));
        Collections.sort(list, (a, b) -> Integer.compare(a.key, b.key));
        return list;
    }
}
