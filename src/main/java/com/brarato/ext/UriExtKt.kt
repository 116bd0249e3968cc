/*
 * Converts between Files and content or file Uris, and reads, writes, deletes and keeps access to
 * documents through the ContentResolver of AppProvider.context. filePath first checks the Uri's
 * authority, then its scheme. Media and download documents are turned into a query against a
 * content Uri, which reads the DATA column through the private query helper. createFile opens a
 * create-document picker. On success it takes persistable permission before writing the bytes, so
 * keepPermission runs ahead of write.
 */
package com.brarato.ext

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.brarato.base.context.AppProvider
import com.brarato.base.utils.toast
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Create a [Uri] for the given [File].
 */

fun File.createUri(): Uri? {
    val context = AppProvider.context
    return try {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> FileProvider.getUriForFile(
                context,
                context.packageName + ".fileProvider",
                this
            )

            else -> Uri.fromFile(this)
        }
    } catch (e: Exception) {
        "无法访问该目录:${path}".toast()
        null
    }
}

/**
 * Get the path of a [Uri].
 */

val Uri.filePath: String?
    get() {
        // Authority checks come before scheme checks, so document Uris from these three providers
        // never reach the generic content query.
        return when {
            authority == "com.android.providers.media.documents" -> parseMedia(
                DocumentsContract.getDocumentId(this)
            )
            // A document id that is not numeric gives null.
            authority == "com.android.providers.downloads.documents" -> DocumentsContract.getDocumentId(this).toLongOrNull()?.let {
                ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"),
                    it
                ).query()
            }
            authority == "com.android.externalstorage.documents" -> {
                DocumentsContract.getDocumentId(this).split(":").run {
                    // Only the primary volume is handled, and the result is under its root:
                    // "primary:Download/a.txt" gives "<external storage>/Download/a.txt".
                    if (this[0].equals("primary", ignoreCase = true)) "${Environment.getExternalStorageDirectory()}/${this[1]}" else null
                }
            }
            // Any other content Uri is queried with no selection.
            scheme == "content" -> query()
            scheme == "file" -> path
            else -> null
        }
    }

/**
 * Media document ids look like "image:17". The part before the colon picks the MediaStore
 * collection, and the part after becomes the selection "_id=17". Any other type gives null.
 */
private fun parseMedia(docId: String): String? {
    val split = docId.split(":")
    val id: String = split[0]
    val selection: String = "_id=" + split[1]
    return when (id) {
        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI.query(selection)
        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI.query(selection)
        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.query(selection)
        else -> null
    }
}

/**
 * Takes the DATA column of the first matching row. It returns null when the cursor is null or
 * empty, or when that column is absent. The cursor is closed before returning.
 */
private fun Uri.query(where: String? = null): String? {
    val cursor: Cursor? = AppProvider.context.contentResolver
        .query(this, null, where, null, null)
    val path: String? = if (cursor != null && cursor.moveToFirst()) {
        cursor.getColumnIndex(MediaStore.MediaColumns.DATA).let { if (it >= 0) cursor.getString(it) else null }
    } else {
        null
    }
    cursor?.close()
    return path
}

/**
 * Create a [File] from the given [Uri].
 */

fun Uri.file(): File? {
    // Null when filePath cannot resolve the Uri. The File is not checked for existence.
    return filePath?.let {
        File(it)
    }
}

/**
 * 创建文件并写入内容
 */
fun FragmentActivity.createFile(fileName: String, byteArray: ByteArray) {
    // The text after the last dot is used: "a.tar.gz" gives "gz", and a name with no dot
    // gives the whole name.
    val extension = fileName.substringAfterLast(".")
    push(Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // For "report.pdf" the type becomes application/pdf. An extension that MimeTypeMap does
        // not know leaves type null.
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        putExtra(Intent.EXTRA_TITLE, fileName)
    }) { resultCode, result ->
        if (resultCode == Activity.RESULT_OK) {
            // Bytes are written only when the result code is RESULT_OK and a Uri came back.
            result?.data?.apply {
                keepPermission()
                write(byteArray)
            }
        }
    }
}

/**
 * 使用InputStream方式读取内容
 */
@Throws(FileNotFoundException::class)
fun Uri.open(): InputStream? {
    // Throws FileNotFoundException when the provider cannot open the Uri.
    return AppProvider.context.contentResolver.openInputStream(this)
}

/**
 * 使用ParcelFileDescriptor方式写入内容
 */
fun Uri.write(byteArray: ByteArray) {
    // Opens in mode "w". A null descriptor skips the write without error, and use closes the
    // descriptor afterwards.
    this.let { uri ->
        AppProvider.context.contentResolver
            .openFileDescriptor(uri, "w")?.use {
                FileOutputStream(it.fileDescriptor).apply {
                    write(byteArray)
                }
            }
    }
}

//持久化访问
fun Uri.keepPermission() {
    val takeFlags: Int =
        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
    // Asks to keep both read and write access, so the original grant must include both and be
    // persistable.
    AppProvider.context.contentResolver.takePersistableUriPermission(this, takeFlags)
}

/**
 * 文档相关操作
 */
@Throws(FileNotFoundException::class)
fun Uri.delete() {
    // Works only on document Uris from a documents provider.
    DocumentsContract.deleteDocument(AppProvider.context.contentResolver, this)
}
