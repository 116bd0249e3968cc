/*
 * Wraps the WeChat open SDK behind one object that shares text, bitmaps, images, links, files and
 * mini-program cards. The SDK handle is created lazily, but the init block reads it at once, so
 * creation and registration happen on first use of the object. Each share method checks that the
 * WeChat app is installed, builds a media object, wraps it in a WXMediaMessage and a
 * SendMessageToWX.Req, then calls sendReq. Methods that must first load a bitmap or resolve a file
 * do that work inside a MainScope coroutine or a callback. Image and link shares branch on
 * isAbleShare and fall back to saving to the gallery or copying to the clipboard. share dispatches
 * on a numeric media type.
 */
package com.brarato.utils

import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXFileObject
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.brarato.base.context.AppProvider
import com.brarato.base.context.CTX
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.utils.toast
import com.brarato.ext.createUri
import com.brarato.ext.filePath
import com.brarato.ext.getBytes
import com.brarato.ext.loadBitmap
import com.brarato.ext.reSize
import com.brarato.ext.save

import java.io.File

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object WXShareUtils {

    /**
     * Used by callers as a mini-program originId; shareToMiniProgram defaults to WX_ORIGIN_ID
     * instead.
     */
    const val WX_ORIGIN_ID_DIDA: String = "gh_83ef2e79838e"
    /**
     * Default originId for shareToMiniProgram and share, and also set as userOpenId on link
     * requests.
     */
    const val WX_ORIGIN_ID: String = "gh_43d6142a3681"

    private val wxApi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(AppProvider.context, "", true)
    }

    /**
     * Registers once at object init, then again each time WeChat sends its refresh broadcast. The
     * receiver sits on the application context and is not unregistered here, so it lasts as long
     * as the process.
     */
    init {
        wxApi.registerApp("")

        AppProvider.context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                wxApi.registerApp("")
            }
        }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
    }

    fun isWXAppInstalled(): Boolean {
        return wxApi.isWXAppInstalled
    }

    // Direct sharing needs a configured app id
    fun isAbleShare(): Boolean {
        // shareImage and shareLink branch on this result. False sends them to the save-to-gallery
        // or copy-link fallback instead of the SDK.
        return "".isNotEmpty()
    }

    /**
     * Runs synchronously without a coroutine and sets no scene, so the SDK's default scene
     * applies. The text is also copied into description.
     */
    fun shareText(str: String) {
        if (!wxApi.isWXAppInstalled) {
            toast("您未安装微信应用，无法分享到微信")
            return
        }

        val textMessage = WXTextObject()
        textMessage.text = str
        val message = WXMediaMessage()
        message.mediaObject = textMessage
        message.description = str

        val req = SendMessageToWX.Req()
        // The millisecond timestamp serves as the transaction id. Two shares started in the same
        // millisecond get the same id.
        req.transaction = System.currentTimeMillis().toString()
        req.message = message

        wxApi.sendReq(req)
    }


    /**
     * Returns false only when WeChat is missing. True means the request was queued in a coroutine,
     * not that WeChat received it.
     */
    fun shareBitmap(bitmap: Bitmap, scene: WxScene = WxScene.Session): Boolean {

        if (wxApi.isWXAppInstalled.not()) {
            toast("您未安装微信应用，无法分享到微信")
            return false
        }
        // Each call starts a fresh MainScope that is never cancelled. The work runs on the main
        // thread after this method returns.
        MainScope().launch {

            val mediaObject = WXImageObject(bitmap)

            val message = WXMediaMessage()
            message.thumbData = bitmap.reSize(32L)?.getBytes()
            message.mediaObject = mediaObject

            val req = SendMessageToWX.Req()
            req.transaction = System.currentTimeMillis().toString()
            req.scene = scene.id
            req.message = message

            wxApi.sendReq(req)

        }
        return true
    }


    /**
     * url is the thumbnail image. The message has no thumbData if that image fails to load.
     */
    fun shareToMiniProgram(url: String?, path: String?, title: String?, desc: String?, originId: String = WX_ORIGIN_ID, miniProgramType: Int? = null) {

        if (wxApi.isWXAppInstalled.not()) {
            toast("您未安装微信应用，无法分享到微信")
            return
        }

        val miniProgramObj = WXMiniProgramObject().apply {
            this.webpageUrl = "http://www.qq.com"    // 兼容低版本的网页链接
            // A null miniProgramType becomes 0.
            this.miniprogramType = miniProgramType ?: 0// 可选打开 开发版，体验版和正式版
            this.userName = originId  // 小程序原始id
            this.path = path    //小程序页面路径；
        }

        MainScope().launch {

            val bitmap: Bitmap? = AppProvider.context.loadBitmap(url)

            val message = WXMediaMessage(miniProgramObj)
            message.thumbData = bitmap?.reSize(128)?.getBytes()

            message.title = title ?: ""
            message.description =desc ?: ""

            val req = SendMessageToWX.Req().apply {
                this.transaction = System.currentTimeMillis().toString()
                this.message = message
                // The scene is fixed at 0, and no scene parameter is accepted.
                this.scene =  0
            }

            wxApi.sendReq(req)

        }
    }


    /**
     * When isAbleShare is false, WeChat is never checked or contacted. The image is loaded and
     * saved to the gallery, and nothing is shown if loading returns null.
     */
    fun shareImage(url: String?, scene: WxScene = WxScene.Session) {
        if (isAbleShare().not()) {
            //保存图片到相册
            MainScope().launch {

                AppProvider.context.loadBitmap(url)?.let { bm ->

                    val isSuccess = bm.save()
                    if (isSuccess) {
                        showMsg("图片已保存到相册，请打开微信分享")
                    } else {
                        showMsg("保存失败")
                    }
                }
            }
            return
        }

        if (wxApi.isWXAppInstalled.not()) {
            toast("您未安装微信应用，无法分享到微信")
            return
        }

        MainScope().launch {

            val bitmap: Bitmap? = AppProvider.context.loadBitmap(url)
            val msg = WXMediaMessage().apply {
                this.mediaObject = WXImageObject(bitmap)
            }

            msg.thumbData = bitmap?.reSize(32)?.getBytes()


            val req = SendMessageToWX.Req().apply {
                this.transaction = System.currentTimeMillis().toString()
                this.scene = scene.id
                this.message = msg
            }


            wxApi.sendReq(req)
        }
    }

    /**
     * The fallback check runs before the install and empty-link checks. It therefore copies
     * whatever link is given, even when WeChat is absent.
     */
    fun shareLink(thumbUrl: String?, link: String?, title: String?, desc: String?, scene: WxScene = WxScene.Session) {

        if (isAbleShare().not()) {
            //复制链接
            val clipboardManager = AppProvider.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.setPrimaryClip(
                ClipData.newPlainText("shareLink", link))

            showMsg("链接已复制，请打开微信分享")
            return
        }

        if (wxApi.isWXAppInstalled.not()) {
            toast("您未安装微信应用，无法分享到微信")
            return
        }

        if (link.isNullOrEmpty()) {
            toast("链接地址不正确")
            return
        }

        MainScope().launch {

            val bitmap: Bitmap? = AppProvider.context.loadBitmap(thumbUrl)

            val msg = WXMediaMessage(WXWebpageObject().apply {
                this.webpageUrl = link
            }).apply {
                this.title = title ?: ""
                this.description = desc ?: ""
                this.thumbData = bitmap?.reSize(32)?.getBytes()
            }

            val req = SendMessageToWX.Req().apply {
                this.message = msg
                this.scene = scene.id
                this.userOpenId = WX_ORIGIN_ID
            }

            wxApi.sendReq(req)
        }

    }


    /**
     * The file is resolved through getUri, so the request is sent from its callback. For http
     * paths, this may happen after a download finishes.
     */
    fun shareFile(filePath: String?, title: String?, scene: WxScene = WxScene.Session) {

        if (wxApi.isWXAppInstalled.not()) {
            toast("您未安装微信应用，无法分享到微信")
            return
        }

        if (filePath.isNullOrEmpty()) {
            toast("找不到文件")
            return
        }

        getUri(filePath) {

            val fileObj = WXFileObject()
            // 10 * 1024 * 1024 = 10,485,760 bytes.
            fileObj.setContentLengthLimit(10 * 1024 * 1024) // 10M
            fileObj.filePath = it.filePath


            val message = WXMediaMessage(fileObj).apply {
                this.title = title ?: ""
            }


            val req = SendMessageToWX.Req().apply {
                this.transaction = System.currentTimeMillis().toString()
                this.message = message
                this.scene = scene.id
            }

            wxApi.sendReq(req)
        }
    }

    /**
     * Any path starting with http, including https, goes to the stack-top download with the
     * callback. A local path goes through createUri. If that returns null, the callback never runs
     * and the share is silently dropped.
     */
    private fun getUri(path: String, callback: (Uri) -> Unit) {
        if (path.startsWith("http")) {
            CTX.stackTop().download(path, null, callback)
        } else {
            File(path).createUri()?.let {
                callback.invoke(it)
            }
        }
    }


    /**
     * mediaPath is reused per type: a thumbnail URL for links and mini programs, an image URL for
     * images, a file path for files. Unmatched mediaType values do nothing, and a null miniAppId
     * falls back to WX_ORIGIN_ID.
     */
    fun share(mediaPath: String?, link: String?, title: String?, desc: String?, mediaType: Int, scene: WxScene = WxScene.Session, miniAppId: String?, miniProgramType: Int?, miniPath: String?) {
        // The Mini branch ignores scene and link. link is only used by the Link branch.
        when (mediaType) {
            ShareMediaType.Link.id -> {
                shareLink(mediaPath, link, title, desc, scene)
            }
            ShareMediaType.Image.id -> {
                shareImage(mediaPath, scene)
            }
            ShareMediaType.File.id -> {
                shareFile(mediaPath, title, scene)
            }
            ShareMediaType.Mini.id -> {
                shareToMiniProgram(mediaPath, miniPath, title, desc, miniAppId ?: WX_ORIGIN_ID, miniProgramType)
            }
        }
    }
}
