// Stands in for LitePal 3.x (org.litepal, JCenter only): the LitePal entry object. Tables live in an
// SQLite database (android.database.sqlite); conditions are "clause", arg, arg... with ? placeholders.
package org.litepal

import android.content.Context
import org.litepal.crud.DataHandler
import org.litepal.crud.LitePalSupport
import org.litepal.crud.async.UpdateOrDeleteExecutor

object LitePal {

    /** Keeps the application context; the database opens on first use. */
    @JvmStatic
    fun initialize(context: Context) {
        DataHandler.initialize(context)
    }

    /** All rows of the class's table, or only the rows with these ids. */
    @JvmStatic
    fun <T> findAll(modelClass: Class<T>, vararg ids: Long): List<T> {
        if (ids.isEmpty()) return DataHandler.query(modelClass, null, emptyArray(), null)
        val marks = ids.joinToString(",") { "?" }
        return DataHandler.query(modelClass, "id in ($marks)", ids.map { it.toString() }.toTypedArray(), null)
    }

    inline fun <reified T> findAll(vararg ids: Long): List<T> = findAll(T::class.java, *ids)

    @JvmStatic
    fun <T> findFirst(modelClass: Class<T>): T? =
        DataHandler.query(modelClass, null, emptyArray(), "1").firstOrNull()

    /** Deletes the rows matching the conditions (all rows without conditions); the number deleted. */
    @JvmStatic
    fun deleteAll(modelClass: Class<*>, vararg conditions: String?): Int =
        DataHandler.deleteAll(modelClass, conditions.firstOrNull(), conditions.drop(1).toTypedArray())

    @JvmStatic
    fun deleteAllAsync(modelClass: Class<*>, vararg conditions: String?): UpdateOrDeleteExecutor {
        val copy = arrayOf(*conditions)
        return UpdateOrDeleteExecutor { deleteAll(modelClass, *copy) }
    }

    /** Saves every object in one transaction; false (and nothing saved) if one fails. */
    @JvmStatic
    fun <T : LitePalSupport> saveAll(collection: Collection<T>): Boolean = DataHandler.saveAll(collection)

    @JvmStatic
    fun where(vararg conditions: String?): FluentQuery = FluentQuery(conditions.firstOrNull(), conditions.drop(1).toTypedArray())
}
