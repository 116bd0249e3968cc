/*
 * Rewrites every outgoing request. The fixed app headers and the current token replace any caller
 * headers with the same names. Non-multipart plaintext bodies lose code points above U+FFFF. Any
 * I/O failure surfaces as ConnectException, and a 401 reply becomes TokenInvalidException. Token
 * and user values are read from UserCache on each request, so a changed token applies to the next
 * call.
 */
package com.brarato.net.interceptor

import android.provider.Settings
import com.brarato.base.cache.Configs
import com.brarato.base.cache.UserCache
import com.brarato.base.context.AppProvider
import com.brarato.net.TokenInvalidException
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import java.io.EOFException
import java.io.IOException
import java.net.ConnectException
import java.nio.charset.Charset
import kotlin.text.Regex

class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // The headers from headers() replace those of the same name on the original request;
        // the caller's other headers are kept.
        val appHeaders = headers()
        val requestBuilder = original.newBuilder()
                .method(original.method, original.body?.filterEmoji())
                .url(original.url)
                .headers(original.headers.newBuilder().apply {
                    appHeaders.names().forEach { removeAll(it) }
                    addAll(appHeaders)
                }.build())
        val request = requestBuilder.build()
        val response: Response
        try {
            response = chain.proceed(request)
        } catch (e: IOException) {
            // Callers see every I/O failure from later in the chain as ConnectException, keeping
            // only the message.
            throw ConnectException(e.message)
        }

        if (response.code == 401) {
            // The response is closed before throwing so that its connection is released.
            response.close()
            throw TokenInvalidException()
        }
        return response
    }

    private fun RequestBody.filterEmoji(): RequestBody {
        val charset = Charset.forName("UTF-8")
        val buffer = Buffer()
        this.writeTo(buffer)
        // Multipart bodies and bodies whose leading bytes look binary are returned unchanged.
        if (buffer.isPlaintext() && this.contentType()?.type != "multipart") {
            val oldBuffer = buffer.clone()
            // Removes code points above U+FFFF, such as emoji from the supplementary planes, while
            // Chinese characters in the basic plane stay.
            val filterString = oldBuffer.readString(charset).replace(Regex("[^\\u0000-\\uFFFF]"), "")
            return filterString.toRequestBody(this.contentType())
        } else {
            return this
        }
    }

    private fun headers(): Headers {
        val headers = Headers.Builder()
        headers.add("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
        headers.add("Accept-Language", "zh-CN")
        headers.add("charset", "UTF-8")
        headers.add("XXX-BRARATO-TOKEN", UserCache.token)
        headers.add("tid", getTid())
        headers.add("User-Agent", userAgent)
        return headers.build()
    }

    private fun getTid(): String {
        // Joins a fixed prefix with the Android ID, company id and user id, separated by hyphens.
        return "D-8.4.1-${getDeviceId()}-${UserCache.companyId}-${UserCache.userId}"
    }

    private fun getDeviceId(): String {
        val deviceId = Settings.Secure.getString(AppProvider.context.contentResolver, Settings.Secure.ANDROID_ID)
        return deviceId
    }

    private val userAgent: String by lazy {
        // The first access of userAgent also sets Configs.versionCode, once per interceptor
        // instance.
        Configs.versionCode = 8989
        "Yiguanjia/8.4.1 (com.brarato.yiguanjia; build:8989; Android)"
    }

    private fun Buffer.isPlaintext(): Boolean {
        try {
            val prefix = Buffer()
            // At most the first 64 bytes are copied, and the loop reads at most 16 code points
            // from them; an empty body counts as plaintext.
            val byteCount = if (this.size < 64) this.size else 64L
            this.copyTo(prefix, 0, byteCount)
            var i = 0
            while (true) {
                i++
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
                if (i > 15) {
                    break
                }
            }
            return true
        } catch (e: EOFException) {
            return false
        }

    }
}
