/*
 * Holds the editable fields of a tenant contract and is posted whole as the body of
 * getPaymentList. Every field is a mutable var with a default, so an instance can be filled in
 * step by step; dates are strings, amounts Float and options Int codes. Because it is
 * java.io.Serializable, every non-null field value, including list elements, must be serializable
 * too.
 */
package com.brarato.modules.contract_tenant.bean

import com.google.gson.annotations.SerializedName
import com.brarato.ext.format
import com.brarato.image.ServerImage
import java.io.Serializable
import java.util.ArrayList
import java.util.Date

class ContractInfo : Serializable {

    var id: Int? = null
    var houseId: Int = 0
    var roomId: Int = 0
    var buildingId: Int = 0
    var estateId: Int = 0
    var contractType: Int = 1 // 合同类型：1租客，2业主，3转租，4二房东
    var receType: Int = 0
    var conTemplateType: Int = 1 //合同模板类型  1:租客合同 2:业主合同 3:转租合同 4:二房东合同
    var conType: Int? = null
    var sginUserId: Int = 0
    /**
     * Evaluated once per instance at construction and formatted as year-month-day, so it records
     * the creation day, not the sending day.
     */
    var actSginTime: String = Date().format("yyyy-MM-dd")
    var proofImages: List<ServerImage>? = null
    var contractImages: List<ServerImage>? = null
    var contractNum: String? = null
    var contractTemplateId: Int? = null  //合同模板id（非常用合同模板，跨房源时使用）
    var rentStart: String? = null //租约开始时间
    var conRentEnd: String? = null //租约结束时间
    var sginTime: String? = null //低于租约开始时间，低于签约时间，高于租金起算时间
    var deliveryDate: String? = null //低于租约开始时间，低于签约时间，高于前端传的交付时间
    var price: Float = 0f //合同总租金
    var paid: Float? = 0f //已缴纳金额
    var advance: Int = 0// 预付租入月，
    var advanceType: Int = 0//预付租方式：1按金额收取；2按周期收取
    var rentType: Int = 1    // 租金收取方式： 1，按自然月收取；2，按合同周期收取；
    var paymentCycle: Int = 0    // 租金支付周期：0，非周期性收款；1，月付；3，季付；4，半年付 6，年付
    var rentContainFee: ArrayList<Int>? = null// 配置的租金内含费用: 1,水费；2,电费；3,管理费；4,燃气费；5,包物业费；6,包网络费；7,包供暖费；8,包年度服务费；9,包垃圾处理费；10,家具家电额外收费；11,攀枝花家居及设施补充费
    var addTerms: String? = null//补充条款1
    /**
     * Gson reads this list from livingCost, livingCosts or meter but always writes it as
     * livingCost; if several of those keys appear, the last one read wins.
     */
    @SerializedName(value = "livingCost", alternate = ["livingCosts", "meter"])
    var livingCost: List<Meter>? = null // 生活费用
    /**
     * Read from feeCon or addFee, written as feeCon.
     */
    @SerializedName(value = "feeCon", alternate = ["addFee"])
    var feeCon: ArrayList<FeeCon>? = null
    /**
     * Read from depositCon or depositFee, written as depositCon.
     */
    @SerializedName(value = "depositCon", alternate = ["depositFee"]) //服务端字段有冲突
    var depositCon: ArrayList<DepositCon>? = null
    var scattCon: ArrayList<ScattCon>? = null //分段收取
    var scattType: Int = 0
    var deposit: Float = 0f // 合同押金总额
    var depositType: Int = 0//押金收取方式：1按金额收取；2按周期收取
    var sendMsg: Int = 1
    var billType: Int = 1//账单模式：1自然月账单，2周期账单，3日常账单'
    var reserveTime: String? = null // 预定时间
    var remark: String? = null // 备注
    var bookingId: Int? = null // 之前预约相关的契约ID
    var tagId: Int = 1 // 1-房间，2-床位
    var deliverNow : Boolean = true
    var paidType : Int = 0 // 认领收款入口来源1账单，2合同

    // 闲鱼预约签
    var bizType: Int = 0
    var channelType: Int = 0

    var type: Int = 0 // 0：标准合同，1：简易版合同
    var parentId: Int = 0 //0：正常新签合同，其他：续租合同
    var addressFull: String? = null
    var roomItemsModelId: Int = 0
    var roomItems: List<RoomItem>? = null
}
