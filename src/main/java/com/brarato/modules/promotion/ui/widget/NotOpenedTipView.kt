/*
 * A RelativeLayout that fills a placeholder screen with an image, a title, a hint and, optionally,
 * a tip, for one of two cases: a marketplace rental service that is not enabled, or meter-reading
 * approval that is switched off. Construction inflates the layout into this view and wires the
 * contact button to open a customer service dialog. Callers then use one of the two public
 * setters. Both write the inflated child views through the private setters and end by showing or
 * hiding the contact button.
 */
package com.brarato.modules.promotion.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.ext.findColor
import com.brarato.modules.promotion.data.PromotionFlavorEnum
import com.brarato.ui.widget.dialog.CustomerService
import kotlinx.android.synthetic.main.empty_view_not_open.view.*

class NotOpenedTipView(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.empty_view_not_open, this, true)
        // The rounded background is built in code from the theme's primary color, so it uses
        // whatever color ThemeCache holds when the view is constructed.
        tv_connect.background = ResourceUtil.createShapeDrawable(cornerRadius = 4f, fillColor = ThemeCache.getPrimary())
        tv_connect.setOnClickListener {
            CustomerService(context).show()
        }
    }

    fun setPromotionFlavor(type: PromotionFlavorEnum?) {
        // For a null or unmatched flavor, name stays empty, so the message has no platform name in
        // it, and image stays 0.
        var name = ""
        var image = 0
        when (type) {
            PromotionFlavorEnum.BEIKE -> {
                name = "贝壳"
                image = R.drawable.promotion_ic_market_bk
            }
            PromotionFlavorEnum.XIANYU -> {
                name = "闲鱼"
                image = R.drawable.promotion_ic_market_xy
            }
            PromotionFlavorEnum.FANGTIANXIA -> {
                name = "房天下"
                image = R.drawable.promotion_ic_market_ftx
            }
            PromotionFlavorEnum.WUBA -> {
                name = "58"
                image = R.drawable.promotion_ic_market_58
            }
            PromotionFlavorEnum.JINGDONG -> {
                name = "京东"
                image = R.drawable.promotion_ic_market_jd
            }
            else -> {
            }
        }
        setTitle("未开通服务")
        setContent("您未开通${name}租房服务，暂时无法使用$name\n推广，如需开通请联系我们")
        // A resource id of 0 is never valid, so the image is skipped and the image view keeps its
        // current image.
        if (image != 0) {
            setDrawable(image)
        }
        setConnectBtnVisible(true)
    }

    fun setApprovalMeterTip() {
        setPageBackgroundColor(R.color.white)
        setDrawable(R.drawable.tip_meter_approval)
        setTitle("功能未开启")
        setContent("前往PC后台\"常用设置-抄表审批\"开启功能")
        setTip(
            "该功能适用于场景： \n" +
                    "① 有严格的管理流程，抄表员与账单审批员通常是2个角色； \n" +
                    "② 管家会一次性抄表，随后根据情况逐个调整账单日期与金额后再生成账单。"
        )
        setConnectBtnVisible(false)
    }

    private fun setDrawable(@DrawableRes resId: Int) {
        iv_empty.setImageResource(resId)
    }

    private fun setTitle(string: String) {
        tv_title.text = string
    }

    private fun setContent(string: String) {
        tv_hint.text = string
    }

    private fun setPageBackgroundColor(@ColorRes color: Int) {
        // The argument is a color resource id, so findColor turns it into a color value before
        // setBackgroundColor uses it.
        whole.setBackgroundColor(color.findColor())
    }

    private fun setConnectBtnVisible(show: Boolean) {
        // INVISIBLE hides the button but keeps its space in the layout, so the views around it do
        // not shift.
        tv_connect.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    private fun setTip(string: String) {
        // Only this setter makes the tip visible. Calling setPromotionFlavor afterwards updates
        // the other views but leaves the tip showing.
        tv_tip.visibility = View.VISIBLE
        tv_tip.text = string
    }
}
