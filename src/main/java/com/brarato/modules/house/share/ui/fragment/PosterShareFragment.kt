/*
 * Builds a poster view in code from the share-info JSON and ShareModel.shareImageUrl, with two
 * buttons below it. Both buttons work on the poster field: capture turns it into a bitmap, which
 * is then either sent to a WeChat chat or saved after the save-image check. poster is lateinit and
 * set in buildView, so the handlers depend on the view having been built.
 */
package com.brarato.modules.house.share.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.dp
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.ui.BaseFragment
import com.brarato.ext.capture
import com.brarato.ext.loadUrl
import com.brarato.ext.requireSaveImage
import com.brarato.ext.save
import com.brarato.modules.house.share.ShareModel
import com.brarato.modules.house.share.service.entity.Data
import com.brarato.modules.house.share.service.entity.HouseShareInfoResponse
import com.brarato.utils.WXShareUtils
import com.brarato.utils.WxScene

/**
 * 海报分享：房源图片、房源信息与价格组成的海报，可发给微信好友或保存到相册。
 */
class PosterShareFragment : BaseFragment() {
    private lateinit var poster: View

    override fun buildView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The "houseShareInfo" argument holds the HouseShareInfoResponse JSON, as for LinkShareFragment.
        val info: Data = Gson().fromJson(
            arguments?.getString("houseShareInfo"), HouseShareInfoResponse::class.java
        ).data
        val ctx = inflater.context

        poster = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(16.dp, 16.dp, 16.dp, 16.dp)
            addView(ImageView(ctx).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                // The picture comes from ShareModel, which GetHouseShareInfoCallback sets to the
                // first image before the share screen opens, not from info.images.
                loadUrl(ShareModel.shareImageUrl)
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200.dp))
            addView(TextView(ctx).apply {
                // For example, bedRooms 2 reads as the estate name, "2居", then the room type,
                // orientation and area strings, separated by spaces.
                text = "${info.estateName} ${info.bedRooms}居 ${info.roomTypeStr} ${info.orientationStr} ${info.spaceStr}"
                setTextColor(Color.BLACK)
                textSize = 16f
                setPadding(0, 12.dp, 0, 0)
            })
            addView(TextView(ctx).apply {
                text = info.priceStr
                setTextColor(ThemeCache.primary)
                textSize = 18f
                setPadding(0, 8.dp, 0, 0)
            })
        }

        val buttons = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            // Each button has width 0 and weight 1, so the two split the row evenly.
            addView(button("分享给微信好友") { shareToWeChat() }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(button("保存图片") { savePoster() }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }

        // Only the poster view is captured, so the buttons never appear in the shared or saved
        // image.
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            addView(poster, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(buttons, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    private fun button(name: String, onClick: () -> Unit) = TextView(context).apply {
        text = name
        gravity = Gravity.CENTER
        textSize = 14f
        setPadding(0, 16.dp, 0, 16.dp)
        setOnClickListener { onClick() }
    }

    private fun shareToWeChat() {
        // The Session scene sends the image to a single chat, which matches the button label.
        WXShareUtils.shareBitmap(poster.capture(), WxScene.Session)
    }

    private fun savePoster() {
        // Capturing and saving run only inside requireSaveImage's callback; save returning false
        // shows the failure message.
        context.requireSaveImage {
            if (poster.capture().save()) {
                showMsg("海报已保存到相册")
            } else {
                showMsg("保存失败")
            }
        }
    }
}
