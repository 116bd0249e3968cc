// Stands in for LitePal 3.x (org.litepal, JCenter only): the Kotlin extension LitePal.findAll<T>().
package org.litepal.extension

import org.litepal.LitePal

inline fun <reified T> LitePal.findAll(vararg ids: Long): List<T> = findAll(T::class.java, *ids)
