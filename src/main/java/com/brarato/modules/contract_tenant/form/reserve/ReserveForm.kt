/*
 * Builds a tenant reservation form and fills the caller's ContractParam from it as the user edits.
 * create appends elements in display order and hands the list to Form. Each element's change
 * callback writes into the shared contract (info) or flatmate (mate) object. Elements reach one
 * another by tag through form, and hidden/disable conditions read state written by the element
 * whose tag is passed with them. create must run before getResult, which validates the form,
 * assembles the deposit, uploads offline proof images and then passes params to the caller.
 */
package com.brarato.modules.contract_tenant.form.reserve

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.toast
import com.brarato.common.UserManager
import com.brarato.ext.format
import com.brarato.ext.getJsonObject
import com.brarato.ext.getString
import com.brarato.ext.hasPermission
import com.brarato.ext.push
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.form.rule.Rule
import com.brarato.image.ImageManager
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.modules.contract_tenant.activity.MorePersonInfoActivity
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.bean.DepositCon
import com.brarato.modules.contract_tenant.bean.FlatMateInfo
import com.brarato.modules.contract_tenant.bean.PriceResponse
import com.brarato.modules.contract_tenant.element.ContractRangeElement
import com.brarato.modules.contract_tenant.element.IdTypeElement
import com.brarato.modules.contract_tenant.element.OcrElement
import com.brarato.modules.contract_tenant.element.PhoneElement
import com.brarato.modules.contract_tenant.model.CertificateManager
import com.brarato.modules.contract_tenant.model.ContractPrefs
import com.brarato.modules.contract_tenant.model.ReceiveType
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.service.entity.response.PreferencesResponse
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.InputIdCardElement
import com.brarato.ui.form.SwitcherElement
import com.brarato.ui.form.TipElement
import com.brarato.ui.form.TxtElement
import com.brarato.utils.DateRange
import faraday.activity.pushFlutterDialog
import faraday.bridge.FlutterRoute
import faraday.utils.convertToServerImage
import java.util.Date

/**
 * Every element sits in the RecyclerView wrapped by form, so lookups by tag only work after create
 * has called replaceElements.
 */
class ReserveForm(val context: BaseActivity, recyclerView: RecyclerView) {
    val form = Form(context, recyclerView)

    /**
     * Elements are shown in the order create appends them.
     */
    val list = arrayListOf<Element<*>>()

    /**
     * Supplies the option lists, defaults, prices and lock flags that the pickers and price fields
     * read.
     */
    val prefs = ContractPrefs()

    /**
     * Starts as a fresh ContractParam so info and mate are usable before create swaps in the
     * caller's object.
     */
    private var params = ContractParam()

    /**
     * Alias of params.contract; most element callbacks write here, so it must be re-pointed
     * whenever params changes.
     */
    private var info = params.contract

    /**
     * Replaced wholesale by editMorePersonalInfo and setTenantInfoEnable, which breaks its link to
     * params.flatmate; getResult writes it back.
     */
    var mate = params.flatmate

