/*
 * Plays a raw app resource through one shared MediaPlayer, which the first start call creates and
 * later calls reuse. Each call resets the player, so a new sound replaces any earlier one. The
 * audio stream is chosen once, when the player is created, from a system property read by running
 * getprop.
 */
package com.brarato.modules.message.utils

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object MediaPlayerRawUtils {

    private var mediaPlayer: MediaPlayer? = null

    /**
     * rawUri is a raw resource id, turned into an android.resource URI under this app's package.
     * Playback begins only when asynchronous preparation finishes.
     */
    fun start(context: Context, rawUri: Int) {
        try {
            if (null == mediaPlayer) {
                mediaPlayer = MediaPlayer()
                mediaPlayer?.setAudioStreamType(if (isSmartisan()) AudioManager.STREAM_RING else AudioManager.STREAM_MUSIC)
            }
            // A reused player must be reset before setDataSource is called again, or that call
            // throws an IllegalStateException.
            mediaPlayer?.reset()
            mediaPlayer?.setDataSource(context, Uri.parse("android.resource://" + context.packageName + "/" + rawUri))
            mediaPlayer?.prepareAsync()
            mediaPlayer?.setOnPreparedListener {
                it.start()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    // 锤子系统的专门处理
    private fun isSmartisan(): Boolean {
        val prop = getProp("ro.smartisan.version")
        return !prop.isNullOrEmpty()
    }

    /**
     * Returns the first line that getprop prints, or null when the command cannot run or prints
     * nothing.
     */
    private fun getProp(name: String): String? {
        var line: String?
        var input: BufferedReader? = null
        try {
            val p = Runtime.getRuntime().exec("getprop $name")
            input = BufferedReader(InputStreamReader(p.inputStream), 1024)
            line = input.readLine()
            input.close()
        } catch (ex: IOException) {
            return null
        } finally {
            if (input != null) {
                try {
                    input.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        return line
    }


}
