/*
 * Holds one meter's record data, with the user's entered reading and its change flag kept beside
 * the constructor fields.
 */
package com.brarato.modules.meter.service.entity

data class MeterRecorderInfo(
    var address1: String,
    var address2: String,
    var addressFull: String,
    var bizType: Int,
    var building: String?,
    var cell: String?,
    var commonType: Int,
    /**
     * 合同ID
     */
    var contractId: Int = 0,
    var costHouseId: Int,
    var costTypeId: Int,
    var currDate: String?,
    var currScale: Float = 0f,
    var deliveryStatus: Int,
    var ename: String,
    var estateId: Int,
    var estateName: String,
    var flamateName: String?,
    var flatmateId: Int,
    var houseId: Int,
    var inteligentFlag: Int,
    var meterId: Int,
    var prePayment: Int,
    var room: String,
    var roomId: Int,
    var serialNum: String?,
    var type: Int,
    var deviceType: Int,
    var unitPrice: Float,
    val existCurrentMonth: Int,
    val floor: String
) : Cloneable {
    /**
     * Body properties, so these three are skipped by the generated equals, hashCode, toString and
     * copy.
     */
    var parameter = 0

    //用户输入的当前读数
    var inputScale = 0f

    //用输入的当前读数是否发生了变化
    var isChanged = false

    /**
     * Object.clone makes a shallow copy that includes the body properties; callers must cast the
     * Any result.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
