/*
 * Records a meter reading for the record passed in as JSON under the "meterInfo" extra. The form
 * holds the current and previous readings; each change recomputes the usage and cost and turns the
 * submit button on or off. The presenter handles submitting and pulling a smart-meter reading, and
 * returns the pulled value through setIntelligentReading. The "more" menu opens the reading
 * history or the meter-change screen; an OK result from the change screen closes this screen with
 * OK as well.
 */
package com.brarato.modules.meter.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.ui.BaseMvpActivity
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.fillArgs
import com.brarato.ext.findColor
import com.brarato.ext.format
import com.brarato.ext.formatAllNum
import com.brarato.ext.getString
import com.brarato.ext.hasPermission
import com.brarato.ext.push
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.TextElement
import com.brarato.form.rule.Rule
import com.brarato.modules.meter.service.entity.MeterRecorderInfo
import com.brarato.modules.meter.service.presenter.MeterCheckDetailPresenter
import com.brarato.modules.meter.service.presenter.view.MeterCheckDetailView
import com.brarato.service.entity.bean.BottomSheetBean
import com.brarato.ui.form.DateInputBean
import com.brarato.ui.form.DateInputImageElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.widget.BottomSheetDialog
import java.util.Date

class MeterCheckDetailActivity : BaseMvpActivity<MeterCheckDetailView, MeterCheckDetailPresenter>(), MeterCheckDetailView {
    override fun createPresenter() = MeterCheckDetailPresenter(this, this)

    private val form by lazy { Form(this, findViewById(R.id.recyclerView)) }

    /**
     * Parsed on first access, which is the title step in onCreate.
     */
    internal val info by lazy {
        Gson().fromJson(intent.getString("meterInfo"), MeterRecorderInfo::class.java)
    }

