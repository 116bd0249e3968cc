package com.brarato.modules.contract_tenant.form.tenant

import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.rule.Rule
import com.brarato.modules.contract_tenant.bean.ContractBag
import com.brarato.modules.contract_tenant.bean.ContractInfo
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.bean.CostItem
import com.brarato.modules.contract_tenant.bean.DepositCon
import com.brarato.modules.contract_tenant.bean.FeeCon
import com.brarato.modules.contract_tenant.bean.FlatMateInfo
import com.brarato.modules.contract_tenant.bean.PriceResponse
import com.brarato.modules.contract_tenant.element.AuthTipElement
import com.brarato.modules.contract_tenant.element.CostElement
import com.brarato.modules.contract_tenant.element.ESealTipElement
import com.brarato.modules.contract_tenant.element.IdTypeElement
import com.brarato.modules.contract_tenant.element.OcrElement
import com.brarato.modules.contract_tenant.model.CertificateManager
import com.brarato.modules.contract_tenant.model.ContractCallback
import com.brarato.modules.contract_tenant.model.ContractPrefs
import com.brarato.modules.contract_tenant.model.TopUpType
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.InputIdCardElement
import java.util.ArrayList
import com.brarato.base.utils.ext.showError as toastError

/**
 * The base of the six tenant contract forms: the contract (info), its tenant (mate) and signing
 * way (params) they edit, the rows they share (rent, deposit) and the rules between them.
 * A subclass fills [list] and hands it to the form; [result] is what the editor submits.
 */
