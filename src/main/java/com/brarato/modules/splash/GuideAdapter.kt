/*
 * Supplies three guide pages, each inflated from item_guide_page, with fixed title and description
 * text chosen by position. The last page's description is styled as a tappable button that calls
 * onGuideFinish, so the host can end the guide.
 */
package com.brarato.modules.splash

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.dp
import com.brarato.utils.ViewHelper

class GuideAdapter(private val onGuideFinish: () -> Unit) : RecyclerView.Adapter<ViewHelper>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHelper {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_guide_page, parent, false)
        return ViewHelper(itemView)
    }

    override fun onBindViewHolder(holder: ViewHelper, position: Int) {
        val holderView = holder.containerView!!

        val guideTitle: TextView = holderView.findViewById(R.id.guideTxt)
        val guideDesc: TextView = holderView.findViewById(R.id.descTxt)
        // Holders are recycled, so the else branch resets the text size, padding, background and
        // listener that last-page styling may have left on a reused view. Here itemCount - 1 is 2.
        if (position == itemCount - 1) {
            guideDesc.textSize = 16f
            guideDesc.setPadding(16.dp, 16.dp, 16.dp, 16.dp)
            guideDesc.background = ResourceUtil.createShapeDrawable(
                cornerRadius = 4f,
                fillColor = ThemeCache.primary
            )
            guideDesc.setOnClickListener {
                onGuideFinish()
            }
        } else {
            guideDesc.textSize = 14f
            guideDesc.setPadding(0, 0, 0, 0)
            guideDesc.setBackgroundResource(R.color.transparent)
            guideDesc.setOnClickListener(null)
        }
        // The branches cover positions 0 to 2, matching getItemCount. Position 2 has an empty
        // title.
        when (position) {
            0 -> {
                guideTitle.text = "管房出房，就用寓小二"
                guideDesc.text = "房源管理、全网导客、工单管理、租后服务\n享受高效运营无限可能"
            }
            1 -> {
                guideTitle.text = "团队协作"
                guideDesc.text = "协作，是精细化运营的唯一策略\n团队，可以创造更多"
            }
            2 -> {
                guideTitle.text = ""
                guideDesc.text = "即刻启动公寓信息化"
            }
        }
    }

    /**
     * Fixed count. OnGuidePageChange indexes its three-entry image and color arrays by the same
     * positions.
     */
    override fun getItemCount() = 3
}
