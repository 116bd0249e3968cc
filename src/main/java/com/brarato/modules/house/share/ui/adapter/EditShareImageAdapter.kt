/*
 * Grid adapter over ImageSelectBean items, with its cells built in code. A tap flips isSelected
 * and stamps selectedOrder from a running counter, and then the whole grid is redrawn so every
 * chosen picture's number is worked out again. The flags on the items are the shared state, so the
 * caller reads the choices back from data.
 */
package com.brarato.modules.house.share.ui.adapter

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.dp
import com.brarato.base.utils.ext.showError
import com.brarato.ext.loadUrl
import com.brarato.modules.house.share.service.entity.ImageSelectBean

/**
 * The grid of share pictures: a tap chooses or releases a picture, up to limit chosen; a chosen
 * picture shows its turn.
 */
class EditShareImageAdapter(val data: List<ImageSelectBean>, private val limit: Int) :
    RecyclerView.Adapter<EditShareImageAdapter.Holder>() {

    /**
     * Counts the selections made through this adapter, not the number chosen now. It only grows,
     * so each new choice gets a higher selectedOrder; for example, choosing A and B, releasing A
     * and choosing C gives B 2 and C 3.
     */
    private var turns = 0

    class Holder(val root: FrameLayout, val image: ImageView, val mark: TextView) : RecyclerView.ViewHolder(root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val image = ImageView(parent.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        val mark = TextView(parent.context).apply {
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
        }
        val root = FrameLayout(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 88.dp)
            setPadding(2.dp, 2.dp, 2.dp, 2.dp)
            addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            addView(mark, FrameLayout.LayoutParams(22.dp, 22.dp, Gravity.END or Gravity.TOP))
        }
        return Holder(root, image, mark)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        holder.image.loadUrl(item.image)
        // The number shown is the rank among the chosen pictures, not selectedOrder: with B at 2
        // and C at 3, B shows 1 and C shows 2.
        holder.mark.text = if (item.isSelected) data.filter { it.isSelected }.count { it.selectedOrder <= item.selectedOrder }.toString() else ""
        holder.mark.setBackgroundColor(if (item.isSelected) ThemeCache.primary else Color.argb(80, 0, 0, 0))
        holder.root.setOnClickListener {
            // Only adding is blocked at the limit; releasing a picture is always allowed.
            if (!item.isSelected && data.count { it.isSelected } >= limit) {
                showError("最多选择${limit}张图片")
                return@setOnClickListener
            }
            item.isSelected = !item.isSelected
            // A released picture goes back to order 0.
            item.selectedOrder = if (item.isSelected) ++turns else 0
            // A full refresh is needed because one tap can change the numbers on other chosen
            // cells.
            notifyDataSetChanged()
        }
    }
}
