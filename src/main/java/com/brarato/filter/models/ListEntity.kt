package com.brarato.filter.models

/**
 * One row of a list filter: its option (null for the "all" row) and whether it is checked.
 */
class ListEntity<T>(var isChecked: Boolean, val data: T?) {
    constructor(isChecked: Boolean) : this(isChecked, null)
    constructor(data: T) : this(false, data)
}
