/*
 * Spinner dialog with no background dim that touches outside do not close. The companion show
 * builds one, shows it and returns it so the caller can dismiss it later. onCreate starts an
 * endless linear rotation on the loading view.
 */
package com.brarato.base.widget.dialog

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import com.brarato.base.R
import kotlinx.android.synthetic.main.dialog_loading.*

class Loading(context: Context) : BaseDialog(context) {

    companion object {
        fun show(context: Context): Loading {
            return Loading(context).apply {
                show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)

        loadingView.rotateRepeat()
    }

    // Rotates 0 to 359 degrees once per duration, 1000 ms by default, at constant speed and
    // without end. The animator is returned but not kept here.
    private fun View.rotateRepeat(duration: Long = 1000L): ObjectAnimator {
        val rotate = ObjectAnimator.ofFloat(this, "rotation", 0f, 359f).apply {
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            setDuration(duration)
            start()
        }
        return rotate
    }

    override fun alpha(): Float = 0.0f
}
