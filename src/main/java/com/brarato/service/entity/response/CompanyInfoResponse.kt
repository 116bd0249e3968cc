package com.brarato.service.entity.response

/**
 * 当前公司信息. authStatus 2 means the company is verified; bestSignSurplusCount is the number of
 * e-seal signings left.
 */
class CompanyInfoResponse : java.io.Serializable {
    var authFlag: Int = 0
    var authStatus: Int = 0
    var openMsgTemplate: Int = 0
    var bestSignSurplusCount: Int = 0
}
