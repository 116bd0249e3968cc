/*
 * Presents single-choice options as a four-column grid in a RecyclerView that this layout adds as
 * its only child. The options live in the public data list handed to CustomRadioAdapter. Every
 * selection path clears the other entries' checked flags, updates selectedIndex and then calls
 * notifyDataSetChanged. Initial options and the initial selection come from the CustomRadioGroup
 * styled attributes; setDate can replace the options later. Only user clicks report the new index
 * to the callback.
 */
package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.screenWidth
import com.brarato.ui.adapter.CustomRadioAdapter

/**
 * @ClassName CustomRadioGroup
 * @Description 用于选择的ItemView
 */
class CustomRadioGroup(context: Context, attr: AttributeSet?) : RelativeLayout(context, attr) {
    private var onSelectedCallback: RadioSelectCallBack? = null
    val data = ArrayList<Radio>()

    // 当前选中的索引，默认为 -1 不选中
    private var selectedIndex = -1

    private var adapter: CustomRadioAdapter

    fun setSelectedCallback(selectCallBack: RadioSelectCallBack) {
        this.onSelectedCallback = selectCallBack
    }

    fun getCurrentIndex(): Int {
        return selectedIndex
    }

    fun setCurrentIndex(position: Int) {
        // position must be -1 or a valid index into data, otherwise data[position] throws. The
        // callback is not called here.
        if (position == -1) {
            reset()
            return
        }
        // 取消之前选中的并选中当前位置
        data.forEachIndexed {index, radio ->
            if (index != position) {
                radio.checked = false
            }
        }
        selectedIndex = position
        data[position].checked = true
        adapter.notifyDataSetChanged()
    }

    fun reset() {
        selectedIndex = -1
        data.forEach {
            it.checked = false
        }
        adapter.notifyDataSetChanged()
    }

    init {
        val recycler = RecyclerView(context).apply {
            val manage = GridLayoutManager(context, 4)
            layoutManager = manage
            // Space left after two 20 margins and four 74-wide cells, split into 12 parts. For
            // example, if screenWidth() returns 1080, getDp(20) returns 60 and getDp(74) returns
            // 222, the result is (1080 - 120 - 888) / 12 = 6.
            val spaceWidth = (screenWidth() - getDp(20) * 2 - getDp(74) * 4) / 12
            val space = SpaceItemDecoration(spaceWidth, 4)
            addItemDecoration(space)
            overScrollMode = OVER_SCROLL_NEVER
        }
        val a = context.obtainStyledAttributes(attr, R.styleable.CustomRadioGroup)

        val multiData = a.getTextArray(1)
        // The entry at this index starts checked. If no entry matches, none is checked, yet
        // selectedIndex keeps the value.
        selectedIndex = a.getInt(0, -1)

        multiData?.forEachIndexed { index, birdName ->
            data.add(Radio(birdName.toString(), index == selectedIndex))
        }
        adapter = CustomRadioAdapter(data)
        recycler.adapter = adapter
        a.recycle()
        adapter.setOnItemClickListener { _, _, position ->
            // 点击时进行选择处理
            for (index in data.indices) {
                if (index != position) {
                    data[index].checked = false
                }
            }
            // 启用选中状态
            data[position].checked = position != selectedIndex
            // 如果点击的是当前选中的项，取消选中
            selectedIndex = if (selectedIndex == position) {
                -1
            } else {
                position
            }

            // Called before the redraw, with -1 when the click cleared the selection.
            onSelectedCallback?.onSelected(selectedIndex)

            adapter.notifyDataSetChanged()
        }
        addView(recycler, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setDate(options: List<Radio>): CustomRadioGroup {
        // Replaces the entries in place and leaves selectedIndex unchanged.
        data.clear()
        data.addAll(options)
        adapter.notifyDataSetChanged()
        return this
    }

    fun setType(type: Int): CustomRadioGroup {
        adapter.setType(type)
        return this
    }

    companion object {
        fun createCustomListItem(
            context: Context,
            options: List<Radio>,
            type: Int
        ): CustomRadioGroup {
            return CustomRadioGroup(context, null).apply {
                setType(type)
                setDate(options)
            }
        }
    }

}
