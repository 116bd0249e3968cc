// Stands in for LitePal 3.x (org.litepal, JCenter only): FluentQuery, a query built by LitePal.where(...).
package org.litepal

import org.litepal.crud.DataHandler

class FluentQuery internal constructor(private val where: String?, private val args: Array<String?>) {

    fun <T> find(modelClass: Class<T>): List<T> = DataHandler.query(modelClass, where, args, null)

    fun <T> findFirst(modelClass: Class<T>): T? = DataHandler.query(modelClass, where, args, "1").firstOrNull()
}
