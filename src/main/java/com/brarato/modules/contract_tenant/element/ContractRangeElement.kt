/*
 * Holds a contract start and end date as a DoubleDate and renders them as two tappable date
 * fields, with an optional title row and a list of preset labels. Each label carries a month
 * count: tapping it fills or replaces one date from the other, and tapping a date opens a
 * DateRangePicker bounded by the opposite date and the configured limits. Date changes go through
 * setStartValue, setEndValue or a direct assignment, each followed by setDuration, which launches
 * updateDuration once both dates exist. The chained setters only store fields that convert reads
 * at bind time, so they take effect on the next render.
 */
package com.brarato.modules.contract_tenant.element

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.dordaza.adapter.adapter
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.screenWidth
import com.brarato.ext.alert
import com.brarato.ext.dark
import com.brarato.ext.findColor
import com.brarato.ext.format
import com.brarato.ext.light
import com.brarato.ext.RichText
import com.brarato.ext.setVisible
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.rule.Rule
import com.brarato.form.utils.DateUtils
import com.brarato.net.NetErrorHandler
import com.brarato.utils.DateRange
import com.brarato.utils.DateRangePicker

import io.reactivex.functions.Consumer

import java.util.Date

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * In each pair of labels, first is a month count used by onLabelClick and setDefaultLabel, and
 * second is the text shown on the label.
 */
