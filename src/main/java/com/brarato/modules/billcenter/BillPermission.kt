package com.brarato.modules.billcenter

import com.brarato.ext.hasPermission

/**
 * The bill actions the signed-in employee may take, by permission code.
 */
object BillPermission {
    private const val COLLECT = "BILL_COLLECT"//收款
    private const val PAY = "BILL_PAY"//付款
    private const val PROMPT = "BILL_PROMPT"//催租
    private const val EDIT = "BILL_EDIT"//编辑
    private const val CHANGE_DATE = "BILL_DATE"//改日期
    private const val VOID = "BILL_VOID"//作废
    private const val CANCEL = "BILL_CANCEL"//撤销作废

    fun canOperate(isCollect: Boolean, paymentType: Int): Boolean =
        hasPermission(if (isCollect) COLLECT else PAY)

    fun canPrompt(): Boolean = hasPermission(PROMPT)

    fun canEdit(paymentType: Int): Boolean = hasPermission(EDIT)

    fun canChangeDate(paymentType: Int): Boolean = hasPermission(CHANGE_DATE)

    fun canVoid(): Boolean = hasPermission(VOID)

    fun canCancel(): Boolean = hasPermission(CANCEL)
}
