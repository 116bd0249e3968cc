/*
 * Shows the meter records of one estate as a paged list, and lets the user enter new readings in
 * the rows and submit them in a batch. A drop-down filter is built from the server's filter info,
 * and the summary radio group adds its own keys. Both write into the shared requestMap and reload
 * from page one. getContentObservable sends that map, with estateId added, to
 * MeterRecorderService. submit collects the edited rows and hands them to
 * MeterCheckListPostSubmit; makeMeterRecorderSucceed then reloads the list and opens the result
 * screen.
 */
package com.brarato.modules.meter.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.utils.LogUtil
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.toast
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.filterMap
import com.brarato.ext.format
import com.brarato.ext.push
import com.brarato.ext.requireAll
import com.brarato.ext.setVisible
import com.brarato.filter.DropDownMenu
import com.brarato.filter.DropDownMenuHelper
import com.brarato.modules.filtermenu.ui.view.FilterViewMeter
import com.brarato.modules.meter.service.api.MeterRecorderService
import com.brarato.modules.meter.service.entity.MeterRecorderInfo
import com.brarato.modules.meter.service.entity.MeterSubmit
import com.brarato.modules.meter.ui.adapter.MeterCheckListAdapter
import com.brarato.modules.meter.ui.widget.MeterRadioGroupHorList
import com.brarato.modules.meter.ui.widget.MeterSelectCallBack
import com.brarato.modules.meter.util.KeyboardDeviceHelper
import com.brarato.net.Net
import com.brarato.net.callback.enqueue
import com.brarato.net.loading
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.PageResult
import com.brarato.ui.base.list.BaseListWithFilterActivity
import com.brarato.ui.fragment.SearchDialogFragment
import com.brarato.utils.FlashUtils
import io.reactivex.Observable
import java.util.Date

class MeterCheckListActivity : BaseListWithFilterActivity<PageResult<MeterRecorderInfo>, MeterRecorderInfo>() {

    /**
     * Intent extras read once on first use; a missing id or status becomes 0, and a missing name
     * falls back to the placeholder title.
     */
    private val estateId: Int by lazy { intent.getIntExtra("id", 0) }
    private val estateName: String by lazy { intent.getStringExtra("name") ?: "选择小区" }
    private val estateStatus: Int by lazy { intent.getIntExtra("estateStatus", 0) }

    override fun setTitleName(): String = estateName

    override fun addDefaultDecoration(): Boolean = true

    override fun addSearchAction(): Boolean = true
    override fun setSearchHint() = "房间号"

    override fun buildView(): Int = R.layout.activity_meter_check_list

