package com.brarato.service.entity.litepal;

import java.util.List;

/**
 * 证件类型：the settings key "idcardtypes", one row per entry; key 1 is the ID card.
 */
public class IdCardTypeData extends KeyNameData {

    public IdCardTypeData(int key, String name) {
        super(key, name);
    }

    /**
     * The text shown in the type picker, the same as the name.
     */
    public String getValue() {
        return name;
    }

    /**
     * Every stored row, in key order.
     */
    public static List<IdCardTypeData> findAllSort() {
        return findAllSort(IdCardTypeData.class);
    }

    /**
     * The stored row with this key, or null (also for a null key).
     */
    public static IdCardTypeData findByKey(Integer key) {
        return findByKey(IdCardTypeData.class, key);
    }
}
