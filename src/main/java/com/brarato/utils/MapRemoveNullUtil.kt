package com.brarato.utils

object MapRemoveNullUtil {

    /** Drops the entries whose value is null (as a Java caller may have put them). */
    fun removeNullValue(map: HashMap<String, Any>) {
        map.values.removeAll { (it as Any?) == null }
    }
}
