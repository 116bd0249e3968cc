/*
 * Dialog for choosing the API host: six checkable buttons map by index onto the given list, an
 * editable field holds the host, and a gray toggle appears only for the first entry. Pressing OK
 * writes the trimmed text and the gray state into Environment and dismisses the dialog.
 */
package com.brarato.net

import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.brarato.R
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.setCorner
import com.brarato.ext.setVisible

class EnvDialog(
    context: Context,
    val list: List<String>
) : BaseDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clearing both flags lets the dialog window take focus and show the soft keyboard for the
        // host field.
        window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }
        setContentView(R.layout.dialog_env)
        findViewById<LinearLayout>(R.id.envView).setCorner(16f)
        findViewById<TextView>(R.id.okBtn).setCorner(30f)
        findViewById<EditText>(R.id.ipTxt).setText(Environment.host)
        var checkedBtn: CheckedTextView? = null
        val views = arrayOf(
            findViewById<CheckedTextView>(R.id.onlineBtn),
            findViewById<CheckedTextView>(R.id.devBtn),
            findViewById<CheckedTextView>(R.id.g1Btn),
            findViewById<CheckedTextView>(R.id.g2Btn),
            findViewById<CheckedTextView>(R.id.g3Btn),
            findViewById<CheckedTextView>(R.id.g4Btn)
        )
        // A host not found in list leaves every button unchecked; list[i] pairs with views[i], so
        // a host equal to list[1] checks devBtn.
        checkedBtn = list.indexOf(Environment.host).let { if (it < 0) null else views[it] }
        checkedBtn?.isChecked = true
        // Clicking moves the single check mark, copies that entry into the field, and shows the
        // gray toggle only for index 0.
        views.forEachIndexed { index, view ->
            view.setOnClickListener {
                checkedBtn?.isChecked = false
                checkedBtn = view
                checkedBtn?.isChecked = true
                findViewById<EditText>(R.id.ipTxt).setText(list[index])
                findViewById<CheckedTextView>(R.id.grayBtn).setVisible(index == 0)
            }
        }
        findViewById<CheckedTextView>(R.id.grayBtn).setVisible(Environment.isOnline)

        // Checked only while the stored host is online and gray is set.
        findViewById<CheckedTextView>(R.id.grayBtn).isChecked =
            Environment.isGray && Environment.isOnline

        findViewById<CheckedTextView>(R.id.grayBtn).setOnClickListener {
            findViewById<CheckedTextView>(R.id.grayBtn).isChecked =
                !findViewById<CheckedTextView>(R.id.grayBtn).isChecked
        }

        findViewById<TextView>(R.id.okBtn).setOnClickListener {
            findViewById<EditText>(R.id.ipTxt).text.toString().apply {
                Environment.host = trim()
                // A hidden gray toggle stores false even if it was left checked.
                Environment.isGray =
                    findViewById<CheckedTextView>(R.id.grayBtn).isVisible && findViewById<CheckedTextView>(R.id.grayBtn).isChecked
                dismiss()
            }
        }
    }
}
