/*
 * RecyclerView adapter for a looping image banner in which each item is a full-size,
 * centre-cropped ImageView. It reports a huge item count and maps each position back into the real
 * list, so scrolling appears endless.
 */
package com.brarato.ui.form

import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.brarato.base.utils.ext.matchParent
import com.brarato.utils.ViewHelper

import faraday.utils.FaradayMedia

/**
 * 简单的图片滚动Adapter
 */
class BannerAdapter(private var data: List<FaradayMedia>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * notifyDataSetChanged is used because both the count and every item may change.
     */
    fun setData(data: List<FaradayMedia>) {
        this.data = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHelper(ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(matchParent(), matchParent())
            scaleType = ImageView.ScaleType.CENTER_CROP
        })
    }

    override fun getItemCount(): Int {
        // A non-empty list reports Int.MAX_VALUE items to fake endless scrolling; an empty list
        // reports 0, which also keeps onBindViewHolder from taking a modulo by zero.
        return if (data.isEmpty()) 0 else Int.MAX_VALUE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Maps the virtual position to a real index, e.g. with 3 images position 7 becomes 7 % 3 =
        // 1.
        val position = position % data.size
        data[position].loadTo(holder.itemView as ImageView)
    }
}