    /**
     * Left empty because the first load comes from the filter's initial value change in
     * showDropDownMenu, which calls refreshFirstPage.
     */
    override fun getFirstContent() {}

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any>): Boolean {
        val meter = FilterViewMeter(this)
        Net.rxRetrofit.create(MeterRecorderService::class.java).getFilterInfo(estateId).enqueue(this, false) {
            // The options are added in the fixed order 2, 1, 4, 3, whatever order the server
            // returns; codes the server leaves out get no option. The first option added becomes
            // the default.
            val typeArray = mutableListOf<Pair<Int, String>>()
            if (!it.types.isEmpty()) {
                if (it.types.contains(2)) {
                    typeArray.add(Pair(2, "电"))
                }
                if (it.types.contains(1)) {
                    typeArray.add(Pair(1, "冷水"))
                }
                if (it.types.contains(4)) {
                    typeArray.add(Pair(4, "热水"))
                }
                if (it.types.contains(3)) {
                    typeArray.add(Pair(3, "煤"))
                }
            }

            val inflateFilterTypeView = meter.createMeterTypeVariable(options = typeArray,
                    defaultValue = if (typeArray.isNotEmpty()) typeArray.first() else null)

            val helper = DropDownMenuHelper.createInstance(dropDownMenu)
            // 楼层筛选只在小区状态为 2 时显示
            if (it.floors.isNotEmpty() && estateStatus == 2) {
                // Each floor value becomes a pair of its Int value and a label, e.g. 5 gives (5,
                // "5层").
                helper.addFilterView(meter.createMeterFloor(options = it.floors.map { Pair(it.toInt(), "${it}层") }))
            }
            helper.addFilterView(inflateFilterTypeView)
                    .addFilterView(meter.createMeterSignStatus())
                    .valueChange {
                        // The radio group and the keyboard height follow signingStatus. Only when
                        // it equals 1 are the radio selections saved in existCurrentMonth and
                        // deliveryStatus copied back in, and a 0 is left out. Example:
                        // signingStatus 1, existCurrentMonth 0 and deliveryStatus 2 gives only
                        // deliveryStatus=2 in the map.
                        requestMap.filterMap(it)
                        houseRadioGroupHorList?.setVisible(requestMap["signingStatus"] == 1)
                        keyboardHelper?.setVariableViewHeight(requestMap["signingStatus"] == 1)

                        // Both keys are removed first, so a value from an earlier status does not
                        // stay in the map once signingStatus is no longer 1.
                        requestMap.remove("existCurrentMonth")
                        requestMap.remove("deliveryStatus")
                        if (requestMap["signingStatus"] == 1) {
                            if (existCurrentMonth != 0) {
                                requestMap["existCurrentMonth"] = existCurrentMonth
                            }
                            if (deliveryStatus != 0) {
                                requestMap["deliveryStatus"] = deliveryStatus
                            }
                        }
                        LogUtil.e("showDropDownMenu", requestMap.toString())
                        refreshFirstPage()
                    }.build()
            // Pushes the type view into its own value-change stream, so the default type selection
            // reaches valueChange and the first page is requested.
            inflateFilterTypeView.getValueChange().onNext(inflateFilterTypeView)
        }
        return true
    }

    /**
     * The last radio-group selection, with 0 meaning none. It is kept here so that a later filter
     * change can add it back to requestMap.
     */
    var existCurrentMonth = 0
    var deliveryStatus = 0

    override fun getContentObservable(map: Map<String, Any>): Observable<PageResult<MeterRecorderInfo>> {
        (map as MutableMap<String, Any>)["estateId"] = estateId
        return Net.rxRetrofit.create(MeterRecorderService::class.java)
                .meterRecorderInfo(map)
                .map { page ->
                    page.data?.forEach { item ->
                        item.parameter = page.parameter
                    }
                    page
                }.doOnNext { result ->
                    runOnUiThread {
                        if (result.pageNum == 1) {
                            keyboardHelper?.hideKeyboard()
                        }
                    }
                }
    }

    override fun getObservableResponseList(t: PageResult<MeterRecorderInfo>): MutableList<MeterRecorderInfo>? =
            t.data


    override fun getAdapter(): BaseQuickAdapter<MeterRecorderInfo, BaseViewHolder> = MeterCheckListAdapter()

    override fun isNeedRefreshByPosition(): Boolean = false

    override fun onItemClickListener(adapter: BaseQuickAdapter<MeterRecorderInfo, BaseViewHolder>, view: View, position: Int) {
        val bean = baseQuickAdapter.data[position]

        // Rows with deliveryStatus 2 or prePayment 0 do not open the detail screen.
        if (bean.deliveryStatus == 2 || bean.prePayment == 0) return

        // The row goes to the detail screen as JSON; a RESULT_OK return reloads from page one.
        push<MeterCheckDetailActivity>("meterInfo" to Gson().toJson(bean)) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK) {
                refreshFirstPage()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        showSearchView(item)
        return true
    }

    private var searchDialogFragment: SearchDialogFragment? = null

    private fun showSearchView(icon: MenuItem) {
        keyboardHelper?.hideKeyboardImmediately()

        // The search dialog is built once and reused. The isAdded check stops a second show while
        // it is already on screen. Each search stores searchKey in requestMap and reloads.
        if (searchDialogFragment == null) {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            searchDialogFragment = SearchDialogFragment.newInstance(toolbar, icon, setSearchHint()) {
                requestMap["searchKey"] = it
                refreshFirstPage()
            }
        }
        if (searchDialogFragment?.isAdded == true) return
        searchDialogFragment?.show(supportFragmentManager, null)
    }

    /**
     * 禁用刷新
     */
    override fun initRecyclerView(recyclerView: RecyclerView) {
        super.initRecyclerView(recyclerView)
        refresh?.disableRefresh()
        // Registers a global layout listener on the list's view tree, built with the RecyclerView
        // and this activity.
        val recyclerViewLayoutListener = RecyclerViewLayoutListener(recyclerView, this)
        val observer = recyclerView.viewTreeObserver
        observer.addOnGlobalLayoutListener(recyclerViewLayoutListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addSubMenu()
        findViewById<TextView>(R.id.btn_save).setOnClickListener {
            // submit runs only inside the requireAll block for "COST_A".
            requireAll("COST_A") {
                submit()
            }
        }
    }

    /**
     * RadioGroup增加已抄数量View
     */
    var houseRadioGroupHorList: MeterRadioGroupHorList? = null
    private fun addSubMenu() {
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(16.getDp(), 10.getDp(), 16.getDp(), 0)
        // The radio group's callback mirrors the filter logic. It stores both values, drops the
        // old keys, adds only nonzero ones, then reloads from page one.
        houseRadioGroupHorList = MeterRadioGroupHorList.createCustomListItem(context)
        houseRadioGroupHorList?.setSelectedCallback(object : MeterSelectCallBack {
            override fun onSelected(exit: Int, delivery: Int) {
                existCurrentMonth = exit
                deliveryStatus = delivery

                requestMap.remove("existCurrentMonth")
                requestMap.remove("deliveryStatus")
                if (exit != 0) {
                    requestMap["existCurrentMonth"] = exit
                }
                if (delivery != 0) {
                    requestMap["deliveryStatus"] = delivery
                }
                LogUtil.e("showDropDownMenu", requestMap.toString())
                refreshFirstPage()
            }
        })
        // Inserted at index 0 so it sits above the other children of rl_top.
        findViewById<LinearLayout>(R.id.rl_top).addView(houseRadioGroupHorList, 0, layoutParams)
    }

    var keyboardHelper: KeyboardDeviceHelper? = null

    internal fun submit() {
        val list = ArrayList<HashMap<String, Any?>>()
        // One timestamp is shared by all rows in this batch. It is also preDate for rows whose
        // currDate is null.
        val format = Date().format()
        baseQuickAdapter.data.filter { it.isChanged }.forEach {
            // This return leaves submit itself, so one changed row with a reading below the last
            // one stops the whole batch and nothing is sent.
            if (it.inputScale < it.currScale) {
                toast("本次读数不能小于上次读数")
                return
            }
            // Example: currScale 120 and inputScale 135 give preScale "120" and currScale "135",
            // both sent as strings.
            val map = hashMapOf<String, Any?>(
                    "contractId" to it.contractId,
                    "costHouseId" to it.costHouseId,
                    "preDate" to (it.currDate ?: format),
                    "preScale" to it.currScale.toString(),
                    "currDate" to format,
                    "currScale" to it.inputScale.toString()
            )
            list.add(map)
        }
        if (list.isNotEmpty()) {
            val map = hashMapOf<String, Any>()
            // The row list is sent under the single key "req".
            map["req"] = list
            postSubmit(map)
        } else {
            toast("未编辑任何数据")
        }
    }

    private fun postSubmit(map: MutableMap<String, Any>) {
        loading(block = MeterCheckListPostSubmit(map, this))
    }

    /**
     * 提交成功
     */
    internal fun makeMeterRecorderSucceed(response: CommonResponse<MeterSubmit>) {
        // Reloads the list even when the response has no data. The result screen opens only when
        // data is present, with isQC true if any entry has billStatus 2.
        keyboardHelper?.hideKeyboard()
        refreshFirstPage()
        if (response.data.isNullOrEmpty()) return
        val isQC = response.data.any { it.billStatus == 2 }
        MeterCheckResultActivity.actionStart(this, isQC)
    }

    override fun showContentDataRefresh(t: PageResult<MeterRecorderInfo>, pageNum: Int) {
        super.showContentDataRefresh(t, pageNum)
        // Passes the page's totalSum to the radio group and clears the adapter's warning state
        // after each refresh.
        houseRadioGroupHorList?.setMoRecordSum(t.totalSum)
        (baseQuickAdapter as? MeterCheckListAdapter)?.clearWarnState()
    }

    override fun onBackPressed() {
        // When any row has unsaved edits, leaving needs confirmation in TipDialog; otherwise the
        // screen closes at once.
        if (baseQuickAdapter.data.any { it.isChanged }) {
            TipDialog(this)
                    .show("离开当前界面，数据将不保存哦") {
                        super.onBackPressed()
                    }
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Calls FlashUtils.lightFlash when isLightOn reports true, so the flash state is dealt
        // with when the activity closes.
        if (FlashUtils.isLightOn()) {
            FlashUtils.lightFlash(this)
        }
    }
}
