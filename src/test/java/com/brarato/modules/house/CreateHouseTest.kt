/*
 * Walks the native create-house, create-shared-house and create-building screens, each built from
 * the intent dartPush returns for its route. Each step's form is filled either by setting Element
 * values by tag or by typing into rows found by title, and btn_next advances the step. The tests
 * then read back what the backend stored, over HTTP or from its building records. Setup signs in
 * and refreshes user requests before any screen opens. Every opened controller is kept so the
 * screens are destroyed after each test. Each helper works on the top fragment that has a view,
 * laying out its form list so rows exist.
 */
package com.brarato.modules.house

import com.brarato.tap
import com.brarato.texts
import android.Manifest
import com.brarato.dartPush
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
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
import com.brarato.form.model.helpers.TripleValue
import com.brarato.idleUntil
import com.brarato.ext.previewHouse
import com.brarato.modules.house.ui.activity.CreateBuildingActivity
import com.brarato.modules.house.ui.activity.CreateEntireHouseActivity
import com.brarato.modules.house.ui.activity.CreateSharedHouseActivity
import com.brarato.modules.house.ui.activity.HousePublishActivity
import com.brarato.service.entity.litepal.CityAreaData
import com.brarato.service.entity.litepal.CityAreaRoadData
import com.brarato.service.entity.litepal.CityData
import com.brarato.service.entity.litepal.OrientationData
import com.brarato.ui.form.model.BuildingStyle
import com.brarato.web.WebActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import faraday.utils.FaradayMedia
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * The Dart house list opens the native create-house and create-building steps; what is created is kept by the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class CreateHouseTest {

    /**
     * Holds the houses and buildings the create steps send, read back by houseRead and
     * server.building.
     */
    @get:Rule
    val backend = Backend()

    /**
     * The Robolectric application, used as context, package manager and shadow target.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signedIn() {
        consentGiven()
        backend.signIn("13800000002", "Wm@123456")
        // as LoginModel.saveUser and the refresh after it do
        UserCache.employeeId = 101
        UserManager.refreshRequests()
        // Lets the refreshed requests finish so no screen starts with calls still pending.
        backend.settle()
    }

    /**
     * The route must resolve to the expected class through the package manager. The activity is
     * then built, recorded in opened, and the main looper idled so its first loads run.
     */
    private fun <T : Activity> open(route: String, cls: Class<T>): T {
        val started = dartPush(route, hashMapOf<String, Any>())
        assertEquals(cls.name, app.packageManager.resolveActivity(started, 0)?.activityInfo?.name)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        return Robolectric.buildActivity(cls, started).setup().also { opened += it }.get().also { idle() }
    }

    /**
     * closeScreens pauses, stops and destroys every recorded controller so no screen keeps
     * listening on EventBus into the next test.
     */
    private val opened = ArrayList<ActivityController<*>>()

    /** The create screens listen on the app-wide EventBus until they are destroyed. */
    @After
    fun closeScreens() = opened.forEach { it.pause().stop().destroy() }

    /**
     * Runs every task posted to the main looper that is due now.
     */
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    /** The step on top (the image loader adds a fragment of its own, without a view). */
    private val FragmentActivity.step get() = supportFragmentManager.fragments.last { it.view != null }

    /** The form of the step on top. */
    private fun FragmentActivity.rows(): RecyclerView =
        step.requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Fixed 1080x8000 layout so every form row exists as a child and can be found by text.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 8000)
        }

    @Suppress("UNCHECKED_CAST")
    private fun <T> FragmentActivity.element(tag: String): Element<T> {
        // The adapter maps positions to elements. first() throws if no element has the tag, and
        // the unchecked cast means the caller's T must match the element's value type.
        val adapter = rows().adapter as Form.FormAdapter
        return (0 until adapter.itemCount).map { adapter.elementAt(it)!! }.first { it.tag == tag } as Element<T>
    }

    /** Types into the input row titled title, as a user does: focus, text, leave. */
    private fun FragmentActivity.type(title: String, text: String) {
        val list = rows()
        // Only rows currently laid out are searched. The row must hold a valueTxt EditText.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.texts().contains(title) }
        row.findViewById<EditText>(R.id.valueTxt).apply {
            requestFocus()
            setText(text)
            clearFocus()
        }
    }

    private fun FragmentActivity.next() {
        // Clicks the current step's next button, then idles so validation, the request or the next
        // fragment takes effect.
        step.requireView().findViewById<Button>(R.id.btn_next).performClick()
        idle()
    }

    /** A house as the stand-in's GET houses/{id} answers it. */
    private fun houseRead(id: Int): JsonObject {
        // A plain GET with the session token in the header the backend checks.
        val connection = URL(backend.server.baseUrl() + "houses/$id").openConnection() as HttpURLConnection
        connection.setRequestProperty("XXX-BRARATO-TOKEN", UserCache.getToken())
        return connection.inputStream.reader().use { JsonParser.parseReader(it).asJsonObject }
    }

    /**
     * The text of the latest toast's view, or null when no toast or view exists. The form's
     * validation messages are read this way.
     */
    private fun errorShown() = ShadowToast.getLatestToast()?.view?.texts()?.firstOrNull()

    /** The address step: the estate found by the search dialog, floor and room; the optional 单元号 left empty. */
    private fun FragmentActivity.fillAddress(room: String) {
        val rows = rows()
        val estateRow = (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.texts().contains("小区") }
        // Tapping the estate row opens a search dialog. Typing "翠苑" fills its list asynchronously,
        // and the first result is picked.
        estateRow.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(android.R.id.edit).setText("翠苑")
        val results = dialog.findViewById<ListView>(android.R.id.list)
        idleUntil { results.adapter.count > 0 }
        results.performItemClick(null, 0, 0)
        // Picking the estate fills the business area from it.
        assertEquals("杭州 西湖区", element<String>("ELEMENT_BUSINESS").value)
        // Floor 3 of a six-storey building, set straight on the element.
        element<DoubleValue<Int, Int>>("ELEMENT_FLOOR").value = DoubleValue.fromLR(3, 6)
        type("号/座/栋", "2幢")
        type("房间号", room)
    }

    @Test
    fun createsAnEntireHouseWithItsRooms() {
        val page = open("create_entire_house", CreateEntireHouseActivity::class.java)

        // a required field left empty: the form refuses and stays on the step
        page.next()
        // Next with nothing filled stops at the estate, the first required field.
        assertEquals("请选择小区", errorShown())
        page.fillAddress("")
        page.next()
        assertEquals("请填写房间号", errorShown())
        // One fragment means the form is still on its first step.
        assertEquals(1, page.supportFragmentManager.fragments.size)
        page.type("房间号", "301")
        page.next()

        // public area: the layout (two bedrooms), space, orientation; pictures, amenities, specials and remark left empty
        page.element<TripleValue<Int, Int, Int>>("apartment").value = TripleValue.fromLCR(2, 1, 1)
        page.type("面积(㎡)", "88")
        // The first orientation of the sorted stored list.
        page.element<OrientationData>("orientation").value = OrientationData.findAllSort().first()
        page.next()

        // room details: the rent
        page.type("期望月租金(¥)", "4500")
        page.next()

        // The success dialog appears only after the server has stored the house.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content).texts().contains("继续创建") }
        val dialogTexts = ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content).texts()
        assertTrue(dialogTexts.containsAll(listOf("房源创建成功", "返回", "继续创建")))

        // 202 is the id the backend gave the new house.
        val house = houseRead(202)
        // The name joins the estate, the building number and the room number.
        assertEquals("翠苑一区 2幢 301", house.get("name").asString)
        assertEquals(1, house.get("bizType").asInt)
        // The 2 bedrooms come from the first value of the layout set above.
        assertEquals(2, house.get("bedRooms").asInt)
        assertEquals(4500.0, house.get("price").asDouble, 0.0)
    }

    @Test
    fun createsASharedHouseThenItsRoomsAreListed() {
        // The shared house uses the same address step, this time with room 302.
        val page = open("create_shared_house", CreateSharedHouseActivity::class.java)
        page.fillAddress("302")
        page.next()
        page.element<List<FaradayMedia>>("images").value = emptyList()
        // Three bedrooms give three rooms, hence "已创建3个房间" and three rooms on the server.
        page.element<TripleValue<Int, Int, Int>>("apartment").value = TripleValue.fromLCR(3, 1, 1)
        page.type("面积(㎡)", "110")
        page.next()

        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content).texts().contains("完善单间信息") }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<View>(android.R.id.content).texts().contains("已创建3个房间\n您可以执行以下操作"))
        assertEquals("翠苑一区 2幢 302", houseRead(202).get("name").asString)
        assertEquals(3, houseRead(202).getAsJsonArray("rooms").size())

        // The positive button starts HousePublishActivity for a result. It is built from that
        // intent and lists the new rooms as still to be completed.
        dialog.findViewById<View>(R.id.positiveBtn).performClick()
        val publish = Robolectric.buildActivity(HousePublishActivity::class.java, shadowOf(page).nextStartedActivityForResult.intent).setup().get()
        val rows = publish.findViewById<RecyclerView>(R.id.recyclerView).apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 4000)
        }
        assertTrue(rows.texts().containsAll(listOf("A房", "B房", "C房", "待完善")))
    }

    @Test
    fun previewsAHouseOnTheWeb() {
        // MainActivity.open starts the home screen from the application, so the intent is taken
        // from the application's queue.
        MainActivity.open(app)
        val home = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // With false, the web preview shows bizType 2 and the room id 1001 as id.
        home.previewHouse(false, 101, 1001)
        val started = shadowOf(home).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component?.className)
        assertEquals("https://tapp.app.example/aster/house_detail?title=房源详情&readonly=1&bizType=2&id=1001", started.data.toString())
    }

    /** A new building's address and floors filled in, up to its details step. */
    private fun buildingDetails(): CreateBuildingActivity {
        val page = open("create_building", CreateBuildingActivity::class.java)

        // address: the city as the user's default city presets it, business area, name, address
        page.element<CityData>("cityId").setValueWithOutValueChange(CityData().apply { cityId = "330100"; chName = "杭州" })
        page.element<DoubleValue<CityAreaData, CityAreaRoadData>>("ELEMENT_BUSINESS").value =
            DoubleValue.fromLR(CityAreaData().apply { areaId = "330106"; name = "西湖区" }, CityAreaRoadData().apply { roadId = "1"; name = "文三路" })
        page.type("公寓名", "云栖公寓")
        page.type("地址", "文三路1号")
        page.next()

        // floors: twelve in all, the basement left out
        page.element<Int>("totalFloor").value = 12
        page.next()
        return page
    }

    @Test
    fun createsABuildingWithFloorsAndAStyleImage() {
        val page = buildingDetails()

        // details: a room style with its picture
        val picture = File(app.cacheDir, "style.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        page.element<List<FaradayMedia>>("images").value = emptyList()
        page.element<BuildingStyle>("style_0").value =
            BuildingStyle(name = "一室一厅", space = 35f, images = listOf(FaradayMedia.Image.local(null, picture.path)))
        page.next()

        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content).texts().contains("继续创建") }
        // 1 is the id the backend gave the new building.
        val building = backend.server.building(1)
        assertEquals("云栖公寓", building.get("flatname").asString)
        assertEquals((1..12).toList(), building.getAsJsonArray("floors").map { it.asInt }.sorted())
        val style = building.getAsJsonArray("styleList")[0].asJsonObject
        assertEquals("一室一厅", style.get("name").asString)
        val image = style.getAsJsonArray("images")[0].asJsonObject.get("name").asString
        // Uploaded images get names under apt_common/.
        assertTrue(image.startsWith("apt_common/"))
        // The upload finishes after the dialog, so the test waits for its file to appear in the
        // upload directory.
        idleUntil { File(com.qiniu.android.storage.UploadManager.uploadDir(), image).isFile }
    }

    /** Two pictures picked for a room style, then the first removed: the building keeps the second alone. */
    @Test
    fun aRemovedStyleImageLeavesTheOtherAlone() {
        // The album choice needs storage permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val page = buildingDetails()
        page.element<List<FaradayMedia>>("images").value = emptyList()
        // The style row is the one holding the space field. It is looked up afresh each time
        // because rows are rebuilt.
        fun style() = page.rows().let { rows -> (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<View>(R.id.edit_house_space) != null } }
        fun images() = style().findViewById<RecyclerView>(R.id.recyclerView)
        // No clearFocus here: requesting focus for the space field next takes focus away from the
        // name field.
        style().findViewById<EditText>(R.id.edit_house_style_name).apply { requestFocus(); setText("一室一厅") }
        style().findViewById<EditText>(R.id.edit_house_space).apply { requestFocus(); setText("35"); clearFocus() }
        val pictures = listOf(1, 2).map { File(app.cacheDir, "style$it.jpg").apply { writeBytes(byteArrayOf(it.toByte())) } }
        // Two one-byte pictures are queued, holding 1 and 2, for the album picker to return.
        PictureSelector.picks += pictures.map { LocalMedia(it.path) }

        // Child 0 opens the picker menu, and after the album pick the list holds it plus the two
        // pictures.
        images().getChildAt(0).performClick()
        shadowOf(app).latestPopupWindow.contentView.tap("从相册选择")
        idle()
        assertEquals(3, images().childCount)
        // Removing child 1 drops the first picture, the one holding byte 1.
        images().getChildAt(1).findViewById<View>(R.id.remove_btn).performClick()
        page.next()

        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content).texts().contains("继续创建") }
        val kept = backend.server.building(1).getAsJsonArray("styleList")[0].asJsonObject.getAsJsonArray("images")
        assertEquals(1, kept.size())
        val name = kept[0].asJsonObject.get("name").asString
        idleUntil { File(com.qiniu.android.storage.UploadManager.uploadDir(), name).isFile }
        // The only stored image holds byte 2, so it is the second picture.
        assertEquals(listOf<Byte>(2), File(com.qiniu.android.storage.UploadManager.uploadDir(), name).readBytes().toList())
    }
}
