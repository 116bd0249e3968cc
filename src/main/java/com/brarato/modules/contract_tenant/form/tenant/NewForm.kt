/*
 * Builds the form for adding a tenant to a contract. prepareData copies identifiers and tenant
 * details from the ContractBag into the inherited params, info and mate objects, then create
 * appends elements in display order to the shared list and hands it to form.replaceElements. Each
 * element's valueChange writes the chosen value back into info or mate, and many also look up
 * other elements by tag ("idNum", "feeItems", "rentType", "paymentCycle", "price",
 * "morePersonalInfo", "sendMsg") to reset their rules, titles or options, so those tags must stay
 * unchanged. Action rows open other activities and, on RESULT_OK, replace info or mate with the
 * object returned.
 */
package com.brarato.modules.contract_tenant.form.tenant

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.base.ui.BaseActivity
import com.brarato.common.UserManager
import com.brarato.ext.GsonType
import com.brarato.ext.fillArgs
import com.brarato.ext.format
import com.brarato.ext.getString
import com.brarato.ext.hasPermission
import com.brarato.ext.push
import com.brarato.form.helper.Form
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.form.rule.Rule
import com.brarato.image.ServerImage
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.modules.contract_tenant.activity.DeliveryCreateActivity
import com.brarato.modules.contract_tenant.activity.EmergencyEditActivity
import com.brarato.modules.contract_tenant.activity.MatesActivity
import com.brarato.modules.contract_tenant.activity.MoreActivity
import com.brarato.modules.contract_tenant.activity.MorePersonInfoActivity
import com.brarato.modules.contract_tenant.activity.SignInfoActivity
import com.brarato.modules.contract_tenant.activity.XianyuRuleActivity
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
import com.brarato.modules.contract_tenant.model.ContractPrefs
import com.brarato.service.entity.bean.BaseBean
import com.brarato.service.entity.litepal.Feature
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.service.entity.response.OutputInfo
import com.brarato.service.entity.response.PreferencesResponse
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.InputIdCardElement
import com.brarato.ui.form.SwitcherElement
import com.brarato.ui.form.TipElement
import com.brarato.utils.DateRange
import java.io.Serializable
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Date

/**
 * 添加租客信息表
 */
