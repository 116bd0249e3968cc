/*
 * Opens the picture picker directly from an intent that holds three image URLs and a limit of 2.
 * It taps grid cells in a chosen order, confirms, and checks that the result intent lists the
 * picked URLs in tap order.
 */
package com.brarato.modules.house.share

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.modules.house.share.ui.activity.EditImageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Picking the share pictures: up to imageSize of them, returned in the order chosen.
 */
@RunWith(RobolectricTestRunner::class)
class EditImageTest {

    @Test
    fun returnsTheChosenPicturesInTheirOrder() {
        val app = RuntimeEnvironment.getApplication()
        val images = arrayListOf("http://127.0.0.1/files/a.jpg", "http://127.0.0.1/files/b.jpg", "http://127.0.0.1/files/c.jpg")
        // imageSize caps the selection at two pictures.
        val intent = Intent(app, EditImageActivity::class.java).putExtra("imageSize", 2).putStringArrayListExtra("images", images)
        val page = Robolectric.buildActivity(EditImageActivity::class.java, intent).setup().get()
        val grid = page.findViewById<RecyclerView>(R.id.recyclerView)
        // The grid is measured and laid out before each tap because view holders exist only after
        // layout, and a click may rebind them.
        fun tap(position: Int) {
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            grid.layout(0, 0, 1080, 2000)
            grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }
        // Taps go to cell 2 and then cell 0, so a correct result keeps this order rather than grid
        // order.
        tap(2)
        tap(0)
        // a third is one too many
        tap(1)

        page.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // The result is [c, a]: the order of tapping, with the over-limit b left out.
        assertEquals(listOf(images[2], images[0]), shadowOf(page).resultIntent.extras!!.get("imageUrl"))
    }
}
