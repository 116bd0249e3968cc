package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 生活费用类型：one row per entry of the settings list "livingcosttypelist".
 */
public class LivingCostTypeData extends LitePalSupport {

    private int key;
    private String name;

    public LivingCostTypeData(int key, String name) {
        this.key = key;
        this.name = name;
    }
}
