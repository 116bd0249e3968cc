package com.brarato.base.cache

import android.content.Context
import com.brarato.base.context.AppProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * S2: a first launch asks for consent; once given, it is kept in brarato_configs for later launches.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppProvider::class)
class FirstEnterTest {

    @Test
    fun consentIsAskedUntilGivenAndThenKept() {
        assertTrue(Configs.isFirstEnter)

        Configs.isFirstEnter = false

        assertFalse(Configs.isFirstEnter)
        val stored = AppProvider.context.getSharedPreferences("brarato_configs", Context.MODE_PRIVATE)
        assertEquals(false, stored.getBoolean("FirstEnter", true))
    }
}
