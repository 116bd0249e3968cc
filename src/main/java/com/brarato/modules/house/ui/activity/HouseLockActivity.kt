/*
 * Builds and submits the form that locks a house, using the house JSON passed in the intent.
 * onCreate sets the toolbar, builds the form and then wires the bottom button, so the form exists
 * before the button can submit it. A switcher chooses between a long-term lock (1) and a custom
 * range (2), and both date pickers hide while it reads 1. Tapping a preset reason radio appends
 * its text to the reason text area. Confirming validates the form, checks the date order, drops
 * the switcher value, adds the action fields and sends the rest through HouseService.
 */
package com.brarato.modules.house.ui.activity

import android.os.Bundle
import com.google.gson.JsonObject
import com.brarato.R
import com.brarato.base.utils.ext.showError
import com.brarato.ext.getInt
import com.brarato.ext.getString
import com.brarato.ext.toDate
import com.brarato.ext.toJsonObject
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.TextAreaElement
import com.brarato.form.rule.Rule
import com.brarato.net.loading
import com.brarato.service.api.HouseService
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.RadioGroupElement
import com.brarato.ui.form.SwitcherElement
import com.brarato.ui.widget.BottomButton
import com.brarato.ui.widget.Radio
import java.util.Date

class HouseLockActivity : BaseForm2Activity() {

    /**
     * Parsed lazily from the intent's "json" string on first use in clickSure; it is passed whole
     * to houseAction and also supplies bizType.
     */
    private val json: JsonObject by lazy {
        intent.getString("json").toJsonObject()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleName()
        createForm()
        initView()
    }

    private fun setTitleName() {
        setToolbar("锁房")
    }

    private fun createForm() {
        val elements = ArrayList<Element<*>>()

        // 1: no time range, 2: start and end time are shown
        elements.add(
            SwitcherElement<Int>(TAG_TIME_RANGE).setOptions(1, 2).setOptionToString { if (it == 1) "长期" else "自定义" }
                .setValue(1).setTitle("锁房时间")
        )

        // Visibility is decided by startTimeHidden and tied to the TAG_TIME_RANGE element;
        // setMiniDate(Date()) blocks picking a date earlier than when the form was built.
        elements.add(
            DatePickerElement.createInstance(TAG_TIME_START).setMiniDate(Date()).hidden(::startTimeHidden, TAG_TIME_RANGE)
                .setRequiredTitle(true).addRule(Rule.required("请选择开始时间")).setTitle("开始时间")
        )

        elements.add(
            DatePickerElement.createInstance(TAG_TIME_END).setMiniDate(Date()).hidden(::endTimeHidden, TAG_TIME_RANGE)
                .setRequiredTitle(true).addRule(Rule.required("请选择结束时间")).setDecoration(false).setTitle("结束时间")
        )

        elements.add(DividerElement.gap())

        elements.add(
            TextAreaElement.createInstance(TAG_REASON).setHint("请输入锁房原因").setMaxLength(50*1).setRequiredTitle(true)
                .addRule(Rule.required("请输入锁房原因")).setTitle("原因")
        )

        val radios = arrayListOf(
            Radio("员工使用", false),
            Radio("停业整顿", false),
            Radio("空关", false),
            Radio("其它原因", false)
        )

        elements.add(
            RadioGroupElement().setData(radios).action { element, value ->
                element.reset()
                (form.getElementByTag(TAG_REASON) as? TextAreaElement)?.apply {
                    // A null reason takes the radio text as it is; otherwise the text is appended
                    // with no separator, unless the total would exceed the 50-character limit, in
                    // which case the click changes nothing. Example: "空关" (2) plus "员工使用" (4)
                    // gives "空关员工使用" (6).
                    this@apply.value = value.let {
                        when {
                            this@apply.value == null                     -> it
                            this@apply.value!!.length + value.length > 50 -> this@apply.value
                            else                                         -> this@apply.value + it
                        }
                    }
                }
            }.setDecoration(false)
        )

        form.replaceElements(elements)
    }

    /**
     * 开始时间是否隐藏
     */
    private fun startTimeHidden(form: Form): Boolean {
        // Only switcher value 1, the long-term choice, hides the picker; value 2 shows it.
        return (form.getElementByTag(TAG_TIME_RANGE) as? SwitcherElement<*>)?.value == 1
    }

    /**
     * 结束时间是否隐藏
     */
    private fun endTimeHidden(form: Form): Boolean {
        return (form.getElementByTag(TAG_TIME_RANGE) as? SwitcherElement<*>)?.value == 1
    }

    /**
     * 初始化View
     */
    private fun initView() {
        findViewById<BottomButton>(R.id.bottomBtn).mainButton?.apply {
            text = "确认"
            setOnClickListener {
                clickSure()
            }
        }
    }

    /**
     * 点击确认
     */
    private fun clickSure() {
        if (form.extIsNotValid()) return

        val values = form.getValues(false)

        // The dates are compared only when both are present, which also guards the String casts. A
        // date that toDate cannot parse counts as 0, so an unparsable start never raises the
        // error. Example: a start on the 10th and an end on the 8th gives start > end, so the
        // message shows and nothing is sent; equal dates pass.
        if (values[TAG_TIME_START] != null && values[TAG_TIME_END] != null) {
            val start = (values[TAG_TIME_START] as String).toDate()?.time ?: 0L
            val end = (values[TAG_TIME_END] as String).toDate()?.time ?: 0L
            if (start > end) {
                "结束时间不能早于开始时间".showError()
                return
            }
        }

        (values as? HashMap)?.apply {
            // The switcher choice is only a UI toggle, so it is removed before the request is
            // built.
            if (values[TAG_TIME_RANGE] != null) {
                remove(TAG_TIME_RANGE)
            }
            put("actionFlag", 1)
            // This screen sends actionType 2, while the maintenance screen sends 3 with the same
            // actionFlag.
            put("actionType", 2)
            // If the intent JSON has no bizType, the method returns here without a message and
            // without a request.
            val bizType = json.getInt("bizType") ?: return
            loading {
                HouseService.houseAction(bizType, json, values)
                // finish comes after houseAction in the same block, so the screen closes only
                // after the call has returned.
                finish()
            }
        }
    }


    companion object {
        private const val TAG_REASON = "actionReason"
        private const val TAG_TIME_RANGE = "timeRange"
        private const val TAG_TIME_START = "startTime"
        private const val TAG_TIME_END = "endTime"
    }


}
