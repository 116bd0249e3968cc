package com.brarato.service.entity.litepal;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 证件类型：the settings key "idcardtypes", one row per entry; key 1 is the ID card.
 */
public class IdCardTypeData extends LitePalSupport {

    private int key;
    private String name;

    public IdCardTypeData(int key, String name) {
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
     * The text shown in the type picker, the same as the name.
     */
    public String getValue() {
        return name;
    }

    /**
     * Every stored row, in key order.
     */
    public static List<IdCardTypeData> findAllSort() {
        List<IdCardTypeData> list = new ArrayList<>(LitePal.findAll(IdCardTypeData.class));
        Collections.sort(list, (a, b) -> Integer.compare(a.key, b.key));
        return list;
    }

    /**
     * The stored row with this key, or null (also for a null key).
     */
    public static IdCardTypeData findByKey(Integer key) {
        if (key == null) {
            return null;
        }
        for (IdCardTypeData data : LitePal.findAll(IdCardTypeData.class)) {
            if (data.key == key) {
                return data;
            }
        }
        return null;
    }
}
