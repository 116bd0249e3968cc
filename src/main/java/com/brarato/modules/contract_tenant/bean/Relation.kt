/*
 * Holds the relationship choices read from settings, each an id and a name.
 */
package com.brarato.modules.contract_tenant.bean

/**
 * 常用关系 (settings list "contactrelationship").
 */
class Relation {
    var contactrelationship: List<Item>? = null

    data class Item(val id: Int = 0, val name: String? = null)
}
