/*
 * Lists every record of one meter in a single request. The id comes from the intent, and paging,
 * search and the drop-down menu are turned off. Each row shows the source, date, reading and bill
 * status. Tapping a row sends the whole record as JSON to the detail screen and reloads the first
 * page when that screen returns.
 */
package com.brarato.modules.meter.ui.activity

import android.content.Context
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.brarato.R
import com.brarato.ext.formatAllNum
import com.brarato.ext.getInt
import com.brarato.ext.push
import com.brarato.filter.DropDownMenu
import com.brarato.modules.meter.service.api.MeterRecorderService
import com.brarato.modules.meter.service.entity.MeterRecord
import com.brarato.net.Net
import com.brarato.service.entity.response.CommonResponse
import com.brarato.ui.base.list.BaseListWithFilterActivity

import io.reactivex.Observable

/**
 * 抄表记录: the records of one meter (costHouseId), latest first, opened from the single reading
 * screen's menu; a record opens its detail (MeterCheckHistoryDetailActivity, extra "info" JSON).
 */
class MeterCheckHistoryActivity : BaseListWithFilterActivity<CommonResponse<MeterRecord>, MeterRecord>() {

    /**
     * 0 when the extra is missing, as when the screen is started without actionStart; the request
     * then asks for meter 0.
     */
    private val costHouseId by lazy { intent.getInt("costHouseId", 0) }

    override fun setTitleName() = "抄表记录"

    /**
     * requestMap is ignored; the list depends on costHouseId alone.
     */
    override fun getContentObservable(requestMap: Map<String, Any>): Observable<CommonResponse<MeterRecord>> =
        Net.rxRetrofit.create(MeterRecorderService::class.java).costRecordList(costHouseId)

    override fun getObservableResponseList(it: CommonResponse<MeterRecord>): List<MeterRecord> = it.data

    override fun getAdapter(): BaseQuickAdapter<MeterRecord, BaseViewHolder> =
        object : BaseQuickAdapter<MeterRecord, BaseViewHolder>(R.layout.item_meter_check_history) {
            override fun convert(helper: BaseViewHolder, item: MeterRecord) {
                // Labels as the detail screen names the sources: 1 reading, 2 handover, else a change.
                val name = when (item.operationSource) {
                    1 -> "抄表"
                    2 -> "交割"
                    else -> "换表"
                }
                helper.setText(R.id.tv_title, "$name  ${item.currDate ?: ""}")
                    .setText(R.id.tv_scale, "读数：${item.currScale.formatAllNum()}")
                    .setText(R.id.tv_status, when (item.billStatus) {
                        // Example: billStatus 2 shows 待生成, and 3 or any other unlisted code leaves
                        // the status blank.
                        1 -> "已生成"
                        2 -> "待生成"
                        4 -> "已作废"
                        else -> ""
                    })
            }
        }

    /** The detail may void the record, so the list is fetched again on coming back. */
    override fun onItemClickListener(adapter: BaseQuickAdapter<MeterRecord, BaseViewHolder>, view: View, position: Int) {
        // The record travels as Gson JSON under "info", so the detail works on a copy rather than
        // this row's object.
        push<MeterCheckHistoryDetailActivity>("info" to Gson().toJson(adapter.data[position])) { _, _ ->
            refreshFirstPage()
        }
    }

    override fun isNeedRefreshByPosition() = false

    override fun addDefaultDecoration() = true

    override fun addSearchAction() = false

    /**
     * With load more off, the single response is the whole list.
     */
    override fun isAllowLoadMore() = false

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any>) = false

    companion object {
        /**
         * Puts the meter id under the key this screen reads.
         */
        fun actionStart(context: Context, costHouseId: Int) {
            context.push<MeterCheckHistoryActivity>("costHouseId" to costHouseId)
        }
    }
}
