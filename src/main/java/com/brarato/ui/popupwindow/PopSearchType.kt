/*
 * Shows a popup list of six search-type labels over the activity at the top of the stack. Tapping
 * a row posts that row's position over EventBus and then dismisses the popup. Subscribers receive
 * only the index, so the order of the labels decides what each position means.
 */
package com.brarato.ui.popupwindow

import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.context.CTX
import com.brarato.base.widget.popupwindow.BasePop
import com.brarato.enumpackage.EventBusEnum
import com.brarato.service.entity.FragmentSearchEvent
import com.brarato.ui.adapter.SearchTypeAdapter
import com.brarato.ui.adapter.decoration.CustomDividerDecoration
import org.greenrobot.eventbus.EventBus

class PopSearchType : BasePop(CTX.stackTop(), R.layout.layout_popupwindow_search) {
    /**
     * 初始化要展示的popupwindow View内部组件的事件
     */
    override fun initPop(popupView: View, popupWindow: PopupWindow) {
        // Position 0 is the first label and 5 is the last, and that index is exactly what
        // postEventBus sends.
        val ret = listOf("合租", "整租", "独栋", "租客", "业主", "客源")
        val recyclerView = popupView.findViewById<RecyclerView>(R.id.recyclerView).also { rv ->
            val linearLayoutManager = LinearLayoutManager(activity).also {
                it.orientation = RecyclerView.VERTICAL
            }
            rv.layoutManager = linearLayoutManager
            rv.setHasFixedSize(true)
            rv.addItemDecoration(CustomDividerDecoration(16f))
        }
        val adapter = SearchTypeAdapter(R.layout.item_search_type_layout, ret).also {
            recyclerView.adapter = it
        }
        adapter.setOnItemClickListener { _, _, position ->
            postEventBus(position)
            popupWindow.dismiss()
        }
    }

    /**
     * 通过 EventBus 发送选中的 position
     */
    private fun postEventBus(position: Int) {
        // The event carries the popup-search enum value so that receivers can tell it apart from
        // other events, and position is set before the event is posted.
        EventBus.getDefault().post(FragmentSearchEvent(EventBusEnum.EVENTBUS_POPUPWINDOW_SEARCH).apply {
            this.position = position
        })
    }
}
