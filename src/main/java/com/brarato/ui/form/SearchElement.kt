/*
 * A picker row whose tap, unless the row is disabled, opens a dialog with a text box above a list.
 * Each edit cancels the previous search subscription and runs flatMapSearchKey on the new key on
 * the io scheduler. Results arrive on the main thread, where they replace both the result list and
 * the adapter's labels. Tapping a result makes it the value and dismisses the dialog. Dismissing
 * the dialog or destroying the element disposes the running search.
 */
package com.brarato.ui.form

import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import com.brarato.R
import com.brarato.form.model.BasePickerElement
import com.brarato.ui.form.model.Compound
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * A row whose value (an estate) is found by a search: a tap opens a dialog with a search box; each key is
 * searched through flatMapSearchKey and a tapped result becomes the value.
 */
class SearchElement private constructor(tag: String) : BasePickerElement<Compound>(tag, R.layout.lib_form_item_select) {

    /**
     * Labels each result in the list; without it, a result's toString is shown.
     */
    private var responseItemToString: ((Compound) -> String)? = null
    /**
     * If this function is unset or returns null, search stays null for that key and the previous
     * results remain on screen.
     */
    private var flatMapSearchKey: ((String) -> Observable<List<Compound>>?)? = null
    /**
     * At most one search runs at a time, because each new key disposes this before starting the
     * next.
     */
    private var search: Disposable? = null
    private var dialog: Dialog? = null

    init {
        onClick { if (!isDisabled) showSearch() }
    }

    fun setResponseItemToString(convert: (Compound) -> String): SearchElement {
        responseItemToString = convert
        return this
    }

    fun setFlatMapSearchKey(searchKey: (String) -> Observable<List<Compound>>?): SearchElement {
        flatMapSearchKey = searchKey
        return this
    }

    private fun showSearch() {
        // results and the adapter's strings are filled in the same order, so a tapped list
        // position indexes straight into results.
        val results = ArrayList<Compound>()
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
        val input = EditText(context).apply {
            id = android.R.id.edit
            hint = title
        }
        val list = ListView(context).apply {
            id = android.R.id.list
            this.adapter = adapter
        }
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(input)
            addView(list)
        }
        val dialog = Dialog(context)
        dialog.setContentView(layout)
        list.setOnItemClickListener { _, _, position, _ ->
            value = results[position]
            dialog.dismiss()
        }
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                search?.dispose()
                val key = s?.toString().orEmpty()
                search = flatMapSearchKey?.invoke(key)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ found ->
                        results.clear()
                        results.addAll(found)
                        adapter.clear()
                        adapter.addAll(found.map { responseItemToString?.invoke(it) ?: it.toString() })
                    }, { error ->
                        results.clear()
                        adapter.clear()
                        // On failure the list is emptied and the error message is shown on the
                        // search box.
                        input.error = error.localizedMessage ?: error.toString()
                    })
            }
        })
        // Dismissing the dialog, whether by a pick or by the user, stops any search still running
        // so it cannot update the closed dialog's views.
        dialog.setOnDismissListener { search?.dispose() }
        dialog.show()
        // Kept so that onDestroy can dismiss a dialog that is still open.
        this.dialog = dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        search?.dispose()
        dialog?.dismiss()
    }

    companion object {
        fun newInstance(tag: String) = SearchElement(tag)
    }
}
