/*
 * Carries HTTP requests from Flutter through Retrofit and reports each outcome to one callback as
 * a plain map. request maps the method name onto a FaradayFutureApi call. It then launches a
 * main-thread coroutine that waits, through call and callInBackground, for the blocking execute to
 * finish on the IO dispatcher. An accepted response becomes a succeed map; any exception ends the
 * job, and onFaradayError builds a failed map from the error held by NetErrorHandler.
 */
package faraday.bridge

import com.google.gson.JsonElement
import com.brarato.flutter.g_faraday.channels.NetHandler
import com.brarato.net.FaradayContext
import com.brarato.net.Net
import com.brarato.net.NetErrorHandler

import java.util.Locale

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap
import retrofit2.http.Url

class FaradayNet: NetHandler {

    interface FaradayFutureApi {

        @GET
        fun get(@Url url: String, @QueryMap params: HashMap<String, Any>): Call<JsonElement>

        @POST
        fun post(@Url url: String, @Body body: HashMap<String, Any>): Call<JsonElement>

        @DELETE
        fun delete(@Url url: String, @QueryMap map: HashMap<String, Any>): Call<JsonElement>

        @PUT
        fun put(@Url url:String, @Body body: HashMap<String, Any>): Call<JsonElement>

        @GET
        fun get(@Url url: String, @QueryMap params: HashMap<String, Any>, @HeaderMap headers: HashMap<String, String>): Call<JsonElement>

        @POST
        fun post(@Url url: String, @Body body: HashMap<String, Any>, @HeaderMap headers: HashMap<String, String>): Call<JsonElement>

        @DELETE
        fun delete(@Url url: String, @QueryMap map: HashMap<String, Any>, @HeaderMap headers: HashMap<String, String>): Call<JsonElement>

        @PUT
        fun put(@Url url:String, @Body body: HashMap<String, Any>, @HeaderMap headers: HashMap<String, String>): Call<JsonElement>
    }

    private val api = Net.jsonRetrofit.create(FaradayFutureApi::class.java)

    override fun request(
        method: String,
        url: String,
        params: HashMap<String, Any>?,
        headers: HashMap<String, String>?,
        onComplete: (Any?) -> Unit
    ) {
        // Retrofit rejects a null @QueryMap or @HeaderMap, so absent maps become empty ones.
        val requestParams = params ?: HashMap<String, Any>()
        val requestHeaders = headers ?: HashMap<String, String>()
        // Case is folded so "get" matches "GET". An unknown method throws here, before any
        // coroutine starts, so onComplete is never called and the caller receives the exception.
        val response: Call<JsonElement> = when (method.uppercase(Locale.getDefault())) {
            "GET" -> api.get(url, requestParams, requestHeaders)
            "POST" -> api.post(url, requestParams, requestHeaders)
            "DELETE" -> api.delete(url, requestParams, requestHeaders)
            "PUT" -> api.put(url, requestParams, requestHeaders)
            else -> throw RuntimeException("Unsupported method $method")
        }

        val errorHandler = NetErrorHandler + FaradayContext

        MainScope().launch(errorHandler) {
            val r = call(response)
            // A status outside 200..300 is thrown as HttpException, which fails the job so the
            // error path below reports it.
            if (r.code() !in 200..300) throw HttpException(r)
            onComplete(succeed(r.body()))
        }.onFaradayError { code, message ->
            onComplete(failed(code, message))
        }
    }

    // Runs the Retrofit call on the IO dispatcher and suspends until its response arrives.
    private suspend fun <T> call(retrofitCall: Call<T>): Response<T> = suspendCoroutine {
        GlobalScope.launch(Dispatchers.IO) {
            callInBackground(retrofitCall, it)
        }
    }

    private fun <T> callInBackground(retrofitCall: Call<T>, continuation: Continuation<Response<T>>) {
        try {
            // execute blocks this IO thread; its result and any throwable both go to the suspended
            // caller, so a network error resurfaces at call(response).
            continuation.resume(retrofitCall.execute())
        } catch (e: Throwable) {
            continuation.resumeWithException(e)
        }
    }

    /**
     * The body is returned as JSON text, not parsed; a missing body gives null data.
     */
    private fun succeed(json: JsonElement?): Map<String, Any?> {
        return mapOf(
            "code" to 200,
            "data" to json?.toString(),
            "fromAndroid" to true
        )
    }

    internal fun failed(code: String, message: String): Map<String, Any> {
        return mapOf(
            "code" to 500,
            "data" to mapOf(
                "code" to code,
                "message" to message
            )
        )
    }
}

/**
 * Runs onError only when the job ends with a throwable. Code and message come from
 * NetErrorHandler.error, not from that throwable; the message is blank when no error is stored or
 * it reports out of service, and the code is blank when none is stored.
 */
fun Job.onFaradayError(onError: (code: String, msg: String) -> Unit) = apply {
    invokeOnCompletion {
        if (it != null) {
            val error = NetErrorHandler.error
            val msg = if (error?.isOutOfService() == true || error == null) {
                ""
            } else {
                error.msg ?: ""
            }
            onError(error?.code ?: "", msg)
        }
    }
}
