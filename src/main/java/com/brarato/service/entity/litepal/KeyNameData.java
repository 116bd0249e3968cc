package com.brarato.service.entity.litepal;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A row of one of the settings' lookup tables: its key and its name.
 */
public abstract class KeyNameData extends LitePalSupport {

    protected int key;
    protected String name;

    protected KeyNameData(int key, String name) {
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
     * Every stored row of the table, in key order.
     */
    protected static <T extends KeyNameData> List<T> findAllSort(Class<T> table) {
        List<T> list = new ArrayList<>(LitePal.findAll(table));
        Collections.sort(list, (a, b) -> Integer.compare(a.key, b.key));
        return list;
    }

    /**
     * The stored row of the table with this key, or null (also for a null key).
     */
    protected static <T extends KeyNameData> T findByKey(Class<T> table, Integer key) {
        if (key == null) {
            return null;
        }
        for (T data : LitePal.findAll(table)) {
            if (data.key == key) {
                return data;
            }
        }
        return null;
    }
}
