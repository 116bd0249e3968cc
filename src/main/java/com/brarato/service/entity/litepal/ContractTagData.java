package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 合同标签：the settings key "contags", one row per entry.
 */
public class ContractTagData extends LitePalSupport {

    private int key;
    private String name;

    public ContractTagData(int key, String name) {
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
