/*
 * Records a meter change through a form with a change time, a required initial reading and
 * attached photos. onCreate wires the bottom button and then builds the form elements. After a
 * COST_C permission check, the button validates the form and adds the contract and cost-house ids
 * from the intent. It then uploads the images and posts the values to changeMeter inside loading,
 * and finally returns RESULT_OK and closes. Pressing back asks for confirmation once a reading has
 * been entered.
 */
package com.brarato.modules.meter.ui.activity

import android.app.Activity
import android.os.Bundle

import com.brarato.R
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.hasPermission
import com.brarato.ext.onClick
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.model.DatePickerElement
import com.brarato.form.rule.Rule
import com.brarato.image.ImageManager
import com.brarato.modules.meter.service.api.MeterRecorderService
import com.brarato.net.loading
import com.brarato.net.Net
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.InputElement
import com.brarato.ui.widget.BottomButton

import java.util.ArrayList
import java.util.Date

class MeterCheckChangeActivity : BaseForm2Activity() {
    /**
     * @param costHouseId 水电所在计费id
     * */
    private val costHouseId by lazy { intent.getIntExtra("costHouseId", 0) }
    /**
     * @param contractId 合同id
     * */
    private val contractId by lazy { intent.getIntExtra("contractId", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("换表")
        initView()
        initElements()
    }

    private fun initElements() {
        val list = ArrayList<Any>()
        list.add(DividerElement.gap().setDecoration(false))
        // The change time defaults to now and cannot be set later than the moment the form was
        // built.
        list.add(DatePickerElement.createInstance("currDate")
                .setMaxDate(Date())
                .setValue(Date())
                .setTitle("换表时间"))
        // This field is a float input. Its required rule is what extIsNotValid checks in
        // submitChange.
        list.add(InputElement.float("currScale")
                .setMaxSizeEnable(true)
                .setTitle("初始读数")
                .addRule(Rule.required("请填写初始读数"))
                .setRequiredTitle(true)
                .setDecoration(false))
        list.add(DividerElement.gap().setDecoration(false))
        list.add(ImageSelectorElement("images").setTitle("附件照片").setDecoration(false))
        form.replaceElements(list)
    }

    private fun initView() {
        findViewById<BottomButton>(R.id.bottomBtn).mainButton?.apply {
            text = "确认换表"
            onClick {
                hasPermission("COST_C", R.string.tip_no_meter_record_change_permission) {
                    submitChange()
                }
            }
        }
    }

    /**
     * 提交换表
     * */
    internal fun submitChange() {
        //过滤验证
        if (form.extIsNotValid()) return
        //组装参数
        val values = form.getValues(false)
        // Both ids come from the intent and default to 0 when they are missing. They are added
        // after getValues, so they are sent along with the form fields.
        values["contractId"] = contractId
        values["costHouseId"] = costHouseId
        // Inside loading the steps run in order. uploadFormImage gets values before changeMeter
        // sends them, and the message, result and finish follow the request.
        loading {
            //上传图片
            ImageManager.uploadFormImage("images", "bill_proof", values)
            Net.jsonRetrofit.create(MeterRecorderService::class.java).changeMeter(values)
            showMsg("换表成功")
            // RESULT_OK tells the calling screen that a change was submitted.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }


    override fun onBackPressed() {
        // A non-null currScale opens the TipDialog, and the screen is only left from the dialog's
        // confirm callback. A null reading falls through to the normal back behaviour.
        form.getValues(false)["currScale"]?.apply {
            TipDialog(this@MeterCheckChangeActivity).show("离开当前界面，数据将不保存哦") {
                super.onBackPressed()
            }
        } ?: super.onBackPressed()

    }
}
