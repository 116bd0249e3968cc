/*
 * Both shouldOverrideUrlLoading overloads feed the single intercept method, so the choice of where
 * a link goes is made in one place. The title listener and the interceptor are plain fields, set
 * through onReceivedTitle and onIntercept, and can be replaced at any time. attachJSBridge
 * registers an object the page can call, and each call is forwarded to the main thread.
 */
package com.brarato.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 通用 WebView：开启 JS，回调页面标题，可拦截跳转，可挂 JS 桥。
 * Without an interceptor, http(s) links load in place and any other scheme (alipays:, weixin: ...)
 * is handed to the app that handles it.
 */
@SuppressLint("SetJavaScriptEnabled")
class XWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    private var titleListener: ((String) -> Unit)? = null
    private var interceptor: ((WebView?, String) -> Unit)? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                titleListener?.invoke(title.orEmpty())
            }
        }
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request or URL returns false, which leaves the load to WebView.
                val url = request?.url?.toString() ?: return false
                return intercept(view, url)
            }

            @Suppress("OVERRIDE_DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return intercept(view, url ?: return false)
            }
        }
    }

    /**
     * Returning true tells WebView the URL is handled and must not be loaded, while false lets it
     * load in place. A set interceptor consumes every URL, web ones included.
     */
    private fun intercept(view: WebView?, url: String): Boolean {
        interceptor?.let {
            it(view, url)
            return true
        }
        if (url.startsWith("http://") || url.startsWith("https://")) return false
        // startActivity throws when no app handles the scheme, and runCatching swallows that. True
        // is still returned, so the view never tries to load such a URL itself.
        runCatching {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        return true
    }

    fun onReceivedTitle(listener: (String) -> Unit) {
        titleListener = listener
    }

    fun onIntercept(interceptor: (WebView?, String) -> Unit) {
        this.interceptor = interceptor
    }

    /**
     * Exposes window.[name].postMessage(msg) to the page; each message runs [callback] on the main
     * thread.
     */
    @SuppressLint("JavascriptInterface")
    fun attachJSBridge(name: String, callback: (() -> Unit)? = null) {
        addJavascriptInterface(JSBridge(callback), name)
    }

    fun load(url: String) {
        loadUrl(url)
    }

    private class JSBridge(private val callback: (() -> Unit)?) {
        @JavascriptInterface
        fun postMessage(message: String?) {
            val callback = callback ?: return
            // JavascriptInterface methods are called on a WebView background thread, so the
            // callback is posted to the main looper. The message text itself is not passed on.
            Handler(Looper.getMainLooper()).post { callback() }
        }
    }
}
