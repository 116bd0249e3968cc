package com.brarato.service.entity.litepal;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 银行：the settings key "bank", one row per entry.
 */
public class BankData extends LitePalSupport {

    private int key;
    private String name;

    public BankData(int key, String name) {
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
    public static List<BankData> findAllSort() {
        List<BankData> list = new ArrayList<>(LitePal.findAll(BankData.class));
        Collections.sort(list, (a, b) -> Integer.compare(a.key, b.key));
        return list;
    }

    /**
     * The stored row with this key, or null (also for a null key).
     */
    public static BankData findByKey(Integer key) {
        if (key == null) {
            return null;
        }
        for (BankData data : LitePal.findAll(BankData.class)) {
            if (data.key == key) {
                return data;
            }
        }
        return null;
    }
}
