/*
 * A hand-built ParameterizedType that describes a generic type to Gson without a TypeToken
 * subclass.
 */
package com.brarato.ext

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * raw<args>, e.g. GsonType(ArrayList::class.java, arrayOf<Type>(Meter::class.java)) for ArrayList<Meter>.
 */
class GsonType(private val raw: Class<*>, private val args: Array<out Type>) : ParameterizedType {

    constructor(raw: Class<*>, first: Type, vararg rest: Type) : this(raw, arrayOf(first, *rest))

    override fun getRawType(): Type = raw

    /**
     * Returns a new array each call, so callers cannot change args through it.
     */
    override fun getActualTypeArguments(): Array<Type> = arrayOf(*args)

    override fun getOwnerType(): Type? = null
}
