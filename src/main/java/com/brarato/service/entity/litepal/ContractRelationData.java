package com.brarato.service.entity.litepal;

/**
 * 合同关系：the settings key "contactrelationship", one row per entry.
 */
public class ContractRelationData extends KeyNameData {

    public ContractRelationData(int key, String name) {
        super(key, name);
    }
}
