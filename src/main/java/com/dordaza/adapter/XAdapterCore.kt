/*
 * Maps item classes to row layouts. addType stores a Binder under a class name and gives it a
 * view-type number in registration order. Creating and binding rows both resolve an item's binder
 * through typeOf. Items are held as Any, and the typed addType casts each one back to T inside its
 * Binder.
 */
package com.dordaza.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A row layout and how an item is bound to it.
 */
class Binder(val layoutId: Int, val bind: BaseViewHolder.(Any?) -> Unit)

/**
 * A list of items of several classes, each class with its own row (addType); an item takes the row
 * of its own class or else of its nearest superclass that has one.
 */
class XAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    val data = mutableListOf<Any>()
    private val binders = LinkedHashMap<String, Binder>()
    /**
     * A type's view type is its index in this list. Registering a name again replaces its binder
     * but keeps its index, so view types stay stable.
     */
    private val viewTypes = mutableListOf<String>()

    @Suppress("UNCHECKED_CAST")
    fun <T> addType(type: String, layoutId: Int, binder: BaseViewHolder.(T) -> Unit) {
        addType(type, Binder(layoutId) { binder(it as T) })
    }

    fun addType(type: String, binder: Binder) {
        binders[type] = binder
        if (!viewTypes.contains(type)) viewTypes.add(type)
    }

    inline fun <reified T> addType(layoutResId: Int, noinline bind: (BaseViewHolder, T) -> Unit) {
        // Keys the row by the reified class's Java name, the same name typeOf compares against.
        addType<T>(T::class.java.name, layoutResId) { item: T -> bind(this, item) }
    }

    fun getBinder(type: String): Binder = binders[type] ?: throw IllegalArgumentException("no binder for $type")

    fun add(item: Any) {
        data.add(item)
        notifyItemInserted(data.size - 1)
    }

    fun addAll(items: List<Any>, index: Int = data.size) {
        data.addAll(index, items)
        notifyItemRangeInserted(index, items.size)
    }

    fun remove(position: Int) {
        if (position !in data.indices) return
        data.removeAt(position)
        notifyItemRemoved(position)
    }

    fun update(position: Int, item: Any) {
        if (position !in data.indices) return
        data[position] = item
        notifyItemChanged(position)
    }

    /**
     * Walks up from the item's class. With a row only for Base, an item of class Sub extending
     * Base resolves to Base's name, and a class with no match anywhere throws.
     */
    private fun typeOf(item: Any): String {
        var cls: Class<*>? = item.javaClass
        while (cls != null) {
            if (binders.containsKey(cls.name)) return cls.name
            cls = cls.superclass
        }
        throw IllegalStateException("no row type for ${item.javaClass.name}")
    }

    override fun getItemCount(): Int = data.size

    /**
     * The class name found by typeOf maps back to its index, which onCreateViewHolder uses to pick
     * the layout.
     */
    override fun getItemViewType(position: Int): Int = viewTypes.indexOf(typeOf(data[position]))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val layoutId = binders.getValue(viewTypes[viewType]).layoutId
        return BaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        binders.getValue(typeOf(item)).bind(holder, item)
    }
}
