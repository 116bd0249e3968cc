/*
 * Shows the options of a single-choice filter in a four-column grid and keeps the checked entry in
 * line with the view's value. build must run after setOptions and before onOpen, because it reads
 * options and creates the adapter, both lateinit. A click updates the checked flags, sets the
 * value, emits on valueChangeSubject and asks the helper to close the menu.
 */
package com.brarato.filter.elements

import android.content.Context
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.utils.ext.dp
import com.brarato.filter.GridVerticalItemDecoration
import com.brarato.filter.R
import com.brarato.filter.adapter.FilterGridListAdapter
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ListEntity

class GridFilterView<T : Any>(context: Context, filterTag: Int) :
        FilterView<T>(context, R.layout.filter_list_layout, filterTag) {

    private lateinit var adapter: FilterGridListAdapter<T>

    private var optionToString: Convert<T, String>? = null

    private lateinit var options: List<T>

    private var isAllowCancel = true //默认可取消

    fun setOptions(data: List<T>): GridFilterView<T> {
        options = data
        return this
    }

    fun setOptionToString(optionToString: Convert<T, String>): GridFilterView<T> {
        this.optionToString = optionToString
        return this
    }

    fun setOptionToString(action: (T) -> String): GridFilterView<T> {
        this.optionToString = Convert { action.invoke(it) }
        return this
    }

    fun setAllowCancel(isAllowCancel: Boolean) : GridFilterView<T>{
        this.isAllowCancel = isAllowCancel
        return this
    }

    override fun build(): GridFilterView<T> {

        val rv = findViewById<RecyclerView>(R.id.recyclerView)
        val list = arrayListOf<ListEntity<T>>()
        options.forEach {
            // Only an option equal to a non-null current value starts checked.
            if (getValue() == it && this.getValue() != null) list.add(ListEntity(true, it))
            else list.add(ListEntity(it))
        }

        rv.layoutManager = GridLayoutManager(rv.context, 4)
        rv.addItemDecoration(GridVerticalItemDecoration(10.dp, 4))
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(15.dp, 16.dp, 15.dp, 20.dp)
        rv.layoutParams = params
        adapter = FilterGridListAdapter<T>(list, optionToString)

        adapter.bindToRecyclerView(rv)
        adapter.setOnItemClickListener { _, _, position ->

            for ((index, sc) in list.withIndex()) {

                // Example: with A selected, clicking A unchecks it, sets the value to null and
                // emits, while clicking B checks only B; setValue, emit and hide run once, at the
                // clicked index.
                if (isAllowCancel){
                    // a click on the already selected option clears it
                    val isChecked = position == index && getValue() != sc.data
                    list[index].isChecked = isChecked
                    if (position == index) {
                        setValue(if (getValue() == sc.data) null else sc.data)
                        valueChangeSubject.onNext(this)
                        helper?.hide(false)
                    }

                }else{
                    val isChecked = position == index
                    list[index].isChecked = isChecked
                    // Here the clicked entry always stays checked, and an event is emitted only
                    // when the value actually changes.
                    if (position == index && getValue() != sc.data) {
                        setValue(sc.data)
                        valueChangeSubject.onNext(this)
                    }
                    // This hide call runs once per list entry, not just for the clicked one.
                    helper?.hide(false)
                }
            }


            adapter.notifyDataSetChanged()
        }

        return this
    }

    override fun onOpen(): FilterView<T> {
        adapter.data.forEach {
            // Resyncs checked flags from the current value, so a value set from outside since the
            // last click shows correctly.
            it.isChecked = getValue() == it.data
        }
        adapter.notifyDataSetChanged()
        return this
    }
}