    fun create(
        params: ContractParam,
        price: PriceResponse?,
        disableDates: List<ShieldDatesResponse>?
    ) {
        // info and mate are re-pointed after params so the callbacks created below write into the
        // caller's objects, not the placeholder ones.
        this.params = params
        this.info = params.contract
        this.mate = params.flatmate

        list.add(TxtElement.item(info.addressFull ?: "").setTextSize(14f))

        list.add(DividerElement.gap())

        list.add(contractMedia())

        // Visible only for online reservations, i.e. when contractType is 1.
        list.add(
            TipElement("tip")
                .setTextColor(R.color.alert)
                .setTitle("预定链接有效期为30分钟，过期将自动失效。")
                .hidden({ !isOnline() }, "contractType")
        )

        list.add(DividerElement.gap())

        val phoneElement = PhoneElement()

        phoneElement.setValueAndCheckBinding(mate.mobilePhone)

        phoneElement.onValueChange { mate.mobilePhone = it }

        // A bound account (authBinding 1) locks the name and ID fields; any other value reopens
        // them.
        phoneElement.onAuth {
            mate.authInfo = it
            setTenantInfoEnable(it.authBinding != 1)
        }

        // Reactivation re-enables the tenant fields and, if the tenant was bound, resets mate to a
        // blank record that keeps only the phone.
        phoneElement.onReactivate {
            setTenantInfoEnable(true)
        }

        list.add(phoneElement)

        // A scan fills name and ID number, replaces the certificate images with the single scanned
        // image and forces ID type 1.
        list.add(OcrElement(false).onScan { result, image ->
            form.getElementByTag<InputElement<String?>>("firstName")?.value = result.name
            form.getElementByTag<InputIdCardElement>("idNum")?.value = result.num
            mate.certifsImages = arrayListOf(image)
            IdTypeElement.get(form)?.value = 1
        })

        list.add(
            InputElement.text("firstName")
                .showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
                .setExcludeEnable(true)
                .onValueChange { mate.firstName = it }
                .setTitle("承租人姓名")
                .setValue(mate.firstName)
                .setRequiredTitle(true)
                .addRule(Rule.required("请输入承租人姓名"))
        )

        // The second argument is true only when the current ID type is 1.
        list.add(
            InputIdCardElement("idNum", mate.idNumType == 1)
                .showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
                .setExcludeEnable(true)
                .setTitle("证件号码").setRequiredTitle(true)
                .valueChange {
                    mate.idNum = it.value
                    // Certificate parsing runs only for unbound tenants, so a bound account's ID
                    // is not re-parsed.
                    if (mate.authBinding == 0)
                        CertificateManager.parse(it.value, CertificateCallback(this))
                }
        )

        // A cleared type falls back to 1; setIdRule then updates the soft-keyboard setting for the
        // new type.
        list.add(IdTypeElement().valueChange {
            mate.idNumType = it.value ?: 1
            setIdRule()
        })

        list.add(morePersonalInfo())

        list.add(contractDuration(disableDates))

        // Value 1 is long-term (see isLongTerm); switching back to 1 recomputes the deposit, while
        // type 2 leaves the deposit field editable.
        list.add(
            PickerElement.createInstance<Int>("rentType")
                .setOptions(listOf(1, 2))
                .setOptionToString(RentTypeToString)
                .valueChange {
                    info.rentType = it.value ?: 1
                    setPriceTitle()
                    when (it.value) {
                        1 -> {
                            fillDeposit()
                        }
                    }
                }.setValue(1)
                .setTitle("出租时长")
                .setDecoration(true)
        )

        list.add(payCycle(price))

        list.add(payAmount(price))

        // Deposit is monthly price times depositType, with 99 counted as zero: price 3000 and type
        // 2 give 6000; type 99 gives 0 and leaves the field editable.
        val depositRules = if (info.depositType == 99) 0 else info.depositType

        val depositResult = (info.price * depositRules)

        // The field is locked only for long-term rent with a depositType other than 99.
        list.add(
            InputElement.float("deposit")
                .onValueChange { info.deposit = it ?: 0f }
                .setTitle("常规押金(元)")
                .setValue(depositResult)
                .disable(
                    { info.rentType != 2 && info.depositType != 99 },
                    "rentType",
                    "paymentCycle"
                )
        )

        list.add(payDate())

        list.add(DividerElement.gap())

        // Required-ness here uses the contractType of the incoming params; setPaidRule rebuilds
        // these rules when the switch changes.
        list.add(
            InputElement.float("paid")
                .onValueChange { info.paid = it }
                .setTitle("定金(元)")
                .setRequiredTitle(isOnline())
                .addRule(
                    if (isOnline()) Rule.required("请填写定金")
                    else Rule.nullRule()
                ).addRule(
                    if (isOnline()) Rule.minFloat(0f, "定金必须大于0", "请填写定金")
                    else Rule.nullRule()
                )
                .setDecoration(false)
        )

        list.add(payType())

        list.add(proofImages())

        list.add(DividerElement.gap())

        // Defaults to today; clearing the picker stores null.
        list.add(
            DatePickerElement.createInstance("reserveTime")
                .valueChange { info.reserveTime = it.value?.let { d -> d.format("yyyy-MM-dd") } }
                .setValue(Date())
                .setTitle("预定时间")
        )

        // Has no default, so info.sginTime keeps whatever the incoming params held until a date is
        // picked.
        list.add(
            DatePickerElement.createInstance("signTime")
                .valueChange { info.sginTime = it.value?.let { d -> d.format("yyyy-MM-dd") } }
                .setTitle("预计签约时间").setDecoration(false)
        )

        list.add(DividerElement.gap())

        // Terms can be viewed only for online reservations.
        list.add(
            ActionElement().action { reserveTerms() }
                .setValueColor(ThemeCache.primary)
                .drawableEnd(0)
                .setTitle("预定条款")
                .setValue("查阅")
                .setDecoration(false)
                .hidden({ !isOnline() }, "contractType")
        )

        list.add(DividerElement.bottom())

        this.form.replaceElements(list)
    }

