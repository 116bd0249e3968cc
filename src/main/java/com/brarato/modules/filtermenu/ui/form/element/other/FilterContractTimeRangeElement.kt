/*
 * A form element that chooses which contract date to filter on, plus a start and end date, kept in
 * a ContractSource value. convert builds the option grid and hands the date fields and item clicks
 * to helper listeners that call back into this element. setChoice and resetChoice restore or clear
 * the state, and showDatePicker keeps start not after end. The view fields stay null until convert
 * runs, so earlier calls change only options or value, not the screen.
 */
package com.brarato.modules.filtermenu.ui.form.element.other

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.calendar
import com.brarato.ext.format
import com.brarato.ext.onClick
import com.brarato.ext.setVisible
import com.brarato.ext.toDate
import com.brarato.filter.models.ListEntity
import com.brarato.form.model.Element
import com.brarato.modules.filtermenu.data.bean.ContractSource
import com.brarato.modules.filtermenu.ui.adapter.FilterMultiAdapter
import com.brarato.service.entity.bean.BaseBean

import java.util.Calendar
import java.util.Date

import org.jetbrains.anko.dip

/**
 *
 * 选择时限范围
 */
class FilterContractTimeRangeElement private constructor(tag: String) : Element<ContractSource>(tag, 846032726) {
    /**
     * Ids are not in display order (6 sits between 2 and 3). setChoice matches by id, so the order
     * only affects layout. Id 0 (不限) means no date filter.
     */
    internal val options = arrayListOf<ListEntity<BaseBean>>().apply {
        add(ListEntity(BaseBean(0, "不限")))
        add(ListEntity(BaseBean(1, "起租日期")))
        add(ListEntity(BaseBean(2, "退租日期")))
        add(ListEntity(BaseBean(6, "实退日期")))
        add(ListEntity(BaseBean(3, "录入日期")))
        add(ListEntity(BaseBean(4, "签约日期")))
    }
    /**
     * Grid column count: the six options fill one row of four and a second row of two.
     */
    private var mCount = 4
    private var myAdapter: FilterMultiAdapter<BaseBean>? = null
    private var tvStartTime: TextView? = null
    private var tvEndTime: TextView? = null
    internal var llTime: LinearLayout? = null

    init {
        layoutId = R.layout.view_filter_contract_time_range
        isDecoration = false
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)

        (helper.getView<View>(R.id.tv_title) as TextView).paint.isFakeBoldText = true
        llTime = helper.getView(R.id.ll_time)
        tvStartTime = helper.getView(R.id.tv_start_time)
        tvEndTime = helper.getView(R.id.tv_end_time)

        val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
        // Each !! is evaluated only after the ?. has found the view non-null. The handlers get
        // this element so they can call showDatePicker.
        tvStartTime?.onClick(ContractStartClick(tvStartTime!!, this@FilterContractTimeRangeElement))
        tvEndTime?.onClick(ContractEndClick(tvEndTime!!, this@FilterContractTimeRangeElement))

        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, mCount)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, 0, 0, recyclerView.context.dip(20))
        recyclerView.layoutParams = params

        // A new adapter is made on each bind over the same options list, so checked states survive
        // rebinding. myAdapter keeps the latest one for refreshes.
        val adapter = FilterMultiAdapter(options)
        adapter.bindToRecyclerView(recyclerView)
        adapter.setOnItemClickListener(ContractItemClick(adapter,this@FilterContractTimeRangeElement,recyclerView))
        myAdapter = adapter
    }

    fun resetChoice() {
        options.forEach { it.isChecked = false }
        myAdapter?.notifyDataSetChanged()
        value = null
    }

    fun setChoice(dateType: Int?, startDate: String?, endDate: String?) {
        // At most the option whose id equals dateType is checked; a null or unknown id leaves none
        // checked.
        options.forEach { it.isChecked = dateType != null && dateType == it.data?.id }
        myAdapter?.notifyDataSetChanged()
        // The date row is shown only for a real date type: both null and 0 hide it. Null dates
        // clear the texts.
        llTime?.setVisible((dateType ?: 0) != 0)
        tvStartTime?.text = startDate ?: ""
        tvEndTime?.text = endDate ?: ""
    }

    internal fun showDatePicker(date: String, isStart: Boolean) {
        // When toDate gives null, the picker opens on the current date.
        val cal = date.toDate()?.calendar() ?: Calendar.getInstance().also { it.time = Date() }

        val datePicker = DatePickerDialog.newInstance(
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    val selectCal = Calendar.getInstance()
                    // The picker's month is zero-based like Calendar's, so it is passed straight
                    // through. The time-of-day fields keep the current time.
                    selectCal.set(year, month, dayOfMonth)
                    val time = selectCal.time.format()
                    // The two dates stay in order. A start picked after the stored end moves the
                    // end to that same day, and an end picked before the stored start moves the
                    // start, so both land on one day.
                    if (isStart) {
                        tvStartTime?.text = time
                        value = (value ?: ContractSource()).also {
                            it.startDate = time
                        }
                        val endDateCal = value?.endDate?.toDate()?.calendar()
                        if (endDateCal != null && selectCal.after(endDateCal)) {
                            tvEndTime?.text = time
                            value = (value ?: ContractSource()).also {
                                it.endDate = time
                            }
                        }
                    } else {
                        tvEndTime?.text = time
                        value = (value ?: ContractSource()).also {
                            it.endDate = time
                        }
                        val startDateCal = value?.startDate?.toDate()?.calendar()
                        if (startDateCal != null && selectCal.before(startDateCal)) {
                            tvStartTime?.text = time
                            value = (value ?: ContractSource()).also {
                                it.startDate = time
                            }
                        }
                    }
                },
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        )
        datePicker.accentColor = ThemeCache.primary
        datePicker.setOkColor(ThemeCache.primary)
        datePicker.setCancelColor(ThemeCache.primary)
        // The element's context must be an Activity; the dialog is shown through its framework
        // fragmentManager under the tag time.
        datePicker.show((context as Activity).fragmentManager, "time")
    }

    companion object {
        /**
         * The constructor is private, so instances are created only here.
         */
        fun createInstance(tag: String): FilterContractTimeRangeElement {
            return FilterContractTimeRangeElement(tag)
        }
    }

}
