// Stands in for LitePal 3.x (org.litepal, JCenter only): the storage engine behind LitePal and
// LitePalSupport (not a LitePal API of its own). One table per entity class, named after the class;
// columns come by reflection from the class's fields (Int/Long/Short/Byte/Boolean/Float/Double/
// String/Char/Date/ByteArray); a field named id or _id holds the row id. A List/Set field of saved
// LitePalSupport objects is stored as a <owner>_id column in their table when the owner is saved.
// The database name/version and the classes whose tables are made on open come from assets/litepal.xml
// when it exists; any other table is made on first use, and missing columns are added.
package org.litepal.crud

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.WildcardType
import java.util.Date

object DataHandler {

    private class Column(val field: Field, val name: String, val sqlType: String)

    private class Table(
        val name: String,
        val columns: List<Column>,
        val idField: Field?,
        val associations: List<Pair<Field, Class<*>>>
    )

    private var context: Context? = null
    private var helper: SQLiteOpenHelper? = null
    private val tables = HashMap<Class<*>, Table>()
    private val tableColumns = HashMap<String, MutableSet<String>>()

    fun initialize(context: Context) {
        synchronized(this) {
            val app = context.applicationContext ?: context
            if (app !== this.context) {
                // Another application (a new process's) has its own database.
                helper?.close()
                helper = null
                tables.clear()
                tableColumns.clear()
            }
            this.context = app
        }
    }

    private fun db(): SQLiteDatabase = synchronized(this) {
        helper ?: openHelper().also { helper = it }
    }.writableDatabase

