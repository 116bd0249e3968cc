/*
 * Builds a Form's element list from a lambda, either by filling an ArrayList directly or by adding
 * elements with unary plus through ElementBuilder, and then passes the list to replaceElements.
 */
package com.brarato.ext

import androidx.recyclerview.widget.RecyclerView
import com.brarato.form.helper.Form
import com.brarato.form.model.Element

fun Form.create(init: ArrayList<Element<*>>.() -> Unit): Form {
    val elements = arrayListOf<Element<*>>()
    init(elements)
    this.replaceElements(elements)
    return this
}

fun Form.build(init: ElementBuilder<Element<*>>.() -> Unit): Form {
    val builder = ElementBuilder<Element<*>>()
    init(builder)
    this.replaceElements(builder.build())
    return this
}

fun RecyclerView.createForm(init: ElementBuilder<Element<*>>.() -> Unit): Form {
    return Form(this.context, this).build(init)
}

/**
 * The safe cast gives null when the lookup finds nothing and also when the element found is not an
 * E.
 */
inline fun <reified E : Element<*>> Form.get(tag: String): E? {
    return this.getElementByTag(tag) as? E
}