class NewForm(
    context: BaseActivity,
    form: Form,
    data: ContractBag,
    callback: ContractCallback
) : BaseContractForm(context, form, data, callback) {
    /**
     * Runs after the BaseContractForm constructor, so the inherited fields already exist;
     * prepareData must come before create because the name, phone and ID elements read mate while
     * they are built.
     */
    init {
        prepareData()
        create()
    }

    /**
     * Copies the target house, room, building and business type from the bag into info, and
     * records UserCache.employeeId as the signing user.
     */
    override fun prepareData() {
        params.action = data.action

        info.houseId = data.houseId
        info.roomId = data.roomId
        info.bizType = data.bizType
        info.buildingId = data.buildingId
        info.sginUserId = UserCache.employeeId

        // Preselects the included fees: only preference entries flagged both isShow and isHobby
        // are kept, and only their ids are stored; with three entries of which one has both flags,
        // the list holds that single id.
        info.rentContainFee = ContractPrefs().getContainFees()
            .filter { it.isShow && it.isHobby }
            .map { it.id }
            .toCollection(ArrayList())

        // Seeds the tenant name and phone from the bag so the firstName and phone elements start
        // filled.
        mate.firstName = data.fullName
        mate.mobilePhone = data.mobilePhone
    }

    private fun create() {
        // A null fish counts as 0 for both checks, so the tip appears only when effectiveDays is
        // positive or specialCityFlag is exactly 1.
        if ((data.fish?.effectiveDays ?: 0) > 0
            || (data.fish?.specialCityFlag ?: 0) == 1
        ) {
            list.add(fishTip())
        }

        // Null when channels is null or no channel has type 15; the promotion row then receives a
        // null description.
        val rentDiscount = data.channels?.firstOrNull { it.channelType == 15 }

        list.add(PromotionElement("address")
            .setDesc(rentDiscount)
            .setTitle(data.addressFull))

        // The gap is added when there is no matching channel or its discount is null or 0.
        if ((rentDiscount?.discount ?: 0) == 0) {
            // 没有折扣时加间隔
            list.add(DividerElement.gap())
        }

        list.add(contractMedia())

        // The channel picker is added only when channels is non-null; an empty list still adds it,
        // starting with no value because firstOrNull returns null.
        data.channels?.let {
            list.add(channel(it))
        }

        list.add(ESealTipElement(isOnline(), data.company, data.companyAuthed))

        list.add(sendMsg())

        // This gap's visibility follows isOnline() and is tied to the "preing" contract-type
        // switcher's tag.
        list.add(DividerElement.gap().hidden({ !isOnline() }, "preing"))

        list.add(phone())

        list.add(ocrIdCard())

        list.add(InputElement.text("firstName")
            .showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
            .setHint("请输入")
            .setTitle("承租人姓名")
            .setValue(mate.firstName)
            .valueChange { mate.firstName = it.value }
            .setRequiredTitle(true)
            .addRule(Rule.required("请输入承租人姓名")))

        list.add(idNum())

        list.add(idCardType())

        list.add(morePersonalInfo())

        list.add(AuthTipElement(data.company, isOnline(), isIdType()))

        // Unlike the other builders, contractDuration adds its element to list itself instead of
        // returning it.
        contractDuration(data.disableDates)

        list.add(payType())

        list.add(payCycle(data.price))

        list.add(payAmount(data.price, true))

        list.add(deposit())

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

        // Optional field with no rule; info.contractNum changes only when the user edits it.
        list.add(InputElement.text("contractNum").setHint("选填")
            .valueChange{
                info.contractNum = it.value
            }
            .setTitle("合同编号"))

        list.add(tenantSrc())

        list.add(DividerElement.bottom())

        form.replaceElements(list)
    }

    /**
     * Colours depend on the flags: specialCityFlag 1 gives dark text on bg_origin; otherwise the
     * text is white on alert when effectiveDays is 0, and on bg_blue when it is not.
     */
    private fun fishTip(): Element<*> {
        return TipElement("")
            .setTextSize(12f)
            .setDrawableStart(R.drawable.ic_xianyu_small)
            .setTextColor(if (data.fish?.specialCityFlag == 1) R.color.fontDark else if (data.fish?.effectiveDays == 0) R.color.white else R.color.white)
            .setBackgroundColor(if (data.fish?.specialCityFlag == 1) R.color.bg_origin else if (data.fish?.effectiveDays == 0) R.color.alert else R.color.bg_blue)
            .setTitle(data.fishTip)
            .onClick {
                // Only a specialCityFlag of exactly 0 opens the rule screen; a null fish or a flag
                // of 1 makes the tap do nothing. Missing checkStatus and effectiveDays are sent as
                // 0.
                if (data.fish?.specialCityFlag == 0) {
                    context.push(Intent(context, XianyuRuleActivity::class.java).fillArgs(
                        "checkStatus" to (data.fish?.checkStatus ?: 0),
                        "effectiveDays" to (data.fish?.effectiveDays ?: 0)
                    ), null)
                }
            }
    }

    private fun contractMedia(): Element<*> {
        // The first value of each pair becomes params.contractType: 3 for paper and 1 for
        // electronic.
        val paperContract: Pair<Int, String> = 3 to "纸质合同"
        val eContract: Pair<Int, String> = 1 to "电子合同"

        // 设置缺省值
        val pa = hasPermission("FMCONINFO_A")
        // Each permission gates one option, both in choosing the default here and in the onSwitch
        // check below.
        val ea = hasPermission("FMCONINFO_AO")

        // Electronic is preferred when FMCONINFO_AO is granted. Paper is chosen only when just
        // FMCONINFO_A is granted. With neither, electronic is still the default.
        val defContract = when {
            ea -> eContract
            pa -> paperContract
            else -> eContract
        }

        return SwitcherElement<Pair<Int, String>>("preing")
            .setOptions(paperContract, eContract)
            .setOptionToString { it.second }
            .onSwitch {
                // Returns true when the target option's permission was granted; otherwise it shows
                // a message and returns false.
                when (it) {
                    paperContract -> {
                        if (pa) true else {
                            showM("您没有签约纸质合同的权限")
                            false
                        }
                    }
                    eContract -> {
                        if (ea) true else {
                            showM("您没有签约电子合同的权限")
                            false
                        }
                    }
                    else -> true
                }
            }
            .valueChange {
                // A cleared value falls back to 1; contractType is set first because the calls
                // after it depend on the new type.
                params.contractType = (it.value as Pair<*, *>?)?.first as Int? ?: 1
                // After a type change, the ID-photo rule is rebuilt, the SMS checkbox is set back
                // to checked, both tips are refreshed, and the callback is told whether the
                // contract is now online.
                setIdPhotoRule()
                (form.getElementByTag("sendMsg") as? CheckElement)?.setValue(true)
                changeAuthTip()
                accountAuthTip()
                callback.onTypeChange(isOnline())
            }
            .setValue(defContract)
            .setTitle("签约方式")
            .setDecoration(false)
    }

    /**
     * The channel picker starts on the first channel in the list.
     */
    private fun channel(channels: List<ChannelResponse>): Element<*> {
        return ChannelElement("channelType", channels)
            .setValue(channels.firstOrNull())
            .valueChange {
                // A cleared channel stores 0. The next-step flag is reported straight away because
                // hasNextStep is the inverse of hasChannel.
                info.channelType = it.value?.channelType ?: 0
                callback.onNextStepChange(hasNextStep())
                // 锁定证件类型为身份证
                IdTypeElement.get(form)?.lock(hasChannel())
                // 加收费用的付款方式
                (form.getElementByTag("feeItems") as? CostElement)
                    ?.setChannel(hasChannel())
                // 租金付款方式
                getPayCycleElement()?.setLeftData(prefs.getCycleOptions(hasChannel()))
                // With a channel selected, the rental duration is forced to 1 (long-term); the
                // payType picker is also disabled while hasChannel holds.
                if (hasChannel()) {
                    (form.getElementByTag("rentType") as? Element<Int>)?.value = 1
                }
            }.hidden({ !isOnline() }, "preing")
    }

    /**
     * Checked by default. It is shown only when isOnline() is false, because of the hidden
     * predicate.
     */
    private fun sendMsg(): Element<*> {
        return CheckElement("sendMsg")
            .setValue(true)
            .setTitle("短信通知租客完成合同绑定")
            .valueChange {
                // Stored as 1 or 0; the phone and ID-number rules are then rebuilt so that both
                // fields are required only while SMS is on.
                info.sendMsg = if (it.value == true) 1 else 0
                setPhoneRule()
                setIdNumRule()
            }
            .hidden({ isOnline() }, "preing")
            .setDecoration(false)
    }

    /**
     * Starts from mate's phone and checks its binding. Every edit writes back to mate.mobilePhone.
     */
    private fun phone(): PhoneElement {
        return PhoneElement().apply {
            setValueAndCheckBinding(mate.mobilePhone)
            onValueChange {
                mate.mobilePhone = it
            }
            onAuth {
                mate.authInfo = it
                // Tenant fields are disabled only when authBinding converts to 1; any other value,
                // or a null authBinding, re-enables them.
                setTenantInfoEnable(it.authBinding?.toInt() != 1)
            }
            // Reactivation always re-enables the tenant fields, undoing a lock set by onAuth.
            onReactivate {
                setTenantInfoEnable(true)
            }
        }
    }

    /**
     * A successful scan fills the name and ID number, sets the ID type to 1 and replaces mate's
     * certificate images with just the scanned image.
     */
    private fun ocrIdCard(): Element<*> {
        return OcrElement(false)
            .onScan { result: OutputInfo, image: ServerImage ->
                (form.getElementByTag("firstName") as? InputElement<String?>)?.setValue(result.name)
                getIdNumElement()?.setValue(result.num)
                IdTypeElement.get(form)?.setValue(1)
                mate.certifsImages = arrayListOf(image)
            }
    }

    // 证件类型
    private fun idCardType(): Element<*>{
        // A null type falls back to 1. The soft keyboard is enabled only for types other than 1,
        // and the auth tip is refreshed to match.
        return IdTypeElement()
            .valueChange {
                mate.idNumType = it.value ?: 1
                getIdNumElement()?.enableShowSoftInput(mate.idNumType != 1)
                changeAuthTip()
            }
    }

    /**
     * The second argument is true only when mate's ID type is 1 at build time. The required mark
     * follows isOnline() here, but the required rule is always added; setIdNumRule later ties both
     * to sendMsg.
     */
    private fun idNum(): InputIdCardElement {
        return InputIdCardElement("idNum", mate.idNumType == 1).apply {
            setTitle("证件号码")
            setHint("请输入")
            showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
            valueChange {
                mate.idNum = it.value
                // Each edit stores the raw value in mate.idNum before passing it to parseIdNum.
                parseIdNum(it.value)
            }
            setRequiredTitle(isOnline())
            addRule(Rule.required("请填写证件号"))
        }
    }

    private fun getIdNumElement(): InputIdCardElement? {
        return form.getElementByTag("idNum") as? InputIdCardElement
    }

    /**
     * Does nothing when the element is missing. All rules are removed first so that repeated calls
     * don't stack them; the required rule and mark return only while sendMsg is 1, and reload
     * redraws the field.
     */
    private fun setIdNumRule() {
        val idNumElement = getIdNumElement() ?: return
        idNumElement.removeRule()
        idNumElement.setRequiredTitle(info.sendMsg == 1)
        if (info.sendMsg == 1) {
            idNumElement.addRule(Rule.required("请填写证件号"))
        }
        idNumElement.reload()
    }

    /**
     * The required rule for the ID photo is set only once, here, at build time; setIdPhotoRule
     * keeps it in step afterwards.
     */
    private fun morePersonalInfo(): Element<*> {
        return ActionElement("morePersonalInfo")
            .action {
                editMorePersonalInfo()
            }
            .setColor(R.color.fontDark, R.color.fontLight)
            .setValue("证件照/其他个人信息")
            .setTitle("更多信息")
            .setDecoration(false)
            .apply {
                if (isIdPhotoRequired()) {
                    setRequiredTitle(true)
                    addRule(Rule.required("请上传证件照"))
                }
            }
    }

    /**
     * Sends mate serialized and, on RESULT_OK with data, replaces mate entirely. Handlers read
     * mate through the property on every call, so they see the new object.
     */
    private fun editMorePersonalInfo() {
        val intent = Intent(context, MorePersonInfoActivity::class.java)
        intent.putExtra("isIdPhotoRequired", isIdPhotoRequired())
        intent.putExtra("FlatMateInfo", mate as Serializable)
        context.push(intent) { code, data ->
            if (code == Activity.RESULT_OK && data != null) {
                mate = data.getSerializableExtra("FlatMateInfo") as FlatMateInfo
            }
        }
    }

    /**
     * Shielded date ranges become disabled ranges, with null giving none. The end date can't be
     * edited when the user lacks super permission and prefs locks the duration.
     */
    private fun contractDuration(disableDates: List<ShieldDatesResponse>?) {
        list.add(
            ContractRangeElement(prefs.rentDuration).setDisableRange(
                ArrayList(
                    disableDates?.map { DateRange(it.startDate, it.endDate) } ?: emptyList()
                )
            )
                // 只有在有权限或者没有锁定的情况下才可以编辑
                .setEndDisable(!UserManager.isSuperPermission() && prefs.isRentDurationLocked)
                .valueChange {
                    // Only non-null dates overwrite info, so clearing a date leaves the previously
                    // formatted string in place. The initial value starts today with no end.
                    it.value?.startDate?.let { startDate ->
                        info.rentStart = startDate.format()
                    }
                    it.value?.endDate?.let { endDate ->
                        info.conRentEnd = endDate.format()
                    }
                }
                .setValue(DoubleDate(startDate = Date(), null))
        )
    }

    /**
     * Option 1 is labelled long-term and 2 short-term. A null value falls back to 1.
     */
    private fun payType(): Element<*> {
        val optionValues = listOf(1, 2)
        return PickerElement.createInstance<Int>("rentType")
            .setOptions(optionValues)
            .setOptionToString {
                if (it == 1) "长租" else "短租"
            }
            .valueChange {
                info.rentType = it.value ?: 1
                // The price title and the fee element's short-term mode follow the new type; the
                // deposit is refilled only when switching to long-term.
                setPriceTitle()
                (form.getElementByTag("feeItems") as? CostElement)
                    ?.setShortTerm(!isLongTerm())

                if (it.value == 1) {
                    fillDeposit()
                }
            }
            .setValue(optionValues.first())
            .setTitle("出租时长")
            .disable({ hasChannel() }, "channelType")
            .setDecoration(true)
    }

    /**
     * The initial deposit is the first preference entry with isHobby set, or null when there is
     * none.
     */
    private fun payCycle(price: PriceResponse?): Element<*> {
        val rightData = prefs.depositList // 押金选项
        val rightValue = rightData.firstOrNull {
            it.isHobby
        }
        return DoublePickerElement.createInstance<PreferencesResponse.CycleListBean, PreferencesResponse.HobbyBean>(
            "paymentCycle", prefs.getCycleOptions(false)
        )
            .setRightData(rightData)
            .setLeftOptionToString { it.name }
            .setRightOptionToString { it.name }
            .onLeftSelected { element ->
                element.setRightData(prefs.depositList)
            }
            .valueChange {
                // The cycle defaults to 1 and the deposit to 0. Both are stored before fillPrice
                // and fillDeposit run, so those calls read the new ids.
                info.paymentCycle = it.value?.l?.id ?: 1
                info.depositType = it.value?.r?.id ?: 0
                fillPrice(price)
                fillDeposit()
            }
            .setDisplayValue {
                val cycle = it?.l?.name
                // Without a chosen deposit, the text comes from info.depositType: 0 shows "无押金",
                // and 2 shows "押2".
                val deposit = it?.r?.name ?: if (info.depositType == 0) "无押金" else "押${info.depositType}"
                "${cycle}$deposit"
            }
            .setValue(DoubleValue.fromLR(ContractPrefs.defCycle, rightValue))
            .setTitle("付款方式")
            .hidden({ info.rentType != 1 }, "rentType")
            .setDecoration(true)
    }

    private fun getPayCycleElement(): DoublePickerElement<PreferencesResponse.CycleListBean, BaseBean>? {
        return form.getElementByTag("paymentCycle") as? DoublePickerElement<PreferencesResponse.CycleListBean, BaseBean>
    }

    /**
     * Starts with prefs' default fees; its channel and short-term modes are changed later by the
     * channel and payType handlers.
     */
    private fun addFees(): Element<*> {
        return CostElement("feeItems").setValue(prefs.getDefaultFees())
            .setTitle("其他费用")
            .setDecoration(false)
    }

    private fun payDate(): Element<*> {
        val advanceData = prefs.advanceOptions
        val selectAdvance = ContractPrefs.defAdvance
        // The day range depends on the default advance option: id 1 allows 0..30, and any other id
        // (or none) allows 1..30.
        val rightData = if (selectAdvance?.id == 1) (0..30).toList() else (1..30).toList()
        return DoublePickerElement.createInstance<PreferencesResponse.AdvanceListBean, Int>("advanceType", advanceData)
            .setLeftOptionToString { it.description }
            .setRightData(rightData)
            .setRightOptionToString {
                "${it}${if (selectAdvance?.id == 1) "天收租" else "号收租"}"
            }
            .onLeftSelected { picker ->
                // 按天收租时可选 0 天，按号收租时从 1 号起
                val byDays = picker.leftValue?.id == 1
                // Picking a left option rebuilds the range and the label. With id 1, day 5 reads
                // "5天收租"; otherwise it reads "5号收租".
                picker.setRightData(if (byDays) (0..30).toList() else (1..30).toList())
                picker.setRightOptionToString { day -> if (byDays) "${day}天收租" else "${day}号收租" }
            }
            .valueChange {
                // With no value, advanceType and advance are both 0. With a left choice but no
                // day, advance becomes 1, the same default the display text uses.
                info.advanceType = it.value?.l?.id ?: 0
                info.advance = it.value?.let { v -> v.r ?: 1 } ?: 0
            }
            .setNoValueDisplayText("请选择")
            .setDisplayValue {
                "${it.l?.description}${it.r ?: 1}${if (it.l?.id == 1) "天收租" else "号收租"}"
            }
            .setValue(
                DoubleValue.fromLR(
                    selectAdvance,
                    selectAdvance?.advance
                )
            )
            .setTitle("支付时间")
            .setRequiredTitle(true)
            .addRule(Rule.required("请选择支付时间"))
            .setDecoration(false)
    }

    /**
     * Opens property handover with the current action and info.
     */
    private fun property(): Element<*> {
        return ActionElement("property")
            .action {
                editProperty()
            }
            .setHint("房间物品/水电煤读数")
            .setTitle("物业交割")
            .setDecoration(false)
    }

    private fun editProperty() {
        val intent = Intent(context, DeliveryCreateActivity::class.java)
        context.push(intent.fillArgs(
            "action" to params.action,
            "data" to info
        )) { code, data ->
            if (code == Activity.RESULT_OK && data != null) {
                // The returned ContractInfo replaces info completely, so values set on info before
                // the call survive only if that screen sends them back.
                info = data.getSerializableExtra("data") as ContractInfo
            }
        }
    }

    private fun more(): Element<*> {
        return ActionElement("more")
            .action {
                editMore()
            }
            .setHint("租金包含费用/合同扫描件/合同备注等")
            .setTitle("更多")
            .setDecoration(false)
    }

    /**
     * Same replace-on-RESULT_OK pattern as editProperty, here for fees included in rent, scans and
     * remarks.
     */
    private fun editMore() {
        context.push(Intent(context, MoreActivity::class.java).fillArgs(
            "ContractInfo" to info
        )) { result, data ->
            if (result == Activity.RESULT_OK && data != null) {
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
            }
        }
    }

    private fun emergencyContact(): Element<*> {
        return ActionElement("emergency")
            .setHint("无")
            .action {
                editEmergency(it)
            }
            .setTitle("紧急联系人")
            .setDecoration(false)
    }

    /**
     * The contact list is created before use so that its first entry, or null, can be passed
     * along.
     */
    private fun editEmergency(element: ActionElement) {
        if (mate.contact == null) {
            mate.contact = ArrayList()
        }
        context.push(
            Intent(context, EmergencyEditActivity::class.java).fillArgs(
                "emergency" to mate.contact?.firstOrNull()
            )
        ) { code, data ->
            if (code == Activity.RESULT_OK) {
                // On RESULT_OK the list is cleared, so at most one contact is kept. A result with
                // no data leaves it empty and blanks the row; a cancel keeps the earlier contact.
                mate.contact?.clear()
                if (data != null) {
                    val contact = data.getSerializableExtra("emergency") as Emergency
                    mate.contact?.add(contact)
                    element.setValue("${contact.contactName1}-${contact.contactMobile1}")
                } else {
                    element.setValue("")
                }
            }
        }
    }

    /**
     * Shows "1人" until the mates screen returns a count.
     */
    private fun mates(): Element<*> {
        return ActionElement("mates")
            .action {
                editMates(it)
            }
            .setTitle("入住人")
            .setValue("1人")
    }

    private fun editMates(element: ActionElement) {
        MatesActivity.start(
            context, mate, info.contractType
        ) { result, data ->
            if (result == Activity.RESULT_OK && data != null) {
                // checkInType defaults to 1. An empty FmSign string gives an empty list; otherwise
                // Gson parses it as ArrayList<FmSign>.
                mate.checkInType = data.getIntExtra("checkInType", 1)
                val json = data.getString("FmSign")
                val list: ArrayList<FmSign> = if (json.isEmpty()) {
                    ArrayList()
                } else {
                    Gson().fromJson(json, GsonType(ArrayList::class.java, arrayOf<Type>(FmSign::class.java)))
                }
                mate.fmSignList = list
                // The count adds checkInType to the signer count; two signers with checkInType 1
                // show "3人".
                element.setValue("${list.size + mate.checkInType}人")
            }
        }
    }

    private fun signInfo(): Element<*> {
        return ActionElement("")
            .action {
                editSignInfo()
            }
            .setHint("签约人/签约时间/合同类型")
            .setTitle("签约信息")
    }

    /**
     * Same replace-on-RESULT_OK pattern, for signer, signing time and contract type.
     */
    private fun editSignInfo() {
        context.push(Intent(context, SignInfoActivity::class.java).fillArgs(
            "ContractInfo" to info
        )) { result, data ->
            if (result == Activity.RESULT_OK && data != null) {
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
            }
        }
    }

    private fun tenantSrc(): Element<*> {
        // mate.origin is set here directly from the first source, or 0 when there is none, so it
        // matches the preselected value before the user picks anything.
        val options = UserManager.renterSource()
        val default = options.firstOrNull()
        mate.origin = default?.siId ?: 0

        return PickerElement.createInstance<Feature>("")
            .setOptions(options)
            .setOptionToString { it.name }
            .valueChange {
                mate.origin = it.value?.siId ?: 0
            }
            .apply { value = default }
            .setTitle("租客来源")
            .setDecoration(false)
    }

    // 设置价格的标题
    private fun setPriceTitle() {
        // Long-term contracts label the price as monthly rent, and short-term ones as total rent;
        // reload redraws the title.
        val title = if (isLongTerm()) {
            "月租金(元)"
        } else "总租金(元)"
        (form.getElementByTag("price") as? InputElement)?.run {
            setTitle(title)
            reload()
        }
    }

    /**
     * Rules are cleared first. The required rule and mark apply only while sendMsg is 1, and the
     * phone-format rule is always added back.
     */
    private fun setPhoneRule() {
        val phoneElement = PhoneElement.get(form)
        val msgFlag = info.sendMsg == 1
        phoneElement?.removeRule()
        phoneElement?.setRequiredTitle(msgFlag)
        if (msgFlag) phoneElement?.addRule(Rule.required("请填写手机号"))
        phoneElement?.addRule(Rule.phone("请输入有效的手机号", true))
        phoneElement?.reload()
    }

    /**
     * Keeps the personal-info row's required mark and rule in step with isIdPhotoRequired;
     * removeRule in the other branch drops all of its rules.
     */
    private fun setIdPhotoRule() {
        val morePersonalInfo = form.getElementByTag("morePersonalInfo") as? ActionElement
        if (isIdPhotoRequired()) {
            morePersonalInfo?.setRequiredTitle(true)
            morePersonalInfo?.addRule(Rule.required("请上传证件照"))
        } else {
            morePersonalInfo?.setRequiredTitle(false)
            morePersonalInfo?.removeRule()
        }
        morePersonalInfo?.reload()
    }

    /**
     * The only extra validation beyond element rules is the inherited checkIdAdditional.
     */
    override fun additionalCheck(): Boolean {
        return checkIdAdditional()
    }

    /**
     * A next step exists only when no channel is selected; the channel handler reports changes
     * through callback.onNextStepChange.
     */
    override fun hasNextStep(): Boolean {
        return !hasChannel()
    }
}
