package com.brarato.service.entity.litepal;

import java.util.List;

/**
 * 职业：the settings key "job", one row per entry.
 */
public class JobData extends KeyNameData {

    public JobData(int key, String name) {
        super(key, name);
    }

    /**
     * Every stored row, in key order.
     */
    public static List<JobData> findAllSort() {
        return findAllSort(JobData.class);
    }

    /**
     * The stored row with this key, or null (also for a null key).
     */
    public static JobData findByKey(Integer key) {
        return findByKey(JobData.class, key);
    }
}
