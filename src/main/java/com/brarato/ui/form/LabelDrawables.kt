package com.brarato.ui.form

import android.graphics.drawable.GradientDrawable
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.ext.findColor

/** LabelElement's picked label: outlined in the theme colour. */
fun labelShapeThemeDrawable(): GradientDrawable = ResourceUtil.createShapeDrawable(
    cornerRadius = 14f, strokeWidth = 1f, strokeColor = ThemeCache.primary, fillColor = findColor(R.color.white)
)

/** LabelElement's other labels: a plain background tint. */
fun labelShapeNormalDrawable(): GradientDrawable = ResourceUtil.createShapeDrawable(
    cornerRadius = 14f, fillColor = findColor(R.color.background)
)
