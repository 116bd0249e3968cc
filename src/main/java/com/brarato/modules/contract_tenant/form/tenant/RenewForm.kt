/*
 * Builds the contract renewal form. prepareData copies the bag's existing contract into params,
 * info and mate and resets the fields that must start fresh; create then builds elements in
 * display order and hands them to form.replaceElements. Each element's valueChange writes edits
 * back into info or mate. Elements also find siblings by tag through form.getElementByTag to
 * reconfigure them: the channel locks the ID type and pay cycles, the rent type retitles the
 * price, and fee or deposit edits refresh the deposit tip. Pushed activities return edited info or
 * mate objects that replace the held ones.
 */
package com.brarato.modules.contract_tenant.form.tenant

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.common.UserManager
import com.brarato.ext.GsonType
import com.brarato.ext.calendar
import com.brarato.ext.format
import com.brarato.ext.formatNum
import com.brarato.ext.getString
import com.brarato.ext.hasPermission
import com.brarato.ext.primary
import com.brarato.ext.push
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.form.rule.Rule
import com.brarato.form.utils.DateUtils
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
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
import com.brarato.modules.contract_tenant.element.ChannelElement
import com.brarato.modules.contract_tenant.element.CheckElement
import com.brarato.modules.contract_tenant.element.ContractRangeElement
import com.brarato.modules.contract_tenant.element.CostElement
import com.brarato.modules.contract_tenant.element.ESealTipElement
import com.brarato.modules.contract_tenant.element.IdTypeElement
import com.brarato.modules.contract_tenant.element.OcrElement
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
import com.brarato.ui.form.TipElement
import com.brarato.utils.DateRange
import faraday.bridge.FlutterRoute
import faraday.pushFlutter
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlin.math.abs

/**
 * 续签合同
 */
