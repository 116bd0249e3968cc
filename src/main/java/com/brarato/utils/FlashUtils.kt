package com.brarato.utils

import android.content.Context
import android.hardware.camera2.CameraManager
import androidx.fragment.app.FragmentActivity

/**
 * The phone's torch, used while reading meters in the dark.
 */
object FlashUtils {
    private var lightOn = false

    fun isLightOn(): Boolean = lightOn

    /** Turns the torch on when it is off and off when it is on. */
    fun switch(activity: FragmentActivity) {
        lightFlash(activity)
    }

    fun lightFlash(context: Context) {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val id = manager.cameraIdList.firstOrNull()
        lightOn = !lightOn
        if (id != null) manager.setTorchMode(id, lightOn)
    }
}
