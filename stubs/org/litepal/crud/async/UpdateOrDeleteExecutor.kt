// Stands in for LitePal 3.x (org.litepal, JCenter only): UpdateOrDeleteExecutor, runs an update or
// delete on a background thread and hands the row count to the listener on the main thread.
package org.litepal.crud.async

import android.os.Handler
import android.os.Looper
import org.litepal.crud.callback.UpdateOrDeleteCallback

class UpdateOrDeleteExecutor internal constructor(task: () -> Int) {

    private var listener: UpdateOrDeleteCallback? = null
    private var result: Int? = null

    init {
        Thread {
            val rows = task()
            synchronized(this) {
                result = rows
                listener
            }?.let { deliver(it, rows) }
        }.start()
    }

    fun listen(callback: UpdateOrDeleteCallback) {
        val done = synchronized(this) {
            listener = callback
            result
        }
        if (done != null) deliver(callback, done)
    }

    private fun deliver(callback: UpdateOrDeleteCallback, rows: Int) {
        Handler(Looper.getMainLooper()).post { callback.onFinish(rows) }
    }
}
