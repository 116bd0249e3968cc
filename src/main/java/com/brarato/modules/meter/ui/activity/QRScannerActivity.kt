/*
 * Runs a camera barcode scanner and hands the decoded text to pop under the key code. onCreate
 * registers the result handler and wires the flash toggle. onResume and onPause start and stop the
 * camera. onWindowFocusChanged sizes a hint label and an animated scan line from the scanner
 * view's height.
 */
package com.brarato.modules.meter.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.zxing.Result
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.onClick

import faraday.utils.pop

import kotlinx.android.synthetic.main.activity_qr_code_scanner.*

import me.dm7.barcodescanner.zxing.ZXingScannerView

class QRScannerActivity : BaseActivity(), ZXingScannerView.ResultHandler {
    /**
     * Multiplies the scanner view's height, not its width, in onWindowFocusChanged.
     */
    private val PORTRAIT_WIDTH_RATIO = 0.75f

    private var hintView: TextView? = null

    override fun buildView(): Int {
        return R.layout.activity_qr_code_scanner
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("扫码绑定")
        v_qr_scanner.setResultHandler(this)
        // Flash starts on, and the button flips it and shows the matching icon.
        v_qr_scanner.setFlash(true)
        btn_flash.onClick {
            v_qr_scanner.setFlash(!v_qr_scanner.getFlash())
            btn_flash.setImageDrawable(ContextCompat.getDrawable(context,
                when (v_qr_scanner.getFlash()) {
                    true -> R.drawable.icon_flash_open
                    else -> R.drawable.icon_flash_close
                }))
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // All sizes derive from the view height. For 1000 px, t is 750 and p is 375, so the hint's
        // top margin is 312 + 375 + 20 = 707. The scan icon is then 318 wide and slides between
        // -150 and 150.
        val t = v_qr_scanner.height * PORTRAIT_WIDTH_RATIO
        val p = t / 2
        val tv = TextView(context).also {
            it.textSize = 16f
            it.text = "请对准设备二维码或条形码"
            it.setTextColor(Color.parseColor("#99FFFFFF"))
        }
        val param = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        param.topMargin = ((v_qr_scanner.height - p) / 2).toInt() + p.toInt() + 20
        param.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // Focus can change many times, so the previous hint is removed before the new one is
        // added; otherwise labels would pile up.
        hintView?.let { re_container.removeView(it) }
        hintView = tv
        re_container.addView(tv, param)
        val layoutParams = icon_scan.layoutParams
        layoutParams.width = (p * 0.85).toInt()
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        icon_scan.layoutParams = layoutParams
        val translateAnimation = TranslateAnimation(0f, 0f, (-p / 2 * 0.8).toFloat(), (p / 2 * 0.8).toFloat())
        translateAnimation.duration = 2000
        translateAnimation.repeatCount = Animation.INFINITE
        icon_scan.animation = translateAnimation
        translateAnimation.startNow()
    }

    override fun onResume() {
        super.onResume()
        // The handler is registered again on every resume before the camera restarts.
        v_qr_scanner.setResultHandler(this)
        v_qr_scanner.startCamera()
    }

    override fun onPause() {
        super.onPause()
        // Flash is turned off and its icon reset before the camera stops, so after a resume the
        // flash and its icon both start off.
        v_qr_scanner.setFlash(false)
        btn_flash.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_flash_close))
        v_qr_scanner.stopCamera()
    }

    override fun handleResult(rawResult: Result?) {
        // Null results are ignored and leave the screen open.
        if (rawResult != null) {
            pop("code" to rawResult.text)
        }
    }

}
