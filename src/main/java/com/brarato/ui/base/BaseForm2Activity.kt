/*
 * Activity base that inflates base_form2 and wraps its recyclerView in a Form, built on first
 * access and torn down in onDestroy.
 */
package com.brarato.ui.base

import androidx.recyclerview.widget.RecyclerView

import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.form.helper.Form

abstract class BaseForm2Activity : BaseActivity() {

    val form: Form by lazy {
        Form(this, findViewById<RecyclerView>(R.id.recyclerView))
    }

    override fun onDestroy() {
        super.onDestroy()
        form.onDestroy()
    }

    override fun buildView(): Int {
        return R.layout.base_form2
    }
}