    private fun contractMedia(): Element<*> {
        // The first value of each pair is the contractType code written to params: 3 for offline,
        // 1 for online.
        val offline = 3 to "线下支付定金"
        val online = 1 to "线上支付定金"

        val hasOfflineAuth = hasPermission("FMCONINFOY_A")
        val hasOnlineAuth = hasPermission("FMCONINFOY_AO")


        // Online is the default unless the user holds only the offline permission; with neither
        // permission it still defaults to online.
        val defType =
            if (hasOnlineAuth || !hasOfflineAuth) online else offline

        return SwitcherElement<Pair<Int, String>>("contractType")
            .setOptions(offline, online)
            .setOptionToString { it.second }
            .valueChange {
                // Choosing a type the user lacks permission for shows an error, flips to the other
                // type and skips the rule updates below.
                if (it.value == offline && !hasOfflineAuth) {
                    showError("您暂无线下预定权限")
                    it.value = online
                    return@valueChange
                }

                if (it.value == online && !hasOnlineAuth) {
                    showError("您暂无线上预定权限")
                    it.value = offline
                    return@valueChange
                }

                // A cleared switch is treated as online (1).
                params.contractType = it.value?.first ?: 1

                // The decoration under the deposit field is shown only offline, when the
                // payment-method and proof rows follow it.
                form.getElementByTag<Element<*>>("paid")
                    ?.setDecoration(!isOnline())
                // Phone, ID and deposit rules are rebuilt because each is required only online.
                setPhoneRule()
                setIdRule()
                setPaidRule()
            }
            .setValue(defType)
            .setTitle("预定类型")
            .setDecoration(false)
    }

    private fun morePersonalInfo(): Element<*> {
        val ele = ActionElement("morePersonalInfo")
            .action {
                editMorePersonalInfo()
            }
            .setColor(R.color.fontDark, R.color.fontLight)
            .setValue("证件照/其他个人信息")
            .setTitle("更多信息")
            .setDecoration(false)

        // Checked once while building, so switching the reservation type later does not add or
        // remove this rule.
        if (isIdPhotoRequired()) {
            ele.setRequiredTitle(true)
            ele.addRule(Rule.required("请上传证件照"))
        }
        return ele
    }

