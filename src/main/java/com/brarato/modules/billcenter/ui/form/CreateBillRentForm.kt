/*
 * Builds the settlement form for ending a rental inside the supplied Form: move-out details,
 * outgoing and incoming totals with their net, remark and photos, payment timing and method, payee
 * bank fields, proof images and a free description. Register callbacks with setOnInfoRefresh and
 * setOnInfoModify before create runs, because the element lambdas read those fields when they
 * fire, and an unset callback is skipped. Elements reach each other through the tag constants: the
 * settlement-time picker retitles the pay date element and toggles the proof images, while the
 * bank and proof sections are hidden by predicates that read the picker and the total.
 */
package com.brarato.modules.billcenter.ui.form

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.brarato.base.utils.NumberUtils
import com.brarato.common.UserManager
import com.brarato.ext.create
import com.brarato.ext.fillArgs
import com.brarato.ext.format
import com.brarato.ext.push
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.model.DateAndTimePickerElement
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.TextPickerElement
import com.brarato.modules.RemarkActivity
import com.brarato.modules.billcenter.constant.RentFromWhereEnum
import com.brarato.service.entity.response.RentResponse
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.CustomTextElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.TitleElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.form.customElement.CustomerPickerElement
import faraday.utils.FaradayMedia
import java.math.BigDecimal
import java.util.Date

class CreateBillRentForm(private val context: FragmentActivity, val form: Form) {

    /**
     * Called with the newly picked rent end date, formatted as yyyy-MM-dd, so the caller can
     * recalculate.
     */
    private var infoRefreshMethod: ((String) -> Unit)? = null
    /**
     * Called with the tapped total's title and 2 for the outgoing total or 1 for the incoming
     * total.
     */
    private var infoModifyMethod: ((String, Int) -> Unit)? = null

    fun setOnInfoRefresh(method: (String) -> Unit) {
        infoRefreshMethod = method
    }

    fun setOnInfoModify(method: (String, Int) -> Unit) {
        infoModifyMethod = method
    }

