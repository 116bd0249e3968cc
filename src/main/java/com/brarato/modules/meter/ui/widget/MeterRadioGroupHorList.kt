/*
 * Shows four toggle chips in a horizontal list, split into two independent pairs, and reports the
 * result as two integer codes. A click updates the pair's code and recomputes every chip's checked
 * flag from both codes. It then refreshes the list and passes both codes to the registered
 * callback. Each code is 0 when neither chip of its pair is chosen, otherwise 1 or 2.
 */
package com.brarato.modules.meter.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.utils.ext.getDp
import com.brarato.ui.adapter.CustomRadioAdapter
import com.brarato.ui.widget.Radio

class MeterRadioGroupHorList(context: Context, attrs: AttributeSet?) :
    RelativeLayout(context, attrs) {

    private val adapter: CustomRadioAdapter
    private var onSelectedCallback: MeterSelectCallBack? = null

    /**
     * Items 0–1 set existCurrentMonth and items 2–3 set deliveryStatus. setMoRecordSum renames
     * item 0 through this list, not through adapter.data.
     */
    private val data = listOf(
        Radio("本月未抄", false),
        Radio("本月已抄", false),
        Radio("已交割", false),
        Radio("待交割", false)
    )
    /**
     * Both codes use 0 for nothing chosen in the pair, 1 for its first chip and 2 for its second.
     */
    private var deliveryStatus = 0
    private var existCurrentMonth = 0

    init {
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.addItemDecoration(
            HorListSpaceItemDecoration(getDp(10))
        )
        recyclerView.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        (recyclerView.itemAnimator as? DefaultItemAnimator)
            ?.supportsChangeAnimations = false

        adapter = CustomRadioAdapter(data)
        adapter.setType(2)
        adapter.bindToRecyclerView(recyclerView)
        adapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> existCurrentMonth = if (existCurrentMonth == 1) 0 else 1
                1 -> existCurrentMonth = if (existCurrentMonth == 2) 0 else 2
                2 -> deliveryStatus = if (deliveryStatus == 1) 0 else 1
                3 -> deliveryStatus = if (deliveryStatus == 2) 0 else 2
            }

            // Checked flags are rebuilt from the two codes, so at most one chip per pair is
            // checked.
            adapter.data[0].checked = (existCurrentMonth == 1)
            adapter.data[1].checked = (existCurrentMonth == 2)
            adapter.data[2].checked = (deliveryStatus == 1)
            adapter.data[3].checked = (deliveryStatus == 2)

            // A full refresh is used because a single click can change two rows of the same pair.
            adapter.notifyDataSetChanged()

            // The callback runs on every click, including deselection, which reports 0 for that
            // pair.
            onSelectedCallback?.onSelected(existCurrentMonth, deliveryStatus)
        }

        addView(recyclerView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setSelectedCallback(selectCallBack: MeterSelectCallBack) {
        this.onSelectedCallback = selectCallBack
    }

    fun setMoRecordSum(noRecordSum: Int) {
        // The label is rebuilt from the base text on each call, so repeated calls replace the
        // count instead of appending to it.
        data[0].name = "本月未抄(${noRecordSum})"
        adapter.notifyItemChanged(0)
    }

    companion object {
        fun createCustomListItem(context: Context): MeterRadioGroupHorList {
            return MeterRadioGroupHorList(context, null)
        }
    }
}
