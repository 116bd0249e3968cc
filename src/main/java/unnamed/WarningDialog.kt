/*
 * Displays a warning message in a dialog with a tinted icon and two buttons: the positive one runs
 * the given callback and then closes the dialog, the negative one just closes it; the companion
 * show builds and displays it in one call.
 */
package unnamed

import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.setTintColor

class WarningDialog(val activity: FragmentActivity, private val msg: String, private val onPositive: () -> Unit) :
    BaseDialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById lookups below, which read views from it.
        setContentView(R.layout.dialog_warning)
        findViewById<TextView>(R.id.msgTxt).text = msg
        findViewById<TextView>(R.id.msgTxt).setLineSpacing(0f,1f)

        val view = findViewById<ImageView>(R.id.img_warn)
        view.setTintColor()
        findViewById<TextView>(R.id.positiveBtn).setTextColor(ColorStateList.valueOf(ThemeCache.primary))
        findViewById<TextView>(R.id.positiveBtn).setOnClickListener {
            // The callback runs before dismiss, while the dialog is still showing.
            onPositive.invoke()
            dismiss()
        }
        findViewById<TextView>(R.id.negativeBtn).setOnClickListener {
            dismiss()
        }

    }

    companion object {
        fun show(context: FragmentActivity, msg: String, onPositive: () -> Unit) {
            WarningDialog(context, msg, onPositive).show()
        }
    }
}
