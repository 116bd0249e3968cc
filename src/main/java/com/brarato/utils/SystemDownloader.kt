/*
 * Queues a file with the system DownloadManager into the public Downloads directory and reports
 * its progress back to the caller. download and startDownload build the same request inside
 * requireDownload, enqueue it and pass the returned id to queryProgress, and simpleDownload wraps
 * startDownload. queryProgress polls the manager on a new thread and posts each percentage to the
 * main looper, so every progress and completion callback runs on the main thread.
 */
package com.brarato.utils

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import com.brarato.base.context.AppProvider
import com.brarato.ext.requireDownload
import kotlin.concurrent.thread

/**
 * Extension function to handle file download
 * @param url download file url
 * @param name download name
 * @param callback final downloaded file uri
 */
fun Context.download(url: String, name: String? = null, callback: (Uri) -> Unit) {
    requireDownload {
        // With no name given, the text after the last slash is used, so a/b/report.pdf yields
        // report.pdf; a URL with no slash is used whole, because lastIndexOf returns -1 and adding
        // 1 gives 0.
        val downloadName = name ?: url.substring(url.lastIndexOf("/") + 1)
        // substringAfterLast returns the whole name when it has no dot, and the MIME lookup may
        // then give null.
        val suffix = downloadName.substringAfterLast(".")
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix)
        val request = DownloadManager.Request(Uri.parse(url))
             .apply {
                 setDestinationInExternalPublicDir(
                     Environment.DIRECTORY_DOWNLOADS,
                     downloadName
                 )
                 setMimeType(mime)
                 setTitle(downloadName)
                 setNotificationVisibility(
                     DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                 )
             }
        val manager =
            AppProvider.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val id: Long = manager.enqueue(request)
        queryProgress(manager, id) {
            // Only a poll that reads exactly 100 leads on to the file lookup, and this block runs
            // on the main thread because queryProgress posts it there.
            if (it == 100L) {
                val queryById = manager.query(DownloadManager.Query().setFilterById(id))
                queryById.moveToFirst()
                val filePath =
                    queryById.getString(queryById.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                queryById.close()
                // The callback is skipped when the manager reports no local URI for the download.
                if (filePath != null) {
                    callback(Uri.parse(filePath))
                }
            }
        }
    }

}

fun Context.startDownload(url: String, name: String? = null, progress: ((Long) -> Unit)? = null) {
    requireDownload {
        val downloadName = name ?: url.substring(url.lastIndexOf("/") + 1)
        val suffix = downloadName.substringAfterLast(".")
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix)
        val request = DownloadManager.Request(Uri.parse(url))
             .apply {
                 setDestinationInExternalPublicDir(
                     Environment.DIRECTORY_DOWNLOADS,
                     downloadName
                 )
                 setMimeType(mime)
                 setTitle(downloadName)
                 setNotificationVisibility(
                     DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                 )
             }
        val manager =
            AppProvider.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val id: Long = manager.enqueue(request)
        // Without a progress listener the download is queued and nothing polls it.
        if (progress != null) {
            queryProgress(manager, id, progress)
        }
    }

}

fun Context.simpleDownload(url: String, callback: (Boolean) -> Unit) {
    startDownload(url) {
        // callback is only ever invoked with true, and only when a poll reports 100 percent.
        if (it == 100L) {
            callback(true)
        }
    }
}

// Polls the download on a background thread and posts the percentage to the main thread
@SuppressLint("Range")
private fun queryProgress(manager: DownloadManager, id: Long, progress: (Long) -> Unit) {
    // The handler is bound to the main looper, so progress reaches the caller on the UI thread
    // rather than on the polling thread.
    val mainHandler = Handler(Looper.getMainLooper())
    thread {
        var found = false
        do {
            val query = manager.query(DownloadManager.Query().setFilterById(id))
            if (query.moveToFirst()) {
                found = true
                val status = query.getInt(query.getColumnIndex(DownloadManager.COLUMN_STATUS))
                val down = query.getLong(query.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                val total = query.getLong(query.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                // The percentage uses integer division, so 512 of 2048 bytes gives 25, and a zero
                // total reports 0.
                val process = if (total != 0L) {
                    down * 100 / total
                } else {
                    0L
                }
                // The cursor is closed before posting because the posted lambda needs only the
                // computed value.
                query.close()
                mainHandler.post {
                    progress.invoke(process)
                }
                // Polling ends once the bytes so far equal the total size, or the download has
                // finished or failed.
                if (down == total || status == DownloadManager.STATUS_SUCCESSFUL ||
                    status == DownloadManager.STATUS_FAILED) {
                    break
                }
            } else {
                query.close()
                // A row that was seen and is now gone means the download was removed.
                if (found) {
                    break
                }
                // Until the row first appears, polling retries every 200 ms.
                Thread.sleep(200)
            }
        } while (true)
    }
}
