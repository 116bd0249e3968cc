/*
 * Opens ImagePreviewActivity with three local images and an add limit, then lays out its
 * RecyclerView so that view holders exist. The test reorders rows by calling the ItemTouchHelper's
 * callback directly, removes a row through its remove button, and confirms. It expects RESULT_OK,
 * with the remaining images in the new order as the images extra.
 */
package com.brarato.image

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import faraday.utils.FaradayMedia
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The image list editor a form's image row opens: reorder by dragging, remove, return.
 */
@RunWith(RobolectricTestRunner::class)
class ImagePreviewTest {

    @Test
    fun reordersRemovesAndReturnsTheImages() {
        val app = RuntimeEnvironment.getApplication()
        val images = (1..3).map { FaradayMedia.Image.local(null, "${app.cacheDir}/p$it.jpg") }
        val intent = Intent(app, ImagePreviewActivity::class.java)
            .putExtra("title", "添加图片").putExtra("maxImageSize", 25).putParcelableArrayListExtra("images", ArrayList(images))
        // The extras carry the title, the size limit and the parcelable image list the screen
        // edits.
        val page = Robolectric.buildActivity(ImagePreviewActivity::class.java, intent).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Measuring and laying out at phone size creates the row views that the holder lookups
            // below rely on.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 2000)
        }
        // three pictures and the add tile
        assertEquals(4, list.adapter!!.itemCount)

        // drag the first picture onto the second, as the touch helper reports it
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // The ItemTouchHelper's callback sits in a private field; reflection reaches it, so a move
        // can be reported without any touch events.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // Moving position 0 onto 1 swaps the first two, giving p2, p1, p3.
        callback.onMove(list, list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(1)!!)
        // Lays out again so that the holders match the new order.
        list.layout(0, 0, 1080, 2000)

        // remove the third
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.removeBtn).performClick()
        list.layout(0, 0, 1080, 2000)
        // Two pictures plus the add tile.
        assertEquals(3, list.adapter!!.itemCount)

        page.findViewById<View>(R.id.confirmBtn).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // The returned list holds p2 then p1, matching the swap and without p3.
        assertEquals(listOf(images[1], images[0]), shadowOf(page).resultIntent.getParcelableArrayListExtra<FaradayMedia>("images"))
    }
}
