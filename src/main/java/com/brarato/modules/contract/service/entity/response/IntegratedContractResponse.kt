/*
 * Mirrors the booking detail reply as two nested parts, contract and flatmate. Each starts as an
 * empty instance, so a reply missing one still yields an object with default fields.
 */
package com.brarato.modules.contract.service.entity.response

/**
 * A booking as its detail page reads it: the booking contract and its tenant.
 */
class IntegratedContractResponse {
    var contract: Contract = Contract()
    var flatmate: Flatmate = Flatmate()

    class Contract {
        var id: Int = 0
        var bizType: Int = 0
        var houseId: Int = 0
        var roomId: Int = 0
        var recordId: Int = 0
        var preConcertStatus: Int = 0
        var btnBolt: Int = 0
        var btnCreate: Int = 0
        var rentStart: String = ""
        var rentEnd: String = ""
        var rentType: Int = 0
        var paymentCycle: Int = 0
        var depositType: Int = 0
        var price: Float = 0f
        var depositCon: String = ""
        var advanceType: Int = 0
        // advance and paid are nullable, so an absent value stays distinct from zero.
        var advance: Int? = null
        var paid: Float? = null
        var paidType: Int = 0
        var receType: Int = 0
        var proofImages: String? = null
        var reserveTime: String? = null
        var sginTime: String = ""
    }

    class Flatmate {
        var firstName: String? = null
        var mobilePhone: String? = null
        var idNumType: Int? = null
        /**
         * Renaming the getter to idNumValue frees the JVM name getIdNum for the function below,
         * which turns a null number into an empty string.
         */
        @get:JvmName("idNumValue")
        var idNum: String? = null
        var gender: Int? = null
        var certificateCode: Int = 0

        fun getIdNum(): String = idNum ?: ""
    }
}
