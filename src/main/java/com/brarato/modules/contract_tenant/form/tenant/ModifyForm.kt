/*
 * Builds the editable contract form as a list of elements, each bound to fields of the contract
 * info and the tenant record, so every edit writes straight back into those objects through
 * valueChange callbacks. The init block must run prepareData before create, because every element
 * builder reads params, info and mate. Several rows find each other by tag ("firstName", "idNum",
 * "feeItems", "price") to push changes across rows, while pickers hide or disable themselves by
 * watching the "rentType" and "channelType" values. Action rows open activities and, on RESULT_OK,
 * replace info or mate with the returned object. Renewal, channel and binding status decide which
 * rows are locked.
 */
package com.brarato.modules.contract_tenant.form.tenant

import android.app.Activity.RESULT_OK
import android.content.Intent
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.common.UserManager
import com.brarato.ext.format
import com.brarato.ext.fillArgs
import com.brarato.ext.formatNum
import com.brarato.ext.GsonType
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
import com.brarato.modules.contract_tenant.element.ContractRangeElement
import com.brarato.modules.contract_tenant.element.CostElement
import com.brarato.modules.contract_tenant.element.IdTypeElement
import com.brarato.modules.contract_tenant.element.OcrElement
import com.brarato.modules.contract_tenant.element.PhoneElement
import com.brarato.modules.contract_tenant.element.PromotionElement
import com.brarato.modules.contract_tenant.model.ContractCallback
import com.brarato.service.entity.litepal.Feature
import com.brarato.service.entity.response.PreferencesResponse
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.InputIdCardElement
import com.brarato.ui.form.TxtElement
import com.brarato.utils.DateRange
import java.lang.reflect.Type
import java.util.Date

