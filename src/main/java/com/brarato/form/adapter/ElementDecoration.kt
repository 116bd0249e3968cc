package com.brarato.form.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brarato.form.helper.Form

/**
 * A hairline under each form row whose element keeps its decoration, inset 16dp on both sides.
 */
class ElementDecoration : FormDecoration() {

    override fun divided(parent: RecyclerView, view: View): Boolean {
        val adapter = parent.adapter as? Form.FormAdapter ?: return false
        val position = parent.getChildAdapterPosition(view)
        return position != RecyclerView.NO_POSITION && adapter.elementAt(position)?.isDecoration == true
    }
}
