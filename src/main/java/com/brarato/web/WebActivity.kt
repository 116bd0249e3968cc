/*
 * Shows a web page in the shared webview layout, taking its URL from the launching intent's data
 * URI or else its "web" extra, with an optional "msg" text shown at the bottom. Page titles set
 * the toolbar, intercepted URLs go through onIntercept, and back presses walk the web history
 * before the activity closes.
 */
package com.brarato.web

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.toast
import com.brarato.ext.visible
import kotlinx.android.synthetic.main.activity_webview_layout.*

class WebActivity : BaseActivity() {
    override fun buildView() = R.layout.activity_webview_layout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        webView.onReceivedTitle {
            setToolbar(it)
        }
        webView.onIntercept(this::onIntercept)

        webView.attachJSBridge("appRouter")
        // When this bridge's callback runs, the activity closes.
        webView.attachJSBridge("JSMeiqiaBridge") { finish() }

        // A data URI takes precedence, so the extras are read only when the intent has no data
        // URI.
        if (intent.data != null) {
            startByScheme(intent.data!!)
        } else {
            startByIntent()
        }
    }

    private fun startByScheme(uri: Uri) {
        intent.dataString?.let {
            webView.loadUrl(it)
        }
        uri.getQueryParameter("msg")?.let {
            bottomTxt.text = it
            bottomTxt.visible = true
        }
    }

    private fun startByIntent() {
        // If the "web" extra is missing, an empty string is still passed to load.
        webView.load(intent.getStringExtra("web") ?: "")
        intent.getStringExtra("msg")?.let {
            bottomTxt.text = it
            bottomTxt.visible = true
        }
    }

    private fun onIntercept(view: WebView?, url: String) {
        // alipay links are handed to the external app and the page steps back two entries
        if (url.startsWith("alipay")) {
            intentTo(url)
            view?.goBackOrForward(-2)
        } else {
            view?.loadUrl(url)
        }
    }

    private fun intentTo(uri: String) {
        // If no app can handle the URI, startActivity throws, and runCatching turns that into a
        // toast instead of a crash.
        runCatching {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.data = Uri.parse(uri)
            context.startActivity(intent)
        }.onFailure {
            toast("无法打开该链接")
        }
    }

    override fun onBackPressed() {
        // Back moves through the page history first; the activity closes only when there is no
        // page to go back to.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
