/*
 * Builds single-choice filter views for a meter-reading filter menu, each offering fixed or
 * caller-supplied options. The pair-based builders show a pair's text both in the option list and
 * as the selected display. Each builder turns the selected item into a map of request parameters,
 * and the activity given to the constructor is shared by all of them.
 */
package com.brarato.modules.filtermenu.ui.view

import androidx.fragment.app.FragmentActivity
import com.brarato.ext.firstDayOfMonth
import com.brarato.ext.format
import com.brarato.ext.lastDayOfMonth
import com.brarato.filter.elements.FilterView
import com.brarato.filter.elements.ListFilterView
import com.brarato.modules.approval.ui.EstateFilterView
import com.brarato.modules.estate.Estate
import java.util.Date

class FilterViewMeter(private val context: FragmentActivity) {
    fun createMeterType(titleName: String = "仪表", key: String = "type"): FilterView<Pair<Int, String>> {
        val filterViewList = listOf(
            Pair(2, "电"),
            Pair(1, "冷水"),
            Pair(4, "热水"),
            Pair(3, "煤")
        )
        // The chosen pair's number goes under the key, for example Pair(3, "煤") yields type to 3;
        // a null selection still sends the key, with a null value.
        return ListFilterView.createInstance<Pair<Int, String>>(context, 0)
            .setOptions(filterViewList)
            .setNeedAll(true)
            .setOptionToString { pair -> pair.second }
            .setDisplayValue { pair -> pair.second }
            .setValueToServer { pair -> hashMapOf(key to pair?.first) }
            .setTitle(titleName)
            .build()
    }

    fun createMeterDate(titleName: String = "抄表日"): FilterView<Pair<Int, String>> {
        val filterViewList = listOf(
            Pair(1, "上月抄表"),
            Pair(2, "本月抄表")
        )
        return ListFilterView.createInstance<Pair<Int, String>>(context, 0)
            .setOptions(filterViewList)
            .setNeedAll(true)
            .setOptionToString { pair -> pair.second }
            .setDisplayValue { pair -> pair.second }
            .setValueToServer { pair ->
                var startDate: String? = null
                var endDate: String? = null
                // 1: previous month, 2: current month, otherwise no date range
                when (pair?.first) {
                    1 -> {
                        startDate = Date().firstDayOfMonth(-1).format()
                        endDate = Date().lastDayOfMonth(-1).format()
                    }
                    2 -> {
                        startDate = Date().firstDayOfMonth().format()
                        endDate = Date().lastDayOfMonth().format()
                    }
                }
                // Both keys are always present; for a null selection or any number other than 1 or
                // 2, both dates stay null rather than being left out.
                hashMapOf("startDate" to startDate, "endDate" to endDate)
            }
            .setTitle(titleName)
            .build()
    }

    fun createMeterSignStatus(titleName: String = "签约", key: String = "signingStatus"): FilterView<Pair<Int, String>> {
        val filterViewList = listOf(
            Pair(1, "签约房"),
            Pair(2, "空置房")
        )
        // Unlike the type and floor filters, this one never calls setNeedAll, and it starts with
        // the first option preselected.
        return ListFilterView.createInstance<Pair<Int, String>>(context, 0)
            .setOptions(filterViewList)
            .setOptionToString { pair -> pair.second }
            .setDisplayValue { pair -> pair.second }
            .setValueToServer { pair -> hashMapOf(key to pair?.first) }
            .setTitle(titleName)
            .setValue(Pair(1, "签约房"))
            .build()
    }

    /**
     * Works like the type filter, except that the caller supplies the options, so the codes sent
     * under the key are whatever numbers that list holds.
     */
    fun createMeterFloor(titleName: String = "楼层", key: String = "floor", options: List<Pair<Int, String>>): FilterView<Pair<Int, String>> =
        ListFilterView.createInstance<Pair<Int, String>>(context, 0)
            .setNeedAll(true)
            .setOptions(options)
            .setOptionToString { pair -> pair.second }
            .setDisplayValue { pair -> pair.second }
            .setValueToServer { pair -> hashMapOf(key to pair?.first) }
            .setTitle(titleName)
            .build()

    /**
     * All is turned off here, and the filter starts on defaultValue, which may be null; a null
     * selection maps the key to null.
     */
    fun createMeterTypeVariable(
        titleName: String = "仪表类型",
        key: String = "type",
        options: List<Pair<Int, String>>,
        defaultValue: Pair<Int, String>?
    ): FilterView<Pair<Int, String>> = ListFilterView.createInstance<Pair<Int, String>>(context, 0)
        .setNeedAll(false)
        .setOptions(options)
        .setOptionToString { pair -> pair.second }
        .setDisplayValue { pair -> pair.second }
        .setValueToServer { pair -> hashMapOf(key to pair?.first) }
        .setTitle(titleName)
        .setValue(defaultValue)
        .build()

    /**
     * Sends the selected estate's id under the key, or null when nothing is selected; the flag is
     * passed straight to the estate view.
     */
    fun createApprovalEstate(
        isApproval: Boolean,
        titleName: String = "小区",
        key: String = "estateId"
    ): FilterView<Estate> =
        EstateFilterView.createInstance(context = context, 0, isApproval).setTitle(titleName)
            .setValueToServer { estate -> hashMapOf(key to estate?.id) }
            .setDisplayValue {
                // Only an exact match on this name is replaced by the filter title; any other
                // estate shows its own name.
                if (it.name == "全部小区") titleName
                else it.name
            }
}
