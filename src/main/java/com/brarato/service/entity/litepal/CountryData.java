package com.brarato.service.entity.litepal;

import java.util.List;

/**
 * 国家：the settings key "country", one row per entry.
 */
public class CountryData extends KeyNameData {

    public CountryData(int key, String name) {
        super(key, name);
    }

    /**
     * Every stored row, in key order.
     */
    public static List<CountryData> findAllSort() {
        return findAllSort(CountryData.class);
    }

    /**
     * The stored row with this key, or null (also for a null key).
     */
    public static CountryData findByKey(Integer key) {
        return findByKey(CountryData.class, key);
    }
}
