/*
 * Shows a fixed notice dialog built from the xianyu_no_published_dialog layout. It rounds the top
 * container's corners, paints the acknowledge button with the current theme color, and closes the
 * dialog when that button is tapped.
 */
package com.brarato.ui.widget

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.RelativeLayout
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.setCorner

class XianYuNoPublishDialog(context: Context) : BaseDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xianyu_no_published_dialog)
        findViewById<RelativeLayout>(R.id.rc_top).setCorner(4f)
        // The shape is built when onCreate runs, so the fill uses whatever ThemeCache.primary
        // holds at that moment.
        findViewById<Button>(R.id.btn_I_know).background =
            ResourceUtil.createShapeDrawable(cornerRadius = 4f, fillColor =  ThemeCache.primary)
        findViewById<Button>(R.id.btn_I_know).setOnClickListener { dismiss() }
    }
}
