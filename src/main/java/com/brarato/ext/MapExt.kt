/*
 * Offers type-checked casts of untyped values to List or Map, and a merge that treats null values
 * as deletions.
 */
package com.brarato.ext

/**
 * 是List且所有元素都是T时返回该List，否则返回null
 */
inline fun <reified T : Any> Any.asList(): List<T>? {
    // Each element is checked against the reified T. An empty list passes and is returned as an
    // empty List<T>.
    if (this is List<*> && this.all { it is T }) {
        @Suppress("UNCHECKED_CAST")
        return this as List<T>
    }
    return null
}

/**
 * 是Map且所有key都是K、所有value都是V时返回该Map，否则返回null
 */
inline fun <reified K : Any, reified V : Any> Any.asMap(): Map<K, V>? {
    if (this is Map<*, *> && this.keys.all { it is K } && this.values.all { it is V }) {
        @Suppress("UNCHECKED_CAST")
        return this as Map<K, V>
    }
    return null
}

/**
 * 合并map，map的value为null，则清除key,否则新增或修改key
 */
fun MutableMap<String, Any>.filterMap(filterMap: Map<String, Any?>) {
    // Merging {"a" to null, "b" to 2} into {"a" to 1} removes "a" and leaves {"b" to 2}.
    filterMap.forEach { (t, u) ->
        when (u) {
            null -> this.remove(t)
            else -> this.put(t, u)
        }
    }
}
