/*
 * Shows a multi-choice filter as a checkable grid and keeps the selection as the list of chosen
 * options. setOptions wraps each option in a ListEntity in mTOptions, which the adapter shares by
 * reference. A click toggles one flag, rebuilds the index list and stores the matching options as
 * the value. A selection passed to setChoice is matched by toString. It applies at once if entries
 * already match the options; otherwise it waits in mChoiceStr until setNewData consumes it.
 */
package com.brarato.modules.filtermenu.ui.form.element.base

import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.ext.setVisible
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ListEntity
import com.brarato.form.model.Element
import com.brarato.modules.filtermenu.ui.adapter.FilterMultiAdapter

/**
 * <P>多选 []
 */
class FilterMultiElement<T> private constructor(tag: String) : Element<List<T>>(tag) {

    private lateinit var titleView: TextView
    private var mTitle: String? = null
    private var mOptions: List<T>? = null
    private var mOptionToString: Convert<T, String>? = null
    private lateinit var recyclerView: RecyclerView
    /**
     * Display entries, one per option in the same order, each carrying its checked flag.
     */
    private val mTOptions: ArrayList<ListEntity<T>> = ArrayList()
    /**
     * Indices of checked entries, recomputed from scratch after each toggle or setChoice.
     */
    private val list = ArrayList<Int>()
    private var myAdapter: FilterMultiAdapter<T>? = null


    init {
        layoutId = R.layout.view_filter_multi
        setDecoration(false)
    }

    private var mChoiceStr: List<String>? = null
    /**
     * Column count of the grid.
     */
    private var mCount = 4


    companion object {
        fun <T> createInstance(tag: String): FilterMultiElement<T> {
            return FilterMultiElement(tag)
        }

    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)

        titleView = helper.getView(R.id.tv_title)
        recyclerView = helper.getView(R.id.recyclerView)
        helper.getView<Button>(R.id.btn_confirm).setVisible(false)
        // Every bind reruns init, which rebuilds entries through setNewData only when they no
        // longer match the current options, so checked flags survive a rebind.
        init()
    }

    fun setTitleName(mTitle: String): FilterMultiElement<T> {
        this.mTitle = mTitle
        return this
    }

    fun setOptionToString(optionToString: Convert<T, String>): FilterMultiElement<T> {
        mOptionToString = optionToString
        return this
    }

    fun setOptionToString(action: (T) -> String): FilterMultiElement<T> {
        mOptionToString = Convert { action(it) }
        return this
    }

    fun setOptions(mOptions: List<T>?): FilterMultiElement<T> {
        this.mOptions = mOptions
        setNewData()
        // Entries are rebuilt in place, so an adapter created earlier sees the new list after this
        // refresh.
        myAdapter?.notifyDataSetChanged()
        return this
    }

    fun resetChoice() {
        // Unchecks every entry, then stores null as the value through setValueWithOutValueChange;
        // the options themselves stay.
        for (i in mTOptions) i.isChecked = false
        myAdapter?.notifyDataSetChanged()
        setValueWithOutValueChange(null)
    }

    fun setChoice(hasList: List<*>?) {
        mChoiceStr = hasList?.map { it.toString() }
        // Applies immediately only when there is an entry for every option. Otherwise, for example
        // before setOptions, the choice waits in mChoiceStr for the next setNewData.
        if (mOptions != null && mOptions!!.size == mTOptions.size) {
            list.clear()
            mTOptions.forEachIndexed { index, tListEntity ->
                if (mChoiceStr?.contains(tListEntity.data.toString()) == true) {
                    tListEntity.isChecked = true
                    list.add(index)
                } else {
                    tListEntity.isChecked = false
                }
            }
            // The value keeps option order, not choice order: options [a, b, c] with choice [c, a]
            // give [a, c].
            setValueWithOutValueChange(mOptions?.filterIndexed { index, t -> list.contains(index) })

            myAdapter?.notifyDataSetChanged()
        }
    }

    private fun init() {
        titleView.text = "$mTitle (多选)"
        titleView.paint.isFakeBoldText = true
        if (mOptions?.size != mTOptions.size) setNewData()

        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, mCount)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(getDp(15), 0, getDp(15), getDp(20))
        recyclerView.layoutParams = layoutParams
        // A new adapter is created on every bind and handed mTOptions itself, so later changes to
        // the entries reach it.
        myAdapter = FilterMultiAdapter<T>(mTOptions, mOptionToString).apply {
            bindToRecyclerView(recyclerView)

            setOnItemClickListener { adapter, view, position ->
                mTOptions[position].isChecked = !mTOptions[position].isChecked
                list.clear()

                mTOptions.forEachIndexed { index, t ->
                    if (t.isChecked) {
                        list.add(index)
                    }
                }
                notifyDataSetChanged()
                setValueWithOutValueChange(mOptions?.filterIndexed { index, t -> list.contains(index) })
            }

        }

    }

    // Rebuilds the entries from mOptions; a pending choice is applied once and then dropped
    private fun setNewData() {
        mTOptions.clear()

        mOptions?.forEach { t ->
            mTOptions.add(
                ListEntity<T>(
                    mChoiceStr?.contains(t.toString()) == true,
                    t
                )
            )
        }
        mChoiceStr = null
    }

}
