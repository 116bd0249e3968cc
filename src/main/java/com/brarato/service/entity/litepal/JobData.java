package com.brarato.service.entity.litepal;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 职业：the settings key "job", one row per entry.
 */
public class JobData extends LitePalSupport {

    private int key;
    private String name;

    public JobData(int key, String name) {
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
    public static List<JobData> findAllSort() {
        List<JobData> list = new ArrayList<>(LitePal.findAll(JobData.class));
        Collections.sort(list, (a, b) -> Integer.compare(a.key, b.key));
        return list;
    }

    /**
     * The stored row with this key, or null (also for a null key).
     */
    public static JobData findByKey(Integer key) {
        if (key == null) {
            return null;
        }
        for (JobData data : LitePal.findAll(JobData.class)) {
            if (data.key == key) {
                return data;
            }
        }
        return null;
    }
}
