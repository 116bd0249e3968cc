/*
 * Builds the bill-preview form as a fixed run of rows: a gap, the bill list, a gap, then how the
 * money was collected, the amount received, the payment way and the proof images. The getters look
 * rows up by tag on every read, so they only find rows once create has put them into the form. The
 * amount row depends on the collection picker by tag and hides itself when the chosen option has
 * id 3.
 */
package com.brarato.modules.contract_tenant.form

import androidx.recyclerview.widget.RecyclerView
import com.brarato.common.UserManager
import com.brarato.form.helper.Form
import com.brarato.form.model.PickerElement
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.bean.ScattCon
import com.brarato.modules.contract_tenant.element.ViewBillElement
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.InputElement

/**
 * 账单预览表单: the contract's bills, what has been received of them and how, with proof.
 * [onRefresh] asks for the bills again with a changed period.
 */
class ViewBillForm(
    recyclerView: RecyclerView,
    private val param: ContractParam,
    private val onRefresh: (ScattCon?) -> Unit
) {
    /**
     * The form uses the RecyclerView's context and draws its rows into that list.
     */
    val form = Form(recyclerView.context, recyclerView)

    /**
     * The as? cast turns a missing row, or one of another type, into null.
     */
    val viewBillElement: ViewBillElement?
        get() = form.getElementByTag("billList") as? ViewBillElement

    /**
     * At run time the cast checks only that the row is a PickerElement, not the Pair's type
     * arguments.
     */
    @Suppress("UNCHECKED_CAST")
    val payTypeElement: PickerElement<Pair<Int, String>>?
        get() = form.getElementByTag("paidType") as? PickerElement<Pair<Int, String>>

    @Suppress("UNCHECKED_CAST")
    val paidElement: InputElement<Float?>?
        get() = form.getElementByTag("paid") as? InputElement<Float?>

    fun create() {
        // Only ids 1 and 3 are offered, and the first pair is the preselected value.
        val payTypes = listOf(1 to "线下收款", 3 to "第三方代收")
        val receTypes = UserManager.receTypeList(false)
        // Replaces whatever rows the form held. Each picker sends the id of its choice to the
        // server: the Pair's first value, or the model's id.
        form.replaceElements(listOf(
            DividerElement.gap(),
            ViewBillElement("billList"),
            DividerElement.gap(),
            PickerElement.createInstance<Pair<Int, String>>("paidType")
                .setOptions(payTypes)
                .setOptionToString { it.second }
                .setValueToServer { it.value?.first }
                .setTitle("收款方式")
                .apply { value = payTypes.first() },
            InputElement.float("paid").setHint("0")
                .setTitle("已收金额(元)")
                .apply { value = param.contract.paid }
                .hidden({ payTypeElement?.value?.first == 3 }, "paidType"),
            PickerElement.createInstance<IdentifiableModel>("receType")
                .setOptions(receTypes)
                .setOptionToString { it.name }
                .setValueToServer { it.value?.id }
                .setTitle("支付方式")
                .apply { value = UserManager.getDefaultRaceType(false) },
            ImageSelectorElement("proofImages").setTitle("收款凭证")
        ))
    }
}
