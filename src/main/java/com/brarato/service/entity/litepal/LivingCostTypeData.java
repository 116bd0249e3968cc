package com.brarato.service.entity.litepal;

/**
 * 生活费用类型：one row per entry of the settings list "livingcosttypelist".
 */
public class LivingCostTypeData extends KeyNameData {

    public LivingCostTypeData(int key, String name) {
        super(key, name);
    }
}
