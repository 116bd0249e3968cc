/*
 * Checks the download function called on the application against DownloadManager, using a custom
 * shadow. FinishedDownloads records the enqueued request and marks it fully downloaded at once, so
 * the download can report a finished file without waiting. The test then reads the title, address
 * and notification visibility from that recorded request. It expects the returned Uri to be the
 * file name inside the public downloads directory.
 */
package com.brarato.utils

import android.Manifest
import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import com.brarato.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import java.io.File

/**
 * A file download through the system download service.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SystemDownloaderTest.FinishedDownloads::class])
class SystemDownloaderTest {

    /** The device's download service, which here has the whole file by the time it is asked. */
    @Implements(DownloadManager::class)
    class FinishedDownloads : ShadowDownloadManager() {
        @Implementation
        override fun enqueue(request: DownloadManager.Request): Long {
            // The superclass assigns the id and keeps the request, so this override only adds the
            // recording and the sizes.
            val id = super.enqueue(request)
            enqueued = request
            Shadow.extract<ShadowRequest>(request).apply {
                // totalSize and bytesSoFar are both 2048, so the request looks complete as soon as
                // it is queried.
                totalSize = 2048
                bytesSoFar = 2048
            }
            return id
        }

        companion object {
            /**
             * Held in the companion so the test can read the request without a handle to the
             * shadow instance.
             */
            var enqueued: DownloadManager.Request? = null
        }
    }

    @Test
    fun downloadSavesUnderDownloadsAndHandsBackTheFile() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var file: Uri? = null
        app.download("http://127.0.0.1:1/files/contract-7.pdf") { file = it }
        idleUntil { file != null }

        val request = shadowOf(FinishedDownloads.enqueued)
        // The title is the last path segment of the address.
        assertEquals("contract-7.pdf", request.title)
        assertEquals(Uri.parse("http://127.0.0.1:1/files/contract-7.pdf"), request.uri)
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.notificationVisibility)
        val expected = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "contract-7.pdf")
        assertEquals(Uri.fromFile(expected), file)
    }
}
