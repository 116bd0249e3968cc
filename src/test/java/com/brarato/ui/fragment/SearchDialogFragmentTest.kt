/*
 * Hosts SearchDialogFragment on a bare AppCompatActivity whose content is a toolbar with the
 * search menu, then checks debouncing and closing. Three rapid edits must yield a single callback
 * with the final text. The menu item's icon must be replaced while the box is open. The keyboard's
 * search action must remove the fragment without sending another callback.
 */
package com.brarato.ui.fragment

import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.brarato.R
import com.brarato.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The search box under a list's toolbar hands over the text once typing pauses, and the
 * keyboard's search key closes it.
 */
@RunWith(RobolectricTestRunner::class)
class SearchDialogFragmentTest {

    @Test
    fun deliversTheTextAfterAPauseAndClosesOnSearch() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup so the activity is created with it; AppCompatActivity
        // throws when its theme is not an AppCompat one.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val toolbar = Toolbar(activity)
        activity.setContentView(toolbar)
        toolbar.inflateMenu(R.menu.menu_search)
        val item = toolbar.menu.findItem(R.id.item_search)
        val before = item.icon

        val searched = mutableListOf<String>()
        val dialog = SearchDialogFragment.newInstance(toolbar, item, "搜索房间号") { searched += it }
        dialog.show(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()

        val box = dialog.requireView().findViewById<EditText>(R.id.search)
        assertEquals("搜索房间号", box.hint)
        // typed quickly: only the text it rests on is searched
        box.setText("1")
        box.setText("10")
        box.setText("101")
        idleUntil { searched.isNotEmpty() }
        // After the first callback, a 400 ms real-time sleep and a further idle give any late
        // callback from the earlier edits a chance to land, which makes the single-entry check
        // below meaningful.
        Thread.sleep(400)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("101"), searched)
        // !== compares identity, so this only proves a different Drawable object is set.
        assertTrue(item.icon !== before)

        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
        assertEquals(listOf("101"), searched)
    }
}
