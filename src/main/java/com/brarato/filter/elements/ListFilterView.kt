/*
 * Builds a single-choice list filter from a chained setup: options, an optional label converter
 * and the "all" flag are set first, then build turns them into checkable ListEntity rows shown in
 * a RecyclerView. Since options is lateinit, setOptions must be called before build. Tapping a row
 * leaves only that row checked, stores its data as the filter value, emits this view on
 * valueChangeSubject when the value differs, and asks helper to hide the menu.
 */
package com.brarato.filter.elements

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.brarato.filter.DropDownMenuHelper
import com.brarato.filter.R
import com.brarato.filter.adapter.FilterListAdapter
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ListEntity

/*
 * Convert<T, String> 更灵活的对象转换
 * */
class ListFilterView<T> private constructor(context: Context, @FilterTag filterTag: Int) :
        FilterView<T>(context, R.layout.filter_list_layout, filterTag) {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: FilterListAdapter<T>
    private lateinit var options: List<T>
    private lateinit var data: MutableList<ListEntity<T>>
    private var optionToString: Convert<T, String>? = null
    /**
     * When true, an extra leading row is added, so each option's adapter position is one more than
     * its index in options; the flag is also passed to FilterListAdapter.
     */
    private var isNeedAll = false

    companion object {
        fun <T> createInstance(context: Context, @FilterTag filterTag: Int): ListFilterView<T> {
            return ListFilterView(context, filterTag)
        }
    }

    fun setOptions(data: List<T>): ListFilterView<T> {
        options = data
        return this
    }

    fun setOptionToString(optionToString: Convert<T, String>): ListFilterView<T> {
        this.optionToString = optionToString
        return this
    }

    /**
     * Wraps the lambda in a Convert so both overloads fill the same field; whichever is called
     * last wins.
     */
    fun setOptionToString(action: (T) -> String): ListFilterView<T> {
        this.optionToString = object : Convert<T, String> {
            override fun convert(value: T): String {
                return action(value)
            }

        }
        return this
    }

    fun setNeedAll(needAll: Boolean): ListFilterView<T> {
        this.isNeedAll = needAll
        return this
    }


    override fun build(): ListFilterView<T> {
        recyclerView = findViewById(R.id.recyclerView)
        data = mutableListOf()
        if (isNeedAll) {
            // The leading "all" row starts checked only when no value is currently selected.
            data.add(ListEntity(getValue() == null))
        }

        for (option in options) {
            // Options are matched to the current value with ==, so every option equal to it starts
            // checked.
            if (getValue() != null && getValue() == option) {
                data.add(ListEntity(true, option))
                continue
            }
            data.add(ListEntity(option))
        }
        adapter = FilterListAdapter(data, optionToString, isNeedAll)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter.setOnItemClickListener { _, _, position ->
            (0..(data.size - 1)).forEach {
                data[it].isChecked = it == position
            }
            adapter.notifyDataSetChanged()

            val old = getValue()
            // The value is stored and subscribers notified only when isValueChange reports a
            // difference, but the menu is hidden either way.
            if (isValueChange(old, data[position].data)) {
                setValue(data[position].data)
                valueChangeSubject.onNext(this)
            }

            helper?.hide(false)
        }
        recyclerView.adapter = adapter
        return this
    }

    override fun onOpen(): FilterView<T> {
        return this
    }

}
