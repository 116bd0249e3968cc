/*
 * Shows a bottom-anchored dialog with an optional title, a cancel button and a RecyclerView of
 * BottomSheetBean rows. onCreate fills the adapter once from the constructor list and wires each
 * row's click to the listener, then closes the dialog. gravity and anim tell BaseDialog to pin the
 * window to the bottom and slide it in.
 */
package com.brarato.ui.widget

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordaza.adapter.BaseAdapter
import com.dordaza.adapter.BaseViewHolder
import com.dordaza.adapter.adapter
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.findColor
import com.brarato.ext.onClick
import com.brarato.ext.setCorner
import com.brarato.ext.setVisible
import com.brarato.service.entity.bean.BottomSheetBean

class BottomSheetDialog(context: Context, private val mList: List<BottomSheetBean>, private val title: String?, private val onItemClickerListener: (item: BottomSheetBean, position: Int) -> Unit) : BaseDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bottom_dialog_sheet)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val tvCancel = findViewById<TextView>(R.id.tv_cancel)
        findViewById<LinearLayout>(R.id.body).setCorner(10f)
        // Only a null title hides the header; an empty string keeps the view visible with blank
        // text.
        if (title == null) {
            tvTitle.setVisible(false)
        } else {
            tvTitle.text = title
        }
        tvCancel.onClick { dismiss() }

        val rvData = findViewById<RecyclerView>(R.id.recyclerView)
        val adapter: BaseAdapter<BottomSheetBean> = adapter(R.layout.item_bottom_sheet) { helper: BaseViewHolder, item: BottomSheetBean ->
            helper.itemView.findViewById<TextView>(R.id.textView).apply {
                text = item.description
                // item.color is a color resource id resolved through findColor; when it is null
                // the row falls back to ThemeCache.primary.
                setTextColor(item.color?.let { findColor(it) } ?: ThemeCache.primary)
                setOnClickListener {
                    // The position is read at click time rather than at bind time. The listener
                    // runs before dismiss, so it sees the dialog still showing.
                    onItemClickerListener(item, helper.adapterPosition)
                    dismiss()
                }
            }
        }
        adapter.addAll(mList)
        rvData.adapter = adapter
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    override fun anim(): Int {
        return R.style.AnimFromBottom
    }
}