class ContractRangeElement(private val labels: List<Pair<Int, String>>,
                           private val showTitle: Boolean = true) : Element<DoubleDate>(KEY) {

    private var startTitle: String = "开始时间"
    private var endTitle: String = "结束时间"
    private var dateFormatter: String = "yyyy-MM-dd"

    private var minDate: Date? = null
    private var maxDate: Date? = null
    private var disableRanges: ArrayList<DateRange>? = null
    private var disableDays: Array<Date>? = null

    private var startDisable = false
    private var endDisable = false

    var durationText = ""
    /**
     * -1 means no label is highlighted, and it is also what setDefaultLabel stores when no label
     * has the given month.
     */
    var labelIndex = -1

    init {
        layoutId = R.layout.element_contract_range
        setTitle("合同信息")
        setStartTitle("合同开始时间")
        setEndTitle("合同结束时间")
        addRule(Rule.doubleDateRule("请选择合同开始时间", "请选择合同结束时间"))
    }

    /**
     * Lazy, so convert reuses one adapter instance on every bind instead of building a new one.
     */
    private val labelAdapter by lazy {
        adapter(R.layout.item_label_layout, labels) { item -> val helper = this
            // The position is read at bind time and captured by the click closure below, so a
            // click reports the position this view was bound at.
            val current = helper.absoluteAdapterPosition
            val labelTxt = helper.containerView?.findViewById<TextView>(R.id.labelTxt)!!
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Sizes are fractions of the screen width minus 16dp. For example, 1000px gives labels
            // 210px wide with a 30px right margin.
            val width = screenWidth() - getDp(16f)
            layoutParams.width = (width * 0.21).toInt()
            layoutParams.height = getDp(34)
            layoutParams.setMargins(0, getDp(10), (width * 0.03).toInt(), getDp(10))
            labelTxt.layoutParams = layoutParams
            labelTxt.text = item.second
            // The selected label gets primary-coloured text and stroke on white, and the others
            // get dark text on the background colour.
            val isCurrent = labelIndex == current
            labelTxt.setTextColor(if (isCurrent) ThemeCache.getPrimary() else findColor(R.color.fontDark))
            labelTxt.background = ResourceUtil.createShapeDrawable(cornerRadius = 2f,
                    strokeWidth = 1f,
                    strokeColor = if (isCurrent) ThemeCache.getPrimary() else findColor(R.color.white),
                    fillColor = findColor(if (isCurrent) R.color.white else R.color.background))

            helper.itemView.setOnClickListener { onLabelClick(current, item) }
        }
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val titleLayout = helper.getView<LinearLayout>(R.id.titleLayout)
        val titleTxt = helper.getView<TextView>(R.id.titleTxt)
        val durationTxt = helper.getView<TextView>(R.id.durationTxt)
        val startTxt = helper.getView<TextView>(R.id.start_title)
        val startValue = helper.getView<TextView>(R.id.start_value)
        val endTxt = helper.getView<TextView>(R.id.end_title)
        val endValue = helper.getView<TextView>(R.id.end_value)

        setVisible(titleLayout, showTitle)

        titleTxt.text = title
        durationTxt.text = durationText
        // A disabled side shows a light title, and a required asterisk is appended either way.
        startTxt.text = RichText(if (startDisable) startTitle.light else startTitle.dark, "*".alert)
        endTxt.text = RichText(if (endDisable) endTitle.light else endTitle.dark, "*".alert)

        // The placeholder shows when there is no value or that side's date is null.
        startValue.text = value?.startDate?.format(dateFormatter) ?: "请选择"
        endValue.text = value?.endDate?.format(dateFormatter) ?: "请选择"

        // Listeners are reattached on every bind, and taps on a disabled side are ignored here
        // only; label clicks can still change that side.
        startValue.setOnClickListener {
            if (!startDisable) showPicker(true)
        }

        endValue.setOnClickListener {
            if (!endDisable) showPicker(false)
        }

        val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = labelAdapter
        // keep a selected label beyond the first visible ones in view
        if (labelIndex > 4) {
            recyclerView.scrollToPosition(labelIndex)
        }
    }

    /**
     * Example with month 12: if both dates are empty, start becomes now and end comes from now
     * with +12. If only end is set, start comes from end with -12. Otherwise start exists and end
     * is recomputed from it with +12, overwriting any end already set.
     */
    fun onLabelClick(position: Int, item: Pair<Int, String>) {
        // Tapping the selected label again does nothing, so dates the user edited by hand are not
        // recomputed.
        if (labelIndex == position) return
        labelIndex = position
        val month = item.first

        val startDate = value?.startDate
        val endDate = value?.endDate

        when {
            startDate == null && endDate == null -> {
                // This assigns value directly instead of using the setters, so setDuration must be
                // called explicitly.
                value = DoubleDate(Date(), DateUtils.getDateStrLastMonthDate(Date(), month))
                setDuration()
            }
            startDate == null && endDate != null -> {
                setStartValue(DateUtils.getDateStrLastMonthDate(endDate, -month))
            }
            else -> setEndValue(DateUtils.getDateStrLastMonthDate(startDate, month))
        }

    }


    /**
     * The start picker is bounded by minDate and the current end, and the end picker by the
     * current start and maxDate, so a picked range cannot end before it starts.
     */
    private fun showPicker(isStart: Boolean) {
        val selectedDate = if (isStart) value?.startDate else value?.endDate
        val minDateLimit = if (isStart) minDate else value?.startDate
        val maxDateLimit = if (isStart) value?.endDate else maxDate

        // With no date on that side yet, the picker opens on today.
        DateRangePicker(context, selectedDate ?: Date())
                .setRange(minDateLimit, maxDateLimit)
                .setDisableRange(disableRanges)
                .setDisabledDays(disableDays)
                .show { date ->
                    if (isStart) setStartValue(date) else setEndValue(date)
                }
    }

    /**
     * Keeps the existing end (possibly null) and refreshes the duration.
     */
    fun setStartValue(startDate: Date) {
        value = DoubleDate(startDate, value?.endDate)
        setDuration()
    }

    fun setEndValue(endDate: Date) {
        value = DoubleDate(value?.startDate, endDate)
        setDuration()
    }

    /**
     * Nothing happens until both dates are set. Each call launches a new coroutine on MainScope
     * with NetErrorHandler in its context.
     */
    private fun setDuration() {
        val startDate = value?.startDate
        val endDate = value?.endDate
        if (startDate != null && endDate != null) {
            MainScope().launch(NetErrorHandler) {
                updateDuration(startDate, endDate, this@ContractRangeElement)
            }
        }
    }

    override fun valueChange(c: Consumer<in Element<DoubleDate>>): Element<DoubleDate> {
        return super.valueChange(c)
    }

    fun setDateFormatter(dateFormatter: String): ContractRangeElement {
        this.dateFormatter = dateFormatter
        return this
    }

    fun setStartTitle(startTitle: String): ContractRangeElement {
        this.startTitle = startTitle
        return this
    }

    fun setEndTitle(endTitle: String): ContractRangeElement {
        this.endTitle = endTitle
        return this
    }

    /**
     * This only bounds the start picker; the end picker's lower bound is the chosen start.
     */
    fun setMiniDate(miniDate: Date): ContractRangeElement {
        this.minDate = miniDate
        return this
    }

    /**
     * This only bounds the end picker; the start picker's upper bound is the chosen end.
     */
    fun setMaxDate(maxDate: Date): ContractRangeElement {
        this.maxDate = maxDate
        return this
    }

    /**
     * Disabled days and disabled ranges are applied to both pickers.
     */
    fun setDisableDays(disableDays: Array<Date>): ContractRangeElement {
        this.disableDays = disableDays
        return this
    }

    /**
     * The flag greys the title and blocks the picker for that side.
     */
    fun setStartDisable(startDisable: Boolean): ContractRangeElement {
        this.startDisable = startDisable
        return this
    }

    fun setEndDisable(endDisable: Boolean): ContractRangeElement {
        this.endDisable = endDisable
        return this
    }

    fun setDisableRange(disableRanges: ArrayList<DateRange>?): ContractRangeElement {
        this.disableRanges = disableRanges
        return this
    }

    /**
     * 设置默认的label
     * @param month 合同跨度
     */
    fun setDefaultLabel(month: Int): ContractRangeElement {
        // Uses the first label whose month matches, and stores -1 if none matches.
        labelIndex = labels.indexOfFirst { it.first == month }
        return this
    }

    companion object {
        const val KEY = "rentDuration"

        /**
         * Looks up the element by KEY and returns null when the form is null or the tagged element
         * is another type.
         */
        fun get(form: Form?): ContractRangeElement? {
            return form?.getElementByTag(KEY) as? ContractRangeElement
        }
    }
}
