package com.brarato.base.widget.popupwindow

import android.view.View
import android.widget.PopupWindow

/** Shows a [BasePop] in a popup window dropped below an anchor view. */
class PopupWindowManager private constructor() {

    /**
     * Opens [pop] at [width] x [height] (or MATCH_PARENT/WRAP_CONTENT) below [anchor], moved by
     * [x], [y] and aligned by [gravity], and returns the window so the caller can dismiss it.
     */
    fun showPop(pop: BasePop?, width: Int, height: Int, anchor: View, gravity: Int, x: Int, y: Int): PopupWindow {
        val popupWindow = pop!!.createPopupWindow(width, height)
        popupWindow.showAsDropDown(anchor, x, y, gravity)
        return popupWindow
    }

    companion object {
        private val instance = PopupWindowManager()

        @JvmStatic
        fun getInstance(): PopupWindowManager = instance
    }
}
