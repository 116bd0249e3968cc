/*
 * Builds and submits the form that puts a house into maintenance, using the house JSON passed in
 * the intent. onCreate sets the toolbar, builds the form and then wires the bottom button. The
 * form has required start and end pickers, a reason text area of up to 50 characters and preset
 * reason radios that append their text to it. Confirming validates, rejects an end date before the
 * start date, adds actionFlag 1 and actionType 3 and sends the values through HouseService.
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

class HouseMaintenanceActivity : BaseForm2Activity() {

    /**
     * Read lazily from the intent's "json" string when clickSure first needs bizType and the
     * request body.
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
        setToolbar("置为维修")
    }

    private fun createForm() {
        val elements = ArrayList<Element<*>>()

        // No element in this form carries TAG_TIME_RANGE, so startTimeHidden never returns true
        // and both pickers are always shown and required.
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
            TextAreaElement.createInstance(TAG_REASON).setHint("请输入维修原因").setMaxLength(50*1).setRequiredTitle(true)
                .addRule(Rule.required("请输入维修原因")).setTitle("原因")
        )

        val radios = arrayListOf(
            Radio("新收配置", false),
            Radio("退租配置", false),
            Radio("门锁维修", false),
            Radio("水电故障", false),
            Radio("其它原因", false)
        )

        elements.add(
            RadioGroupElement().setData(radios).action { element, value ->
                element.reset()
                (form.getElementByTag(TAG_REASON) as? TextAreaElement)?.apply {
                    // A null reason takes the radio text; otherwise the text is appended with no
                    // separator, unless the total would pass 50 characters. Example: reason of 48
                    // characters plus "门锁维修" (4) makes 52, so the reason stays unchanged.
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
        // The cast yields null when no SwitcherElement has this tag, and null == 1 is false, so
        // the picker stays visible.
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

        // Both values must be present before the String casts. An unparsable date becomes 0, so an
        // unparsable end with a valid start fails the check and blocks submission.
        if (values[TAG_TIME_START] != null && values[TAG_TIME_END] != null) {
            val start = (values[TAG_TIME_START] as String).toDate()?.time ?: 0L
            val end = (values[TAG_TIME_END] as String).toDate()?.time ?: 0L
            if (start > end) {
                "结束时间不能早于开始时间".showError()
                return
            }
        }

        (values as? HashMap)?.apply {
            if (values[TAG_TIME_RANGE] != null) {
                remove(TAG_TIME_RANGE)
            }
            put("actionFlag", 1)
            put("actionType", 3)
            // A missing bizType ends the method here, before any request.
            val bizType = json.getInt("bizType") ?: return
            loading {
                HouseService.houseAction(bizType, json, values)
                // The screen closes only after houseAction has returned inside the loading block.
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
