/*
 * Covers WebActivity, WebMeCharActivity and the legal links in the splash consent dialog.
 * postFromPage acts as the page's JavaScript: it finds the object registered under a bridge name,
 * calls its postMessage with close by reflection and idles the looper, after which the activity
 * must be finishing. The consent test clicks spans in the dialog's message text. Each click must
 * start WebActivity with a legal address, while the dialog stays up and nothing else is started.
 */
package com.brarato.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.brarato.R
import com.brarato.modules.splash.SplashActivity
import com.brarato.ui.widget.dialog.PrivacyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The in-app web page, the customer-service page and the legal links.
 */
@RunWith(RobolectricTestRunner::class)
class WebTest {

    private fun WebView.postFromPage(bridge: String) {
        val js = shadowOf(this).getJavascriptInterface(bridge)
        // setAccessible lets the call succeed even when the bridge class or method is not public;
        // both pages receive the same close message.
        js.javaClass.getDeclaredMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(js, "close")
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Activity.title() = findViewById<TextView>(R.id.toolbarTxt).text.toString()

    @Test
    fun theWebPageLoadsItsAddressFollowsThePageTitleAndClosesFromThePage() {
        val url = "https://pages.example/notice.html?msg=%E8%AF%B7%E5%85%88%E7%99%BB%E5%BD%95"
        val page = Robolectric.buildActivity(WebActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get()
        val web = page.findViewById<WebView>(R.id.webView)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // The bottom text must show the msg query parameter's value in decoded form, and must be
        // visible.
        assertEquals("请先登录", page.findViewById<TextView>(R.id.bottomTxt).text.toString())
        assertEquals(View.VISIBLE, page.findViewById<TextView>(R.id.bottomTxt).visibility)

        // Calling the chrome client directly stands in for the page reporting its title; the
        // toolbar title must follow it.
        shadowOf(web).webChromeClient.onReceivedTitle(web, "公告")
        assertEquals("公告", page.title())

        web.postFromPage("JSMeiqiaBridge")
        assertTrue(page.isFinishing)
    }

    @Test
    fun theCustomerServicePageOpensTheChatAndClosesFromIt() {
        val page = Robolectric.buildActivity(WebMeCharActivity::class.java).setup().get()
        val web = page.findViewById<WebView>(R.id.webView)
        assertEquals("客服", page.title())
        // Only the prefix is compared, because the value of the t parameter is not fixed by the
        // test.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("https://support.example/meiqia.html?t="))
        web.postFromPage("JSMeiqiaBridge")
        assertTrue(page.isFinishing)
    }

    @Test
    fun theConsentDialogsLinksOpenTheLegalPages() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as PrivacyDialog
        val msg = dialog.findViewById<TextView>(R.id.msgTxt)
        val text = msg.text as Spanned
        fun open(label: String): String {
            val at = text.indexOf(label)
            // single throws unless exactly one ClickableSpan covers the label, so a missing or
            // overlapping link fails here.
            text.getSpans(at, at + label.length, ClickableSpan::class.java).single().onClick(msg)
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(WebActivity::class.java.name, next.component?.className)
            return next.dataString!!
        }
        assertTrue(open("《隐私政策》").startsWith("https://docs.app.example/protocol/about-privacy.html?appName=Brarato&t="))
        assertEquals("https://static.app.example/app/about-service.html?appName=Brarato&title=Brarato", open("《服务协议》"))
        assertTrue(dialog.isShowing)
        // The started-activity queue must be empty after the two link clicks, so no further screen
        // was opened while the dialog was up.
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }
}
