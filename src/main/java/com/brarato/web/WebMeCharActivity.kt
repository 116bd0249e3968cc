/*
 * Opens a fixed support page in the shared webview layout under a fixed toolbar title, and back
 * presses walk the page history before the activity closes.
 */
package com.brarato.web

import android.os.Bundle
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_webview_layout.*

class WebMeCharActivity : BaseActivity() {
    override fun buildView() = R.layout.activity_webview_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("客服")
        start()
    }

    private fun start() {
        // When this bridge's callback runs, the activity closes.
        webView.attachJSBridge("JSMeiqiaBridge") { finish() }
        // The current-time t parameter makes each launch request a URL different from earlier
        // launches.
        webView.load("https://support.example/meiqia.html?t=${System.currentTimeMillis()}")
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
