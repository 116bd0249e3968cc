/*
 * Lists readings page by page through the base filter list and lets a permitted user pass the
 * ticked ones in one request. The adapter reports each change in ticks to showCheckCount, which
 * relabels the bottom button. A pass that succeeds clears the ticks, resets the label and reloads
 * from the first page.
 */
package com.brarato.modules.approval.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.os.Bundle

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.hasPermission
import com.brarato.ext.onClick
import com.brarato.ext.setTintColor
import com.brarato.ext.setVisible
import com.brarato.filter.DropDownMenu
import com.brarato.modules.approval.service.ApprovalMeterApi
import com.brarato.modules.approval.service.entity.response.ApprovalMeter
import com.brarato.modules.approval.ui.adapter.ApprovalMeterAdapter
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.service.entity.response.PageResult
import com.brarato.ui.base.list.BaseListWithFilterActivity

import io.reactivex.Observable

/**
 * 抄表审批: the readings whose bills wait for approval, opened by the reading result screen.
 * Ticked readings are passed together (COSTCHECK_A), which makes their bills; the list then reloads.
 */
class ApprovalMeterActivity : BaseListWithFilterActivity<PageResult<ApprovalMeter>, ApprovalMeter>() {

    private lateinit var passBtn: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bottom bar is inflated into rlBottom and shown only with COSTCHECK_A, so users
        // without it have no button that calls pass().
        val bottom = LayoutInflater.from(this).inflate(R.layout.view_btn_bottom_layout, findViewById<RelativeLayout>(R.id.rlBottom), true)
        bottom.setVisible(hasPermission("COSTCHECK_A"))
        passBtn = bottom.findViewById(R.id.tv_click)
        passBtn.setTintColor()
        showCheckCount(0)
        passBtn.onClick { pass() }
    }

    /**
     * A count of 0 gives 审批通过, and 3 gives 审批通过（3）.
     */
    private fun showCheckCount(count: Int) {
        passBtn.text = if (count == 0) "审批通过" else "审批通过（$count）"
    }

    private fun pass() {
        val ids = (baseQuickAdapter as ApprovalMeterAdapter).getCheckIds()
        // Nothing is sent when no reading is ticked.
        if (ids.isEmpty()) {
            showMsg("请选择要审批的抄表")
            return
        }
        loading {
            // Sent as {ids: [...]}. The lines after it run only if the call returns without
            // throwing, so the ticks and the label stay as they were when it fails.
            Net.jsonRetrofit.create(ApprovalMeterApi::class.java).approve(mapOf("ids" to ids.toList()))
            showMsg("审批成功")
            (baseQuickAdapter as ApprovalMeterAdapter).setCheckIds(false)
            showCheckCount(0)
            refreshFirstPage()
        }
    }

    /**
     * The callback receives the tick count and passes it to the button label.
     */
    override fun getAdapter(): BaseQuickAdapter<ApprovalMeter, BaseViewHolder> = ApprovalMeterAdapter { showCheckCount(it) }

    /**
     * The page request goes through rxRetrofit as an Observable, while approve goes through
     * jsonRetrofit as a suspend call.
     */
    override fun getContentObservable(requestMap: Map<String, Any>): Observable<PageResult<ApprovalMeter>> =
        Net.rxRetrofit.create(ApprovalMeterApi::class.java).approvalMeters(requestMap)

    override fun getObservableResponseList(it: PageResult<ApprovalMeter>): List<ApprovalMeter>? = it.data

    /**
     * Tapping a row opens nothing on this screen.
     */
    override fun onItemClickListener(adapter: BaseQuickAdapter<ApprovalMeter, BaseViewHolder>, view: View, position: Int) {
    }

    override fun isNeedRefreshByPosition() = false

    override fun addDefaultDecoration() = true

    override fun addSearchAction() = false

    override fun setTitleName() = "抄表审批"

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any>) = false
}
