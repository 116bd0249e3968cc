package com.brarato.service.entity.litepal

import java.io.Serializable

/**
 * An option with a numeric id and a text, as the preference lists and the fee pickers use it.
 * Callers read the id as id, ID, getID() and getId(), and the text as name and description, so
 * id is a plain field and ID a property whose JVM getter is renamed away from getID().
 */
abstract class IdentifiableModel() : Serializable {

    @JvmField
    var id: Int = 0

    var name: String = ""

    constructor(id: Int, name: String) : this() {
        this.id = id
        this.name = name
    }

    val ID: Int
        @JvmName("idValue") get() = id

    val description: String
        get() = name

    fun getID(): Int = id

    fun getId(): Int = id

    fun setId(id: Int) {
        this.id = id
    }
}
