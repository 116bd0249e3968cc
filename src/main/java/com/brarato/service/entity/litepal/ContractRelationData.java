package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 合同关系：the settings key "contactrelationship", one row per entry.
 */
public class ContractRelationData extends LitePalSupport {

    private int key;
    private String name;

    public ContractRelationData(int key, String name) {
        this.key = key;
        this.name = name;
    }

    public int getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
