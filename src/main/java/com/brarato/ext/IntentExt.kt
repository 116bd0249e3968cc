/*
 * Packs key/value pairs into Intent extras, starts activities from a Context and reads typed
 * values back out of an Intent. The push overloads build an explicit Intent for the reified
 * Activity type, fill it through fillArgs, optionally add launch flags, and then start it. The
 * getters look up a key in the direct extras first, then in an "_args" map extra, then in the data
 * URI's query string, and fall back to a default.
 */
package com.brarato.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import java.io.Serializable

@JvmName("fillArgsOf")
fun Intent.fillArgs(vararg params: Pair<String, Any?>): Intent = fillArgs(params)

/**
 * 添加参数
 */
fun Intent.fillArgs(params: Array<out Pair<String, Any?>>): Intent {
    // Each pair is dispatched on its runtime type to the matching putExtra overload, and the first
    // matching branch wins.
    for ((k, v) in params) {
        when (v) {
            // Casting null to Serializable? picks one overload, so the key is stored with a null
            // value. A getter reading it sees null and moves on to the "_args" map.
            null -> putExtra(k, null as Serializable?)
            is Int -> putExtra(k, v)
            is Long -> putExtra(k, v)
            is CharSequence -> putExtra(k, v)
            is String -> putExtra(k, v)
            is Float -> putExtra(k, v)
            is Double -> putExtra(k, v)
            is Char -> putExtra(k, v)
            is Short -> putExtra(k, v)
            is Boolean -> putExtra(k, v)
            is Serializable -> putExtra(k, v)
            is Bundle -> putExtra(k, v)
            is Parcelable -> putExtra(k, v)
            is Array<*> -> {
                val componentType = v::class.java.componentType
                when {
                    CharSequence::class.java.isAssignableFrom(componentType) -> {
                        putExtra(k, v as Serializable)
                    }
                    String::class.java.isAssignableFrom(componentType) -> {
                        putExtra(k, v as Serializable)
                    }
                    Parcelable::class.java.isAssignableFrom(componentType) -> {
                        putExtra(k, v as Serializable)
                    }
                    else -> {
                        // Array element types other than CharSequence, String or Parcelable are
                        // rejected, and the message names the key and the array class.
                        throw Exception("Intent extra $k has wrong type ${v.javaClass.name}")
                    }
                }
            }
            is IntArray -> putExtra(k, v)
            is LongArray -> putExtra(k, v)
            is FloatArray -> putExtra(k, v)
            is DoubleArray -> putExtra(k, v)
            is CharArray -> putExtra(k, v)
            is ShortArray -> putExtra(k, v)
            is BooleanArray -> putExtra(k, v)
            else -> throw Exception("Intent extra $k has wrong type ${v.javaClass.name}")
        }

    }
    // The same Intent is returned so that flag helpers such as clearTask() can be chained.
    return this
}

/**
 * 启动Activity
 */
inline fun <reified T : Activity> Context.push(
    vararg param: Pair<String, Any?>,
    noinline callback: ((resultCode: Int, data: Intent?) -> Unit)? = null
) {
    // Builds an explicit Intent targeting T, for example push<DetailActivity>("id" to 3), and
    // hands it to the Intent overload together with the callback.
    this.push(Intent(this, T::class.java).fillArgs(param), callback)
}

/**
 * 启动Intent，有回调时等待结果
 */
fun Context.push(
    intent: Intent,
    callback: ((resultCode: Int, data: Intent?) -> Unit)? = null
) {
    // The callback is used only when this Context is a FragmentActivity. Otherwise, or when no
    // callback is given, the activity is started normally and the callback is never invoked.
    if (callback != null && this is FragmentActivity) {
        // 有回调且是fragmentactivity，采用二代方式回调
        this.route.startForResult(intent, callback)
    } else {
        // 没有回调或不是fragmentactivity，直接启动
        this.startActivity(intent)
    }
}

/**
 * 启动Activity，并清空之前的堆栈
 */
inline fun <reified T : Activity> Context.pushAndClearTask(vararg args: Pair<String, Any?>) {
    // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, which is
    // why both are added. No callback is passed, so startActivity is always used.
    this.push(Intent(this, T::class.java).fillArgs(args).clearTask().newTask())
}

/**
 * 启动Activity，带flag
 */
inline fun <reified T : Activity> Context.pushWithFlags(
    args: Array<out Pair<String, Any?>>,
    flags: (Intent) -> Unit
) {
    val intent = Intent(this, T::class.java).fillArgs(args)
    // The caller's lambda mutates the Intent before launch, for example
    // pushWithFlags<X>(arrayOf("a" to 1)) { it.clearTop() }.
    flags(intent)
    this.push(intent)
}

