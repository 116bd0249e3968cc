/*
 * Drives the flutter_reborn/media channel as Dart does, with a DemoActivity as the open page and
 * storage and camera granted before each test. Pictures are real 4 by 3 PNG files in a
 * TemporaryFolder. Picks are fed through PictureSelector.picks, uploads are written to the folder
 * named by UploadManager.UPLOAD_DIR_PROPERTY, and gallery saves are caught through the shadow
 * content resolver. preview is the only call sent by hand, because its reply waits for the
 * previewer's result.
 */
package faraday.bridge

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import com.brarato.Backend
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.idleUntil
import com.brarato.consentGiven
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.qiniu.android.storage.UploadManager
import faraday.activity.DemoActivity
import faraday.activity.FlutterContainerActivity
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.dart.DartExecutor
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The media channel (flutter_reborn/media) played from the Dart side.
 */
@RunWith(RobolectricTestRunner::class)
class MediaChannelTest {

    @get:Rule
    val backend = Backend()

    @get:Rule
    val folder = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()
    private val dart: DartExecutor get() = Faraday.engine.dartExecutor
    private lateinit var page: DemoActivity

    @Before
    fun aPageIsOpen() {
        consentGiven()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        page = Robolectric.buildActivity(DemoActivity::class.java).setup().get()
    }

    private fun call(method: String, args: Any?): DartExecutor.Reply {
        val reply = dart.callFromDart("flutter_reborn/media", method, args)
        idleUntil { reply.isReplied }
        return reply
    }

    /**
     * Writes a 4 by 3 ARGB_8888 bitmap as PNG, so decoding and size checks work on a real image.
     */
    private fun picture(name: String): File {
        val file = folder.newFile(name)
        file.outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * The media map Dart sends for a local image: type 0, the path under location, and an ext map
     * holding name only when one is given. For upload, that name is the key and the stored file's
     * relative path.
     */
    private fun localImage(file: File, name: String? = null) = hashMapOf<String, Any?>(
        "type" to 0, "location" to hashMapOf("path" to file.path), "ext" to hashMapOf<String, Any?>().also { if (name != null) it["name"] = name }
    )

    @Test
    fun pickMediaReturnsThePickedFilesAsMediaMaps() {
        val picked = picture("room.png")
        // One file is queued although maxCount is 3, so the reply has a single entry.
        PictureSelector.picks += LocalMedia(picked.path, "image/png")
        val reply = call("pick_media", mapOf("onlyVideo" to false, "maxCount" to 3, "allowRecordVideo" to false, "allowTakePhoto" to false))
        val media = (reply.result as List<*>).single() as Map<*, *>
        assertEquals(0, media["type"])
        assertEquals(picked.path, (media["location"] as Map<*, *>)["path"])
        // ext.fileName is the picked file's base name.
        assertEquals("room.png", (media["ext"] as Map<*, *>)["fileName"])
    }

    @Test
    fun uploadSendsTheFilesWithProgressAndRetriesAfterAFailure() {
        val store = folder.newFolder("store")
        // Points uploads at this folder, so the stored bytes can be compared with the source.
        System.setProperty(UploadManager.UPLOAD_DIR_PROPERTY, store.path)
        val file = picture("meter.png")
        val medias = listOf(localImage(file, "meter/1.png"))

        // Not signed in: no upload token, so the upload fails and is kept for a retry.
        assertEquals(mapOf("meter/1.png" to false), call("upload", medias).result)
        // A failed upload writes nothing under the store.
        assertTrue(!File(store, "meter/1.png").exists())

        backend.signIn("13800000003", "Ln@123456")
        // Clears earlier sent calls, so the first call recorded after re_upload is upload_keys.
        dart.clearSentCalls()
        assertEquals(true, call("re_upload", mapOf("upload" to true)).result)
        // A sent call carrying result true marks the retried upload as done.
        idleUntil { dart.sentOn("flutter_reborn/media").any { (it.arguments as? Map<*, *>)?.get("result") == true } }
        val sent = dart.sentOn("flutter_reborn/media")
        assertEquals("upload_keys", sent.first().method)
        assertEquals(listOf("meter/1.png"), sent.first().arguments)
        assertTrue(sent.any { it.method == "upload_progress" && (it.arguments as Map<*, *>)["progress"] == 1.0 })
        assertArrayEquals(file.readBytes(), File(store, "meter/1.png").readBytes())
    }

    @Test
    fun previewOpensTheFlutterPreviewerAndReturnsTheEdits() {
        val medias = listOf(localImage(picture("a.png")), localImage(picture("b.png")))
        // Not through call(), since the reply comes only after the previewer's result has been
        // received.
        val reply = dart.callFromDart("flutter_reborn/media", "preview", mapOf("medias" to medias, "editable" to true, "initIndex" to 1))
        val started = shadowOf(page).nextStartedActivityForResult
        assertEquals(FlutterContainerActivity::class.java.name, started.intent.component?.className)
        assertEquals("media_previewer", started.intent.getStringExtra(FlutterActivity.EXTRA_INITIAL_ROUTE))

        val edited = localImage(picture("c.png"))
        // The result goes under the _args extra as a map keyed by media index, 1 here. The reply
        // hands back the edited media at that index.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("_args", hashMapOf(1 to edited)))
        idleUntil { reply.isReplied }
        val result = reply.result as Map<*, *>
        assertEquals(edited["location"], (result[1] as Map<*, *>)["location"])
    }

    @Test
    fun saveWritesThePictureToTheGallery() {
        val gallery = ByteArrayOutputStream()
        // Fixes the id of the next insert, so the stream registered for that row's URI receives
        // the written picture.
        shadowOf(app.contentResolver).setNextDatabaseIdForInserts(0)
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), gallery)
        assertEquals(true, call("save", localImage(picture("poster.png"))).result)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.contentResolver).insertStatements.single().uri)
        // Decoding the captured bytes back to 4 by 3 proves the whole picture was written, not
        // just a row inserted.
        val saved = BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size())
        assertEquals(4, saved.width)
        assertEquals(3, saved.height)
    }
}
