/*
 * Holds one rent-termination response: contract fields, a list of PrListBean payment lines, and
 * the payment actions the current user may take on it. PrListBean's helpers decide, for a single
 * line, whether it can be edited, have its amount changed, or be deleted, how its period is shown,
 * and whether its end date fits an actual end date. payNowOrBookPayPermission reads this
 * response's billType together with the user's stored preference and permission codes.
 */
package com.brarato.service.entity.response

import com.brarato.common.UserManager
import com.brarato.ext.hasPermission
import com.brarato.ext.toDate
import com.brarato.image.ServerImage

import java.io.Serializable
import java.util.ArrayList
import java.util.Date

class RentResponse {


    var accountNo: Any? = null
    var address: String? = null
    var bankId: Int = 0
    var billType: Int = 0
    var conRentEnd: String? = null
    var firstName: String? = null
    var paidDeposit: Double = 0.0

    var payee: Any? = null

    var paymentId: Int = 0

    var remark: String? = null

    var rentConType: Int = 0

    var rentEnd: String? = null

    var rentStart: String? = null

    var unPaidPayment: Double = 0.0

    var unPaidPaymentCount: Int = 0

    var unPayed: Int = 0

    var unrentId: Int? = null

    var unrentImages: List<ServerImage>? = null

    var unrentRemark: String? = null

    var decorateFlag = 2
    /**
     * Defaults to an empty list, so callers can iterate prList without a null check.
     */
    var prList: List<PrListBean> = ArrayList()

    /**
     * One payment line of the contract; Serializable so it can be passed whole, for example in a
     * Bundle.
     */
    class PrListBean : Serializable {

        var amount: Double = 0.0

        var billType: Int = 0

        var bizType: Int = 0
        var companyId: Int = 0
        var contractId: Int = 0
        var costId: Int = 0
        var costStr: Any? = null
        var createTime: Long? = null
        var createUserId: Int = 0
        var cycle: Int = 0

        //已抵扣金额
        var deducPayment: Any? = null

        //定金的合同ID
        var defPaymentCon: String? = null
        var defPaymentList: List<DefPayment>? = null
        var description: Any? = null

        var dingJinPayment: Any? = null
        var finishTime: Long? = null
        var hasPay: Int = 0
        var id: Any? = null
        var isAdd: Boolean = false
        var isDel: Boolean = false
        var itemList: List<*>? = null

        /**
         * 剩余应付/应收金额
         */
        var leftPayment: Double = 0.0
        var operType: Any? = null

        //已支付金额
        var paidPayment: Any? = null
        var parentSignId: Any? = null

        var payDay: Int = 0

        var payMonth: Int = 0

        var paySource: Int = 0

        //记录是什么时候付款的
        var payTime: Any? = null
        var payType: Int = 0
        var payed: Any? = null
        var paymentId: Int = 0
        var position: Int = 0
        var preAmount: Double = 0.0

        var recePayment: Double = 0.0

        var relateId: Int? = null


        var remark: String? = null
        var rentEnd: String? = null
        var rentStart: String? = null
        var shareFlag: Int? = null
        var status: Int = 0

        var subTypeId: Int = 0

        var typeId: Int = 0

        var typeName: String? = null

        var unitFee: Double = 0.0

        var updateTime: Long? = null
        var updateUserId: Any? = null

        //有关联记录时不可修改
        fun canModify(): Boolean {
            // Any line with a relateId set is locked, whatever its payType.
            return relateId == null
        }

        //可修改金额
        fun canAmountModify(): Boolean {
            // When defPaymentCon is null the amount is editable; any value, even an empty string,
            // blocks amount edits.
            return defPaymentCon == null
        }


        fun canDelete(): Boolean {
            // Only deposit lines are blocked from deletion, so linked lines that are not deposits
            // can still be deleted even though canModify returns false for them.
            return !isDeposit();
        }

        // A line counts as a deposit only when both hold: it has a relateId and its payType equals
        // 3.
        fun isDeposit() = relateId != null && payType == 3

        fun getDuration(): String {
            val start = rentStart
            // If either rentStart or rentEnd is null or empty the result is "". With start "A" and
            // end "B" the result is "A 至 B".
            return if (start.isNullOrEmpty()) "" else {
                val end = rentEnd
                if (end.isNullOrEmpty()) "" else rentStart + " 至 " + rentEnd
            }
        }

        //实际结束日期不早于本条结束日期时有效
        fun isValidDate(actEnd: Date?): Boolean {
            // Lines that are linked, have shareFlag 0, or have no rentEnd pass without any date
            // comparison.
            if (relateId != null) {
                return true
            }

            if (shareFlag == 0) {
                return true
            }

            val endDate = rentEnd
            if (endDate.isNullOrEmpty()) {
                return true
            }

            // rentEnd is parsed with the pattern yyyy-MM-dd. A null actEnd yields 0, so it also
            // passes. An actEnd equal to or later than rentEnd gives a comparison of 0 or more,
            // which is valid.
            val end: Int = if (actEnd == null) 0 else actEnd.compareTo(endDate.toDate("yyyy-MM-dd"))
            return end >= 0
        }


    }

    /**
     * 必须有付款权限并且该合同未开启审批
     */
    fun payNowOrBookPayPermission(): List<Int> {
        // Returns 1 (pay now) and/or 2 (book payment) in that order. Option 1 needs the matching
        // contract's unrentApproval to be anything but 1 (null counts as off) plus the _C
        // permission. Option 2 needs only the _T permission. Any billType other than 1 or 5
        // returns an empty list. Example: billType 1, approval 1, both permissions gives [2].
        val list = mutableListOf<Int>()
        //1-立即付款，2-预约付款
        when (billType) {
            1 -> {
                if (UserManager.getPreference().fmContract?.unrentApproval != 1) {
                    if (hasPermission("FMCONINFO_C")) {
                        list.add(1)
                    }
                }
                if (hasPermission("FMCONINFO_T")) {
                    list.add(2)
                }
            }
            5 -> {
                if (UserManager.getPreference().flContract?.unrentApproval != 1) {
                    if (hasPermission("FLCONINFO_C")) {
                        list.add(1)
                    }
                }
                if (hasPermission("FLCONINFO_T")) {
                    list.add(2)
                }
            }
        }

        return list
    }
}
