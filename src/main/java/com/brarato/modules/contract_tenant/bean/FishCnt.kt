package com.brarato.modules.contract_tenant.bean

/**
 * 闲鱼约订单: how many online-channel sign orders there are and the days they stay valid.
 */
class FishCnt : java.io.Serializable {
    var count: Int = 0
    var effectiveDays: Int = 0
    var specialCityFlag: Int = 0
    var checkStatus: Int = 0
}
