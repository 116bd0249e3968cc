/*
 * Paints a fixed switch shape: a theme-coloured pill with a white knob on its right side. It is
 * sized in dp from the system display metrics and drawn from the canvas origin whatever its
 * bounds. Alpha and colour filter reach only the pill paint, so the knob stays opaque white.
 */
package com.brarato.form.drawable

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.TypedValue
import com.brarato.base.cache.ThemeCache

class SwitchThemeDrawable : Drawable() {

    /**
     * The theme colour is read once, when the drawable is constructed.
     */
    private val mRoundRectPaint: Paint = Paint().apply {
        color = ThemeCache.primary
        this.style = Paint.Style.FILL_AND_STROKE
    }

    private val mCirclePaint: Paint = Paint().apply {
        color = Color.parseColor("#FFFFFF")
        this.style = Paint.Style.FILL_AND_STROKE
    }

    override fun draw(canvas: Canvas) {
        // A 100dp corner radius is more than half the 32dp height, so the ends come out fully
        // round; the 14dp knob centred at 36dp reaches 50dp, 2dp inside the 52dp width.
        canvas.drawRoundRect(0f,0f, dp2px(52f),dp2px(32f), dp2px(100f),dp2px(100f),mRoundRectPaint)
        canvas.drawCircle(dp2px(36f),dp2px(16f), dp2px(14f), mCirclePaint)
    }

    override fun setAlpha(alpha: Int) {
        this.mRoundRectPaint.alpha = alpha
        invalidateSelf()

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        this.mRoundRectPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    private fun dp2px(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