class ModifyForm(
    context: BaseActivity,
    form: Form,
    data: ContractBag,
    callback: ContractCallback
) : BaseContractForm(context, form, data, callback) {
    /**
     * Order matters: create reads info and mate, which only prepareData assigns.
     */
    init {
        prepareData()
        create()
    }

    /**
     * A renewal skips the extra ID check entirely; otherwise the result of checkIdAdditional
     * decides.
     */
    override fun additionalCheck() = if (isRenew()) true else checkIdAdditional()

    override fun hasNextStep(): Boolean {
        return !hasChannel()
    }

    override fun prepareData() {
        // An absent contract ends preparation here without assigning params, info or mate.
        params = data.contract?:return
        params.action = data.action
        info = params.contract
        mate = params.flatmate
        // The already-paid amount is reset to 0 unless this is a renewal or a reserve contract, so
        // only those two cases carry a paid amount into the form.
        if (!isRenew() && !isReserve()) {
            info.paid = 0f
        }
        // The contract type always comes from the bag's modifyFlag, and scattType is forced to 0,
        // whatever the loaded contract held.
        info.type = data.modifyFlag
        info.scattType = 0
    }

    private fun isReserve(): Boolean {
        // Either condition alone is enough: conType 25 or paidType 2 makes the contract a reserve.
        return (info.conType == 25) || info.paidType == 2
    }

    /**
     * Both parts must hold; a null bookingId counts as 0, so it yields false.
     */
    private fun isYFX() = info.conType == 25 && (info.bookingId ?: 0) > 0

    private fun create() {
        // The order of additions is the order of rows on screen; create finishes by handing the
        // whole list to the form at once.
        list.add(
            PromotionElement("address")
                .setTitle(info.addressFull)
        )
        list.add(DividerElement.gap())
        list.add(phone())
        list.add(ocrIdCard())
        // The name locks when the tenant is bound (authBinding 1) or the contract is a renewal;
        // OCR scans and phone auth can still set it through the "firstName" tag.
        list.add(
            InputElement.text("firstName")
                .showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
                .setHint("请输入")
                .setTitle("承租人姓名")
                .valueChange { mate.firstName = it.value }
                .setValue(mate.firstName)
                .setRequiredTitle(true)
                .disable(mate.authBinding == 1 || isRenew())
                .addRule(Rule.required("请输入承租人姓名"))
        )
        list.add(idNum())
        list.add(idCardType())
        list.add(morePersonalInfo())
        list.add(AuthTipElement(data.company, isOnline(), isIdType()))
        // Unlike the other builders, contractDuration adds its element to the list itself and
        // returns nothing.
        contractDuration(data.disableDates)
        list.add(payType())
        list.add(payCycle(data.price))
        list.add(payAmount(data.price))
        list.add(deposit(false))
        list.add(addFees())
        // A local copy of paid allows the null and positive checks. paidType 2 also makes
        // isReserve true, so prepareData kept paid; for example, paid 500 shows a read-only
        // deposit row with total "500.00" style formatting.
        val paid = info.paid
        if (info.paidType == 2 && paid != null && paid > 0) {
            list.add(TxtElement.lightTitle("已收金额"))
            list.add(TextElement.disable("已收款类型","已收定金"))
            // The "0.00" fallback applies only when formatNum yields null.
            list.add(TextElement.disable("总额",paid.formatNum() ?: "0.00").setDecoration(false))
        }
        list.add(DividerElement.gap())
        list.add(payDate())
        list.add(DividerElement.gap())
        // Renewals get no property handover row.
        if (!isRenew())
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
        form.replaceElements(list)
    }

    /**
     * The number is bound and checked for binding at build time. A successful auth stores authInfo
     * and unlocks tenant fields only when the result is not bound (authBinding other than 1);
     * reactivation always unlocks them.
     */
    private fun phone() = PhoneElement().apply {
        setValueAndCheckBinding(mate.mobilePhone)
        onValueChange { mate.mobilePhone = it }
        onAuth { res ->
            mate.authInfo = res
            setTenantInfoEnable(res.authBinding != 1)
        }
        onReactivate { setTenantInfoEnable(true) }
        disable(isYFX() || isRenew())
    }

    private fun ocrIdCard(): Element<*> {
        // A scan fills the name and ID rows by tag, skipping any row that is missing or of another
        // type, forces ID type 1 and replaces the certificate images with the single scanned
        // image.
        return OcrElement(mate.authBinding == 1)
            .onScan { ocr, image ->
                (form.getElementByTag("firstName") as? InputElement<String?>)?.setValue(ocr.name)
                (form.getElementByTag("idNum") as? InputIdCardElement)?.setValue(ocr.num)
                IdTypeElement.get(form)?.setValue(1)
                mate.certifsImages = arrayListOf(image)
            }
    }

    private fun idCardType(): Element<*> {
        // Locked for bound tenants, channel contracts and renewals.
        return IdTypeElement(mate.idNumType)
            .disable(mate.authBinding == 1 || hasChannel() || isRenew())
            .valueChange {
                // A null choice falls back to type 1. Type 1 suppresses the soft keyboard on the
                // ID row, and every other type shows it; the auth tip is then refreshed for the
                // new type.
                mate.idNumType = it.value ?: 1
                (form.getElementByTag("idNum") as? InputIdCardElement)?.enableShowSoftInput(mate.idNumType != 1)
                changeAuthTip()
            }
    }

    private fun idNum(): InputIdCardElement {
        // isIdCard is fixed from the ID type at build time; later type changes only toggle the
        // soft keyboard.
        return InputIdCardElement(tag = "idNum", isIdCard = mate.idNumType == 1).apply {
            setTitle("证件号码")
            setValue(mate.idNum)
            showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
            setHint("请输入")
            disable(mate.authBinding == 1 || isRenew())
            valueChange {
                mate.idNum = it.value
                // Each edit is re-parsed immediately, so derived tenant data follows the typed
                // number.
                parseIdNum(mate.idNum)
            }
            // The required rule is added whenever sendMsg is 1, but the required marker on the
            // title shows only for online contracts.
            if (info.sendMsg == 1) {
                setRequiredTitle(isOnline())
                addRule(Rule.required("请填写证件号"))
            }
        }
    }

    private fun morePersonalInfo() = ActionElement("morePersonalInfo").apply {
        action {
            editMorePersonalInfo()
        }
        setColor(R.color.fontDark,R.color.fontLight)
        setValue("证件照/其他个人信息")
        setTitle("更多信息")
        setDecoration(false)
        // The required marker and rule exist only when an ID photo is required at build time.
        if (isIdPhotoRequired()){
            setRequiredTitle(true)
            addRule(Rule.required("请上传证件照"))
        }
    }
    private fun editMorePersonalInfo(){
        val i = Intent(context, MorePersonInfoActivity::class.java)
        i.putExtra("isIdPhotoRequired",isIdPhotoRequired())//处理证件照必填
        i.putExtra("FlatMateInfo",mate)
        i.putExtra("isRenew",isRenew())
        // On RESULT_OK the whole mate object is replaced. Element callbacks read the mate property
        // at call time, so later edits go to the new object, but rows already built keep their old
        // displayed values.
        context.push(i) { resultCode: Int, data: Intent? ->
            if (resultCode == RESULT_OK && data != null) {
                mate = data.getSerializableExtra("FlatMateInfo") as FlatMateInfo
            }
        }
    }
    private fun contractDuration(disableDates: List<ShieldDatesResponse>?) {
        // Each shielded period becomes a DateRange the picker refuses; null input gives an empty
        // list.
        val disableRange = disableDates?.map{
            DateRange(it.startDate, it.endDate)
        }?: listOf()
        val days = prefs.rentDuration
        // A missing start date defaults to now; a missing end date stays null.
        val start = info.rentStart?.toDate()?:Date()
        val end = info.conRentEnd?.toDate()
        val range = DoubleDate(start,end)
        list.add(
            ContractRangeElement(days)
                .setStartDisable(isRenew())
                .setDisableRange(ArrayList(disableRange))
                .setEndDisable((UserManager.isSuperPermission()||!prefs.isRentDurationLocked).not())
                .valueChange {
                    // Only non-null start and end dates are written back, so clearing a side keeps
                    // the stored string.
                    it.value?.startDate?.let { start ->
                        info.rentStart = start.format()
                    }
                    it.value?.endDate?.let { end->
                        info.conRentEnd = end.format()
                    }
                }
                .setValue(range)
        )
    }

    private fun payType(): Element<*> {
        return PickerElement.createInstance<Int>("rentType")
            .setOptions(listOf(1, 2))
            .setOptionToString { if (it == 1) "月租" else "日租" }
            .valueChange {
                // A null choice is stored as 1. The price title and the short-term flag on the fee
                // row follow the new type, and the deposit is recalculated only when type 1 is
                // chosen.
                info.rentType = it.value ?: 1
                setPriceTitle()
                (form.getElementByTag("feeItems") as? CostElement)?.setShortTerm(!isLongTerm())
                if (it.value == 1)
                    fillDeposit()
            }.setValue(info.rentType)
            .setTitle("出租时长")
            .disable({ hasChannel() },"channelType")
            .setDecoration(true)
    }

    private fun payCycle(price: PriceResponse?): Element<*> {
        val depositOptions = prefs.getDepositList() // 押
        val payCycleOptions = prefs.getCycleOptions(hasChannel())
        val payCycleDefValue = prefs.findPayCycle(info.paymentCycle)
        // When the stored deposit id is not among the options, a bean carrying only that id is
        // made so the picker still holds the value.
        val depositDefValue =
            depositOptions.find { it.getId() == info.depositType } ?: PreferencesResponse.HobbyBean().apply { setId(info.depositType) }
        // The first valueChange call, expected from the initial setValue, only clears this flag,
        // so loaded price and deposit values are not overwritten when the form opens.
        var isFirstInit = true//第一次初始化跳过数据填充
        return DoublePickerElement.createInstance<PreferencesResponse.CycleListBean, PreferencesResponse.HobbyBean>(
            "paymentCycle",
            payCycleOptions
        )
            .setRightData(depositOptions)
            .setLeftOptionToString { it.name }
            .setRightOptionToString { it.name }
            .onLeftSelected {
                // Choosing a cycle reloads the deposit options on the right side.
                it.setRightData(prefs.getDepositList())
            }
            .valueChange {
                // A null cycle is stored as 1, while a null deposit keeps the current depositType.
                info.paymentCycle = it.value?.l?.getId() ?: 1
                info.depositType = it.value?.r?.getId() ?: info.depositType
                if (!isFirstInit) {
                    fillPrice(price)
                    fillDeposit()
                }else{
                    isFirstInit = false
                }
            }
            .setDisplayValue {
                // Without a deposit bean the label comes from depositType: 0 gives "无押金", 99 gives
                // "押金自定义", and for example 2 gives "押2".
                it?.l?.name +
                        (it?.r?.name ?: when(info.depositType){0 -> "无押金" 99 -> "押金自定义" else-> "押${info.depositType}" })
            }
            .setValue(DoubleValue.fromLR(payCycleDefValue, depositDefValue))
            .setTitle("付款方式")
            .hidden({ info.rentType != 1 }, "rentType")
            .setDecoration(true)
    }

    private fun addFees(): Element<*> {
        // The channel flag is true for any non-zero channelType.
        return CostElement("feeItems")
            .setChannel(info.channelType != 0)
            .setValue(getCostList())
            .setTitle("其他费用")
            .setDecoration(false)
    }

    private fun payDate(): Element<*> {
        val advanceTypes  = prefs.advanceOptions
        val typeDef = prefs.findAdvanceType(info.advanceType)
        val dayDef = info.advance
        // Type id 1 counts days from 0 to 30; any other type picks a date from 1 to 30, because 0
        // has no meaning as a day of the month.
        val dayList = if (typeDef?.getId() == 1) (0..30).toList() else (1..30).toList()

        return DoublePickerElement.createInstance<PreferencesResponse.AdvanceListBean, Int>("advanceType",advanceTypes)
            .setLeftOptionToString { it.name }
            .setRightData(dayList)
            .setRightOptionToString { "$it${if (typeDef?.getId() == 1) "天" else "号"}收租" }
            .onLeftSelected {
                // Switching the left type swaps both the day range and the suffix, because the
                // build-time list and suffix depend on the type captured when the element was
                // created.
                if (it.leftValue?.getId() == 1){
                    it.setRightData((0..30).toList())
                    it.setRightOptionToString { right-> "${right}天收租"}
                }else{
                    it.setRightData((1..30).toList())
                    it.setRightOptionToString { right-> "${right}号收租"}
                }
            }
            .valueChange {
                // Null parts are stored as 0 for both the type and the day.
                info.advanceType = it.value?.l?.getId() ?: 0
                info.advance = it.value?.r ?: 0
            }
            .setNoValueDisplayText("请选择")
            .setDisplayValue {
                "${it.l?.description}${it.r ?: 1}${if (it.l?.getId() == 1) "天收租" else "号收租" }"
            }
            .setValue(DoubleValue.fromLR(typeDef,dayDef))
            .setTitle("支付时间")
            .setRequiredTitle(true)
            .addRule(Rule.required("请选择支付时间"))
            .setDecoration(false)
    }

    private fun property(): Element<*> {
        return ActionElement("property").apply {
            action {
                editProperty()
            }
            setHint("房间物品/水电煤读数")
            setTitle("物业交割")
            setDecoration(false)
        }
    }

    private fun editProperty(){
        val i = Intent(context, DeliveryCreateActivity::class.java)
        i.fillArgs("action" to params.action, "data" to info)
        // Passes the current action and info; on RESULT_OK info is replaced by the returned
        // object, like the other info editors below.
        context.push(i) { resultCode: Int, data: Intent? ->
            if (resultCode == RESULT_OK && data != null) {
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

    private fun editMore(){
        val i = Intent(context, MoreActivity::class.java)
        i.putExtra("ContractInfo", info)
        context.push(i) { result: Int, data: Intent? ->
            if (result == RESULT_OK && data != null) {
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
            }
        }
    }
    
    private fun emergencyContact(): Element<*> {
        // Only the first contact is summarised as "name-mobile"; with no contacts the value is
        // null and the hint "无" shows.
        val value = mate.contact?.firstOrNull()?.let{
            "${it.contactName1}-${it.contactMobile1}"
        }
        return ActionElement("emergency")
            .setHint("无")
            .action(::editEmergency)
            .also { it.value = value }
            .setTitle("紧急联系人")
            .setDecoration(false)
    }
    private fun editEmergency(element: ActionElement) {
        // The list is created before launch so the result handler always has a list to clear and
        // fill.
        if (mate.contact == null)
            mate.contact = ArrayList()
        val i = Intent(context, EmergencyEditActivity::class.java)
        i.fillArgs("emergency" to mate.contact?.firstOrNull())
        context.push(i) { result: Int, res: Intent? ->
            if (result == RESULT_OK) {
                // On RESULT_OK the list is cleared first, so at most one contact is kept; a null
                // result empties both the list and the displayed text.
                mate.contact?.clear()
                if (res != null) {
                    val emergency = res.getSerializableExtra("emergency") as Emergency
                    mate.contact?.add(emergency)
                    element.value = "${emergency.contactName1}-${emergency.contactMobile1}"
                } else element.value = ""
            }
        }
    }
    private fun mates(): Element<*> {
        // The head count adds checkInType to the number of co-signers, for example 2 signers plus
        // checkInType 1 gives "3人".
        val mateCount = (mate.fmSignList?.size ?: 0) + mate.checkInType
        return ActionElement("mates")
            .action(::editMates)
            .setTitle("入住人")
            .setValue("${mateCount}人")
    }
    private fun editMates(it: ActionElement) {
        MatesActivity.start(context,mate,info.contractType) { result, res ->
            if (result == RESULT_OK && res != null) {
                // checkInType defaults to 1 when absent. An empty "FmSign" string means no
                // signers; anything else is parsed by Gson as ArrayList<FmSign> through an
                // explicit parameterized type.
                mate.checkInType = res.getIntExtra("checkInType", 1)
                val s = res.getString("FmSign")
                val signList: ArrayList<FmSign> = if (s.isEmpty()) arrayListOf() else Gson().fromJson(
                    s,
                    GsonType(ArrayList::class.java, arrayOf<Type>(FmSign::class.java))
                )
                mate.fmSignList = signList
                // The label is recomputed with the same formula as mates().
                val count = signList.size + mate.checkInType
                it.setValue("${count}人")
            }
        }
    }

    private fun signInfo(): Element<*> {
        // An empty tag means this row cannot be found with getElementByTag.
        return ActionElement("")
            .action { editSignInfo() }
            .setHint("签约人/签约时间/合同类型")
            .setTitle("签约信息")
    }
    private fun editSignInfo(){
        val i = Intent(context, SignInfoActivity::class.java)
        i.putExtra("ContractInfo", info)
        context.push(i) { result: Int, data: Intent? ->
            if (result == RESULT_OK && data != null) {
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
            }
        }
    }
    private fun tenantSrc(): Element<*> {
        // The list is copied so adding to it leaves the user's source list untouched.
        val featureList = UserManager.renterSource().toMutableList()

        val originId = mate.origin
        // When the saved origin is not offered, it is looked up in the preference sources and
        // appended, so the current choice can still be displayed.
        if(featureList.find { it.siId == originId } == null){
            UserManager.preference?.appRenterSource?.find { it.siId == originId }?.let {
                featureList.add(it)
            }
        }

        return PickerElement.createInstance<Feature>("")
            .setOptions(featureList)
            .setOptionToString { it.name }
            .valueChange { mate.origin = it.value?.siId ?: 1 }
            .apply { value = featureList.find { it.siId == mate.origin } }
            .setTitle("租客来源")
            .disable(isYFX())
            .setDecoration(false)
    }

    private fun setPriceTitle() {
        // Long-term contracts show a monthly price title, others a total; reload redraws the row
        // found by tag, and a missing row is skipped.
        val priceTitle = if (isLongTerm()) "月租金(元)" else "总租金(元)"
        (form.getElementByTag("price") as? InputElement)?.apply {
            setTitle(priceTitle)
            reload()
        }
    }
}