abstract class BaseContractForm(
    protected val context: BaseActivity,
    protected val form: Form,
    protected val data: ContractBag,
    protected val callback: ContractCallback
) {
    protected var params = ContractParam()
    protected var info: ContractInfo = params.contract
    protected var mate: FlatMateInfo = params.flatmate
    protected val list: MutableList<Element<*>> = ArrayList()
    protected val prefs = ContractPrefs()

    private var onPurchase: ((TopUpType) -> Unit)? = null

    /** 租约开始/结束时间 of the contract being edited. */
    protected var rentStart: String?
        get() = info.rentStart
        set(value) {
            info.rentStart = value
        }
    protected var conRentEnd: String?
        get() = info.conRentEnd
        set(value) {
            info.conRentEnd = value
        }

    /** Fills params, info and mate before the rows are built. */
    abstract fun prepareData()

    /** Whether a bill step (ViewBillActivity) follows this form. */
    abstract fun hasNextStep(): Boolean

    /** The form's own checks after the rows' rules. */
    abstract fun additionalCheck(): Boolean

    /** The contract to check and submit, or null while a row or check fails. */
    val result: ContractParam?
        get() {
            if (form.extIsNotValid()) return null
            if (!additionalCheck()) return null
            applyCosts()
            params.contract = info
            params.flatmate = mate
            return params
        }

    fun onPurchase(onPurchase: (TopUpType) -> Unit) {
        this.onPurchase = onPurchase
    }

    /** Shows the ID number row and puts the cursor in it. */
    fun focusIdNumInput(recyclerView: RecyclerView) {
        val position = form.elementPosition("idNum")
        if (position < 0) return
        recyclerView.scrollToPosition(position)
        (form.getElementByTag("idNum") as? InputIdCardElement)?.focus()
    }

    /** 电子合同 (1) rather than paper (3). */
    fun isOnline(): Boolean = params.contractType == 1

    protected fun hasChannel(): Boolean = info.channelType != 0

    protected fun isRenew(): Boolean = params.action == 2 || (info.tagId == 5 && info.parentId > 0)

    protected fun isLongTerm(): Boolean = info.rentType == 1

    protected fun isIdType(): Boolean = (mate.idNumType ?: 1) == 1

    protected fun isIdPhotoRequired(): Boolean = isOnline() && prefs.isIdCardRequired()

    /** An electronic contract that needs ID photos has them. */
    protected fun checkIdAdditional(): Boolean {
        if (isIdPhotoRequired() && mate.certifsImages.isNullOrEmpty()) {
            showError("请上传证件照")
            return false
        }
        return true
    }

    /** 月租金 or 总租金 of the contract. */
    protected fun payAmount(price: PriceResponse?, fill: Boolean = false): Element<*> {
        if (fill) prefs.getPrice(price, info.paymentCycle)?.let { info.price = it }
        return InputElement.float("price")
            .setHint("请输入")
            .setTitle(if (isLongTerm()) "月租金(元)" else "总租金(元)")
            .setValue(info.price)
            .valueChange {
                info.price = it.value ?: 0f
                fillDeposit()
            }
            .setRequiredTitle(true)
            .addRule(Rule.required("请输入租金"))
    }

    /** 押金; [fill] takes it from the rent and deposit type as they change. */
    protected fun deposit(fill: Boolean = true): Element<Float?> {
        autoDeposit = fill
        return InputElement.float("depositCon")
            .setHint("请输入")
            .setTitle("押金(元)")
            .setValue(info.deposit)
            .valueChange { info.deposit = it.value ?: 0f }
            .hidden({ !isLongTerm() }, "rentType")
    }

    private var autoDeposit = true

    /** The asked rent of the chosen payment cycle, when the house has one. */
    protected fun fillPrice(price: PriceResponse?) {
        val asked = prefs.getPrice(price, info.paymentCycle) ?: return
        info.price = asked
        (form.getElementByTag("price") as? Element<Float?>)?.apply {
            setValueWithOutValueChange(asked)
            reload()
        }
    }

    /** 押N: the deposit is N months of rent. */
    protected fun fillDeposit() {
        if (!autoDeposit || !isLongTerm()) return
        info.deposit = info.price * info.depositType
        (form.getElementByTag("depositCon") as? Element<Float?>)?.apply {
            setValueWithOutValueChange(info.deposit)
            reload()
        }
    }

    /** The extra deposits and fees of the contract as cost rows. */
    protected fun getCostList(): List<CostItem> {
        val normal = prefs.getNormalDeposit()?.id
        val deposits = info.depositCon?.filter { it.depositType != normal }?.map {
            CostItem().apply { type = 0; id = it.depositType; price = it.amount }
        } ?: emptyList()
        val fees = info.feeCon?.map {
            CostItem().apply { type = 1; id = it.feeType; name = it.typeName; price = it.fee; cycleId = it.feeCycle }
        } ?: emptyList()
        return deposits + fees
    }

    /** The cost rows back into the contract: the regular deposit first, then the extra ones. */
    private fun applyCosts() {
        val costs = (form.getElementByTag("feeItems") as? CostElement)?.value ?: return
        val normal = DepositCon(prefs.getNormalDeposit()?.id ?: 0, info.deposit)
        info.depositCon = ArrayList(listOf(normal) + costs.filter { it.type == 0 }.map { DepositCon(it.id, it.price) })
        info.feeCon = ArrayList(costs.filter { it.type == 1 }.map {
            FeeCon(it.price ?: 0f, it.cycleId ?: 0, it.id, it.name ?: "")
        })
    }

    /** Gender, birthday and constellation of the tenant from an ID card number. */
    protected fun parseIdNum(idNum: String?) {
        if (!isIdType()) return
        CertificateManager.parse(idNum) { gender, birth, constellation ->
            mate.gender = gender
            mate.birthday = birth
            mate.constellation = constellation
        }
    }

    /** The real-name tip follows the signing way and the ID type. */
    protected fun changeAuthTip() {
        AuthTipElement.get(form)?.apply {
            update(isOnline(), isIdType())
            reload()
        }
    }

    /** The e-seal and account tip shows on an electronic contract only. */
    protected fun accountAuthTip() {
        (form.getElementByTag(ESealTipElement.KEY) as? Element<*>)?.apply {
            hidden(!isOnline())
            reload()
        }
    }

    /** A tenant who has bound the tenant app keeps his verified name and ID. */
    protected fun setTenantInfoEnable(enable: Boolean) {
        listOf("firstName", "idNum").forEach { tag ->
            (form.getElementByTag(tag) as? Element<String?>)?.apply {
                if (!enable) when (tag) {
                    "firstName" -> setValueWithOutValueChange(mate.firstName)
                    else -> setValueWithOutValueChange(mate.idNum)
                }
                disable(!enable)
                reload()
            }
        }
        IdTypeElement.get(form)?.apply {
            if (!enable) setValueWithOutValueChange(mate.idNumType ?: 1)
            disable(!enable)
            reload()
        }
        OcrElement.get(form)?.reloadAuth(!enable)
    }

    protected fun showM(msg: String) = showMsg(msg)

    protected fun showError(msg: String) = toastError(msg)
}
