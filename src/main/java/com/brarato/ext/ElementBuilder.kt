/*
 * Collects items added with unary plus inside a builder lambda into one list.
 */
package com.brarato.ext

class ElementBuilder<T> {
    private val elements = ArrayList<T>()

    operator fun T.unaryPlus() {
        elements.add(this)
    }

    fun build(): ArrayList<T> {
        return this.elements
    }
}
