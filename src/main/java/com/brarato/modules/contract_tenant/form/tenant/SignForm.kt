/*
 * Builds the tenant contract signing form and keeps the contract being edited in step with it. At
 * construction it first fills defaults into the bag's contract, then appends elements to list in
 * display order and hands them to form. Most elements write user edits straight into the shared
 * info (contract) and mate (flatmate) objects, and several look up other elements by tag to change
 * their rules, locks or options. Examples are the signing-method switch, the SMS checkbox, the
 * channel picker and the rent-type picker. Sub-screens opened with push return edited serializable
 * copies that replace info or mate, and element callbacks read those properties at call time.
 */
package com.brarato.modules.contract_tenant.form.tenant

import android.app.Activity
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.base.ui.BaseActivity
import com.brarato.common.UserManager
import com.brarato.ext.format
import com.brarato.ext.formatNum
import com.brarato.ext.getString
import com.brarato.ext.hasPermission
import com.brarato.ext.push
import com.brarato.ext.toDate
import com.brarato.ext.toList
import com.brarato.form.helper.Form
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextElement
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
import com.brarato.modules.contract_tenant.model.ContractPrefs
import com.brarato.service.entity.bean.BaseBean
import com.brarato.service.entity.litepal.Feature
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.service.entity.response.PreferencesResponse
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.InputIdCardElement
import com.brarato.ui.form.SwitcherElement
import com.brarato.ui.form.TxtElement
import com.brarato.utils.DateRange
import java.util.Date

