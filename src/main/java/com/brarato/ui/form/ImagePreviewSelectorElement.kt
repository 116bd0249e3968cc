/*
 * Shows the element's media list in a pager one third of the screen tall, with a "position/size"
 * counter, and advances it every three seconds. A click opens a preview screen that can return a
 * new list. convert sizes the container, shows the title only when there is no media, and calls
 * init, which binds the adapter, restores currentIndex and restarts the auto-scroll Runnable on
 * myHandler. currentIndex is shared by the page listener, the Runnable and the counter. pickImage
 * and onDestroy remove the pending Runnable so no scroll fires while picking or after teardown.
 */
package com.brarato.ui.form

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.screenHeight
import com.brarato.ext.fillArgs
import com.brarato.ext.onPageChange
import com.brarato.ext.push
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.image.ImagePreviewActivity
import faraday.utils.FaradayMedia

/**
 * <pre>
 *     @desc    : 条目
 * </pre>
 */
class ImagePreviewSelectorElement(tag: String) : Element<List<FaradayMedia>>(tag) {
    private var currentIndex = 0
    private val bannerAdapter = BannerAdapter(listOf())
    //使用 handler 来实现自动滑动
    private val myHandler: Handler = Handler()
    /**
     * Starts as an empty Runnable so that removeCallbacks has a target before the first binding
     * with media.
     */
    private var autoScroll = Runnable { }
    private val maxImageSize: Int = 25

    init {
        setLayoutId(R.layout.element_image_preview_selector)
        onClick {
            pickImage()
        }
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val containerView = helper.getView<RelativeLayout>(R.id.element_container)
        val titleView = helper.getView<TextView>(R.id.title)
        val pager = helper.getView<ViewPager2>(com.brarato.yiguanjia.R.id.viewPager)
        val pageIndex = helper.getView<TextView>(R.id.pageIndicator)
        val param = containerView.layoutParams
        param.height = screenHeight() / 3
        containerView.layoutParams = param

        titleView.text = title
        setVisible(titleView, value.isNullOrEmpty())
        setVisible(pageIndex, value.isNullOrEmpty().not())

        init(pager, pageIndex)
    }

    private fun init(pager: ViewPager2, pageIndex: TextView) {
        pager.adapter = bannerAdapter

        value?.let { list ->
            setPageIndex(pageIndex, currentIndex)
            bannerAdapter.setData(list)
            pager.setCurrentItem(currentIndex, false)
            pager.onPageChange {
                currentIndex = it
                setPageIndex(pageIndex, it)
            }
            // convert can run again on rebind, so the old Runnable is removed before it is
            // replaced, keeping a single delayed loop per element.
            myHandler.removeCallbacks(autoScroll)
            autoScroll = Runnable {
                // currentIndex keeps growing past the list size here; setPageIndex folds it back
                // with a modulo.
                currentIndex++
                pager.setCurrentItem(currentIndex, true)
                // Reposts through the autoScroll field, which at this point holds this same
                // Runnable, so one pending post repeats until it is removed.
                myHandler.postDelayed(autoScroll, 3000)
            }
            myHandler.postDelayed(autoScroll, 3000)
        }
    }

    private fun setPageIndex(pageIndex: TextView, position: Int) {
        val size = value?.size ?: return
        if (size == 0) return
        // With size 3 and position 4, the counter reads "2/3".
        pageIndex.text = "${position % size + 1}/$size"
    }

    private fun pickImage() {
        myHandler.removeCallbacks(autoScroll)
        val activity = context as FragmentActivity
        // These pairs become Intent extras through fillArgs, with the current list copied into an
        // ArrayList (empty when value is null).
        val paris = arrayOf(
                "title" to title,
                "maxImageSize" to maxImageSize,
                // 需要转换为 ArrayList 类型
                "images" to ArrayList(value ?: listOf())
        )
        activity.push(Intent(activity, ImagePreviewActivity::class.java).fillArgs(*paris)) { resultCode, data ->
            if (Activity.RESULT_OK != resultCode || data == null) return@push
            value = data.getParcelableArrayListExtra("images")
        }
    }

    override fun onDestroy() {
        // Stops the pending scroll before the base teardown runs.
        myHandler.removeCallbacks(autoScroll)
        super.onDestroy()
    }
}
