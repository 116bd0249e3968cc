/*
 * Shows one to four house image URLs as a poster block, choosing a layout variant by how many URLs
 * are given. refreshImages picks the variant, and each show method clears the current children,
 * inflates its layout straight into this LinearLayout, then loads the URLs into its image views in
 * list order. A list of zero or more than four URLs matches no branch, so whatever was shown
 * before stays on screen.
 */
package com.brarato.modules.house.share.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.brarato.R
import com.brarato.ext.loadUrl

/**
 * 描述：多张房源图片
 */
class PosterImagesView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    fun refreshImages(imageUrls: List<String>) {
        // The list size alone picks the layout: for example, three URLs inflate poster_image_three
        // and fill its three image views from indices 0, 1 and 2.
        when (imageUrls.size) {
            1 -> showOneImage(imageUrls.first())
            2 -> showTwoImage(imageUrls)
            3 -> showThreeImage(imageUrls)
            4 -> showFourImage(imageUrls)
        }
    }

    private fun showOneImage(imageUrl: String) {
        // Inflation attaches to this view, so without clearing first, each refresh would stack
        // another layout under the last one.
        removeAllViews()
        // With attachToRoot set to true, inflate returns this parent rather than the inflated
        // child, so the lookup below searches the whole view.
        val root = LayoutInflater.from(context).inflate(R.layout.poster_image_one, this, true)
        val img = root.findViewById<ImageView>(com.brarato.yiguanjia.R.id.img_house)
        img.loadUrl(imageUrl)
    }

    private fun showTwoImage(imageUrls: List<String>) {
        removeAllViews()
        val root = LayoutInflater.from(context).inflate(R.layout.poster_image_two, this, true)
        // Each URL goes to the image view at the same position, so the list order sets the
        // on-screen order.
        val img1 = root.findViewById<ImageView>(R.id.img_house_one)
        img1.loadUrl(imageUrls[0])
        val img2 = root.findViewById<ImageView>(R.id.img_house_two)
        img2.loadUrl(imageUrls[1])
    }

    private fun showThreeImage(imageUrls: List<String>) {
        removeAllViews()
        val root = LayoutInflater.from(context).inflate(R.layout.poster_image_three, this, true)
        val img1 = root.findViewById<ImageView>(R.id.img_house_one)
        img1.loadUrl(imageUrls[0])
        val img2 = root.findViewById<ImageView>(R.id.img_house_two)
        img2.loadUrl(imageUrls[1])
        val img3 = root.findViewById<ImageView>(R.id.img_house_three)
        img3.loadUrl(imageUrls[2])
    }

    private fun showFourImage(imageUrls: List<String>) {
        removeAllViews()
        val root = LayoutInflater.from(context).inflate(R.layout.poster_image_four, this, true)
        val img1 = root.findViewById<ImageView>(R.id.img_house_one)
        img1.loadUrl(imageUrls[0])
        val img2 = root.findViewById<ImageView>(R.id.img_house_two)
        img2.loadUrl(imageUrls[1])
        val img3 = root.findViewById<ImageView>(R.id.img_house_three)
        img3.loadUrl(imageUrls[2])
        val img4 = root.findViewById<ImageView>(R.id.img_house_four)
        img4.loadUrl(imageUrls[3])
    }
}
