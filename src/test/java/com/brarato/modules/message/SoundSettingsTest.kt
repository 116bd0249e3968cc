/*
 * Checks the message sound settings for the signed-in account. states() reads every template's
 * sound status through the coroutine MessageApi call and turns the list into a
 * templateId-to-status map. The test switches template 5 on through the Rx call and compares the
 * whole map afterwards.
 */
package com.brarato.modules.message

import com.brarato.Backend
import com.brarato.modules.message.data.api.MessageApi
import com.brarato.net.Net
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The message sound settings read and changed through MessageApi.
 */
@RunWith(RobolectricTestRunner::class)
class SoundSettingsTest {

    @get:Rule
    val backend = Backend()

    /**
     * The !! fails the test if the call returns null; if a templateId repeated, associate would
     * keep its last status.
     */
    private fun states() = runBlocking { Net.jsonRetrofit.create(MessageApi::class.java).getMsgSoundState() }!!
        .associate { it.templateId to it.status }

    @Test
    fun aTemplatesSoundIsTurnedOnAndStaysOn() {
        backend.signIn("13800000003", "Ln@123456")
        assertEquals(0, states()[5])

        // blockingFirst waits for the change to be answered, so the next states() call sees it.
        Net.rxRetrofit.create(MessageApi::class.java).modifyMsgSoundState(mapOf("templateId" to 5, "status" to 1)).blockingFirst()
        // Comparing the full map also checks that switching template 5 left template 6 off.
        assertEquals(mapOf(1 to 1, 2 to 1, 3 to 1, 4 to 1, 5 to 1, 6 to 0), states())
    }
}
