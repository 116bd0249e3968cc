/*
 * Drives the meter-reading detail screen: it fetches today's readings for a device and shows the
 * first reading's scale, and it submits a new meter record. Submitting checks a permission and
 * validates the form first. It then adds the contract and house ids to the form values and uploads
 * the form images. It posts the record as a one-item list, opens the result screen and closes the
 * detail screen. mContext must be both a LifecycleProvider and a MeterCheckDetailActivity.
 */
package com.brarato.modules.meter.service.presenter

import android.app.Activity
import android.content.Context
import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.R
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.utils.ext.showError
import com.brarato.ext.format
import com.brarato.ext.hasPermission
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.image.ImageManager
import com.brarato.modules.meter.service.api.MeterRecorderService
import com.brarato.modules.meter.service.entity.MeterRecorderInfo
import com.brarato.modules.meter.service.presenter.view.MeterCheckDetailView
import com.brarato.modules.meter.ui.activity.MeterCheckDetailActivity
import com.brarato.modules.meter.ui.activity.MeterCheckResultActivity
import com.brarato.net.Net
import com.brarato.net.callback.enqueue
import com.brarato.net.loading
import java.util.Date

/**
 * 抄表详情
 */
class MeterCheckDetailPresenter(val mContext: Context, private val mView: MeterCheckDetailView) : BasePresenter<MeterCheckDetailView>(mContext as LifecycleProvider<*>) {

    fun readLogs(detail: MeterRecorderInfo) {
        // The same formatted date gets 00:00:00 and 23:59:59 appended, so the query covers the
        // whole current day.
        val date = Date().format()
        Net.rxRetrofit.create(MeterRecorderService::class.java)
                .readLogs(detail.deviceType, detail.meterId, "$date 00:00:00", "$date 23:59:59")
                .enqueue(provider) {
                    // When the day has no readings, the view is left unchanged; otherwise only the
                    // first entry's readScale is used.
                    if (it.data.isEmpty()) {
                        showError("未拉取到仪表读数")
                    } else {
                        mView.setIntelligentReading(it.data[0].readScale)
                    }
                }
    }

    fun makeRecorder(form: Form, detail: MeterRecorderInfo) {
        hasPermission("COST_A", R.string.tip_no_meter_record_add_permission) {

            // An invalid form ends the block before loading starts, so no request is sent.
            if (form.extIsNotValid()) {
                return@hasPermission
            }

            (mContext as MeterCheckDetailActivity).loading{

                val values = form.getValues(false)

                values["contractId"] = detail.contractId
                values["costHouseId"] = detail.costHouseId

                // This runs before values is wrapped into postData, so any change it makes to
                // values is sent.
                ImageManager.uploadFormImage("enclosureImages", "bill_proof", values)

                val postData = HashMap<String, ArrayList<HashMap<String, Any?>>>()
                // The single record is sent as a one-element list under the "req" key.
                postData["req"] = arrayListOf(values)

                val service = Net.jsonRetrofit.create(MeterRecorderService::class.java)
                val response = service.meterRecorder(postData)

                // On null or empty data, the block returns without navigating or finishing, so the
                // user stays on this screen.
                if (response.data.isNullOrEmpty()) return@loading

                val submit = response.data[0]

                // The flag is true only for billStatus 2; for example, status 1 opens the result
                // screen with false.
                MeterCheckResultActivity.actionStart(mContext, submit.billStatus == 2)

                mContext.setResult(Activity.RESULT_OK)
                mContext.finish()
            }
        }
    }


}
