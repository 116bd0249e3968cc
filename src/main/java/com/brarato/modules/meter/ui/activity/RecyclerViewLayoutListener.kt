package com.brarato.modules.meter.ui.activity

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.brarato.modules.meter.ui.adapter.MeterCheckListAdapter
import com.brarato.modules.meter.util.KeyboardDeviceHelper

/**
 * Once the meter list is laid out (the keyboard helper measures it), gives the screen and its
 * adapter their numeric keyboard.
 */
class RecyclerViewLayoutListener(private val recyclerView: RecyclerView, private val activity: MeterCheckListActivity) :
    ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val helper = KeyboardDeviceHelper(activity, recyclerView)
        activity.keyboardHelper = helper
        (activity.baseQuickAdapter as? MeterCheckListAdapter)?.setKeyboardDeviceHelper(helper)
    }
}
