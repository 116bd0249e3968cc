package com.brarato.base.context

import android.app.Application
import android.content.Context

/**
 * The application base: keeps the application so code without a Context of its own can reach it.
 */
open class AppProvider : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        private lateinit var app: Application

        val context: Context
            @JvmName("context") get() = app

        @JvmStatic
        fun getContext(): Context = app
    }
}
