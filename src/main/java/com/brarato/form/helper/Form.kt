package com.brarato.form.helper

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.form.adapter.ElementDecoration
import com.brarato.form.model.Element
import com.brarato.form.rule.Rule
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A form shown in a RecyclerView: one row per element that is not hidden, each bound by its own
 * layout and convert().
 */
class Form(val context: Context, private val recyclerView: RecyclerView?) {

    private val elements = ArrayList<Element<*>>()
    private var shown: List<Element<*>> = emptyList()
    val adapter = FormAdapter()

    init {
        recyclerView?.apply {
            if (layoutManager == null) layoutManager = LinearLayoutManager(context)
            addItemDecoration(ElementDecoration())
            adapter = this@Form.adapter
        }
    }

    fun replaceElements(list: List<*>) {
        elements.forEach { it.onDestroy() }
        elements.clear()
        list.forEach { if (it is Element<*>) elements.add(it) }
        elements.forEach { it.form = this }
        elements.forEach { it.applyHidden() }
        refresh()
    }

    fun insertElement(position: Int, element: Element<*>) {
        element.form = this
        elements.add(position, element)
        element.applyHidden()
        refresh()
    }

    /** Takes the element out of the form (a deleted room style). */
    fun deleteFormElement(element: Element<*>) {
        element.onDestroy()
        elements.remove(element)
        refresh()
    }

    fun elementPosition(tag: String): Int = elements.indexOfFirst { it.tag == tag }

    @Suppress("UNCHECKED_CAST")
    /** The element with this tag, for callers that check its type themselves. */
    @JvmName("elementByTag")
    fun getElementByTag(tag: String): Element<*>? = elements.firstOrNull { it.tag == tag }

    fun <E : Element<*>> getElementByTag(tag: String): E? = elements.firstOrNull { it.tag == tag } as E?

    /**
     * The shown elements' values by tag, as formatted for the server; untagged rows and rows
     * without a value are left out, so the map holds no null.
     */
    @JvmOverloads
    fun getValues(justDirty: Boolean = false, validate: Boolean = false) = FormValues.of(values(justDirty, validate))

    private fun values(justDirty: Boolean, validate: Boolean): HashMap<String, Any?> {
        if (validate) elements.forEach { it.clearFocus() }
        val map = HashMap<String, Any?>()
        elements.filter { !it.isHidden && it.tag.isNotEmpty() }.forEach {
            val v = it.format()
            // A map (an element sending several keys, e.g. a date and a reading) gives its own keys.
            if (v is Map<*, *>) v.forEach { (k, e) -> if (e != null) map[k.toString()] = e }
            else if (v != null) map[it.tag] = v
        }
        return map
    }

    /**
     * The error of each shown element that fails one of its rules (its first failing rule), in form
     * order. Focus is cleared first so that fields being edited hand in their text.
     */
    fun isValidForm(): List<String> {
        elements.forEach { it.clearFocus() }
        val errors = ArrayList<String>()
        for (element in elements) {
            if (element.isHidden) continue
            @Suppress("UNCHECKED_CAST")
            val e = element as Element<Any?>
            for (rule in e.rules) {
                val msg = rule.isValid(e.value)
                if (msg != null) {
                    errors.add(msg)
                    break
                }
            }
        }
        return errors
    }

    /**
     * Called by an element whose value changed: elements hidden on its tag are evaluated again.
     */
    fun onValueChanged(element: Element<*>) {
        val dependents = elements.filter { it.dependsOn(element.tag) }
        if (dependents.isEmpty()) return
        dependents.forEach { it.applyHidden() }
        refresh()
    }

    fun refresh() {
        val visible = elements.filter { !it.isHidden }
        if (visible != shown) {
            shown = visible
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Rebinds the element's row; while the list is laying out (a bind setting a value), after it.
     */
    fun reload(element: Element<*>) {
        val index = shown.indexOf(element)
        if (index < 0) return
        if (recyclerView?.isComputingLayout == true) {
            recyclerView.post { adapter.notifyItemChanged(index) }
        } else {
            adapter.notifyItemChanged(index)
        }
    }

    fun onDestroy() {
        elements.forEach { it.onDestroy() }
    }

    /** The form's elements in order, for `for (element in form)`. */
    operator fun iterator(): Iterator<Element<*>> = elements.iterator()

    inner class FormAdapter : RecyclerView.Adapter<BaseViewHolder>() {

        fun elementAt(position: Int): Element<*>? = shown.getOrNull(position)

        override fun getItemCount(): Int = shown.size

        /**
         * One view type per element: elements keep their bound views (InputElement's for
         * clearFocus) and add text listeners at each bind, so a row never passes to another element.
         */
        private val types = arrayListOf<Element<*>>()

        override fun getItemViewType(position: Int): Int =
            types.indexOfFirst { it === shown[position] }.takeIf { it >= 0 } ?: types.size.also { types.add(shown[position]) }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            BaseViewHolder(LayoutInflater.from(parent.context).inflate(types[viewType].layoutId, parent, false))

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            shown[position].convert(holder)
        }
    }
}
