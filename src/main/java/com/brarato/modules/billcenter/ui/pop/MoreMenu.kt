/*
 * Builds a vertical list of text rows inside a full-width PopupWindow anchored to the screen
 * bottom. The constructor flags decide which rows appear, and each tap closes the popup before
 * calling its listener method.
 */
package com.brarato.modules.billcenter.ui.pop

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.brarato.R
import com.brarato.base.utils.ext.matchParent
import com.brarato.base.utils.ext.wrapContent
import com.brarato.ext.findColor
import com.brarato.ext.onClick

/**
 * The bill detail's "more" actions, from the bottom: edit, change date, void, split.
 */
class MoreMenu(
    private val listener: OnMenuClickListener,
    private val canChange: Boolean,
    private val canEdit: Boolean,
    private val isUnderSplit: Boolean
) {

    interface OnMenuClickListener {
        fun editBill()
        fun changeDate()
        fun voidBill()
        fun splitBill()
    }

    fun show(activity: Activity) {
        val pop = PopupWindow(activity)
        val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // Rows stack top to bottom in call order. Void and the no-op cancel row are added whatever
        // the flags, with cancel last.
        fun item(text: String, action: () -> Unit) {
            layout.addView(TextView(activity).apply {
                this.text = text
                gravity = Gravity.CENTER
                setPadding(0, 32, 0, 32)
                // The popup is dismissed before the action runs, so it is gone whichever row is
                // tapped, cancel included.
                onClick { pop.dismiss(); action() }
            })
        }
        if (canEdit) item("编辑") { listener.editBill() }
        if (canChange) item("改日期") { listener.changeDate() }
        item("作废") { listener.voidBill() }
        if (isUnderSplit) item("拆分") { listener.splitBill() }
        item("取消") {}
        pop.apply {
            width = matchParent()
            height = wrapContent()
            setBackgroundDrawable(ColorDrawable(findColor(R.color.background)))
            contentView = layout
            // With focus and outside touches enabled, a tap outside the popup or the back key
            // closes it.
            isOutsideTouchable = true
            isFocusable = true
            showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
        }
    }
}
