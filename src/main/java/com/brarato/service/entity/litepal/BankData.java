package com.brarato.service.entity.litepal;

import java.util.List;

/**
 * 银行：the settings key "bank", one row per entry.
 */
public class BankData extends KeyNameData {

    public BankData(int key, String name) {
        super(key, name);
    }

    /**
     * Every stored row, in key order.
     */
    public static List<BankData> findAllSort() {
        return findAllSort(BankData.class);
    }

    /**
     * The stored row with this key, or null (also for a null key).
     */
    public static BankData findByKey(Integer key) {
        return findByKey(BankData.class, key);
    }
}
