/*
 * Animates a guide screen shared by all pages as a ViewPager2 scrolls. One ImageView cross-fades
 * between per-page images, while the background color, indicator and skip button follow the
 * selected page. onPageScrolled derives the image's alpha, drawable and vertical shift from the
 * scroll offset, and keeps the last offset in start to tell the scroll direction. onPageSelected
 * handles the per-page state. Both index three-entry arrays by pager position, so a position past
 * 2 would go out of bounds.
 */
package com.brarato.modules.splash

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.brarato.R
import com.brarato.ui.widget.PageIndicator

class OnGuidePageChange(val guidePage: View) : ViewPager2.OnPageChangeCallback() {

    /**
     * Holds the offset from the previous onPageScrolled call. Comparing against it tells forward
     * from backward dragging.
     */
    private var start = 0f

    private val guideImg: ImageView = guidePage.findViewById(R.id.guideImg)
    private val indicator: PageIndicator = guidePage.findViewById(R.id.indicator)
    private val skipBtn: TextView = guidePage.findViewById(R.id.skipBtn)

    private val pages = arrayOf(
        R.drawable.guide_page1,
        R.drawable.guide_page2,
        R.drawable.guide_page3
    )

    private val colors = arrayOf(
        R.color.alert,
        R.color.labelGreen,
        R.color.dark
    )

    /**
     * Shows the first image before any scroll callback arrives.
     */
    init {
        guideImg.setImageResource(pages[0])
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        // Alpha falls to 0 at the midpoint and climbs back to 1. For example, offset 0.25 gives 1
        // - 0.5 = 0.5, and offset 0.75 gives (0.75 - 0.5) * 2 = 0.5.
        if (positionOffset < 0.5)
            guideImg.alpha = 1 - 2 * positionOffset
        else {
            guideImg.alpha = (positionOffset - 0.5f) * 2
        }
        // The drawable swaps to the next page's image at the midpoint, where alpha is 0, so the
        // switch is not visible.
        if (positionOffset < 0.5)
            guideImg.setImageResource(pages[position])
        else
            guideImg.setImageResource(pages[nextPage(position)])
        val offset = positionOffset - start
        // Moving forward in the first half lifts the image, so offset 0.4 gives -40 px. Moving
        // back in the second half lowers it, so offset 0.8 gives 20 px. All other cases reset it
        // to 0.
        if (offset > 0) {
            guideImg.translationY = if (positionOffset < 0.5) -positionOffset * 100 else 0f
        } else {
            guideImg.translationY = if (positionOffset > 0.5) (1 - positionOffset) * 100 else 0f
        }
        start = positionOffset
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        guidePage.setBackgroundResource(colors[position])
        indicator.select(position)
        // INVISIBLE hides the skip button on the last page but keeps its layout space.
        skipBtn.visibility = if (position == pages.size - 1) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Clamps to the last index, so a scroll reported from the final page never reads past the end
     * of pages.
     */
    private fun nextPage(position: Int) = when {
        position + 1 < pages.size -> {
            position + 1
        }
        else -> {
            position
        }
    }
}
