/*
 * Builds the tenant contract-signing form and wires it to the contract data. prepareData pulls the
 * contract, its ContractInfo and its flatmate out of the ContractBag and stamps the signer and
 * sign date. create then appends one element after another to list and hands the whole list to
 * form.replaceElements. Each element takes its initial value from info or mate and writes edits
 * back through its change listener. Some listeners look up other elements by tag (rentType,
 * paymentCycle, feeItems, idNum, price) to keep them in step. Action rows open sub-activities and,
 * on RESULT_OK, replace info, mate or mate's contacts with the returned data.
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
import com.brarato.ext.format
import com.brarato.ext.formatNum
import com.brarato.ext.getString
import com.brarato.ext.push
import com.brarato.ext.toDate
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
import com.brarato.modules.contract_tenant.element.ContractRangeElement
import com.brarato.modules.contract_tenant.element.CostElement
import com.brarato.modules.contract_tenant.element.ESealTipElement
import com.brarato.modules.contract_tenant.element.IdTypeElement
import com.brarato.modules.contract_tenant.element.OcrElement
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
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Date

class YFXForm(
    context: BaseActivity,
    form: Form,
    data: ContractBag,
    callback: ContractCallback
) : BaseContractForm(context, form, data, callback) {

    /**
     * Fills params, info and mate from data.contract and presets the signer id, the sign date
     * (today, yyyy-MM-dd) and the rent-included fee ids. Only fees that are both shown and marked
     * as hobby go into rentContainFee. When data.contract is null it returns before touching any
     * field.
     */
    override fun prepareData() {
        val param = this.data.contract ?: return
        params = param
        info = params.contract
        mate = params.flatmate
        info.sginUserId = UserCache.employeeId
        info.actSginTime = Date().format("yyyy-MM-dd")
        info.rentContainFee =
            ContractPrefs().getContainFees()
                .filter { it.isShow && it.isHobby }
                .map { fee -> fee.getId() } as ArrayList<Int>
    }

    /**
     * prepareData must run before create, because nearly every element builder reads info or mate
     * when it sets its initial value.
     */
    init {
        prepareData()
        create()
    }

    private fun create() {
        // Only the first channel whose channelType is 15 feeds the promotion row's description.
        // With no such channel, discount stays 0.
        val ch = data.channels?.firstOrNull { it.channelType == 15 }
        val discount: Number = ch?.discount ?: 0
        list.add(
            PromotionElement("address")
                .setDesc(ch).setTitle(info.addressFull)
        )
        // The gap is added only when discount equals 0. So a missing type-15 channel always adds
        // it.
        if (discount == 0) {
            list.add(DividerElement.gap())
        }
        list.add(contractMedia())
        // The channel picker is added only when the bag carries a channel list. A null list leaves
        // the row out entirely.
        data.channels?.let { list.add(channel(it)) }
        list.add(ESealTipElement(isOnline(), data.company, data.companyAuthed))
        // The gap's hidden predicate is bound to the "preing" tag, which is the tag of the
        // signing-method switcher built in contractMedia.
        list.add(DividerElement.gap().hidden({ !isOnline() }, "preing"))
        list.add(phone())
        list.add(ocrIdCard())
        // The lambda reads the mate property each time it runs. After editMorePersonalInfo swaps
        // mate for a returned object, typing writes into the new object.
        list.add(
            InputElement.text("firstName")
                .showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
                .onValueChange { value -> mate.firstName = value }
                .setExcludeEnable(true)
                .setValue(mate.firstName)
                .setTitle("承租人姓名")
                .setRequiredTitle(true)
                .addRule(Rule.required("请输入承租人姓名"))
        )
        list.add(idNum())
        list.add(idCardType())
        list.add(morePersonalInfo())
        list.add(AuthTipElement(data.company, isOnline(), isIdType()))

        // contractDuration adds its own element to list instead of returning one, unlike the
        // builders around it.
        contractDuration(data.disableDates)
        list.add(payType())
        list.add(payCycle(data.price))
        list.add(payAmount(data.price))
        list.add(deposit())
        list.add(addFees())
        list.add(TxtElement.lightTitle("已收金额"))
        list.add(TextElement.disable("已收款类型", "已收定金"))
        list.add(
            TextElement.disable("总额", info.paid?.formatNum() ?: "0.00")
                .setDecoration(false)
        )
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

        // Nothing reaches the form until this call. Builders before it only fill list, and other
        // elements can be looked up by tag only after it.
        form.replaceElements(list)
    }

    /**
     * 签约方式
     */
    private fun contractMedia(): Element<*> {
        // The Int in each pair is the media code: 3 for paper, 1 for electronic. The String is the
        // label the switcher shows.
        val paper = Pair(3, "纸质合同")
        val electronic = Pair(1, "电子合同")
        // Starts on the electronic option and is disabled, so the user cannot switch media here.
        return SwitcherElement<Pair<Int, String>>("preing")
            .setOptions(paper, electronic)
            .setOptionToString { it.second }
            .setValue(electronic)
            .setTitle("签约方式")
            .disable(true)
            .setDecoration(false)
    }

    /**
     * 渠道
     */
    private fun channel(list: List<ChannelResponse>): Element<*> {
        // The preselected channel is the one matching the stored channelType. When none matches,
        // the first channel in the list is used, or null for an empty list.
        val chinfo = list.firstOrNull { it.channelType == info.channelType }
        val ch = chinfo ?: list.firstOrNull()
        return ChannelElement("channelType", list).setValue(ch)
            .valueChange { element ->
                info.channelType = element.value?.channelType ?: 0
                callback.onNextStepChange(hasNextStep())
                IdTypeElement.get(form)?.lock(hasChannel())
                getCostElement()?.setChannel(hasChannel())
                // The payment-cycle picker's left options are replaced by the cycle list for the
                // current channel state.
                getPayCycleElement()?.setLeftData(prefs.getCycleOptions(hasChannel()))
                // While a channel is chosen, rental type is forced to 1 (monthly). That setValue
                // also runs payType's listener, which refills the deposit.
                if (hasChannel()) {
                    (form.getElementByTag("rentType") as? Element<Int>)?.setValue(1)
                }

            }
            .hidden({ !isOnline() }, "preing")
    }

    /**
     * 手机号
     */
    private fun phone(): Element<*> {
        // The phone number is shown but disabled, so it only displays mate.mobilePhone.
        return InputElement.phone("mobilePhone")
            .onValueChange { value -> mate.mobilePhone = value }
            .setValue(mate.mobilePhone)
            .setTitle("手机号")
            .setRequiredTitle(true)
            .disable(true)
            .setDecoration(false)
    }

    /**
     * OCR识别
     */
    private fun ocrIdCard(): Element<*> {
        // The element is created with a flag that is true when mate.authBinding is 1.
        return OcrElement(mate.authBinding == 1).onScan { ocrResult, image ->
            (form.getElementByTag("firstName") as? InputElement<Any>)?.setValue(ocrResult.name)
            getIdNumElement()?.setValue(ocrResult.num)
            IdTypeElement.get(form)?.setValue(1)
            mate.certifsImages = arrayListOf(image)
        }
    }

    /**
     * 获取证件类型
     */
    private fun idCardType(): Element<*> {
        // ID type cannot be changed when mate.authBinding is 1 or a channel is selected.
        return IdTypeElement(mate.idNumType)
            .disable(mate.authBinding == 1 || hasChannel())
            .valueChange { element ->
                mate.idNumType = element.value ?: 1
                // The soft keyboard is allowed on the ID number field only for types other than 1.
                getIdNumElement()?.enableShowSoftInput(mate.idNumType != 1)
                changeAuthTip()
            }
    }

    /**
     * 证件号码
     */
    private fun idNum(): InputIdCardElement {
        // The second argument is true only when the current ID type is 1.
        return InputIdCardElement("idNum", mate.idNumType == 1).apply {
            setTitle("证件号码")
            setValue(mate.idNum)
            showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
            // Each edit stores the raw value on mate and then passes it to parseIdNum.
            onValueChange { value ->
                mate.idNum = value
                parseIdNum(value)
            }
            setExcludeEnable(true)
            addRule(Rule.required("请填写证件号"))
            setRequiredTitle(true)
        }
    }

    private fun getIdNumElement(): InputIdCardElement? {
        return form.getElementByTag("idNum") as? InputIdCardElement
    }

    /**
     * 获取证件拍照
     */
    private fun morePersonalInfo(): Element<*> {
        // Tapping the row opens the personal-info editor.
        return ActionElement("morePersonalInfo")
            .action({ editMorePersonalInfo() })
            .setColor(R.color.fontDark, R.color.fontLight)
            .setValue("证件照/其他个人信息")
            .setTitle("更多信息")
            .setDecoration(false)
            .apply {
                // The required rule is decided once, at build time. A later change in
                // isIdPhotoRequired does not add or remove it.
                if (isIdPhotoRequired()) {
                    setRequiredTitle(true)
                    addRule(Rule.required("请上传证件照"))
                }
            }
    }

    /**
     * 编辑个人信息
     */
    private fun editMorePersonalInfo() {
        // Passes mate as a Serializable extra. On RESULT_OK with data, mate is replaced by the
        // returned FlatMateInfo. Any other result keeps the current object.
        Intent(context, MorePersonInfoActivity::class.java).run {
            putExtra("isIdPhotoRequired", isIdPhotoRequired())
            putExtra("FlatMateInfo", mate)
            context.push(this) { code, data ->
                if (code == Activity.RESULT_OK && data != null) {
                    mate = data.getSerializableExtra("FlatMateInfo") as FlatMateInfo
                }
            }
        }
    }

    /**
     * 合同期限
     */
    private fun contractDuration(disableDates: List<ShieldDatesResponse>?) {
        // Each blocked period becomes a DateRange the picker disables. A null list means no
        // blocked dates.
        val ranges = disableDates?.map {
            DateRange(it.startDate, it.endDate)
        } ?: emptyList()
        // The start defaults to today when rentStart is null. The end may stay null.
        val value =
            DoubleDate(info.rentStart?.toDate() ?: Date(), info.conRentEnd?.toDate())
        // The end date is locked only for users without super permission, and only when prefs has
        // rent duration locked.
        list.add(
            ContractRangeElement(prefs.rentDuration)
                .setDisableRange(ArrayList(ranges))
                .setEndDisable(
                    !UserManager.isSuperPermission() &&
                            prefs.isRentDurationLocked
                )
                .valueChange {
                    // Each side is written only when non-null. Clearing one side in the picker
                    // leaves the previously stored string in info.
                    it.value?.startDate?.let { time ->
                        info.rentStart = time.format()
                    }
                    it.value?.endDate?.let { time ->
                        info.conRentEnd = time.format()
                    }
                }
                .setValue(value)
        )
    }

    /**
     * 出租时长
     */
    private fun payType(): Element<*> {
        // Option 1 is shown as monthly rent ("月租"); every other value is shown as daily rent
        // ("日租").
        return PickerElement.createInstance<Int>("rentType")
            .setOptions(listOf(1, 2))
            .setOptionToString { if (it == 1) "月租" else "日租" }
            .valueChange { element ->
                info.rentType = element.value ?: 1
                setPriceTitle()
                getCostElement()?.setShortTerm(!isLongTerm())
                // The deposit is refilled only when switching to monthly. The payment-cycle row is
                // visible only in that state.
                if (element.value == 1) {
                    fillDeposit()
                }
            }
            .setValue(info.rentType)
            .setTitle("出租时长")
            .setDecoration(true)
    }

    /**
     * 付款方式
     */
    private fun payCycle(price: PriceResponse?): Element<*> {
        val prices: List<PreferencesResponse.HobbyBean> = prefs.getDepositList()

        val cycles: List<PreferencesResponse.CycleListBean> = prefs.getCycleOptions(false)
        val cycle = prefs.findPayCycle(info.paymentCycle)
        // If the stored depositType has no entry in the deposit list, a bare HobbyBean carrying
        // just that id is used. This keeps the current value selectable.
        val deposit =
            prices.find { it.getId() == info.depositType }
                ?: PreferencesResponse.HobbyBean().apply {
                    setId(info.depositType)
                }
        val value = DoubleValue.fromLR(cycle, deposit)
        // the first value change comes from the initial setValue and must not refill price/deposit
        val isInit = booleanArrayOf(true)
        return DoublePickerElement.createInstance<PreferencesResponse.CycleListBean, PreferencesResponse.HobbyBean>(
            "paymentCycle",
            cycles
        ).setRightData(prices)
            .setLeftOptionToString { it.name }
            .setRightOptionToString { it.name }
            .onLeftSelected {
                // Picking a cycle reloads the full deposit list on the right side.
                it.setRightData(prefs.getDepositList())
            }
            .valueChange { element ->
                info.paymentCycle =
                    element.value?.l?.getId()
                        ?: 1
                info.depositType =
                    element.value?.r?.getId()
                        ?: 0
                // After the initial call, every cycle or deposit change refills price and deposit
                // from the PriceResponse given at build time.
                if (!isInit[0]) {
                    fillPrice(price)
                    fillDeposit()
                } else {
                    isInit[0] = false
                }
            }
            .setDisplayValue {
                val l = it?.l?.name
                // When the right bean has no name, the label comes from depositType. 0 shows no
                // deposit, 99 shows custom deposit, and any other number n shows "押" followed by
                // n, e.g. 2 gives "押2".
                val r = it?.r?.name ?: when (info.depositType) {
                    0 -> {
                        "无押金"
                    }
                    99 -> {
                        "押金自定义"
                    }
                    else -> {
                        "押" + info.depositType
                    }
                }
                "$l$r"
            }
            .setValue(value)
            .setTitle("付款方式")
            .hidden({ info.rentType != 1 }, "rentType")
            .setDecoration(true)
    }

    private fun getPayCycleElement(): DoublePickerElement<PreferencesResponse.CycleListBean, BaseBean>? {
        // The second type argument is BaseBean, not HobbyBean. The cast only checks the element
        // class, not the generics.
        return form.getElementByTag("paymentCycle") as? DoublePickerElement<PreferencesResponse.CycleListBean, BaseBean>
    }

    /**
     * 其他费用
     */
    private fun addFees(): Element<*> {
        // The fee list starts from prefs' default fees.
        return CostElement("feeItems").setValue(prefs.getDefaultFees())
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
        // Building this row overwrites info.advanceType and info.advance with the default from
        // ContractPrefs, or with 1 and 0 when there is none.
        val options = prefs.advanceOptions
        val def = ContractPrefs.defAdvance
        info.advanceType = def?.getId() ?: 1
        info.advance = def?.advance ?: 0
        // Type 1 counts days and allows 0..30. Every other type names a day of month and allows
        // 1..30.
        var rightList = if (info.advanceType == 1) {
            //天收租
            (0..30).map { it }
        } else {
            //号收租
            (1..30).map { it }
        }
        return DoublePickerElement.createInstance<PreferencesResponse.AdvanceListBean, Int>(
            "advanceType",
            options
        ).setLeftOptionToString { it.name }
            .setRightData(rightList)
            .setRightOptionToString {
                // This label is fixed by the default's type at build time. It is replaced only
                // once onLeftSelected runs.
                if ((def?.getId() ?: 1) == 1) "${it}天收租" else "${it}号收租"
            }
            .onLeftSelected {
                // Switching the left side swaps both the right range and its label, so the two
                // stay consistent with the chosen type.
                when (it.leftValue?.getId()) {
                    1 -> {
                        it.setRightData((0..30).map { it })
                        it.setRightOptionToString { value -> "${value}天收租" }
                    }
                    else -> {
                        it.setRightData((1..30).map { it })
                        it.setRightOptionToString { value -> "${value}号收租" }
                    }
                }

            }
            .valueChange { element ->
                info.advanceType =
                    element.value?.l?.getId()
                        ?: 0
                info.advance =
                    element.value?.r
                        ?: 0
            }
            .setNoValueDisplayText("请选择")
            .setDisplayValue {
                "${it.l?.description}${it.r ?: 1}${if (it.l?.getId() == 1) "天收租" else "号收租"}"
            }
            .setValue(DoubleValue.fromLR(def, info.advance))
            .setTitle("支付时间")
            .setRequiredTitle(true)
            .addRule(Rule.required("请选择支付时间"))
            .setDecoration(false)
    }

    /**
     * 房间物品
     */
    private fun property(): Element<*> {
        return ActionElement("property")
            .action({ editProperty() })
            .setHint("房间物品/水电煤读数")
            .setTitle("物业交割")
            .setDecoration(false)
    }

    private fun editProperty() {
        // Sends params.action and info. On RESULT_OK with data, info is replaced by the returned
        // ContractInfo.
        context.push<DeliveryCreateActivity>("action" to params.action, "data" to info) { code, data ->
            if (code == Activity.RESULT_OK && data != null) {
                info = data.getSerializableExtra("data") as ContractInfo
            }
        }
    }

    /**
     * 更多
     */
    private fun more(): Element<*> {
        return ActionElement("more")
            .action({ editMore() })
            .setHint("租金包含费用/合同扫描件/合同备注等")
            .setTitle("更多")
            .setDecoration(false)
    }

    private fun editMore() {
        // Hands info to the "more" editor and replaces info with the returned ContractInfo on
        // RESULT_OK with data.
        context.push<MoreActivity>("ContractInfo" to info) { code, data ->
            if (code == Activity.RESULT_OK && data != null) {
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
            }
        }
    }

    /**
     * 获取紧急联系人
     */
    private fun emergencyContact(): Element<*> {
        // Only the first contact is shown, as "name-mobile". A null value leaves the "无" hint
        // visible.
        val emergency = mate.contact?.firstOrNull()
        val name = if (emergency != null) {
            "${emergency.contactName1}-${emergency.contactMobile1}"
        } else {
            null
        }
        return ActionElement("emergency")
            .setHint("无")
            .action(this::editEmergency)
            .also { it.value = name }
            .setTitle("紧急联系人")
            .setDecoration(false)
    }

    private fun editEmergency(element: ActionElement) {
        // Creates the contact list up front so the callback can clear and add to it.
        if (mate.contact == null) {
            mate.contact = arrayListOf()
        }
        // Passes the first contact, or null when there is none.
        context.push<EmergencyEditActivity>("emergency" to mate.contact?.firstOrNull()) { code, data ->
            if (code == Activity.RESULT_OK) {
                // On RESULT_OK the list is always cleared. With data it ends up holding just the
                // returned contact. Without data it stays empty and the row is blanked. Other
                // result codes leave everything unchanged.
                mate.contact?.clear()
                if (data != null) {
                    val emergency = data.getSerializableExtra("emergency") as Emergency
                    mate.contact?.add(emergency)
                    element.setValue("${emergency.contactName1}-${emergency.contactMobile1}")
                } else {
                    element.setValue("")
                }
            }
        }
    }

    /**
     * 入住人
     */
    private fun mates(): Element<*> {
        // The count is the sign list size plus checkInType. For example, 2 sign entries and
        // checkInType 1 show "3人".
        val value = "${(mate.fmSignList?.size ?: 0) + mate.checkInType}人"
        return ActionElement("mates")
            .action(this::editMates)
            .setTitle("入住人")
            .setValue(value)
    }

    private fun editMates(element: ActionElement) {
        val context = context
        MatesActivity.start(context, mate, info.contractType) { code, data ->
            if (code == Activity.RESULT_OK && data != null) {
                // A missing checkInType extra falls back to 1.
                mate.checkInType = data.getIntExtra("checkInType", 1)
                val json = data.getString("FmSign")
                val list: ArrayList<FmSign> =
                    if (json.isEmpty()) {
                        ArrayList()
                    } else {
                        // GsonType builds the ArrayList<FmSign> type, so Gson creates FmSign
                        // elements rather than generic maps.
                        Gson().fromJson(
                            json,
                            GsonType(ArrayList::class.java, arrayOf<Type>(FmSign::class.java))
                        )
                    }
                mate.fmSignList = list
                // The label uses the same sum as mates(), taken from the newly parsed list.
                element.setValue("${list.size + mate.checkInType}人")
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
        // Opens the sign-info editor with info and replaces info with the returned ContractInfo on
        // RESULT_OK with data.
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
        // Looks for the renter source named "寓分销" in the user's preferences. Building this row
        // also stores its siId on mate.origin, or 0 when it is not found.
        val feature = UserManager.getPreference()?.appRenterSource?.find { it.name == "寓分销" }
        mate.origin = feature?.siId ?: 0
        // The picker holds only the found source, or no options at all, and is disabled. It
        // therefore only displays the value.
        return PickerElement.createInstance<Feature>("")
            .setOptions(if (feature != null) listOf(feature) else mutableListOf())
            .setOptionToString { it.name }
            .apply { value = feature }
            .setTitle("租客来源")
            .disable(true)
            .setDecoration(false)
    }

    /**
     * 设置租金标题
     */
    private fun setPriceTitle() {
        // Long-term contracts label the price as monthly rent; all others label it as total rent.
        val value: String = if (isLongTerm()) "月租金(元)" else "总租金(元)"
        val element = form.getElementByTag("price") as? InputElement<Any>
        element?.setTitle(value)
        // Reloads the element so the new title is redrawn.
        element?.reload()
    }

    override fun additionalCheck(): Boolean {
        // Delegates the extra validation to checkIdAdditional.
        return checkIdAdditional()
    }

    override fun hasNextStep(): Boolean {
        // There is a next step only when no channel is selected.
        return !hasChannel()
    }
}