class RenewForm(
    context: BaseActivity, form: Form, data: ContractBag,
    callback: ContractCallback
) : BaseContractForm(context, form, data, callback) {
    /**
     * prepareData must run before create, because every element builder reads info, mate or params
     * when it is built.
     */
    init {
        prepareData()
        create()
    }

    /**
     * When data.contract is null the whole block is skipped, so params, info and mate keep
     * whatever the base class holds.
     */
    override fun prepareData() {
        data.contract?.run {
            params = this
            params.action = data.action
            info = params.contract
            mate = params.flatmate
            info.tagId = 5
            // The new contract points back to the contract it renews; a missing id becomes 0.
            info.parentId = info.id ?: 0
            // Payment state, template and proof images are cleared so nothing from the old
            // contract's payments carries over.
            info.paid = 0f
            info.paidType = 0
            info.scattType = 0
            info.contractTemplateId = null
            info.sginUserId = UserCache.employeeId
            // The actual signing time is set to today as a yyyy-MM-dd string, and the signer is
            // the current employee.
            info.actSginTime = Date().format("yyyy-MM-dd")
            info.proofImages = emptyList()
        }
    }

    private fun create() {
        // Picks the first channel whose type is 15; with no channels or no match, discount falls
        // back to 0.
        val smartChannel = data.channels?.firstOrNull { it.channelType == 15 }
        val discount = smartChannel?.discount ?: 0

        list += PromotionElement("address").setDesc(smartChannel).setTitle(info.addressFull)
        // A gap follows the promotion header only when the discount is 0.
        if (discount == 0) list += DividerElement.gap()

        list += contractMedia()
        // The channel picker is added only when the bag has a channel list, so later lookups of
        // "channelType" can return null.
        data.channels?.run { list += channel(this) }
        list += ESealTipElement(isOnline(), data.company, data.companyAuthed)
        list += sendMsg()

        // contractDuration appends its element to the list itself instead of returning it.
        contractDuration(data.disableDates)
        list += payType()

        list += payCycle(data.price)

        list += payAmount(data.price)
        // Any deposit edit recomputes the difference shown by the "depositTip" element added on
        // the next line.
        list += deposit(false).valueChange { setDepositTip() }
        list += depositTip()
        list += addFees()

        list += DividerElement.gap()
        list += payDate()
        list += DividerElement.gap()

        list += DividerElement.gap()
        list += more()
        list += DividerElement.gap()
        list += mates()
        list += emergencyContact()
        list += DividerElement.gap()

        list += signInfo()

        // The contract number is optional free text that is written straight into
        // info.contractNum.
        list += InputElement.text("contractNum")
            .setHint("选填")
            .valueChange { info.contractNum = it.value }
            .setValue(info.contractNum)
            .setTitle("合同编号")

        list += tenantSrc()

        list += DividerElement.bottom()
        // Until this call the tagged elements are not in the form, so every by-tag lookup in the
        // callbacks uses a safe cast and does nothing when the element is absent.
        form.replaceElements(list)
    }

    /**
     * 合同媒介
     */
    private fun contractMedia(): Element<*> {
        // Each option pairs the contract type id with its label; the id is what ends up in
        // params.contractType.
        val paperContract = 3 to "纸质合同"
        val electronicContract = 1 to "电子合同"
        val permissionPaper = hasPermission("FMCONINFO_N")
        val permissionElectronic = hasPermission("FMCONINFO_NO")
        // Electronic is preselected only when the user holds electronic permission and the tenant
        // has both a phone number and an ID number; otherwise paper is preselected.
        val defaultValue =
            if (permissionElectronic && mate.mobilePhone.run { !isNullOrEmpty() } && mate.idNum.run { !isNullOrEmpty() })
                electronicContract
            else paperContract
        return SwitcherElement<Pair<Int, String>>("preing")
            .setOptions(paperContract, electronicContract)
            .setOptionToString { it.second }
            .onSwitch {
                // A bound tenant may switch freely. Otherwise, switching to electronic is refused
                // when the phone, the ID number or a required ID photo is missing.
                if (data.binding == 1) return@onSwitch true
                if (it == electronicContract) {
                    if (mate.mobilePhone.isNullOrEmpty() || mate.idNum.isNullOrEmpty()) {
                        showTipDialog("当前租客基本信息不完整，暂不支持续签电子合同。请先完善信息")
                        return@onSwitch false
                    }
                    if (prefs.isIdCardRequired() && mate.certifsImages.isNullOrEmpty()) {
                        showTipDialog("当前租客未上传证件照，暂不支持续签电子合同。请先上传证件照")
                        return@onSwitch false
                    }
                }
                return@onSwitch true
            }
            .valueChange {
                // Picking a medium without its permission shows an error and forces the value to
                // the other medium. For example, a user lacking FMCONINFO_N who picks paper is
                // moved back to electronic.
                if (it.value == paperContract && !permissionPaper) {
                    showError("您暂无纸质合同权限")
                    it.value = electronicContract
                    return@valueChange
                }
                if (it.value == electronicContract && !permissionElectronic) {
                    showError("您暂无电子合同权限")
                    it.value = paperContract
                    return@valueChange
                }

                // The pair's id is stored, or 1 if no value is set.
                params.contractType = it.value?.first ?: 1
                (form.getElementByTag("sendMsg") as? CheckElement)?.value = true
                accountAuthTip()

                // The callback is told whether the contract is now online.
                callback.onTypeChange(isOnline())
            }
            .setValue(defaultValue)
            .setTitle("签约方式")
            .setDecoration(false)
    }

    /**
     * The confirm button opens the contract detail page and finishes the current activity, leaving
     * the form.
     */
    private fun showTipDialog(msg: String) {
        TipDialog(context).show("提示", msg, "取消", "去完善") {
            context.pushFlutter(FlutterRoute.ContractDetailPage(data.contractId, 2))
            context.finish()
        }
    }

    /**
     * 签约渠道
     */
    private fun channel(channels: List<ChannelResponse>): Element<*> {
        //初始时判断默认渠道
        val channel = channels.firstOrNull { it.channelType == info.channelType } ?: channels.firstOrNull()
        // The default is the channel matching info.channelType, else the first one, else null for
        // an empty list.
        return ChannelElement("channelType", channels)
            .setValue(channel)
            .valueChange {
                // A cleared selection stores 0, and the next-step state is recomputed because
                // hasNextStep depends on hasChannel.
                info.channelType = it.value?.channelType ?: 0
                callback.onNextStepChange(hasNextStep())

                //按渠道判断是否锁定证件类型
                IdTypeElement.get(form)?.lock(hasChannel())
                getCostElement()?.setChannel(hasChannel())

                // The cycle choices depend on whether a channel is set, so the left column is
                // replaced.
                getPayCycleElement()?.setLeftData(prefs.getCycleOptions(hasChannel()))

                //有渠道时出租时长设为月租
                if (hasChannel()) (form.getElementByTag("rentType") as? Element<Int>)?.value = 1
            }
            .hidden({ !isOnline() }, "preing")
    }

    /**
     * The SMS notice is hidden for online contracts; it stores 1 when ticked and 0 otherwise.
     */
    private fun sendMsg(): Element<*> {
        return CheckElement("sendMsg")
            .setValue(true)
            .setTitle("短信通知租客完成合同绑定")
            .valueChange {
                info.sendMsg = if (it.value == true) 1 else 0
            }
            .hidden({ isOnline() }, "preing")
            .setDecoration(false)
    }

    private fun phone(): Element<*> {
        return InputElement.phone("phone")
            .setTitle("手机号")
            .setValue(mate.mobilePhone)
            .setRequiredTitle(true)
            .disable(true)
            .addRule(Rule.phone("请输入有效的手机号", false))
            .setDecoration(false)
    }

    private fun ocrIdCard(): Element<*> {
        return OcrElement(mate.authBinding == 1)
            .onScan { result, image ->
                (form.getElementByTag("firstName") as? InputElement<String>)?.setValue(result.name)
                getIdNumElement()?.setValue(result.num)
                IdTypeElement.get(form)?.setValue(1)
                mate.certifsImages = arrayListOf(image)
            }
    }

    /**
     * 证件类型
     */
    private fun idCardType(): Element<*> {
        return IdTypeElement(mate.idNumType)
            .disable(mate.authBinding == 1 || hasChannel())
            .valueChange {
                mate.idNumType = it.value ?: 1
                getIdNumElement()?.enableShowSoftInput(mate.idNumType != 1)
            }
    }

    /**
     * 证件号码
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
            if (isOnline()) {
                setRequiredTitle(isOnline())
                addRule(Rule.required("请填写证件号"))
            }
        }
    }

    private fun getIdNumElement() = form.getElementByTag("idNum") as? InputIdCardElement

    /**
     * 证件照/其他
     */
    private fun morePersonalInfo(): Element<*> {
        return ActionElement("morePersonalInfo")
            .action { editMorePersonalInfo() }
            .setColor(R.color.fontDark, R.color.fontLight)
            .setValue("证件照/其他个人信息")
            .setTitle("更多信息")
            .setDecoration(false)
            .run {
                if (isIdPhotoRequired()) {
                    setRequiredTitle(true)
                    addRule(Rule.required("请上传证件照"))
                }
                this
            }
    }

    private fun editMorePersonalInfo() {
        val intent = Intent(context, MorePersonInfoActivity::class.java)
        intent.putExtra("isIdPhotoRequired", isIdPhotoRequired())
        intent.putExtra("FlatMateInfo", mate)
        intent.putExtra("isRenew", true)

        context.push(intent) { code, data ->
            if (code == Activity.RESULT_OK && data != null)
                mate = data.getSerializableExtra("FlatMateInfo") as FlatMateInfo
        }
    }

    /**
     * Blocked date ranges come from the bag; a null list means no ranges are blocked.
     */
    private fun contractDuration(disableDates: List<ShieldDatesResponse>?) {

        val list = disableDates?.map { DateRange(it.startDate, it.endDate) } ?: emptyList()
        val rentDuration = prefs.rentDuration
        //默认从原合同结束日的次日开始
        val startAt =
            info.conRentEnd?.toDate()?.calendar()?.let { it.set(Calendar.DATE, it[Calendar.DATE] + 1);it.time }
        // When the old end date is missing or cannot be parsed, today is used. Otherwise the start
        // is the day after the old end, since Calendar rolls a day past month end into the next
        // month. The default end is derived by DateUtils from that start with 12, matching
        // setDefaultLabel(12).
        val range = DoubleDate(startAt ?: Date(), DateUtils.getDateStrLastMonthDate(startAt ?: Date(), 12))
        this.list += ContractRangeElement(rentDuration).run {
            setDefaultLabel(12)
            setDisableRange(ArrayList(list))
            setStartDisable(true)
            // The start date is always locked. The end date is editable only for super-permission
            // users or when the rent duration is not locked.
            setEndDisable(!(UserManager.isSuperPermission() || prefs.isRentDurationLocked.not()))
            // Chosen dates are written back into info as formatted strings; the callback is
            // attached before setValue.
            valueChange {
                it.value?.startDate?.run { info.rentStart = this.format() }
                it.value?.endDate?.run { info.conRentEnd = this.format() }
            }
            setValue(range)
        }
    }

    private fun payType(): Element<*> {
        // Option 1 shows as monthly and anything else as daily.
        val rentType = listOf(1, 2)
        return PickerElement.createInstance<Int>("rentType")
            .setOptions(rentType)
            .setOptionToString { if (it == 1) "月租" else "日租" }
            .valueChange {
                // A cleared value stores 1. The price title and the cost element's short-term mode
                // follow the new type, and the deposit is refilled only when switching to monthly.
                info.rentType = it.value ?: 1
                //售卖期转换后转换金额显示
                setPriceTitle()
                getCostElement()?.setShortTerm(!isLongTerm())
                if (it.value == 1) fillDeposit()
            }
            .setValue(info.rentType)
            .setTitle("出租时长")
            .disable({ hasChannel() }, "channelType")
            .setDecoration(true)
    }

    /**
     * 付款周期/押金
     */
    private fun payCycle(price: PriceResponse?): Element<*> {
        val depositOptions = prefs.getDepositList()
        val paymentCycleOptions = prefs.getCycleOptions(hasChannel())
        val selectedCycle = prefs.findPayCycle(info.paymentCycle)
        // A deposit type missing from the options gets a placeholder bean that carries only its
        // id, so the current choice is still kept.
        val selectedDeposit = depositOptions.firstOrNull { it.getId() == info.depositType }
            ?: PreferencesResponse.HobbyBean().apply { setId(info.depositType) }
        // The first valueChange is skipped, so building the form does not overwrite the renewed
        // contract's price and deposit; later changes refill both.
        var isInit = true
        return DoublePickerElement.createInstance<PreferencesResponse.CycleListBean, PreferencesResponse.HobbyBean>(
            "paymentCycle",
            paymentCycleOptions
        )
            .setRightData(depositOptions)
            .setLeftOptionToString { it.name }
            .setRightOptionToString { it.name }
            .onLeftSelected {
                // Picking a cycle reloads the deposit column from prefs.
                it.setRightData(prefs.getDepositList())
            }
            .valueChange {
                // A missing cycle defaults to 1, and a missing deposit keeps the current deposit
                // type.
                info.paymentCycle = it.value?.l?.getId() ?: 1
                info.depositType = it.value?.r?.getId() ?: info.depositType
                if (isInit) {
                    isInit = false
                } else {
                    fillPrice(price)
                    fillDeposit()
                }
            }
            .setDisplayValue {
                // Without a right value the label comes from depositType: 0 gives no deposit, 99
                // gives a custom deposit, and any other n gives "押n". The cycle name is then
                // prefixed.
                val d = it?.r?.name ?: when (info.depositType) {
                    0 -> "无押金"
                    99 -> "押金自定义"
                    else -> "押${info.depositType}"
                }
                "${it?.l?.name}$d"
            }
            .setValue(DoubleValue.fromLR(selectedCycle, selectedDeposit))
            .setTitle("付款方式")
            .hidden({ info.rentType != 1 }, "rentType")
            .setDecoration(true)
    }

    private fun getPayCycleElement() =
        form.getElementByTag("paymentCycle") as? DoublePickerElement<PreferencesResponse.CycleListBean, BaseBean>

    private fun getNormalDeposit() = (form.getElementByTag("depositCon") as? InputElement<Float>)?.value ?: 0f

    /**
     * 计算押金差价
     */
    private fun getDepositBalance(): Float {
        // Only fee items of type 0 count toward the deposit total; a null price counts as 0 and a
        // missing cost element gives 0.
        val costTotal = getCostElement()?.value?.filter { it.type == 0 }?.fold(0f) { sum, item ->
            sum + (item.price ?: 0f)
        } ?: 0f
        val deposit = costTotal + getNormalDeposit()
        // Balance is info.deposit minus (type-0 fees plus the normal deposit). For example, 3000 −
        // (200 + 2500) = 300 gives the reduction text, while 2500 − (0 + 3000) = −500 gives the
        // increase text for 500.
        return info.deposit - deposit
    }

    private fun depositTip(): Element<*> {
        return TipElement("depositTip").hidden(true)
    }

    private fun setDepositTip() {
        val balance = getDepositBalance()
        val text = when {
            balance > 0f -> "押金降价:${balance.formatNum()}元, 该差额将在新合同第一期租金账单里减免"
            else -> "押金涨价:${abs(balance).formatNum()}元, 该差额将生成押金差价账单"
        }

        (form.getElementByTag("depositTip") as? TipElement)?.let {
            it.setTextColor(R.color.fontDark)
            it.setTitle(text.primary.toString())
            // A zero balance hides the tip. hidden only sets the flag, so evaluateHidden and
            // reload are both needed to refresh what is shown.
            it.hidden(balance == 0f)
            it.evaluateHidden()
            it.reload()
        }
    }

    private fun addFees(): Element<*> {
        return CostElement("feeItems")
            .onValueChange {
                setDepositTip()
            }
            .setValue(getCostList())
            .setTitle("其他费用")
            .setDecoration(false)
    }

    private fun getCostElement() = form.getElementByTag("feeItems") as? CostElement

    private fun payDate(): Element<*> {
        val advanceOptions = prefs.advanceOptions
        val selectedLeft = prefs.findAdvanceType(info.advanceType)
        val selectedRight = info.advance
        // Left id 1 counts days, so the day range starts at 0; any other left choice uses 1 to 30.
        // The initial label lambda captures the starting left choice, so onLeftSelected must swap
        // both the data and the label.
        val rightData = if (selectedLeft?.getId() == 1) (0..30).toList() else (1..30).toList()
        return DoublePickerElement.createInstance<PreferencesResponse.AdvanceListBean, Int>("advanceType", advanceOptions)
            .setLeftOptionToString { it.name }
            .setRightData(rightData)
            .setRightOptionToString { if (selectedLeft?.getId() == 1) "${it}天收租" else "${it}号收租" }
            .onLeftSelected {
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
                // A cleared value stores 0 for both parts.
                info.advanceType = it.value?.l?.getId() ?: 0
                info.advance = it.value?.r ?: 0
            }
            .setNoValueDisplayText("请选择")
            .setDisplayValue {
                val l = it.l?.description
                // A missing right value is shown as 1 but is not stored.
                val r = it.r ?: 1
                val t = if (it.l?.getId() == 1) "天收租" else "号收租"
                "$l$r$t"
            }
            .setValue(DoubleValue.fromLR(selectedLeft, selectedRight))
            .setTitle("支付时间")
            .setRequiredTitle(true)
            .addRule(Rule.required("请选择支付时间"))
            .setDecoration(false)
    }

    private fun more(): Element<*> {
        return ActionElement("more")
            .action { editMore() }
            .setHint("租金包含费用/合同扫描件/合同备注等")
            .setTitle("更多")
            .setDecoration(false)
    }

    /**
     * The returned ContractInfo replaces info as a whole, so later reads of info see the edited
     * copy.
     */
    private fun editMore() {
        context.push<MoreActivity>(
            "ContractInfo" to info,
            "isResetOrRenew" to true
        ) { code, data ->
            if (code == Activity.RESULT_OK && data != null) {
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
            }
        }
    }

    private fun mates(): Element<*> {
        // The shown count adds the signer list size to checkInType; for example, 2 signers with
        // checkInType 1 show "3人".
        val count = (mate.fmSignList?.size ?: 0) + mate.checkInType
        return ActionElement("mates")
            .action(::editMates)
            .setTitle("入住人")
            .setValue("${count}人")
    }

    private fun editMates(element: ActionElement) {
        MatesActivity.start(context, mate, info.contractType) { code, data ->
            if (code == Activity.RESULT_OK && data != null) {
                // checkInType defaults to 1 when the result has no extra.
                val checkedIn = data.getIntExtra("checkInType", 1)
                mate.checkInType = checkedIn

                // An empty JSON string gives an empty list; otherwise Gson parses it as
                // ArrayList<FmSign>, which replaces mate.fmSignList.
                val json = data.getString("FmSign")
                val list: ArrayList<FmSign> = if (json.isEmpty()) ArrayList()
                else Gson().fromJson(
                    json,
                    GsonType(ArrayList::class.java, arrayOf(FmSign::class.java))
                )
                mate.fmSignList = list
                val count = list.size + mate.checkInType
                element.setValue("${count}人")
            }
        }
    }

    private fun emergencyContact(): Element<*> {
        //只显示第一个紧急联系人
        val em = mate.contact?.firstOrNull()
        // With no contact the value is null, so the "无" hint shows.
        val value = em?.let { "${it.contactName1}-${it.contactMobile1}" }
        return ActionElement("emergency")
            .setHint("无")
            .action(::editEmergency)
            .also { it.value = value }
            .setTitle("紧急联系人")
            .setDecoration(false)
    }

    private fun editEmergency(element: ActionElement) {
        // The list is created first so the callback can clear and add to it.
        if (mate.contact == null) mate.contact = ArrayList()
        context.push<EmergencyEditActivity>("emergency" to mate.contact?.firstOrNull()) { code, data ->
            if (code == Activity.RESULT_OK) {
                // An OK result always clears the contacts. Returned data adds one contact and
                // updates the label; an OK result without data leaves none and blanks the label.
                mate.contact?.clear()
                if (data != null) {
                    val emer = data.getSerializableExtra("emergency") as Emergency
                    mate.contact?.add(emer)
                    element.setValue("${emer.contactName1}-${emer.contactMobile1}")
                } else {
                    element.setValue("")
                }
            }
        }
    }

    private fun signInfo(): Element<*> {
        // The element has an empty tag, so it cannot be looked up by tag.
        return ActionElement("").action { editSignInfo() }
            .setHint("签约人/签约时间/合同类型")
            .setTitle("签约信息")
    }

    private fun editSignInfo() {
        context.push<SignInfoActivity>("ContractInfo" to info) { code, data ->
            if (code == Activity.RESULT_OK && data != null)
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
        }
    }

    private fun tenantSrc(): Element<*> {
        // The source list is copied, so adding the current source below leaves UserManager's list
        // unchanged.
        val appTenantSrc = UserManager.renterSource().toMutableList()
        // If the tenant's source is missing from the list, it is looked up in the preference's
        // full renter source list and appended, so the current value can still be selected.
        if (appTenantSrc.none { it.siId == mate.origin }) {
            //添加当前租客来源但是源列表没有的
            UserManager.preference?.appRenterSource
                ?.firstOrNull { it.siId == mate.origin }
                ?.apply { appTenantSrc += this }
        }

        val checked = appTenantSrc.firstOrNull { it.siId == mate.origin }

        return PickerElement.createInstance<Feature>("")
            .setOptions(appTenantSrc)
            .setOptionToString { it.name }
            .valueChange { mate.origin = it.value?.siId ?: 1 }
            .apply { value = checked }
            .setTitle("租客来源")
            .setDecoration(false)
    }

    /**
     * Long-term rent titles the price as monthly; otherwise it is titled as total rent.
     */
    private fun setPriceTitle() {
        val text = if (isLongTerm()) "月租金(元)" else "总租金(元)"
        val element = form.getElementByTag("price") as? InputElement<*>
        element?.setTitle(text)
        element?.reload()
    }

    /**
     * A bound tenant can always save. An online contract needs a phone number, an ID number and,
     * when ID photos are required, photos; the same dialogs as the medium switch are shown.
     */
    override fun additionalCheck(): Boolean {
        //租客绑定后都可以保存
        if (data.binding == 1) return true

        if (isOnline()) {
            if (mate.mobilePhone.isNullOrEmpty()) {
                showTipDialog("当前租客基本信息不完整，暂不支持续签电子合同。请先完善信息")
                return false
            }
            if (mate.idNum.isNullOrEmpty()) {
                showTipDialog("当前租客基本信息不完整，暂不支持续签电子合同。请先完善信息")
                return false
            }
        }

        if (isOnline() && prefs.isIdCardRequired() && mate.certifsImages.isNullOrEmpty()) {
            showTipDialog("当前租客未上传证件照，暂不支持续签电子合同。请先上传证件照")
            return false
        }
        return true
    }

    /**
     * A next step exists only when no channel is set.
     */
    override fun hasNextStep() = !hasChannel()
}
