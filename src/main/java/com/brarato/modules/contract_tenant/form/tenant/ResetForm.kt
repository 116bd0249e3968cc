/*
 * Builds the tenant contract form from a ContractBag and writes each field's edits back into the
 * shared params, info and mate objects. prepareData must run before create, because every element
 * reads its starting value from info or mate when it is built. Elements affect one another by
 * looking up siblings through form.getElementByTag. For example, the signing-method switcher
 * rechecks the SMS box and resets rules, and a channel change locks the ID type and reloads the
 * cost and cycle elements. Sub-screens are opened with context.push and replace info or mate when
 * they return RESULT_OK.
 */
package com.brarato.modules.contract_tenant.form.tenant

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.common.UserManager
import com.brarato.ext.GsonType
import com.brarato.ext.fillArgs
import com.brarato.ext.format
import com.brarato.ext.getString
import com.brarato.ext.hasPermission
import com.brarato.ext.push
import com.brarato.base.utils.ext.showError
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.form.rule.Rule
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.modules.contract_tenant.activity.DeliveryCreateActivity
import com.brarato.modules.contract_tenant.activity.EmergencyEditActivity
import com.brarato.modules.contract_tenant.activity.MatesActivity
import com.brarato.modules.contract_tenant.activity.MoreActivity
import com.brarato.modules.contract_tenant.activity.MorePersonInfoActivity
import com.brarato.modules.contract_tenant.activity.SignInfoActivity
import com.brarato.modules.contract_tenant.bean.ContractBag
import com.brarato.modules.contract_tenant.bean.ContractInfo
import com.brarato.modules.contract_tenant.bean.Emergency
import com.brarato.modules.contract_tenant.bean.FlatMateInfo
import com.brarato.modules.contract_tenant.bean.FmSign
import com.brarato.modules.contract_tenant.bean.PriceResponse
import com.brarato.modules.contract_tenant.element.AuthTipElement
import com.brarato.modules.contract_tenant.element.ChannelElement
import com.brarato.modules.contract_tenant.element.CheckElement
import com.brarato.modules.contract_tenant.element.ContractRangeElement
import com.brarato.modules.contract_tenant.element.CostElement
import com.brarato.modules.contract_tenant.element.ESealTipElement
import com.brarato.modules.contract_tenant.element.IdTypeElement
import com.brarato.modules.contract_tenant.element.OcrElement
import com.brarato.modules.contract_tenant.element.PhoneElement
import com.brarato.modules.contract_tenant.element.PromotionElement
import com.brarato.modules.contract_tenant.model.ContractCallback
import com.brarato.service.entity.bean.BaseBean
import com.brarato.service.entity.litepal.Feature
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.service.entity.response.PreferencesResponse
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.InputIdCardElement
import com.brarato.ui.form.SwitcherElement
import com.brarato.utils.DateRange
import java.io.Serializable
import java.util.Date

/**
 * Relies on params, info, mate, list and prefs inherited from BaseContractForm and fills them
 * before building any element.
 */