    fun create(
            detail: RentResponse,
            amountIn: Double,
            amountOut: Double,
            paymentType: RentFromWhereEnum
    ): Form = form.create {
        // Settlement options. The labels below treat 1 as settle now and any other value as a
        // booked payment. An empty list leaves out the settlement-time picker.
        val list = detail.payNowOrBookPayPermission()

        add(TxtElement.lightTitle("退租信息"))
        // Contract type falls back to 1 when it is unset (0) or the flow is RENT_CHECK. It is
        // locked for the CHECK flow or when the type is 15.
        add(
                CustomerPickerElement.createRentConType().setValue(
                        if (detail.rentConType == 0 || paymentType == RentFromWhereEnum.RENT_CHECK) {
                            1
                        } else {
                            detail.rentConType
                        }).disable(
                        paymentType == RentFromWhereEnum.CHECK || detail.rentConType == 15))
        // The decoration flag appears only in the RENT_CHECK flow for billType 1.
        if (paymentType == RentFromWhereEnum.RENT_CHECK && detail.billType == 1) {
            add(
                    CustomerPickerElement.createDecorateFlag().setValue(detail.decorateFlag))
        }
        // setValueWithOutValueChange keeps the initial date from firing infoRefreshMethod. The
        // date is locked once the record has an unrentId.
        add(
                DatePickerElement.createInstance(ELEMENT_RENT_END).setValueWithOutValueChange(detail.rentEnd?.toDate("yyyy-MM-dd"))
                        .valueChange { changed ->
                            changed.value?.let {
                                infoRefreshMethod?.invoke(
                                        it.format("yyyy-MM-dd"))
                            }
                        }.disable(detail.unrentId != null).setDecoration(false)
                        .setTitle("实际退租时间"))
        add(DividerElement.gap())

        // billType 1 gets tenant wording and every other type gets owner wording. The same split
        // is used for the incoming title and the total subtitle.
        val totalOutTitle =
                if (detail.billType == 1) "应退租客金额" else "业主扣除公寓金额"
        add(
                TextPickerElement.createInstance(ELEMENT_TOTAL_OUT).setTitle(totalOutTitle)
                        .setValue("-" + NumberUtils.formatNum(amountOut)).onClick {
                            infoModifyMethod?.invoke(totalOutTitle, 2)
                        })
        val totalInTitle =
                if (detail.billType == 1) "扣除租客金额" else "业主应退公寓金额"
        add(
                TextPickerElement.createInstance(ELEMENT_TOTAL_IN).setTitle(totalInTitle)
                        .setValue("+" + NumberUtils.formatNum(amountIn)).onClick {
                            infoModifyMethod?.invoke(totalInTitle, 1)
                        })

        // Building BigDecimal from the string form avoids double rounding. For example, in 0.3 and
        // out 0.1 give exactly 0.2, not 0.19999999999999998.
        val diff = BigDecimal(amountIn.toString()).subtract(BigDecimal(amountOut.toString()))
        // For example, with billType 1, in 500 and out 800, diff is -300, the subtitle reads
        // "(向租客支付 ¥300.0)" and the value is "-300.0". A zero difference also uses the pay wording.
        // Editing is locked by the user's income or outcome lock preference, depending on the
        // sign.
        add(
                CustomTextElement.createInstance(ELEMENT_TOTAL_AMOUNT).setSubTitle(
                        "(${if (detail.billType == 1) "向租客" else "向业主"}${if (amountIn - amountOut > 0) "收取" else "支付"} ¥${Math.abs(
                                diff.toDouble())})").setValue(diff.toDouble().toString())
                        .setTitle("总计").setDecoration(false)
                        .disable(if (amountIn - amountOut > 0) {
                            UserManager.preference?.comm?.incomePerLock == 1
                        } else {
                            UserManager.preference?.comm?.outcomePerLock == 1
                        }))
        add(DividerElement.gap())

        add(
                ActionElement(ELEMENT_UNRENT_REMARK).action { editRemark(it) }.setHint("编辑")
                        .setValueWithOutValueChange(detail.unrentRemark).setTitle("退租备注"))

        // Stays null when there are no images. Each server name may add several media items, since
        // fromServer's result is added with addAll.
        val list1 = detail.unrentImages?.let { list ->
            mutableListOf<FaradayMedia>().apply {
                list.forEach {
                    addAll(FaradayMedia.fromServer(it.name))
                }
            }
        }
        add(ImageSelectorElement(ELEMENT_UNRENT_IMAGES).setValueWithOutValueChange(list1).setTitle("退租照片")
                .setDecoration(false))
        add(DividerElement.gap())

        // Only an option value of 1 shows the proof section. Without this picker, the proof
        // predicate finds no picker and keeps the section visible.
        if (list.isNotEmpty()) {
            add(
                    PickerElement.createInstance<Int>(ELEMENT_IFNOWPAY)
                            .setOptions(list)
                            .setOptionToString {
                                // The label is worked out from the total element's current value
                                // each time it is shown. A positive total gives collect wording,
                                // and zero or negative gives pay wording.
                                val isIncome = ((form.getElementByTag(ELEMENT_TOTAL_AMOUNT) as? CustomTextElement)?.value
                                        ?: "0").toDouble() > 0
                                when (it) {
                                    1 -> if (isIncome) "现在收款" else "现在付款"
                                    else -> if (isIncome) "预约收款" else "预约付款"
                                }
                            }
                            .valueChange {
                                //动态切换'实际支付时间'/'预约支付时间'
                                val payDateElement = form.getElementByTag(ELEMENT_PAY_DATE)
                                // Keeps the pay date title in step with the choice: 2 means booked
                                // time, anything else means actual time.
                                payDateElement?.setTitle(if (it.value == 2) "预约支付时间" else "实际支付时间")
                                        ?.reload()
                                //刷新凭证的隐藏
                                val element = form.getElementByTag(ELEMENT_PROOFIMAGES)
                                // Proof images are visible only while the picker value is 1.
                                element?.hidden(it.value != 1)
                                        ?.evaluateHidden()
                            }
                            .setValue(list[0])
                            .setTitle("结算时间"))
        }
        // Defaults to the current moment. The starting title follows list[0], because the picker's
        // valueChange has not run yet.
        add(
                DateAndTimePickerElement.newInstance(ELEMENT_PAY_DATE).setValue(Date())
                        .setTitle(
                                if (list.isNotEmpty() && list[0] == 2) "预约支付时间" else "实际支付时间"))
        // The receipt type options depend on whether billType is 5.
        add(
                CustomerPickerElement.createReceType(
                        UserManager.receTypeList(
                                detail.billType == 5)))
        // The applicant picker is told whether this settlement is income, meaning in is greater
        // than out.
        add(
                CustomerPickerElement.createApplyUserId(amountIn > amountOut)
                        .setDecoration(false))
        // Bank fields are hidden when the picker value is 1 or the parsed total is zero or
        // positive. So they show only for a booked or picker-less payout, e.g. a total of -300
        // with value 2.
        add(hideBank(DividerElement.gap()))
        add(hideBank(TitleElement("收款账户信息")))
        add(
                hideBank(
                        InputElement.text(ELEMENT_INCOME_NAME).setHint("选填").setTitle("收款人")))
        add(
                hideBank(
                        InputElement.text(ELEMENT_INCOME_ACCOUNT).setHint("选填").setTitle("收款账户")))
        add(hideBank(CustomerPickerElement.createBankId()))
        add(
                hideBank(
                        InputElement.text(ELEMENT_BANK_SUB).setHint("选填").setTitle("支行")
                                .setDecoration(false)))
        add(hideBank(DividerElement.gap()))
        // This section uses the same picker and total tags as the bank section, but its visibility
        // depends only on whether the picker value is 1.
        add(hideProof(
                TxtElement.lightTitle("已结账凭证")))
        add(hideProof(
                ImageSelectorElement(ELEMENT_PROOFIMAGES).setTitle("凭证"))
                .setDecoration(false))
        add(hideProof(DividerElement.gap()))
        add(
                TextAreaElement.createInstance(ELEMENT_DESCRIPTION)
                        .setHint("退租或支付等相关信息可以在这里备注哦~").setTitle("备注")
                        .setDecoration(false))
        // A closing bottom divider ends the form after the description area.
        add(DividerElement.bottom())
    }

    //隐藏'已结账凭证'布局
    private fun hideProof(element: Element<*>): Element<*> = element.hidden({
        (it.getElementByTag(ELEMENT_IFNOWPAY) as? PickerElement)?.let { picker -> picker.value != 1 } == true
    }, ELEMENT_IFNOWPAY, ELEMENT_TOTAL_AMOUNT)

    //隐藏'银行卡信息'布局
    private fun hideBank(element: Element<*>): Element<*> = element.hidden({
        ((it.getElementByTag(ELEMENT_IFNOWPAY) as? PickerElement)?.value ?: 0) == 1
                || NumberUtils.parse((it.getElementByTag(ELEMENT_TOTAL_AMOUNT) as? CustomTextElement)?.value)
                .toDouble() >= 0
    }, ELEMENT_IFNOWPAY, ELEMENT_TOTAL_AMOUNT)

    /**
     * Tags identify elements for getElementByTag. The public tags let other classes read the
     * totals, the unrent images and the proof images from the built form.
     */
    companion object {
        const val ELEMENT_PROOFIMAGES = "proofImages"

        private const val ELEMENT_RENT_END = "rentEnd"
        private const val ELEMENT_UNRENT_REMARK = "unrentRemark"
        const val ELEMENT_UNRENT_IMAGES = "unrentImages"
        const val ELEMENT_TOTAL_IN = "IN_TOTAL"
        const val ELEMENT_TOTAL_OUT = "OUT_TOTAL"
        const val ELEMENT_TOTAL_AMOUNT = "total_amount"

        private const val ELEMENT_IFNOWPAY = "ifNowPay"
        private const val ELEMENT_PAY_DATE = "payDate"
        private const val ELEMENT_INCOME_NAME = "payee"
        private const val ELEMENT_INCOME_ACCOUNT = "accountNo"
        private const val ELEMENT_BANK_SUB = "bankSub"
        private const val ELEMENT_DESCRIPTION = "description"
    }

    /**
     * Opens RemarkActivity with the current remark. The returned "remark" extra is written back
     * without triggering value-change handlers, and the row is then reloaded. If no result data
     * comes back, the value becomes null.
     */
    fun editRemark(element: ActionElement) {
        context.push(Intent(context, RemarkActivity::class.java).fillArgs(
                arrayOf(
                        "title" to "退租备注",
                        "remark" to element.value,
                        "hint" to "请输入您的备注..."
                )
        )) { _, data ->
            element.setValueWithOutValueChange(data?.getStringExtra("remark")).reload()
        }
    }
}
