// Stands in for LitePal 3.x (org.litepal, JCenter only): the callback of an async update or delete.
package org.litepal.crud.callback

fun interface UpdateOrDeleteCallback {
    fun onFinish(rowsAffected: Int)
}
