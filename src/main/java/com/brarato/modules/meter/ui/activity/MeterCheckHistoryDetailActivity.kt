/*
 * Shows one meter-reading record, parsed from the intent's JSON, as a read-only form, and for
 * billed readings offers viewing or voiding its bill. onCreate hides the bottom button and calls
 * initElements, which fills the form in one replaceElements call. The menu appears only for
 * records with operationSource 1 and billStatus 1. Its item opens a bottom sheet that leads to
 * lookBillDetail or, with COST_D, to delete. Both of those run inside loading and use the record's
 * id.
 */
package com.brarato.modules.meter.ui.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.findColor
import com.brarato.ext.formatAllNum
import com.brarato.ext.getString
import com.brarato.ext.hasPermission
import com.brarato.ext.push
import com.brarato.ext.setVisible
import com.brarato.form.model.CommonBothHeader
import com.brarato.form.model.TextElement
import com.brarato.modules.approval.service.ApprovalMeterApi
import com.brarato.modules.billcenter.ui.activity.BillDetailActivity
import com.brarato.modules.meter.service.entity.MeterRecord
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.service.entity.bean.BottomSheetBean
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.form.CustomTextElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.widget.BottomButton
import com.brarato.ui.widget.BottomSheetDialog

import faraday.utils.FaradayMedia

class MeterCheckHistoryDetailActivity : BaseForm2Activity() {

    /**
     * Parsed from the "info" extra on first access, so every later read in this activity reuses
     * the same MeterRecord.
     */
    private val data by lazy {
        Gson().fromJson(intent.getString("info"), MeterRecord::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("抄表记录详情")
        findViewById<BottomButton>(R.id.bottomBtn).setVisible(false)

        initElements()
    }

    /**
     * Rows depend on operationSource: 1 gives bill status, both readings, usage, subtotal and
     * payment, while any other value gives one time row and an initial reading.
     */
    private fun initElements() {
        val elements = ArrayList<Any>()
        elements.add(
                CommonBothHeader.instance("提交时间：${data.createTime ?: ""}")
                        .setRightTextColor(findColor(R.color.fontLight))
                        .setValue("抄表人：${data.createUserName ?: ""}")
                        .setDecoration(false)
        )
        if (data.operationSource == 1) {
            // curr is built from the pre* fields and preview from the curr* fields, so preview
            // fills the this-reading row and curr the last-reading row.
            val curr = "${data.preDate ?: ""}   ${data.preScale.formatAllNum()}"
            val preview = "${data.currDate ?: ""}   ${data.currScale.formatAllNum()}"

            elements.add(
                    TextElement.disable("账单状态", when (data.billStatus) {
                        1 -> "已生成"
                        2 -> "待生成"
                        3 -> "无账单"
                        4 -> "已作废"
                        else -> "-"
                    })
            )
            elements.add(TextElement.disable("本次抄表", preview))
            elements.add(TextElement.disable("上次抄表", curr))

            elements.add(TextElement.disable("用量", data.scaleDiff.formatAllNum()))

            elements.add(TextElement.disable("小计（元）", data.subtotal.formatAllNum()))

            elements.add(
                    CustomTextElement.createInstance()
                            .setTitle("账单金额（元）")
                            .setValue(data.payment.formatAllNum())
                            .setDecoration(true)
                            .disable(true)
            )
        } else {
            // Source 2 gets one time label and every other non-1 source gets the other. The
            // reading here uses toString rather than formatAllNum.
            val name = if (data.operationSource == 2) "交割时间" else "换表时间"
            val time = data.currDate ?: ""
            elements.add(TextElement.disable(name, time))
            elements.add(TextElement.disable("初始读数", data.currScale.toString()))
        }
        elements.add(TextElement.disable("租客", data.flamateName ?: "").setDecoration(false))
        elements.add(DividerElement.gap().setDecoration(false))

        val photos = ArrayList<FaradayMedia>()

        try {
            // Parsing is skipped for null, for the literal text null and for an empty JSON array.
            if (data.enclosure != null && data.enclosure != "null" && data.enclosure != "[]") {
                val list = FaradayMedia.fromServer(data.enclosure!!)
                photos.addAll(list)
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }


        elements.add(
                ImageSelectorElement("").setTitle("附件照片")
                        .setValue(photos).disable(true).setDecoration(false)
        )

        form.replaceElements(elements)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true still shows the menu when nothing was inflated.
        if (data.operationSource == 1 && data.billStatus == 1) {
            menuInflater.inflate(R.menu.menu_single_item, menu)
            val more = menu.getItem(0)
            more.title = "更多"
        }

        return true
    }

    /**
     * Every selected item opens the bottom sheet.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        showBottomSheet()
        return true
    }

    private fun showBottomSheet() {
        val datasource = ArrayList<BottomSheetBean>()

        // Ids 0 and 1 are matched in the callback below. Viewing the bill is always offered, while
        // voiding is offered only with COST_D.
        datasource.add(BottomSheetBean(0, "查看账单", R.color.fontDark))

        if (hasPermission("COST_D")) {
            datasource.add(BottomSheetBean(1, "作废", R.color.fontDark))
        }
        BottomSheetDialog(this, datasource, null) { bean, _ ->
            when (bean.id) {
                0 -> lookBillDetail()
                1 -> delete()
            }
        }.show()
    }

    private fun lookBillDetail() {
        // Looks up the payment id for this record, then opens the bill screen with it. The
        // qualified this names the activity inside the loading lambda.
        loading {
            val paymentId = Net.jsonRetrofit.create(ApprovalMeterApi::class.java)
                    .getPaymentId(data.id)

            this@MeterCheckHistoryDetailActivity.push<BillDetailActivity>("paymentId" to paymentId.id)
        }
    }

    private fun delete() {
        // Checks COST_D again, showing a no-permission message if it is missing, and then asks for
        // confirmation. finish runs only after deleteMeterRecord returns inside the loading block.
        hasPermission("COST_D", R.string.tip_no_meter_approval_delete_permission) {
            TipDialog(this).show(
                    "确定作废后，将同步作废合同账单中的该笔“仪表账单”"
            ) {
                loading {
                    Net.jsonRetrofit.create(ApprovalMeterApi::class.java).deleteMeterRecord(data.id)
                    finish()
                }
            }
        }
    }

}