    /**
     * A null scale means there is no usable current reading. preScale starts at 0 and keeps the
     * last value that parsed as a number.
     */
    private var scale: Float? = null
    private var preScale: Float = 0f;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Example: bizType 2 with commonType 1 gives "room-公区". Other commonType values use
        // serialNum, or nothing if it is null.
        val title = when (info.bizType) {
            1 -> info.room
            2 -> "${info.room}-${if (info.commonType == 1) "公区" else info.serialNum ?: ""}"
            else -> "${info.floor}-${info.room}"
        }
        setToolbar(title)
        initForm()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_item, menu)
        menu.getItem(0).title = "更多"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        showBottomSheet()
        return true
    }

    /**
     * The change entry is listed only with COST_C. The click handler checks the permission again
     * and shows a tip if it is missing.
     */
    private fun showBottomSheet() {
        val list = arrayListOf<BottomSheetBean>()
        val color = R.color.fontDark
        list.add(BottomSheetBean(0, "抄表记录", color))
        if (hasPermission("COST_C"))
            list.add(BottomSheetBean(1, "换表", color))

        BottomSheetDialog(this, list, null) { bean, _ ->
            when (bean.id) {
                0 -> {//抄表记录
                    MeterCheckHistoryActivity.actionStart(this, info.costHouseId)
                }
                1 -> {//换表
                    hasPermission("COST_C", R.string.tip_no_meter_record_change_permission) {
                        val args = arrayOf("contractId" to info.contractId, "costHouseId" to info.costHouseId)
                        // The callback runs with the result of the change screen, and only
                        // RESULT_OK is passed back to this screen's caller.
                        push(Intent(this, MeterCheckChangeActivity::class.java).fillArgs(*args)) { resultCode, data ->
                            if (resultCode == Activity.RESULT_OK) {
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        }
                    }
                }
            }
        }.show()
    }

    private fun initForm() {
        val list = arrayListOf<Element<*>>()
        // The reading date cannot be before the record's currDate, or today if that is null. The
        // pull image shows only when inteligentFlag is 1.
        list.add(DateInputImageElement.newInstance("scale")
                .setHint(if (info.inteligentFlag == 1) "请输入/点击拉取当前读数" else "请输入读数")
                .setMaxDate(Date())
                .setMinDate(info.currDate?.toDate() ?: Date())
                .setImageHidden(info.inteligentFlag != 1)
                .setImageClickListener {
                    mPresenter.readLogs(info)
                }
                .onValueChange {
                    scale = it.input?.toFloatOrNull()
                    makeDiffScale()
                }
                .setTitle("本次抄表")
                .setValue(DateInputBean(Date().format(), null))
                .addRule(Rule.required("请输入仪表读数"))
                .setValueToServer {
                    val value = it.value
                    // These keys reach the server payload, and onBackPressed reads currScale back
                    // from the form values.
                    if (value != null) hashMapOf("currDate" to value.date, "currScale" to value.input)
                    else null
                })

        list.add(DateInputImageElement.newInstance("preScale")
                .setHint("请输入读数")
                .setMaxDate(Date())
                .onValueChange {
                    // Input that does not parse leaves the old preScale in place, so clearing the
                    // field does not reset the usage to the full reading.
                    it.input?.toFloatOrNull()?.let { f -> preScale = f }
                    makeDiffScale()
                    val scaleElement = form.getElementByTag("scale") as? DateInputImageElement//sync min date
                    // Keeps the current reading's earliest date equal to the previous reading's
                    // date. The !! throws if that date fails to parse.
                    scaleElement?.setMinDate(it.date.toDate()!!)

                }
                .setTitle("上次抄表")
                .setValue(DateInputBean(info.currDate ?: Date().format(), info.currScale.toString()))
                .addRule(Rule.required("请输入仪表读数"))
                .setValueToServer {
                    val value = it.value
                    if (value != null) hashMapOf("preDate" to value.date, "preScale" to value.input)
                    else null
                }
                .disable(info.parameter == 1)
                .setDecoration(false))
        list.add(DividerElement.gap())
        list.add(TextElement.disable("租客姓名", info.flamateName ?: "--"))

        list.add(ImageSelectorElement("enclosureImages")
                .setTitle("附件")
                .setDecoration(false))

        form.replaceElements(list)
    }

    private fun makeDiffScale() {
        // Example: scale 120, preScale 100 and unitPrice 2.5 give a usage of 20 and ¥50. A
        // negative usage shows "0" and "0.00".
        val scaleDiff = if (scale == null) 0f else scale!! - preScale
        findViewById<TextView>(R.id.tx_scaleDiff).text = if (scaleDiff > 0) scaleDiff.formatAllNum() else "0"
        findViewById<TextView>(R.id.tx_price).text = "¥${if (scaleDiff > 0) (info.unitPrice * scaleDiff).formatAllNum() else "0.00"}"

        // A usage of zero still enables submit. Only a missing reading or a negative usage
        // disables it.
        if (scale == null || scaleDiff < 0) {
            findViewById<Button>(R.id.btn_recorder_meter).setBackgroundColor(findColor(R.color.tab))
            findViewById<Button>(R.id.btn_recorder_meter).setOnClickListener(null)
        } else {
            findViewById<Button>(R.id.btn_recorder_meter).setBackgroundColor(ThemeCache.getPrimary())
            findViewById<Button>(R.id.btn_recorder_meter).setOnClickListener { mPresenter.makeRecorder(form, info) }
        }
    }

    override fun buildView() = R.layout.activity_meter_check_detail

    /**
     * Only the reading number is replaced and the chosen date is kept. Nothing changes if the
     * element has no value.
     */
    override fun setIntelligentReading(readScale: Float) {
        val element = form.getElementByTag("scale") as? DateInputImageElement
        if (element != null) {
            val value = element.value
            if (value != null) element.setValue(DateInputBean(value.date, readScale.toString()))
        }
    }

    override fun onBackPressed() {
        val scaleSetting = form.getValues(false)["currScale"] as? String

        // Asks for confirmation only when a current reading has been entered. A null or empty
        // reading leaves at once.
        if (scaleSetting?.isEmpty() == false) {
            TipDialog(this).show("离开当前界面，数据将不保存哦") {
                super.onBackPressed()
            }
        } else
            super.onBackPressed()
    }
}