    private fun editMorePersonalInfo() {
        val intent = Intent(context, MorePersonInfoActivity::class.java)
        intent.putExtra("isIdPhotoRequired", isIdPhotoRequired())
        // The current mate goes out as a serializable extra and a changed copy comes back.
        intent.putExtra("FlatMateInfo", mate)
        // Only a RESULT_OK reply with data replaces mate; cancelling keeps the current one. The
        // name and ID fields are not reloaded here.
        context.push(intent) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK && data != null) {
                mate = data.getSerializableExtra("FlatMateInfo") as FlatMateInfo
            }
        }
    }

    private fun contractDuration(shields: List<ShieldDatesResponse>?): Element<*> {

        // Each shielded period becomes a disabled date range; null input disables none.
        val disable = shields?.map {
            DateRange(
                it.startDate,
                it.endDate
            )
        } ?: emptyList()

        val rentDuration1 = prefs.rentDuration

        return ContractRangeElement(rentDuration1)
            .setDisableRange(ArrayList(disable))
            // end date is locked for non-main accounts when the rent duration lock is on
            .setEndDisable(!UserManager.isSuperPermission() && prefs.isRentDurationLocked())
            .valueChange {
                // Only non-null dates are written, so clearing one end keeps the previously stored
                // string.
                it.value?.startDate?.let { rentStart ->
                    info.rentStart = rentStart.format("yyyy-MM-dd")
                }
                it.value?.endDate?.let { rentEnd ->
                    info.conRentEnd = rentEnd.format("yyyy-MM-dd")
                }
            }
            .setValue(DoubleDate(Date(), null))
            .setDecoration(false)
    }

    private fun payCycle(price: PriceResponse?): Element<*> {

        val hobbies = prefs.depositList

        // The default deposit option is the first entry with isHobby true, or none if no entry has
        // it.
        val defHobby = hobbies.find { it.isHobby == true }

        return DoublePickerElement.createInstance<PreferencesResponse.CycleListBean, PreferencesResponse.HobbyBean>(
            "paymentCycle",
            prefs.getCycleOptions(false)
        )
            .setRightData(hobbies)
            .setLeftOptionToString { it.name }
            .setRightOptionToString { it.name }
            .onLeftSelected { element ->
                element.setRightData(prefs.depositList)
            }
            .valueChange {
                // A cleared side falls back to cycle 1 or deposit type 0.
                info.paymentCycle = it.value?.l?.getId() ?: 1
                info.depositType = it.value?.r?.getId() ?: 0
                // fillPrice runs first because fillDeposit multiplies the price it has just
                // stored.
                fillPrice(price)
                fillDeposit()
            }
            .setDisplayValue { v ->
                "${v?.l?.name}${
                    v?.r?.name ?: if (info.depositType == 0) "无押金" else "押${info.depositType}"
                }"
            }
            .setValue(DoubleValue.fromLR(ContractPrefs.defCycle, defHobby))
            .setTitle("付款方式")
            .hidden({ info.rentType != 1 }, "rentType")
            .setDecoration(true)
    }

    private fun payAmount(price: PriceResponse?): Element<*> {
        val defCycle = ContractPrefs.defCycle
        // Default price for the default cycle; null when prefs has none for it.
        val defPrice = prefs.getPrice(price, defCycle?.getId())
        return InputElement.float("price")
            .onValueChange {
                // A cleared price counts as 0 and the deposit is recomputed from it.
                info.price = it ?: 0f
                fillDeposit()
            }
            .setValue(defPrice)
            .setTitle("月租金(元)").setRequiredTitle(true)
            .addRule(Rule.required("请填写租金金额"))
            .addRule(Rule.minFloat(.1f, "租金必须大于0.1", "请填写月租金"))
            .disable(
                {
                    // long-term rent with a locked standard price that is known can't be edited
                    val currPrice = prefs.getPrice(price, info.paymentCycle)
                    (isLongTerm() && prefs.lockPrice() && currPrice != null)
                }, "paymentCycle", "rentType"
            )
    }

    private fun fillPrice(price: PriceResponse?) {
        if (isLongTerm()) {
            // Only long-term rent takes its price from the cycle. The element gets the looked-up
            // price, possibly null.
            form.getElementByTag<InputElement<Float?>>("price")?.setValue(
                prefs.getPrice(
                    price,
                    info.paymentCycle
                )
            )
            // info.price is also set directly, as 0 when no price is known, so the fillDeposit
            // call that follows reads the new value.
            info.price = prefs.getPrice(price, info.paymentCycle) ?: 0f
        }
    }

    private fun fillDeposit() {
        // Short-term deposits are never recomputed; e.g. price 2500 with depositType 1 gives 2500,
        // and with 99 gives 0.
        if (isLongTerm()) {
            val depositRules = if (info.depositType == 99) 0 else info.depositType
            val depositResult = (info.price * depositRules)
            form.getElementByTag<InputElement<Float?>>("deposit")?.setValue(depositResult)
        }
    }

    private fun payDate(): Element<*> {
        val advance = prefs.advanceOptions
        val defAdvance = ContractPrefs.defAdvance

        // Advance type 1 counts days (0 to 30); any other type picks a day of month (1 to 30). The
        // first range follows the default option only.
        val advanceDays = if (defAdvance?.getId() == 1) {
            (0..30).toList()
        } else {
            (1..30).toList()
        }

        return DoublePickerElement.createInstance<PreferencesResponse.AdvanceListBean, Int>(
            "advanceType",
            advance
        )
            .setLeftOptionToString { it.name }
            .setRightData(advanceDays)
            .setRightOptionToString {
                if (defAdvance?.getId() == 1) "${it}天收租"
                else "${it}号收租"
            }
            .onLeftSelected { cur ->
                val advanceId = cur.leftValue?.getId()
                if (advanceId == 1) {
                    cur.setRightData((0..30).toList())
                    cur.setRightOptionToString { "${it}天收租" }
                } else {
                    cur.setRightData((1..30).toList())
                    cur.setRightOptionToString { "${it}号收租" }
                }
            }
            .valueChange {
                // A cleared picker stores 0 for both values; a missing day is stored as the 1 shown.
                info.advanceType = it.value?.l?.getId() ?: 0
                info.advance = it.value?.let { v -> v.r ?: 1 } ?: 0
            }
            .setNoValueDisplayText("请选择")
            .setDisplayValue {
                "${it.l?.description}${it.r ?: 1}${if (it.l?.getId() == 1) "天收租" else "号收租"}"
            }.setValue(DoubleValue.fromLR(defAdvance, defAdvance?.advance))
            .setTitle("支付时间").setRequiredTitle(true)
            .addRule(Rule.required("请选择支付时间"))
            .setDecoration(false)
    }

    private fun payType(): Element<*> {
        val receiveType = ReceiveType()
        val list = receiveType.getOptions(false)
        val default = receiveType.getDefaultType()
        return PickerElement.createInstance<PreferencesResponse.ReceTypeListBean>("receType")
            .setOptions(list)
            .setOptionToString { it.name }
            .valueChange { info.receType = it.value?.getId() ?: 0 }
            .setValue(default)
            .setTitle("支付方式")
            .hidden({ isOnline() }, "contractType")
    }

    private fun proofImages(): Element<*> {
        return ImageSelectorElement("img")
            .setTitle("凭证")
            .hidden({ isOnline() }, "contractType")
            .setDecoration(false)
    }

    private fun setPriceTitle() {
        // Long-term rent is entered per month; other rent types ask for the total.
        val title = if (isLongTerm()) "月租金(元)" else "总租金(元)"
        val ele = form.getElementByTag<InputElement<Float?>>("price")
        ele?.setTitle(title)
        ele?.reload()
    }

    private fun setPaidRule() {
        val ele = form.getElementByTag<InputElement<Float?>>("paid")
        // All rules are cleared first; offline leaves the deposit with no rules at all.
        ele?.removeRule()
        ele?.setRequiredTitle(isOnline())
        if (isOnline())
            ele?.addRule(Rule.required("请填写定金"))
                ?.addRule(Rule.minFloat(0f, "定金必须大于0", "请填写定金"))
        ele?.reload()
    }

    private fun setIdRule() {
        val ele = form.getElementByTag<InputIdCardElement>("idNum")
        ele?.removeRule()
        ele?.setRequiredTitle(isOnline())
        if (isOnline())
            ele?.addRule(Rule.required("请填写证件号"))
        // The soft keyboard is turned off when the ID type is 1.
        ele?.enableShowSoftInput(mate.idNumType != 1)
        ele?.reload()
    }

    private fun setPhoneRule() {
        val ele = PhoneElement.get(form)
        ele?.removeRule()
        ele?.setRequiredTitle(isOnline())
        if (isOnline())
            ele?.addRule(Rule.required("请填写手机号"))
        // The phone-format rule is added in both modes; only the required rule depends on online.
        ele?.addRule(Rule.phone("请输入有效的手机号", true))
        ele?.reload()
    }

    private fun isLongTerm() = info.rentType == 1

    private fun isOnline() = params.contractType == 1

    fun getResult(onNext: (ContractParam) -> Unit) {
        // Every element loses focus before validation runs.
        for (element in form) {
            element.clearFocus()
        }

        // An invalid form returns without calling onNext.
        if (form.extIsNotValid()) return

        val depositList = arrayListOf<DepositCon>()

        // A single deposit entry is sent, using the normal deposit's id (0 when prefs has none)
        // and the entered amount.
        val deposit = prefs.getNormalDeposit()

        DepositCon(
            deposit?.id ?: 0, info.deposit
        ).let { depositList.add(it) }

        info.depositCon = depositList

        params.contract = info

        // Needed because mate may have been replaced since create.
        params.flatmate = mate

        // The ID is re-read from its element, overriding what mate held, e.g. after the more-info
        // screen returned a new mate.
        mate.idNum = form.getElementByTag<InputIdCardElement>("idNum")?.value

        // Online needs more than 4 characters; a null ID counts as length 0, so "1234" is
        // rejected.
        if (isOnline() && (mate.idNum?.length ?: 0) <= 4) {
            showError("请输入合法的证件号")
            return
        }

        // The upload and onNext both run inside the loading block; online reservations keep the
        // proofImages from the incoming params.
        context.loading {
            val proofImages = form.getElementByTag<ImageSelectorElement>("img")?.value
            if (!isOnline() && !proofImages.isNullOrEmpty()) {
                info.proofImages = ImageManager.uploadAsync("bill_proof", proofImages)
                    .map { it.convertToServerImage() }
            }
            onNext(params)
        }
    }

    /**
     * Needs an online reservation and isIdCardRequired explicitly true; null counts as false.
     */
    private fun isIdPhotoRequired() = isOnline() && prefs.isIdCardRequired == true

    private fun setTenantInfoEnable(enable: Boolean) {
        // Re-enabling an unbound tenant whose phone is shorter than 11 characters does nothing, so
        // the fields keep their current state.
        if ((mate.mobilePhone?.length ?: 0) < 11 && mate.authBinding == 0 && enable) {
            return
        }

        val name = form.getElementByTag<InputElement<String?>>("firstName")
        val idNum = form.getElementByTag<InputIdCardElement>("idNum")

        if (enable) {
            // Leaving a bound account discards its identity data and keeps only the phone number.
            if (mate.authBinding == 1) {
                val phone = mate.mobilePhone
                mate = FlatMateInfo()
                mate.mobilePhone = phone
            }
            mate.authBinding = 0
        }

        // Fields show mate's values and are disabled while the tenant is bound.
        name?.reloadValue(mate.firstName, enable)
        idNum?.reloadValue(mate.idNum, enable)

        OcrElement.get(form)?.reloadAuth(mate.authBinding == 1)

        // ID type is synced to mate and locked while bound.
        IdTypeElement.get(form)?.value = mate.idNumType
        IdTypeElement.get(form)?.lock(mate.authBinding == 1)
    }

    /**
     * Sets the value and disabled state, then reloads so the row redraws.
     */
    private fun <T> Element<T>.reloadValue(value: T, enable: Boolean) {
        this.value = value
        this.disable(!enable)
        this.reload()
    }

    private fun reserveTerms() {
        context.loading {
            val retrofit = Net.jsonRetrofit.create(ContractApi::class.java)
            // The terms text comes from data.bookTermText; a missing object or key gives null.
            val term = retrofit.bookTerm().getJsonObject("data")?.getString("bookTermText")
            // Null or empty text shows a toast instead of opening the terms sheet.
            if (term.isNullOrEmpty()) {
                toast("暂无预定条款")
            } else {
                context.pushFlutterDialog(
                    FlutterRoute.ReserveTermsSheet(term)
                )
            }
        }
    }
}