    private fun openHelper(): SQLiteOpenHelper {
        val ctx = context ?: throw IllegalStateException("LitePal.initialize(context) was not called")
        var dbName = "litepal"
        var version = 1
        val mapped = mutableListOf<String>()
        // LitePal itself fails with a configuration error when litepal.xml is missing, while this
        // stub goes on with a database named litepal.db.
        try {
            ctx.assets.open("litepal.xml").use { input ->
                val parser = Xml.newPullParser()
                parser.setInput(input, "UTF-8")
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.eventType != XmlPullParser.START_TAG) continue
                    // Only the dbname, version and mapping tags are read here. LitePal's cases and
                    // storage settings are ignored, so table and column names keep the class and
                    // field spelling instead of LitePal's default lower case.
                    when (parser.name) {
                        "dbname" -> parser.getAttributeValue(null, "value")?.let { dbName = it }
                        "version" -> parser.getAttributeValue(null, "value")?.toIntOrNull()?.let { version = it }
                        "mapping" -> parser.getAttributeValue(null, "class")?.let { mapped += it }
                    }
                }
            }
        } catch (e: java.io.IOException) {
            // no litepal.xml: default name, tables made on first use
        }
        if (!dbName.endsWith(".db")) dbName += ".db"
        return object : SQLiteOpenHelper(ctx, dbName, null, version) {
            override fun onCreate(db: SQLiteDatabase) {}
            /**
             * A higher version number changes nothing here, and columns are only ever added by
             * ensureColumn. LitePal's own upgrade also drops the columns of fields that were
             * removed from a model.
             */
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            override fun onOpen(db: SQLiteDatabase) {
                for (name in mapped) {
                    val cls = try {
                        Class.forName(name)
                    } catch (e: ClassNotFoundException) {
                        continue
                    }
                    ensureTable(db, cls)
                }
            }
        }
    }

    // ---- schema ----

    private fun table(db: SQLiteDatabase, cls: Class<*>): Table = ensureTable(db, cls)

    private fun ensureTable(db: SQLiteDatabase, cls: Class<*>): Table = synchronized(this) {
        tables[cls]?.let { return it }
        val columns = mutableListOf<Column>()
        val associations = mutableListOf<Pair<Field, Class<*>>>()
        var idField: Field? = null
        var c: Class<*>? = cls
        while (c != null && c != Any::class.java && c != LitePalSupport::class.java) {
            for (f in c.declaredFields) {
                // LitePal's @Column annotation (ignore, unique, nullable, defaultValue) is not
                // read by this stub, so a field marked ignore still gets a column, and no
                // constraint or default reaches the table.
                if (Modifier.isStatic(f.modifiers) || Modifier.isTransient(f.modifiers) || f.isSynthetic) continue
                val name = f.name
                if (name.equals("id", true) || name.equals("_id", true)) {
                    if (f.type in ID_TYPES) {
                        f.isAccessible = true
                        idField = f
                    }
                    continue
                }
                val sqlType = sqlType(f.type)
                if (sqlType != null) {
                    f.isAccessible = true
                    columns += Column(f, name, sqlType)
                } else if (Collection::class.java.isAssignableFrom(f.type)) {
                    elementClass(f)?.let {
                        f.isAccessible = true
                        associations += f to it
                    }
                }
            }
            c = c.superclass
        }
        val name = cls.simpleName
        db.execSQL("CREATE TABLE IF NOT EXISTS \"$name\" (id INTEGER PRIMARY KEY AUTOINCREMENT)")
        for (col in columns) ensureColumn(db, name, col.name, col.sqlType)
        Table(name, columns, idField, associations).also { tables[cls] = it }
    }

    private fun existingColumns(db: SQLiteDatabase, table: String): MutableSet<String> =
        tableColumns.getOrPut(table.lowercase()) {
            val set = HashSet<String>()
            db.rawQuery("PRAGMA table_info(\"$table\")", null).use { cursor ->
                val idx = cursor.getColumnIndexOrThrow("name")
                while (cursor.moveToNext()) set += cursor.getString(idx).lowercase()
            }
            set
        }

    private fun ensureColumn(db: SQLiteDatabase, table: String, column: String, sqlType: String) = synchronized(this) {
        val existing = existingColumns(db, table)
        if (column.lowercase() !in existing) {
            db.execSQL("ALTER TABLE \"$table\" ADD COLUMN \"$column\" $sqlType")
            existing += column.lowercase()
        }
    }

    private fun sqlType(type: Class<*>): String? = when (type) {
        java.lang.Integer.TYPE, java.lang.Integer::class.java,
        java.lang.Long.TYPE, java.lang.Long::class.java,
        java.lang.Short.TYPE, java.lang.Short::class.java,
        java.lang.Byte.TYPE, java.lang.Byte::class.java,
        java.lang.Boolean.TYPE, java.lang.Boolean::class.java,
        Date::class.java -> "INTEGER"
        java.lang.Float.TYPE, java.lang.Float::class.java,
        java.lang.Double.TYPE, java.lang.Double::class.java -> "REAL"
        String::class.java, java.lang.Character.TYPE, java.lang.Character::class.java -> "TEXT"
        ByteArray::class.java -> "BLOB"
        else -> null
    }

    private fun elementClass(f: Field): Class<*>? {
        val type = f.genericType as? ParameterizedType ?: return null
        var arg = type.actualTypeArguments.firstOrNull()
        if (arg is WildcardType) arg = arg.upperBounds.firstOrNull()
        val cls = arg as? Class<*> ?: return null
        return if (LitePalSupport::class.java.isAssignableFrom(cls)) cls else null
    }

    // ---- writing ----

    private fun values(table: Table, obj: Any): ContentValues {
        val values = ContentValues()
        for (col in table.columns) {
            when (val v = col.field.get(obj)) {
                null -> values.putNull(col.name)
                is Int -> values.put(col.name, v)
                is Long -> values.put(col.name, v)
                is Short -> values.put(col.name, v)
                is Byte -> values.put(col.name, v)
                is Boolean -> values.put(col.name, if (v) 1 else 0)
                is Float -> values.put(col.name, v)
                is Double -> values.put(col.name, v)
                is String -> values.put(col.name, v)
                is Char -> values.put(col.name, v.toString())
                is Date -> values.put(col.name, v.time)
                is ByteArray -> values.put(col.name, v)
            }
        }
        return values
    }

    fun save(obj: LitePalSupport): Boolean {
        val db = db()
        db.beginTransaction()
        try {
            val ok = saveOne(db, obj)
            if (ok) db.setTransactionSuccessful()
            return ok
        } finally {
            db.endTransaction()
        }
    }

    fun <T : LitePalSupport> saveAll(collection: Collection<T>): Boolean {
        val db = db()
        db.beginTransaction()
        try {
            for (obj in collection) {
                if (!saveOne(db, obj)) return false
            }
            db.setTransactionSuccessful()
            return true
        } catch (e: RuntimeException) {
            android.util.Log.e("LitePal", "saveAll failed", e)
            return false
        } finally {
            db.endTransaction()
        }
    }

    private fun saveOne(db: SQLiteDatabase, obj: LitePalSupport): Boolean {
        val table = table(db, obj.javaClass)
        val values = values(table, obj)
        var id = obj.baseObjId
        val updated = id > 0 && if (values.size() > 0) {
            db.update("\"${table.name}\"", values, "id = ?", arrayOf(id.toString())) > 0
        } else {
            DatabaseUtils.queryNumEntries(db, "\"${table.name}\"", "id = ?", arrayOf(id.toString())) > 0
        }
        if (!updated) {
            // a new object, or one whose row was deleted meanwhile
            if (id > 0) values.put("id", id)
            id = db.insert("\"${table.name}\"", "id", values)
            if (id == -1L) return false
        }
        assignId(table, obj, id)
        saveAssociations(db, table, obj, id)
        return true
    }

    private fun assignId(table: Table, obj: Any, id: Long) {
        if (obj is LitePalSupport) obj.baseObjId = id
        val f = table.idField ?: return
        when (f.type) {
            java.lang.Long.TYPE, java.lang.Long::class.java -> f.set(obj, id)
            java.lang.Integer.TYPE, java.lang.Integer::class.java -> f.set(obj, id.toInt())
        }
    }

    /** Points each saved element of the owner's collections at the owner through <owner>_id. */
    private fun saveAssociations(db: SQLiteDatabase, table: Table, obj: Any, id: Long) {
        for ((field, elementClass) in table.associations) {
            val items = field.get(obj) as? Collection<*> ?: continue
            val elementTable = table(db, elementClass)
            val fk = "${table.name.lowercase()}_id"
            ensureColumn(db, elementTable.name, fk, "INTEGER")
            for (item in items) {
                val element = item as? LitePalSupport ?: continue
                if (!element.isSaved) continue
                val values = ContentValues().apply { put(fk, id) }
                db.update("\"${elementTable.name}\"", values, "id = ?", arrayOf(element.baseObjId.toString()))
            }
        }
    }

    fun delete(obj: LitePalSupport): Int {
        if (!obj.isSaved) return 0
        val db = db()
        val table = table(db, obj.javaClass)
        val rows = db.delete("\"${table.name}\"", "id = ?", arrayOf(obj.baseObjId.toString()))
        obj.baseObjId = 0
        return rows
    }

    fun deleteAll(cls: Class<*>, where: String?, args: Array<String?>): Int {
        val db = db()
        val table = table(db, cls)
        return db.delete("\"${table.name}\"", where, args)
    }

    // ---- reading ----

    fun <T> query(cls: Class<T>, where: String?, args: Array<String?>, limit: String?): List<T> {
        val db = db()
        val table = table(db, cls)
        val sql = StringBuilder("SELECT * FROM \"${table.name}\"")
        if (where != null) sql.append(" WHERE ").append(where)
        sql.append(" ORDER BY id")
        if (limit != null) sql.append(" LIMIT ").append(limit)
        // Args are bound here (null too), which rawQuery's String[] binding does not allow.
        val factory = SQLiteDatabase.CursorFactory { _, driver, editTable, query ->
            args.forEachIndexed { i, a -> if (a == null) query.bindNull(i + 1) else query.bindString(i + 1, a) }
            SQLiteCursor(driver, editTable, query)
        }
        val result = ArrayList<T>()
        db.rawQueryWithFactory(factory, sql.toString(), null, table.name).use { cursor ->
            while (cursor.moveToNext()) result += read(cls, table, cursor)
        }
        return result
    }

    private fun <T> read(cls: Class<T>, table: Table, cursor: Cursor): T {
        val obj = newInstance(cls)
        for (col in table.columns) {
            val i = cursor.getColumnIndex(col.name)
            if (i < 0) continue
            val f = col.field
            if (cursor.isNull(i)) {
                if (!f.type.isPrimitive) f.set(obj, null)
                continue
            }
            val v: Any = when (f.type) {
                java.lang.Integer.TYPE, java.lang.Integer::class.java -> cursor.getInt(i)
                java.lang.Long.TYPE, java.lang.Long::class.java -> cursor.getLong(i)
                java.lang.Short.TYPE, java.lang.Short::class.java -> cursor.getShort(i)
                java.lang.Byte.TYPE, java.lang.Byte::class.java -> cursor.getInt(i).toByte()
                java.lang.Boolean.TYPE, java.lang.Boolean::class.java -> cursor.getInt(i) != 0
                java.lang.Float.TYPE, java.lang.Float::class.java -> cursor.getFloat(i)
                java.lang.Double.TYPE, java.lang.Double::class.java -> cursor.getDouble(i)
                java.lang.Character.TYPE, java.lang.Character::class.java -> cursor.getString(i).firstOrNull() ?: ' '
                Date::class.java -> Date(cursor.getLong(i))
                ByteArray::class.java -> cursor.getBlob(i)
                else -> cursor.getString(i)
            }
            f.set(obj, v)
        }
        assignId(table, obj as Any, cursor.getLong(cursor.getColumnIndexOrThrow("id")))
        return obj
    }

    /** The no-argument constructor, else the shortest one given zero/false/""/null arguments. */
    private fun <T> newInstance(cls: Class<T>): T {
        val ctors = cls.declaredConstructors.sortedBy { it.parameterTypes.size }
        var last: Throwable? = null
        for (ctor in ctors) {
            try {
                ctor.isAccessible = true
                val args = ctor.parameterTypes.map { defaultValue(it) }.toTypedArray()
                @Suppress("UNCHECKED_CAST")
                return ctor.newInstance(*args) as T
            } catch (e: Exception) {
                last = e
            }
        }
        throw IllegalStateException("cannot create ${cls.name}", last)
    }

    private fun defaultValue(type: Class<*>): Any? = when (type) {
        java.lang.Integer.TYPE, java.lang.Integer::class.java -> 0
        java.lang.Long.TYPE, java.lang.Long::class.java -> 0L
        java.lang.Short.TYPE, java.lang.Short::class.java -> 0.toShort()
        java.lang.Byte.TYPE, java.lang.Byte::class.java -> 0.toByte()
        java.lang.Boolean.TYPE, java.lang.Boolean::class.java -> false
        java.lang.Float.TYPE, java.lang.Float::class.java -> 0f
        java.lang.Double.TYPE, java.lang.Double::class.java -> 0.0
        java.lang.Character.TYPE, java.lang.Character::class.java -> ' '
        String::class.java -> ""
        else -> null
    }

    private val ID_TYPES = setOf<Class<*>>(
        java.lang.Long.TYPE, java.lang.Long::class.java, java.lang.Integer.TYPE, java.lang.Integer::class.java
    )
}
