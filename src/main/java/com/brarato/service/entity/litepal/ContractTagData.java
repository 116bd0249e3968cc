package com.brarato.service.entity.litepal;

/**
 * 合同标签：the settings key "contags", one row per entry.
 */
public class ContractTagData extends KeyNameData {

    public ContractTagData(int key, String name) {
        super(key, name);
    }
}