class ResetForm(context: BaseActivity, form: Form, data: ContractBag, callback: ContractCallback) :
    BaseContractForm(context, form, data, callback) {

    /**
     * The order matters: create reads info and mate, which prepareData assigns.
     */
    init {
        prepareData()
        create()
    }

    override fun prepareData() {
        // Returns early when the bag has no contract; otherwise it copies the bag's action onto
        // params and exposes the contract info and flatmate as the shared info and mate fields.
        params = data.contract ?: return
        params.action = data.action
        info = params.contract
        mate = params.flatmate
        // Clears paid, scattType and proofImages so the form starts with these empty, whatever the
        // loaded contract held.
        info.paid = 0.0f
        info.scattType = 0
        info.proofImages = emptyList()
    }

    private fun create() {
        // Uses the first channel whose channelType is 15; with no channels or no such channel,
        // discount becomes 0.
        val contractChannel = data.channels?.firstOrNull { it.channelType == 15 }
        val discount = contractChannel?.discount ?: 0
        list.add(
            PromotionElement("address")
                .setDesc(contractChannel)
                .setTitle(info.addressFull)
        )
        // The gap is added only when discount is 0. A channel with discount 5 therefore sits
        // directly above the signing-method switcher.
        if (discount == 0) {
            list.add(DividerElement.gap())
        }
        list.add(contractMedia())
        // The channel picker is added only when the bag carries a channel list.
        data.channels?.let { list.add(channel(it)) }
        list.add(ESealTipElement(isOnline(), data.company, data.companyAuthed))
        list.add(sendMsg())

        // Visibility is keyed to the "preing" tag, which is the signing-method switcher, so this
        // gap follows that switch.
        list.add(DividerElement.gap().hidden({ !isOnline() }, "preing"))
        list.add(phone())
        list.add(ocrIdCard())
        list.add(
            InputElement.text("firstName")
                .showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
                .setHint("请输入")
                .setTitle("承租人姓名")
                .valueChange { mate.firstName = it.value }
                .setValue(mate.firstName)
                .setRequiredTitle(true)
                .disable(mate.authBinding == 1)
                .addRule(Rule.required("请输入承租人姓名"))
        )
        list.add(idNum())
        list.add(idCardType())
        list.add(morePersonalInfo())
        list.add(AuthTipElement(data.company, isOnline(), isIdType()))
        // Adds its own element to list instead of returning one.
        contractDuration(data.disableDates)
        list.add(payType())
        list.add(payCycle(data.price))
        list.add(payAmount(data.price))
        list.add(deposit(false))
        list.add(addFees())
        list.add(DividerElement.gap())
        list.add(payDate())
        list.add(DividerElement.gap())
        list.add(property())
        list.add(DividerElement.gap())
        list.add(more())
        list.add(DividerElement.gap())
        list.add(mates())
        list.add(emergencyContact())
        list.add(DividerElement.gap())
        list.add(signInfo())
        list.add(
            InputElement.text("contractNum")
                .setHint("选填")
                .valueChange { info.contractNum = it.value }
                .setValue(info.contractNum)
                .setTitle("合同编号")
        )
        list.add(tenantSrc())
        list.add(DividerElement.bottom())

        // The order of the adds above is the order handed to the form.
        form.replaceElements(list)
    }

    /**
     * Builds the two-option signing-method switcher: 3 is paired with the paper option and 1 with
     * the electronic option. The default follows the contract type and falls back to the option
     * the user has permission for: type 1 without FMCONINFO_AO starts on paper, type 3 without
     * FMCONINFO_A starts on electronic, and any other type starts on electronic.
     */
    private fun contractMedia(): Element<*> {
        val offLineOption = 3 to "纸质合同"
        val onLineOption = 1 to "电子合同"
        val hasPaperContract = hasPermission("FMCONINFO_A")
        val hasElectronicContract = hasPermission("FMCONINFO_AO")
        val defaultType = when (info.contractType) {
            1 -> {
                if (hasElectronicContract) onLineOption else offLineOption
            }
            3 -> {
                if (hasPaperContract) offLineOption else onLineOption
            }
            else -> onLineOption
        }

        return SwitcherElement<Pair<Int, String>>("preing")
            .setOptions(
                offLineOption,
                onLineOption
            ).setOptionToString { it.second }
            .onSwitch { option ->
                when {
                    // Returning false rejects the switch after the error is shown, so a user can
                    // never land on an option they lack permission for.
                    option == offLineOption && !hasPaperContract -> {
                        showError("您暂无纸质合同权限")
                        false
                    }
                    option == onLineOption && !hasElectronicContract -> {
                        showError("您暂无电子合同权限")
                        false
                    }
                    else -> true
                }
            }.valueChange {
                // A cleared selection stores 1. The steps after this re-derive the ID-photo rule,
                // recheck the SMS box, refresh both tips and tell the callback the new online
                // state.
                params.contractType = it.value?.first ?: 1
                setIdPhotoRule()
                (form.getElementByTag("sendMsg") as? CheckElement)?.setValue(true)
                changeAuthTip()
                accountAuthTip()
                callback.onTypeChange(isOnline())
            }.setValue(defaultType)
            .setTitle("签约方式")
            .setDecoration(false)
    }


    /**
     * Preselects the channel whose type matches info.channelType, or else the first one in the
     * list.
     */
    private fun channel(channel: List<ChannelResponse>): Element<*> {
        val selectedValue = channel.firstOrNull { it.channelType == info.channelType }
            ?: channel.firstOrNull()
        return ChannelElement("channelType", channel)
            .setValue(selectedValue)
            .valueChange {
                // A cleared selection stores 0, which hasChannel then treats as no channel;
                // hasNextStep is the negation of hasChannel.
                info.channelType = it.value?.channelType ?: 0

                callback.onNextStepChange(hasNextStep())

                // While a channel is set, the ID type is locked and the cost and cycle elements
                // receive channel-specific options.
                IdTypeElement.get(form)?.lock(hasChannel())

                // Notify sub elements about channel change
                getCostElement()?.setChannel(hasChannel())
                getPayCycleElement()?.setLeftData(prefs.getCycleOptions(hasChannel()))

                // Picking a channel forces the rent type to 1; payType is also disabled while a
                // channel is set.
                if (hasChannel()) {
                    val rentTypeElement = form.getElementByTag("rentType") as? Element<Int>
                    rentTypeElement?.setValue(1)
                }
            }
            .hidden({ !isOnline() }, "preing")
    }

    /**
     * Starts checked. Each toggle writes 1 or 0 into info.sendMsg and then rebuilds the ID-number
     * and phone rules, so their required state matches the box.
     */
    private fun sendMsg(): Element<*> {
        return CheckElement("sendMsg")
            .setValue(true)
            .setTitle("短信通知租客完成合同绑定")
            .valueChange {
                info.sendMsg = if (it.value == true) 1 else 0
                setIdNumRule()
                setPhoneRule()
            }
            .hidden({ isOnline() }, "preing")
            .setDecoration(false)
    }

    /**
     * When authentication reports authBinding 1, the tenant's own fields are disabled;
     * reactivation turns them back on.
     */
    private fun phone(): PhoneElement {
        return PhoneElement().apply {
            setValueAndCheckBinding(mate.mobilePhone)
            onValueChange { mate.mobilePhone = it }
            onAuth {
                mate.authInfo = it
                setTenantInfoEnable(it.authBinding != 1)
            }
            onReactivate { setTenantInfoEnable(true) }
        }
    }

    /**
     * A scan fills the name and ID number, sets the ID type to 1, and replaces the certificate
     * images with just the scanned image.
     */
    private fun ocrIdCard(): Element<*> {
        return OcrElement(mate.authBinding == 1).onScan { ocr, image ->
            (form.getElementByTag("firstName") as? InputElement<String?>)?.setValue(ocr.name)
            getIdNumElement()?.setValue(ocr.num)
            IdTypeElement.get(form)?.setValue(1)
            mate.certifsImages = arrayListOf(image)
        }
    }

    /**
     * Locked when the tenant is auth-bound or a channel is set.
     */
    private fun idCardType(): Element<*> {
        return IdTypeElement(mate.idNumType)
            .disable(mate.authBinding == 1 || hasChannel())
            .valueChange {
                // A cleared selection falls back to type 1. The soft keyboard is enabled only for
                // types other than 1, which matches the flag idNum passes to its constructor.
                mate.idNumType = it.value ?: 1
                getIdNumElement()?.enableShowSoftInput(mate.idNumType != 1)
                changeAuthTip()
            }
    }

    /**
     * The required rule is attached here only when SMS is already on at build time. Later toggles
     * go through setIdNumRule instead.
     */
    private fun idNum(): InputIdCardElement {
        return InputIdCardElement("idNum", mate.idNumType == 1).apply {
            setHint("请输入")
            showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
            setTitle("证件号码")
            setValue(mate.idNum)
            disable(mate.authBinding == 1)
            valueChange {
                mate.idNum = it.value
                parseIdNum(it.value)
            }
            if (info.sendMsg == 1) {
                setRequiredTitle(isOnline())
                addRule(Rule.required("请填写证件号"))
            }
        }

    }

    private fun getIdNumElement(): InputIdCardElement? {
        return form.getElementByTag("idNum") as? InputIdCardElement
    }

    /**
     * removeRule drops every rule before the required one is re-added, so toggling the box
     * repeatedly never stacks duplicates. reload then redraws the title and validation.
     */
    private fun setIdNumRule() {
        val idNumElement = getIdNumElement()
        idNumElement?.apply {
            removeRule()
            setRequiredTitle(info.sendMsg == 1)
            if (info.sendMsg == 1) {
                addRule(Rule.required("请填写证件号"))
            }
            reload()
        }
    }

    /**
     * The photo requirement is fixed here at build time; setIdPhotoRule keeps it in step when the
     * signing method changes.
     */
    private fun morePersonalInfo(): Element<*> {
        return ActionElement("morePersonalInfo")
            .action { editMorePersonalInfo() }
            .setColor(R.color.fontDark, R.color.fontLight)
            .setValue("证件照/其他个人信息")
            .setTitle("更多信息")
            .setDecoration(false)
            .also {
                if (isIdPhotoRequired()) {
                    it.setRequiredTitle(true)
                    it.addRule(Rule.required("请上传证件照"))
                }
            }
    }

    /**
     * Sends mate to the sub-screen and, on RESULT_OK with data, replaces it with the returned
     * object. The value-change lambdas read the mate property each time they run, so later edits
     * go into the new object.
     */
    private fun editMorePersonalInfo() {
        val intent =
            Intent(context, MorePersonInfoActivity::class.java)
        intent.putExtra("isIdPhotoRequired", isIdPhotoRequired())
        intent.putExtra("FlatMateInfo", mate as Serializable)
        context.push(intent) { r, d ->
            if (r == Activity.RESULT_OK && d != null) {
                mate = d.getSerializableExtra("FlatMateInfo") as FlatMateInfo
            }
        }
    }

    /**
     * Turns the shield dates into blocked ranges. With no shield dates the list is empty and
     * nothing is blocked.
     */
    private fun contractDuration(disableDates: List<ShieldDatesResponse>?) {
        val disableRange = disableDates?.map {
            DateRange(it.startDate, it.endDate)
        } ?: emptyList()
        val rentDuration = prefs.getRentDuration()
        // The start date falls back to today; the end date may be null when conRentEnd is unset.
        val defRange = DoubleDate(info.rentStart?.toDate() ?: Date(), info.conRentEnd?.toDate())
        val startDisable = isRenew()
        // The end date can be edited unless the rent duration is locked in preferences and the
        // user lacks super permission.
        val endDisable = !UserManager.isSuperPermission() && prefs.isRentDurationLocked()
        list.add(
            ContractRangeElement(rentDuration)
                .setStartDisable(startDisable)
                .setDisableRange(ArrayList(disableRange))
                .setEndDisable(endDisable)
                .valueChange {
                    // Only non-null dates are written back, so an end date that comes back null
                    // leaves conRentEnd as it was.
                    info.apply {
                        it.value?.startDate?.let { start -> rentStart = start.format() }
                        it.value?.endDate?.let { end -> conRentEnd = end.format() }
                    }
                }.setValue(defRange)
        )
    }

    /**
     * Offers rent types 1 and 2, with 1 labelled monthly. It is disabled while a channel is set
     * and re-checked whenever the "channelType" element changes.
     */
    private fun payType(): Element<*> {
        val prePayOptions = listOf(
            1,
            2
        )
        return PickerElement.createInstance<Int>("rentType")
            .setOptions(prePayOptions)
            .setOptionToString { if (it == 1) "月租" else "日租" }
            .valueChange {
                // A cleared value stores 1. The price title and the cost element's short-term flag
                // follow the new type, and the deposit is refilled only for type 1.
                info.rentType = it.value ?: 1
                setPriceTitle()
                getCostElement()?.setShortTerm(!isLongTerm())
                if (it.value == 1) fillDeposit()
            }.setValue(info.rentType)
            .setTitle("出租时长")
            .disable({ hasChannel() }, "channelType")
            .setDecoration(true)
    }

    /**
     * Pairs the payment cycle (left) with the deposit type (right) and is shown only when rentType
     * is 1.
     */
    private fun payCycle(price: PriceResponse?): Element<*> {
        val depositOptions = prefs.getDepositList()
        val cycleOptions = prefs.getCycleOptions(hasChannel())
        val defCycle = prefs.findPayCycle(info.paymentCycle)

        // When depositType is not in the preference list (for example the custom value 99), a bean
        // carrying only that id is used so the saved choice still shows.
        val defDeposit =
            depositOptions.firstOrNull { it.getId() == info.depositType }
                ?: PreferencesResponse.HobbyBean().apply { setId(info.depositType) }

        // The first valueChange callback only records the values. Every later callback also
        // refills price and deposit, so the stored amounts are not recalculated before the user
        // changes anything.
        var init = true
        return DoublePickerElement.createInstance<PreferencesResponse.CycleListBean, PreferencesResponse.HobbyBean>(
            "paymentCycle",
            cycleOptions
        ).setRightData(depositOptions)
            .setLeftOptionToString { it.name }
            .setRightOptionToString { it.name }
            .onLeftSelected { it.setRightData(prefs.getDepositList()) }
            .valueChange {
                info.paymentCycle = it.value?.l?.getId() ?: 1
                info.depositType = it.value?.r?.getId() ?: info.depositType
                if (!init) {
                    fillPrice(price)
                    fillDeposit()
                } else init = false
            }
            .setDisplayValue { v ->
                v?.l?.name + (v?.r?.name ?: when (info.depositType) {
                    0 -> "无押金"
                    99 -> "押金自定义"
                    else -> "押${info.depositType}"
                })
            }
            .setValue(DoubleValue.fromLR(defCycle, defDeposit))
            .setTitle("付款方式")
            .hidden({ info.rentType != 1 }, "rentType")
            .setDecoration(true)
    }

    private fun getPayCycleElement(): DoublePickerElement<PreferencesResponse.CycleListBean, BaseBean>? {
        return form.getElementByTag("paymentCycle") as? DoublePickerElement<PreferencesResponse.CycleListBean, BaseBean>
    }

    private fun addFees(): Element<*> {
        return CostElement("feeItems")
            .setValue(getCostList())
            .setTitle("其他费用")
            .setDecoration(false)
    }

    private fun getCostElement(): CostElement? {
        return form.getElementByTag("feeItems") as? CostElement
    }

    /**
     * The right-hand range depends on the advance type: id 1 offers 0..30 with a day-count label,
     * and any other id offers 1..30 with a day-of-month label.
     */
    private fun payDate(): Element<*> {
        val options = prefs.getAdvanceOptions()
        val defLeft = prefs.findAdvanceType(info.advanceType)
        val defRight = info.advance
        val rightData = if (defLeft?.getId() == 1) 0..30 else 1..30

        return DoublePickerElement.createInstance<PreferencesResponse.AdvanceListBean, Int>(
            "advanceType",
            options
        ).setLeftOptionToString { it.name }
            .setRightData(rightData.toList())
            .setRightOptionToString { if (defLeft?.getId() == 1) "${it}天收租" else "${it}号收租" }
            .onLeftSelected {
                // The labels set at build time follow only the initial advance type, so this
                // handler swaps both the range and the label whenever the left side changes.
                val advanceId = it.leftValue?.getId()
                if (advanceId == 1) {
                    it.setRightData((0..30).toList())
                    it.setRightOptionToString { right -> "${right}天收租" }
                } else {
                    it.setRightData((1..30).toList())
                    it.setRightOptionToString { right -> "${right}号收租" }
                }
            }
            .valueChange {
                // Cleared sides store 0.
                info.advanceType = it.value?.l?.getId() ?: 0
                info.advance = it.value?.r ?: 0
            }.setNoValueDisplayText("请选择")
            .setDisplayValue { v ->
                "${v.l?.description}${v.r ?: 1}${if (v.l?.getId() == 1) "天收租" else "号收租"}"
            }.setValue(DoubleValue.fromLR(defLeft, defRight))
            .setTitle("支付时间")
            .setRequiredTitle(true)
            .addRule(Rule.required("请选择支付时间"))
            .setDecoration(false)
    }

    private fun property(): Element<*> {
        return ActionElement("property")
            .action { editProperty() }
            .setHint("房间物品/水电煤读数")
            .setTitle("物业交割")
            .setDecoration(false)
    }

    /**
     * Passes the action and info to the handover screen and, on RESULT_OK with data, replaces info
     * with the returned copy.
     */
    private fun editProperty() {
        val intent = Intent(context, DeliveryCreateActivity::class.java).fillArgs(
            "action" to params.action,
            "data" to info
        )
        context.push(intent) { r, d ->
            if (r == Activity.RESULT_OK && d != null) {
                info = d.getSerializableExtra("data") as ContractInfo
            }
        }
    }

    private fun more(): Element<*> {
        return ActionElement("more")
            .action { editMore() }
            .setHint("租金包含费用/合同扫描件/合同备注等")
            .setTitle("更多")
            .setDecoration(false)
    }

    /**
     * Opens the extra-details screen with the reset-or-renew flag set, then swaps in the returned
     * ContractInfo on success.
     */
    private fun editMore() {
        val intent = Intent(context, MoreActivity::class.java).fillArgs(
            "ContractInfo" to info,
            "isResetOrRenew" to true
        )
        context.push(intent) { r, data ->
            if (r == Activity.RESULT_OK && data != null) {
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
            }
        }
    }

    /**
     * Shows the first contact as "name-mobile"; the hint stays when there is no contact.
     */
    private fun emergencyContact(): Element<*> {
        return ActionElement("emergency")
            .setHint("无")
            .action(::editEmergency)
            .also { it.value =
                mate.contact?.firstOrNull()?.let {
                    "${it.contactName1}-${it.contactMobile1}"
                }
            }
            .setTitle("紧急联系人")
            .setDecoration(false)
    }

    /**
     * Creates the contact list first so the additions below have somewhere to go.
     */
    private fun editEmergency(element: ActionElement) {
        if (mate.contact == null) mate.contact = arrayListOf()

        val emergency = mate.contact?.firstOrNull()
        val intent =
            Intent(context, EmergencyEditActivity::class.java).fillArgs("emergency" to emergency)
        context.push(intent) { r, d ->
            if (r == Activity.RESULT_OK) {
                // Any RESULT_OK clears the list. Returning without data therefore removes the
                // contact and blanks the field.
                mate.contact?.clear()
                if (d != null) {
                    val contacts = d.getSerializableExtra("emergency") as Emergency
                    mate.contact?.add(contacts)
                    element.setValue("${contacts.contactName1}-${contacts.contactMobile1}")
                } else {
                    element.setValue("")
                }
            }
        }
    }

    /**
     * The count is the co-signers plus checkInType. Two co-signers with checkInType 1 (the tenant
     * moves in) shows "3人".
     */
    private fun mates(): Element<*> {
        val text = "${(mate.fmSignList?.size ?: 0).plus(mate.checkInType)}".plus("人")
        return ActionElement("mates")
            .action(::editMates)
            .setTitle("入住人")
            .setValue(text)
    }

    private fun editMates(element: ActionElement) {
        MatesActivity.start(context, mate, info.contractType) { r, d ->
            if (r == Activity.RESULT_OK && d != null) {
                // 0: someone else moves in, 1: the tenant moves in
                mate.checkInType = d.getIntExtra("checkInType", 1)
                // An empty string gives an empty list; anything else is parsed by Gson as an
                // ArrayList of FmSign.
                val json = d.getString("FmSign")
                val list: ArrayList<FmSign> = when {
                    json.isEmpty() -> ArrayList()
                    else -> {
                        Gson().fromJson(
                            json,
                            GsonType(ArrayList::class.java, arrayOf(FmSign::class.java))
                        )
                    }
                }
                mate.fmSignList = list
                // The label is recomputed the same way mates builds it.
                element.setValue("${list.size + mate.checkInType}".plus("人"))
            }
        }
    }

    private fun signInfo(): Element<*> {
        return ActionElement("")
            .action { editSignInfo() }
            .setHint("签约人/签约时间/合同类型")
            .setTitle("签约信息")
    }

    private fun editSignInfo() {
        val intent =
            Intent(context, SignInfoActivity::class.java).fillArgs("ContractInfo" to info)
        context.push(intent) { r, data ->
            if (r == Activity.RESULT_OK && data != null) {
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
            }
        }
    }

    /**
     * Starts from UserManager's renter sources. If the tenant's current origin is not among them,
     * it is looked up in the preference list and appended so the saved source can still be
     * selected.
     */
    private fun tenantSrc(): Element<*> {
        val sources = UserManager.renterSource().run {
            val origin = mate.origin
            this.toMutableList().also { list ->
                if (list.none { it.siId == origin }) {
                    UserManager.getPreference()?.appRenterSource?.find {
                        it.siId == origin
                    }?.let { list.add(it) }
                }
            }
        }
        // Stays null when the origin is found in neither list, leaving the picker empty.
        val selected = sources.firstOrNull { it.siId == mate.origin }
        return PickerElement.createInstance<Feature>("")
            .setOptions(sources)
            .setOptionToString { it.name }
            .valueChange { mate.origin = it.value?.siId ?: 1 }
            .apply { value = selected }
            .setTitle("租客来源")
            .setDecoration(false)
    }

    private fun setPriceTitle() {
        (form.getElementByTag("price") as? InputElement)?.apply {
            // The label switches between a monthly-rent title and a total-rent title depending on
            // isLongTerm.
            setTitle(if (isLongTerm()) "月租金(元)" else "总租金(元)")
            reload()
        }
    }

    /**
     * The required rule depends on the SMS box, but the phone-format rule is re-added on every
     * call after removeRule clears everything.
     */
    private fun setPhoneRule() {
        PhoneElement.get(form)?.apply {
            val require = info.sendMsg == 1
            removeRule()
            setRequiredTitle(require)
            if (require) addRule(Rule.required("请填写手机号"))
            addRule(Rule.phone("请输入有效的手机号", true))
            reload()
        }
    }

    /**
     * Called when the signing method changes, since the photo requirement depends on it. Without
     * it, the rule set at build time would stay.
     */
    private fun setIdPhotoRule() {
        (form.getElementByTag("morePersonalInfo") as? ActionElement)?.apply {
            if (isIdPhotoRequired()) {
                setRequiredTitle(true)
                addRule(Rule.required("请上传证件照"))
            } else {
                setRequiredTitle(false)
                removeRule()
            }

            reload()
        }
    }

    /**
     * A next step exists only when no channel is selected.
     */
    override fun hasNextStep() = !hasChannel()

    /**
     * Adds the ID check from checkIdAdditional to form validation.
     */
    override fun additionalCheck() = checkIdAdditional()
}
