package com.brarato.service.entity.litepal;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 国家：the settings key "country", one row per entry.
 */
public class CountryData extends LitePalSupport {

    private int key;
    private String name;

    public CountryData(int key, String name) {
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
    public static List<CountryData> findAllSort() {
        List<CountryData> list = new ArrayList<>(LitePal.findAll(CountryData.class));
        Collections.sort(list, (a, b) -> Integer.compare(a.key, b.key));
        return list;
    }

    /**
     * The stored row with this key, or null (also for a null key).
     */
    public static CountryData findByKey(Integer key) {
        if (key == null) {
            return null;
        }
        for (CountryData data : LitePal.findAll(CountryData.class)) {
            if (data.key == key) {
                return data;
            }
        }
        return null;
    }
}