class SignForm(
    context: BaseActivity,
    form: Form,
    data: ContractBag,
    callback: ContractCallback
) : BaseContractForm(context, form, data, callback) {

    /**
     * Sets defaults on the bag's contract before any element is built. It returns before touching
     * anything when data.contract is null. Both params and info get contractType 1 and
     * info.sendMsg starts at 1. The signer is the cached employee, the sign date is today as
     * yyyy-MM-dd, and rent-included fees are the ids of stored fees that are both isShow and
     * isHobby.
     */
    override fun prepareData() {
        params = data.contract ?: return
        params.action = data.action
        info = params.contract
        mate = params.flatmate
        params.contractType = 1
        info.contractType = 1
        info.sendMsg = 1
        info.scattType = 0
        info.sginUserId = UserCache.employeeId
        info.actSginTime = Date().format("yyyy-MM-dd")
        info.rentContainFee = ArrayList(ContractPrefs().getContainFees()
            .filter { it.isShow && it.isHobby }
            .map { it.id })
    }

    /**
     * Appends every element in the order shown and installs the list with replaceElements.
     * Elements whose hidden predicate names "preing" or "rentType" are tied to the signing-method
     * switch or the rent-type picker further up.
     */
    private fun create() {
        // Only a channel with channelType 15 feeds the promotion banner. When it is absent, or its
        // discount is 0, a gap element follows the banner.
        val response = data.channels?.find { it.channelType == 15 }
        val discount = response?.discount ?: 0
        list.add(
            PromotionElement("address")
                .setDesc(response)
                .setTitle(info.addressFull)
        )
        if (discount == 0) {
            list.add(DividerElement.gap())
        }
        list.add(contractMedia())
        // 渠道
        data.channels?.let { list.add(channel(it)) }
        list.add(ESealTipElement(isOnline(), data.company, data.companyAuthed))
        list.add(sendMsg())
        list.add(DividerElement.gap().hidden({ !isOnline() }, "preing"))
        list.add(phone())
        list.add(ocrIdCard())

        list.add(
            InputElement.text("firstName")
                .showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
                .onValueChange { mate.firstName = it }
                .setExcludeEnable(true)
                .setValue(mate.firstName)
                .setTitle("承租人姓名")
                .setRequiredTitle(true)
                .disable(mate.authBinding == 1)
                .addRule(Rule.required("请输入承租人姓名"))
        )
        list.add(idNum())
        list.add(idCardType())
        list.add(morePersonalInfo())
        list.add(AuthTipElement(data.company, isOnline(), isIdType()))
        // Unlike its neighbours, contractDuration adds its element to list itself rather than
        // returning it.
        contractDuration(data.disableDates)
        list.add(payType())
        list.add(payCycle(data.price))

        list.add(payAmount(data.price))
        list.add(deposit())

        list.add(addFees())
        list.add(TxtElement.lightTitle("已收金额"))
        list.add(TextElement.disable("已收款类型", "已收定金"))
        // A null paid amount is shown as "0.00" and cannot be edited here.
        list.add(TextElement.disable("总额", info.paid?.formatNum() ?: "0.00").setDecoration(false))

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
                .onValueChange { info.contractNum = it }
                .setValue(info.contractNum)
                .setTitle("合同编号")
        )
        list.add(tenantSrc())
        list.add(DividerElement.bottom())
        // setIdNumRule and setPhoneRule find their targets by tag, so they must run after
        // replaceElements. They override the build-time required flags with ones based on
        // info.sendMsg.
        form.replaceElements(list)
        setIdNumRule()
        setPhoneRule()
    }

    /**
     * 电子合同、纸质合同
     */
    private fun contractMedia(): Element<*> {
        // The first value of each pair is the contractType code: 3 for paper and 1 for electronic.
        val option1 = 3 to "纸质合同"
        val option2 = 1 to "电子合同"
        val hasOption1Permission = hasPermission("FMCONINFO_A")
        val hasOption2Permission = hasPermission("FMCONINFO_AO")
        // Falls back to the other medium when the preferred one lacks permission. For example,
        // contractType 3 without FMCONINFO_A starts on electronic; any code other than 1 or 3
        // starts on electronic.
        val defaultValue = when (info.contractType) {
            1 -> if (hasOption2Permission) option2 else option1
            3 -> if (hasOption1Permission) option1 else option2
            else -> option2
        }
        return SwitcherElement<Pair<Int, String>>("preing")
            .setOptions(option1, option2)
            .setOptionToString { it.second }
            .onSwitch {
                if (it == option1 && !hasOption1Permission) {
                    showError("您暂无纸质合同权限")
                    return@onSwitch false
                }
                if (it == option2 && !hasOption2Permission) {
                    showError("您暂无电子合同权限")
                    return@onSwitch false
                }
                return@onSwitch true
            }
            .valueChange {
                params.contractType = it.value?.first ?: 1
                setIdPhotoRule()
                form.getElementByTag<CheckElement>("sendMsg")?.value = true
                changeAuthTip()
                accountAuthTip()
                callback.onTypeChange(isOnline())
            }
            .setValue(defaultValue)
            .setTitle("签约方式")
            .setDecoration(false)
    }

    private fun channel(channels: List<ChannelResponse>): Element<*> {
        // Preselects the channel matching info.channelType, falling back to the first channel. The
        // result is null only when the list is empty.
        val response = (channels.find { it.channelType == info.channelType }
            ?: channels.firstOrNull())
        return ChannelElement("channelType", channels)
            .setValue(response)
            .valueChange {
                info.channelType = it.value?.channelType ?: 0
                callback.onNextStepChange(hasNextStep())
                IdTypeElement.get(form)?.lock(hasChannel())
                getCostElement()?.setChannel(hasChannel())
                getPayCycleElement()?.setLeftData(prefs.getCycleOptions(hasChannel()))
                if (hasChannel()) {
                    form.getElementByTag<Element<Int>>("rentType")?.value = 1
                }
            }
            .hidden({ !isOnline() }, "preing")

    }

    /**
     * 短信通知租客完成合同绑定
     */
    private fun sendMsg(): Element<*> {
        // Starts ticked whatever info.sendMsg holds, and is shown only for paper contracts.
        // Toggling it stores 1 or 0 and rebuilds the ID-number and phone rules, which become
        // required only when it is ticked.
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

    private fun phone() = PhoneElement().also {
        it.setValueAndCheckBinding(mate.mobilePhone)
        it.onValueChange {
            mate.mobilePhone = it
        }
        // An auth result disables the tenant's editable info only when authBinding is exactly 1; a
        // null authBinding keeps it enabled. Reactivation always re-enables it.
        it.onAuth {
            mate.authInfo = it
            setTenantInfoEnable(it.authBinding == null || it.authBinding != 1)
        }
        it.onReactivate {
            setTenantInfoEnable(true)
        }
    }

    /**
     * 身份证识别
     */
    private fun ocrIdCard(): Element<*> {
        // A scan fills the name and ID number, forces the ID type to 1, and replaces any earlier
        // ID images with the single scanned image.
        return OcrElement(mate.authBinding == 1).onScan { result, image ->
            (form.getElementByTag("firstName") as? InputElement<String?>)?.setValue(result.name)
            getIdNumElement()?.setValue(result.num)
            IdTypeElement.get(form)?.setValue(1)
            mate.certifsImages = arrayListOf(image)
        }
    }

    /**
     * 证件类型
     */
    private fun idCardType(): Element<*> {

        // Locked when the tenant's account is bound (authBinding 1) or a channel is selected. The
        // channel picker also toggles this lock later through IdTypeElement.get.
        return IdTypeElement(mate.idNumType)
            .disable(mate.authBinding == 1 || hasChannel())
            .valueChange {
                // A cleared value falls back to type 1. The ID input enables the soft keyboard for
                // every type except 1.
                mate.idNumType = it.value ?: 1
                getIdNumElement()?.enableShowSoftInput(mate.idNumType != 1)
                changeAuthTip()
            }

    }

    /**
     * The flag passed in is whether the current ID type is 1. Each edit is stored on mate and
     * passed to parseIdNum.
     */
    private fun idNum() = InputIdCardElement("idNum", mate.idNumType == 1).also {
        it.setTitle("证件号码")
        it.setValue(mate.idNum)
        it.showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
        it.onValueChange {
            mate.idNum = it
            parseIdNum(it)
        }
        it.setExcludeEnable(true)
        it.disable(mate.authBinding == 1)
        // This build-time required flag reflects isOnline. create replaces it right away through
        // setIdNumRule, which goes by info.sendMsg instead.
        it.setRequiredTitle(isOnline())
        it.addRule(Rule.required("请填写证件号"))
    }

    private fun getIdNumElement(): InputIdCardElement? {
        return form.getElementByTag("idNum") as? InputIdCardElement
    }

    /**
     * removeRule is called before adding, so repeated calls do not stack required rules. When
     * sendMsg is 0 the field ends with no rules at all; reload redraws the title and rules.
     */
    private fun setIdNumRule() {
        val element = getIdNumElement() ?: return
        element.removeRule()
        element.setRequiredTitle(info.sendMsg == 1)
        if (info.sendMsg == 1) {
            element.addRule(Rule.required("请填写证件号"))
        }
        element.reload()
    }

    /**
     * 编辑租客更多信息
     */
    private fun morePersonalInfo(): Element<*> {
        // The required rule is decided once here from isIdPhotoRequired. Later changes of signing
        // method re-decide it through setIdPhotoRule.
        val element = ActionElement("morePersonalInfo")
            .action { editMorePersonalInfo() }
            .setColor(R.color.fontDark, R.color.fontLight)
            .setValue("证件照/其他个人信息")
            .setTitle("更多信息")
            .setDecoration(false)
        if (isIdPhotoRequired()) {
            element.setRequiredTitle(true)
            element.addRule(Rule.required("请上传证件照"))
        }
        return element

    }

    /**
     * On OK the returned FlatMateInfo replaces mate. Element callbacks read mate when they run, so
     * later edits go to the new object, but elements already on screen are not reloaded here.
     */
    private fun editMorePersonalInfo() {
        context.push<MorePersonInfoActivity>(
            "isIdPhotoRequired" to isIdPhotoRequired(),
            "FlatMateInfo" to mate
        ) { code, data ->
            if (code == Activity.RESULT_OK) {
                data ?: return@push
                mate = data.getSerializableExtra("FlatMateInfo") as FlatMateInfo
            }
        }

    }

    /**
     * 出租时间，起始时间 ～ 结束时间
     */
    private fun contractDuration(disableDates: List<ShieldDatesResponse>?) {
        // Each shield date becomes a disabled DateRange. The start defaults to today when
        // rentStart is null, while the end may stay null.
        val list = disableDates?.map { DateRange(it.startDate, it.endDate) } ?: emptyList()
        val rentDuration = prefs.rentDuration
        val date1 = info.rentStart?.toDate() ?: Date()
        val date2 = info.conRentEnd?.toDate()
        val doubleDate = DoubleDate(date1, date2)
        this.list.add(
            ContractRangeElement(rentDuration).setDisableRange(ArrayList(list))
                .setEndDisable(!(UserManager.isSuperPermission() || !prefs.isRentDurationLocked) )
                .valueChange {
                    // Each end is written back formatted only when present, so clearing one end
                    // leaves the stored value unchanged.
                    it.value?.startDate?.let { info.rentStart = it.format() }
                    it.value?.endDate?.let { info.conRentEnd = it.format() }
                }
                .setValue(doubleDate)
        )
    }

    /**
     * 出租时长
     */
    private fun payType(): Element<*> {
        // Code 1 is shown as monthly rent and every other code as daily rent.
        val rentTypes = listOf(1, 2)
        return PickerElement.createInstance<Int>("rentType")
            .setOptions(rentTypes)
            .setOptionToString { if (it == 1) "月租" else "日租" }
            .valueChange {
                info.rentType = it.value ?: 1
                setPriceTitle()
                getCostElement()?.setShortTerm(!isLongTerm())

                if (it.value == 1) {
                    fillDeposit()
                }
            }
            .setValue(info.rentType)
            .setTitle("出租时长")
            .setDecoration(true)
    }

    /**
     * 付款周期
     */
    private fun payCycle(price: PriceResponse?): Element<*> {
        // When no deposit option matches info.depositType, a bare HobbyBean carrying only that id
        // is used, so the picker still holds a right-hand value.
        val depositOptions = prefs.getDepositList()
        val cycleOptions = prefs.getCycleOptions(false)
        val defCycle = prefs.findPayCycle(info.paymentCycle)
        val defDeposit = depositOptions.find { it.id == info.depositType }
            ?: PreferencesResponse.HobbyBean().also { it.id = info.depositType }
        // The first valueChange is skipped, so opening the form does not overwrite the stored
        // price and deposit. Every later change refills both from the price response.
        var isInit = true
        return DoublePickerElement.createInstance<PreferencesResponse.CycleListBean, PreferencesResponse.HobbyBean>(
            "paymentCycle", cycleOptions
        )
            .setRightData(depositOptions)
            .setLeftOptionToString { it.name }
            .setRightOptionToString { it.name }
            .onLeftSelected { it.setRightData(prefs.getDepositList()) }
            .valueChange {
                // A missing cycle falls back to 1 and a missing deposit falls back to 0.
                info.paymentCycle = it.value?.l?.id ?: 1
                info.depositType = it.value?.r?.id ?: 0
                if (!isInit) {
                    fillPrice(price)
                    fillDeposit()
                } else {
                    isInit = false
                }
            }
            .setDisplayValue {
                "${it?.l?.name}${it?.r?.name ?: when (info.depositType) {
                    0 -> "无押金"
                    99 -> "押金自定义"
                    else -> "押${info.depositType}"
                }}"
            }
            .setValue(DoubleValue.fromLR(defCycle, defDeposit))
            .setTitle("付款方式")
            .hidden({ info.rentType != 1 }, "rentType")
            .setDecoration(true)
    }

    /**
     * The cast is unchecked on its generic types and yields null when the tag is absent or the
     * element has a different class.
     */
    private fun getPayCycleElement(): DoublePickerElement<PreferencesResponse.CycleListBean, BaseBean>? {
        return form.getElementByTag("paymentCycle") as? DoublePickerElement<PreferencesResponse.CycleListBean, BaseBean>
    }

    private fun addFees(): Element<*> {
        return CostElement("feeItems")
            .setValue(prefs.getDefaultFees())
            .setTitle("其他费用")
            .setDecoration(false)

    }

    private fun getCostElement(): CostElement? {
        return form.getElementByTag("feeItems") as? CostElement
    }

    /**
     * 支付时间
     */
    private fun payDate(): Element<*> {
        // For advance type id 1 the right column offers 0..30 with a days suffix; any other type
        // offers 1..30 with a day-of-month suffix.
        val advanceOptions = prefs.advanceOptions
        val bean = prefs.findAdvanceType(info.advanceType)
        val advance = info.advance
        val rightData = if (bean?.id == 1) (0..30).toList() else (1..30).toList()
        return DoublePickerElement.createInstance<PreferencesResponse.AdvanceListBean, Int>(
            "advanceType",
            advanceOptions
        )
            .setLeftOptionToString { it.name }
            .setRightData(rightData)
            .setRightOptionToString { "${it}${if (bean?.id == 1) "天收租" else "号收租"}" }
            .onLeftSelected {
                if (it.leftValue?.id == 1) {
                    it.setRightData((0..30).toList())
                    it.setRightOptionToString { "${it}天收租" }
                } else {
                    it.setRightData((1..30).toList())
                    it.setRightOptionToString { "${it}号收租" }
                }
            }
            .valueChange {
                // Missing values are stored as 0.
                info.advanceType = it.value?.l?.id ?: 0
                info.advance = it.value?.r ?: 0
            }
            .setNoValueDisplayText("请选择")
            .setDisplayValue {
                "${it.l?.description}${it.r}${if (it.l?.id == 1) "天收租" else "号收租"}"
            }
            .setValue(DoubleValue.fromLR(bean, advance))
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
     * Sends the current action and info to the delivery screen. On OK with returned data, the
     * returned ContractInfo replaces info; a null intent leaves it unchanged.
     */
    private fun editProperty() {
        context.push<DeliveryCreateActivity>(
            "action" to params.action,
            "data" to info
        ) { code, data ->
            if (code == Activity.RESULT_OK) {
                data ?: return@push
                info = data.getSerializableExtra("data") as ContractInfo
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
     * Only an OK result with data replaces info; any other result keeps the current contract.
     */
    private fun editMore() {
        context.push<MoreActivity>("ContractInfo" to info) { code, data ->
            if (code == Activity.RESULT_OK && data != null) {
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
            }
        }
    }

    private fun emergencyContact(): Element<*> {
        // Only the first contact is shown, as name-mobile; with none, the hint 无 is displayed.
        val emergency = mate.contact?.firstOrNull()
        val name = emergency?.let { "${it.contactName1}-${it.contactMobile1}" }
        return ActionElement("emergency")
            .setHint("无")
            .action { editEmergency(it) }
            .also { it.value = name }
            .setTitle("紧急联系人")
            .setDecoration(false)

    }

    /**
     * Creates the contact list first so the result can be stored. On OK the list is always
     * cleared, then holds the returned contact; a null intent leaves it empty and blanks the
     * display.
     */
    private fun editEmergency(it: ActionElement) {
        if (mate.contact == null) {
            mate.contact = arrayListOf()
        }
        context.push<EmergencyEditActivity>("emergency" to mate.contact?.firstOrNull()) { code, data ->
            if (code == Activity.RESULT_OK) {
                mate.contact?.clear()
                if (data != null) {
                    val emergency = data.getSerializableExtra("emergency") as Emergency
                    mate.contact?.add(emergency)
                    it.value = "${emergency.contactName1}-${emergency.contactMobile1}"
                } else {
                    it.value = ""
                }

            }
        }
    }

    private fun mates(): Element<*> {
        // The count is the sign list size plus checkInType. For example, two FmSign entries with
        // checkInType 1 shows 3人.
        val count = (mate.fmSignList?.size ?: 0) + mate.checkInType
        return ActionElement("mates")
            .action { editMates(it) }
            .setTitle("入住人")
            .setValue("${count}人")
    }

    /**
     * The returned checkInType defaults to 1 when the extra is missing. The co-tenant list arrives
     * as a JSON string parsed with Gson and replaces fmSignList, and the display is recounted the
     * same way as in mates.
     */
    private fun editMates(it: ActionElement) {
        MatesActivity.start(context, mate, info.contractType) { code, data ->
            if (code == Activity.RESULT_OK) {
                data ?: return@start
                mate.checkInType = data.getIntExtra("checkInType", 1)
                val list =
                    Gson().toList<FmSign>(data.getString("FmSign"))
                mate.fmSignList = list
                it.value = "${list.size + mate.checkInType}人"
            }
        }
    }

    /**
     * Its tag is the empty string, so it is not looked up by tag anywhere in this class.
     */
    private fun signInfo(): Element<*> {
        return ActionElement("")
            .action { editSignInfo() }
            .setHint("签约人/签约时间/合同类型")
            .setTitle("签约信息")
    }

    /**
     * Only an OK result with data replaces info.
     */
    private fun editSignInfo() {
        context.push<SignInfoActivity>("ContractInfo" to info) { code, data ->
            if (code == Activity.RESULT_OK && data != null) {
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
            }

        }
    }

    /**
     * 租客来源
     */
    private fun tenantSrc(): Element<*> {
        // When mate.origin is not among the user's renter sources, the matching entry from the
        // stored preferences is appended so the current origin can still be shown.
        val list = UserManager.renterSource().toMutableList()
        val result = list.find { it.siId == mate.origin } != null
        if (!result) {
            val feature = UserManager.preference?.appRenterSource?.find { it.siId == mate.origin }
            feature?.let { list.add(it) }
        }
        val feature = list.find { it.siId == mate.origin }
        // Preselects the origin's entry, otherwise the first source, otherwise nothing. A cleared
        // value stores origin 1.
        return PickerElement.createInstance<Feature>("")
            .setOptions(list)
            .setOptionToString { it.name }
            .valueChange {
                mate.origin = it.value?.siId ?: 1
            }
            .apply { value = feature ?: list.firstOrNull() }
            .setTitle("租客来源")
            .setDecoration(false)
    }

    /**
     * The price field's title follows isLongTerm: monthly rent for long term, total rent
     * otherwise. It is reloaded to redraw.
     */
    private fun setPriceTitle() {
        val title = if (isLongTerm()) "月租金(元)" else "总租金(元)"
        (form.getElementByTag("price") as? InputElement)?.setTitle(title)
        (form.getElementByTag("price") as? InputElement)?.reload()
    }

    /**
     * A selected channel removes the next step; the channel picker reports this to the callback on
     * every change.
     */
    override fun hasNextStep(): Boolean {
        return !hasChannel()
    }

    /**
     * Rebuilds the phone rules from scratch. The required rule exists only when sendMsg is 1, but
     * the phone-format rule is always added, so a filled number is checked either way.
     */
    private fun setPhoneRule() {
        val element = form.getElementByTag("mobilePhone") as? InputElement<String?>
        val pred = info.sendMsg == 1
        element?.removeRule()
        element?.setRequiredTitle(pred)
        if (pred) {
            element?.addRule(Rule.required("请填写手机号"))
        }
        element?.addRule(Rule.phone("请输入有效的手机号", true))
        element?.reload()
    }

    /**
     * Called after the signing method changes. It adds or drops the required ID-photo rule to
     * match isIdPhotoRequired, then reloads.
     */
    private fun setIdPhotoRule() {
        val element = form.getElementByTag("morePersonalInfo") as? ActionElement
        if (isIdPhotoRequired()) {
            element?.setRequiredTitle(true)
            element?.addRule(Rule.required("请上传证件照"))
        } else {
            element?.setRequiredTitle(false)
            element?.removeRule()
        }
        element?.reload()
    }

    /**
     * Delegates the extra validation entirely to checkIdAdditional.
     */
    override fun additionalCheck(): Boolean {
        return checkIdAdditional()
    }



    /**
     * Runs after the superclass constructor. prepareData must come first because create reads
     * info, mate and params, which it sets.
     */
    init {
        prepareData()
        create()
    }
}
