package com.brarato.net

import com.google.gson.JsonParser
import java.io.IOException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import retrofit2.HttpException

/**
 * Turns a failed request into a [NetError], keeps it as [error] for the callers' onError, and
 * shows it. Inside a Flutter request (a context holding [FaradayContext]) only the codes with
 * their own screens are shown, since the Dart side shows the message itself.
 */
object NetErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    var error: NetError? = null

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        handleError(exception, context[FaradayContext.Key] == null)
    }

    fun handleError(e: Throwable, toast: Boolean = true) {
        e.printStackTrace()
        val netError = parse(e)
        error = netError
        netError.show(toast)
    }

    private fun parse(e: Throwable): NetError = when (e) {
        is TokenInvalidException -> NetError(ErrorCode.TOKEN_INVALID, "登录已失效，请重新登录")
        is HttpException -> {
            val body = e.response()?.errorBody()?.string()
            try {
                val json = JsonParser.parseString(body ?: "").asJsonObject
                NetError(json.get("code")?.asString ?: e.code().toString(), json.get("msg")?.asString ?: e.message())
            } catch (t: Exception) {
                NetError(e.code().toString(), e.message())
            }
        }
        is IOException -> NetError("NETWORK", "网络连接失败，请稍后重试")
        else -> NetError("", e.message)
    }
}

/**
 * Reports a failed plain GET made by [Net.requestGet].
 */
fun requestGetError(e: Throwable) = NetErrorHandler.handleError(e)
