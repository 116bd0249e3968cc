package com.brarato.net.interceptor

import com.brarato.net.Environment
import okhttp3.Interceptor
import okhttp3.Response

class HostInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val origin = chain.request()
        val originBuilder = origin.newBuilder()

        // Keep only the part after "v1/" and put it behind the current environment's host
        val originHost = origin.url.toString()
        // Uses the first "v1" anywhere in the URL. The +3 also skips the following "/", e.g.
        // ".../v1/user/info" gives "user/info". With no "v1", this cuts off the first two
        // characters.
        val path = originHost.substring(originHost.indexOf("v1") + 3)

        originBuilder.url(Environment.host + path)

        val request = originBuilder.build()
        return chain.proceed(request)
    }
}
