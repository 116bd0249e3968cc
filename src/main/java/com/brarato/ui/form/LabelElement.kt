/*
 * Shows a list of options as a horizontal row of labels and treats the label matching the
 * element's value as selected. convert binds the shared LabelAdapter to the row's RecyclerView
 * after deriving the selected index from value. The adapter reads that index to style each label
 * and writes the tapped item back into value.
 */
package com.brarato.ui.form

import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.setTxtColor
import com.brarato.form.model.Element

class LabelElement<T>(tag: String) : Element<T>(tag) {

    init {
        layoutId = R.layout.element_horizontal_recycler
        isDecoration = false
    }

    private var selected = 0
    private val adapter = LabelAdapter()
    private var converter: ((T) -> String)? = null

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val recyclerView = helper.itemView.findViewById<RecyclerView>(R.id.recyclerView)
        // The index of the current value in the adapter's data. It is 0 when value is null and -1
        // when value is not among the options, so in that case no label is highlighted.
        selected = value?.run { adapter.data.indexOf(this) } ?: 0
        recyclerView.adapter = adapter
        recyclerView.scrollToPosition(selected)
    }

    fun setOptions(options: List<T>?): LabelElement<T> {
        adapter.setNewData(options)
        reload()
        return this
    }

    fun setOptionToString(converter: (T) -> String): LabelElement<T> {
        this.converter = converter
        return this
    }


    inner class LabelAdapter : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_label_element) {

        private val shapeThemeDrawable: GradientDrawable by lazy { labelShapeThemeDrawable() }
        private val shapeNormalDrawable: GradientDrawable by lazy { labelShapeNormalDrawable() }

        override fun convert(helper: BaseViewHolder, item: T?) {
            val tv = helper.getView<TextView>(R.id.labelTxt)
            item?.run {
                tv?.text = converter?.invoke(this)
            }

            // Only the label whose adapter position equals selected gets the primary colour and
            // the filled drawable. Every other label gets the normal colour and shape.
            if (selected == helper.adapterPosition) {
                tv?.setTextColor(ThemeCache.primary)
                tv?.background = shapeThemeDrawable
            } else {
                tv?.setTxtColor(R.color.fontDark)
                tv?.background = shapeNormalDrawable
            }

            // A tap only assigns value. The highlight changes only when convert runs again and
            // recomputes selected.
            tv?.setOnClickListener { value = item }
        }
    }
}
