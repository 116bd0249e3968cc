package com.brarato.base.utils.rxbinding

import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable

object RxTextViewUtils {

    /**
     * The text after each change; the text held when subscribing is not emitted.
     */
    @JvmStatic
    fun afterTextChange(view: TextView): Observable<String> =
        RxTextView.afterTextChangeEvents(view).skipInitialValue().map { it.editable()?.toString() ?: "" }
}
