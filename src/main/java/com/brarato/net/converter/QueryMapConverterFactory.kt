/*
 * Turns values into query strings; a List passed under @QueryMap is joined instead of printed as a
 * list.
 */
package com.brarato.net.converter

import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.http.QueryMap
import java.lang.reflect.Type

class QueryMapConverterFactory : Converter.Factory() {
    override fun stringConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<*, String>? {
        return Converter<Any, String> {
            // Only the first annotation is checked; a List [1, 2] becomes "1, 2" through
            // joinToString's default separator.
            if (annotations.isNotEmpty() && annotations[0] is QueryMap && it is List<*>) {
                it.joinToString()
            } else {
                it.toString()
            }
        }
    }
}
