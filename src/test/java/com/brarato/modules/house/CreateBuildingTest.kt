package com.brarato.modules.house

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.brarato.Backend
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.common.UserManager
import com.brarato.consentGiven
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.idleUntil
import com.brarato.modules.house.ui.activity.CreateBuildingActivity
import com.brarato.service.entity.litepal.CityAreaData
import com.brarato.service.entity.litepal.CityAreaRoadData
import com.brarato.service.entity.litepal.CityData
import com.brarato.ui.form.model.BuildingStyle
import com.qiniu.android.storage.UploadManager
import faraday.utils.FaradayMedia
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * H4: the Dart house list opens the native create-building steps; the building, its floors and its
 * room style with the style image are kept by the backend stand-in, the image uploaded.
 */
@RunWith(RobolectricTestRunner::class)
class CreateBuildingTest {

    @get:Rule
    val backend = Backend()

    private val app get() = RuntimeEnvironment.getApplication()

    private var page: ActivityController<CreateBuildingActivity>? = null

    @Before
    fun signedIn() {
        consentGiven()
        backend.signIn("13800000002", "Wm@123456")
        UserCache.employeeId = 101
        UserManager.refreshRequests()
        backend.settle()
    }

    /** The screen listens on the app-wide EventBus until it is destroyed. */
    @After
    fun close() {
        page?.pause()?.stop()?.destroy()
    }

    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    private fun FragmentActivity.rows(): RecyclerView =
        supportFragmentManager.fragments.last().requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 8000)
        }

    @Suppress("UNCHECKED_CAST")
    private fun <T> FragmentActivity.element(tag: String): Element<T> {
        val adapter = rows().adapter as Form.FormAdapter
        return (0 until adapter.itemCount).map { adapter.elementAt(it)!! }.first { it.tag == tag } as Element<T>
    }

    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    private fun FragmentActivity.type(title: String, text: String) {
        val list = rows()
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.texts().contains(title) }
        row.findViewById<EditText>(R.id.valueTxt).apply {
            requestFocus()
            setText(text)
            clearFocus()
        }
    }

    private fun FragmentActivity.next() {
        supportFragmentManager.fragments.last().requireView().findViewById<Button>(R.id.btn_next).performClick()
        idle()
    }

    @Test
    fun createsABuildingWithFloorsAndAStyleImage() {
        MainActivity.open(app)
        val home = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        Faraday.engine.dartExecutor.callFromDart(Faraday.NAVIGATION_CHANNEL, "push", mapOf("name" to "create_building", "arguments" to hashMapOf<String, Any>()))
        val started = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(CreateBuildingActivity::class.java.name, app.packageManager.resolveActivity(started, 0)?.activityInfo?.name)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        page = Robolectric.buildActivity(CreateBuildingActivity::class.java, started).setup()
        val screen = page!!.get()
        idle()

        // address: city, business area, apartment name and address
        // the city as the user's default city presets it
        screen.element<CityData>("cityId").setValueWithOutValueChange(CityData().apply { cityId = "330100"; chName = "杭州" })
        screen.element<DoubleValue<CityAreaData, CityAreaRoadData>>("ELEMENT_BUSINESS").value =
            DoubleValue.fromLR(CityAreaData().apply { areaId = "330106"; name = "西湖区" }, CityAreaRoadData().apply { roadId = "1"; name = "文三路" })
        screen.type("公寓名", "云栖公寓")
        screen.type("地址", "文三路1号")
        screen.next()

        // floors: three in all, the basement left out
        screen.element<Int>("totalFloor").value = 3
        screen.next()

        // details: a room style with its picture
        val picture = File(app.cacheDir, "style.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        screen.element<List<FaradayMedia>>("images").value = emptyList()
        screen.element<BuildingStyle>("style_0").value =
            BuildingStyle(name = "一室一厅", space = 35f, images = listOf(FaradayMedia.Image.local(null, picture.path)))
        screen.next()

        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content).texts().contains("继续创建") }
        val building = backend.server.building(1)
        assertEquals("云栖公寓", building.get("flatname").asString)
        assertEquals(listOf(1, 2, 3), building.getAsJsonArray("floors").map { it.asInt }.sorted())
        val style = building.getAsJsonArray("styleList")[0].asJsonObject
        assertEquals("一室一厅", style.get("name").asString)
        val image = style.getAsJsonArray("images")[0].asJsonObject.get("name").asString
        assertTrue(image.startsWith("apt_common/"))
        idleUntil { File(UploadManager.uploadDir(), image).isFile }
    }
}
