/*
 * Shows a popup over the activity at the top of LifeCycle's stack, listing five
 * PromotionFlavorEnum options by their typeName. Tapping a row passes the row index and the
 * matching enum to the callback stored by setOnItemClickListener, then dismisses the popup.
 */
package com.brarato.modules.promotion.ui.widget

import android.view.View
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager

import com.brarato.R
import com.brarato.base.context.LifeCycle
import com.brarato.base.widget.popupwindow.BasePop
import com.brarato.modules.promotion.data.PromotionFlavorEnum
import com.brarato.ui.adapter.PopSingleAdapter
import com.brarato.ui.adapter.decoration.CustomDividerDecoration

import kotlinx.android.synthetic.main.popupwindow_bobo_center.view.*

class PopFlavor : BasePop(LifeCycle.stackTop(), R.layout.popupwindow_bobo_center) {

    // lateinit: setOnItemClickListener must be called before any row is tapped, or reading this
    // throws.
    private lateinit var action: (Int, PromotionFlavorEnum) -> Unit

    override fun initPop(popupView: View, popupWindow: PopupWindow) {
        popupView.run {
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.addItemDecoration(CustomDividerDecoration())

            // The order here fixes which index each option receives in the callback, since the
            // adapter rows are mapped from this list.
            val titleList = arrayListOf(
                PromotionFlavorEnum.XIANYU,
                PromotionFlavorEnum.FANGTIANXIA,
                PromotionFlavorEnum.BEIKE,
                PromotionFlavorEnum.WUBA,
                PromotionFlavorEnum.TAPP
            )

            PopSingleAdapter(titleList.map { it.typeName }).apply {
                bindToRecyclerView(recyclerView)
                setOnItemClickListener { _, _, i ->
                    action(i, titleList[i])
                    popupWindow.dismiss()
                }
            }
        }
    }

    fun setOnItemClickListener(action: (Int, PromotionFlavorEnum) -> Unit) {
        this.action = action
    }


}