/**
 * 清除目标Activity之上的Activity
 */
fun Intent.clearTop(): Intent {
    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    return this
}

/**
 * 清空任务之前的堆栈
 */
fun Intent.clearTask(): Intent {
    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    return this
}

/**
 * 新任务
 */
fun Intent.newTask(): Intent {
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return this
}

/**
 * boolean取值
 */
fun Intent.getBoolean(key: String, default: Boolean = false): Boolean {
    // Lookup order is the direct extra, then the "_args" map, then the URI query. A direct extra
    // of another type yields the default without falling through. A non-map "_args" throws. Query
    // parameters are Strings, so they are parsed as a boolean.
    val value = extras?.get(key)
    return when {
        value != null -> value as? Boolean
        else -> {
            val args = extras?.get("_args")
            when {
                args is Map<*, *> -> args[key] as? Boolean
                args != null -> throw Exception("flutter 传值必须是map")
                else -> data?.getQueryParameter(key)?.toBoolean()
            }
        }
    } ?: default
}

/**
 * 字符串取值
 */
fun Intent.getString(key: String, default: String = ""): String {
    val value = extras?.get(key)
    return when {
        // A direct extra of another type yields the default. For example, an Int 5 stored under
        // the key returns "".
        value != null -> value as? String
        else -> {
            val args = extras?.get("_args")
            when {
                args is Map<*, *> -> args[key] as? String
                args != null -> throw Exception("flutter 传值必须是map")
                else -> data?.getQueryParameter(key)
            }
        }
    } ?: default
}

/**
 * double取值
 */
@Throws(Exception::class)
fun Intent.getDouble(key: String, default: Double = 0.0): Double {
    val value = extras?.get(key)
    return when {
        value != null -> value as? Double
        else -> {
            val args = extras?.get("_args")
            when {
                args is Map<*, *> -> args[key] as? Double
                args != null -> throw Exception("flutter 传值必须是map")
                else -> data?.getQueryParameter(key)?.toDoubleOrNull()
            }
        }
    } ?: default
}

/**
 * float取值
 */
@Throws(Exception::class)
fun Intent.getFloat(key: String, default: Float = 0.0f): Float {
    val value = extras?.get(key)
    return when {
        value != null -> value as? Float
        else -> {
            val args = extras?.get("_args")
            when {
                // Map values are converted through Number, so a Double 1.5 gives 1.5f. A direct
                // extra must itself be a Float.
                args is Map<*, *> -> (args[key] as? Number)?.toFloat()
                args != null -> throw Exception("flutter 传值必须是map")
                else -> data?.getQueryParameter(key)?.toFloatOrNull()
            }
        }
    } ?: default
}

/**
 * long取值
 */
@Throws(Exception::class)
fun Intent.getLong(key: String, default: Long = 0): Long {
    val value = extras?.get(key)
    return when {
        value != null -> value as? Long
        else -> {
            val args = extras?.get("_args")
            when {
                // An Int 7 in the map becomes 7L here, whereas a direct Int extra does not match
                // as? Long and yields the default.
                args is Map<*, *> -> (args[key] as? Number)?.toLong()
                args != null -> throw Exception("flutter 传值必须是map")
                else -> data?.getQueryParameter(key)?.toLongOrNull()
            }
        }
    } ?: default
}

/**
 * int取值
 */
fun Intent.getInt(key: String, default: Int = 0): Int {
    val value = extras?.get(key)
    return when {
        value != null -> value as? Int
        else -> {
            val args = extras?.get("_args")
            when {
                // Unlike the Float and Long getters, a map value must already be an Int. A Long or
                // Double in the map gives the default.
                args is Map<*, *> -> args[key] as? Int
                args != null -> throw Exception("flutter 传值必须是map")
                else -> data?.getQueryParameter(key)?.toIntOrNull()
            }
        }
    } ?: default
}

/**
 * 具体类型取值
 */
@Throws(Exception::class)
inline fun <reified T> Intent.getExtra(key: String): T? {
    val value = extras?.get(key)
    return when {
        // Unlike the other getters, a missing or mismatched value returns null rather than a
        // default.
        value != null -> value as? T
        else -> {
            val args = extras?.get("_args")
            when {
                args is Map<*, *> -> args[key] as? T
                args != null -> throw Exception("flutter 传值必须是map")
                else -> data?.getQueryParameter(key) as? T
            }
        }
    }
}
