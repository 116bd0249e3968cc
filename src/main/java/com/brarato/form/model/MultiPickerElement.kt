/*
 * A row whose value is an array of option ids picked in a multi-choice dialog. The dialog lists
 * only the options that pass the optional filter and pre-checks those whose id is already in the
 * value. Confirming replaces the value with the checked ids in list order, and cancelling keeps
 * the old value.
 */
package com.brarato.form.model

import androidx.appcompat.app.AlertDialog
import com.brarato.service.entity.litepal.IdentifiableModel

/**
 * A picker of several options: the value is the chosen options' ids, shown as their names.
 */
class MultiPickerElement<T : IdentifiableModel> private constructor(tag: String) :
    BasePickerElement<Array<Int>>(tag, R.layout.lib_form_item_select) {

    private var options: List<T> = emptyList()
    private var optionFilter: ((T) -> Boolean)? = null

    init {
        onClick { if (!isDisabled) showPicker() }
    }

    fun setOptionFilter(filter: (T) -> Boolean): MultiPickerElement<T> {
        optionFilter = filter
        return this
    }

    fun setOptions(options: List<T>?): MultiPickerElement<T> {
        // A null list becomes empty, so the dialog shows no items.
        this.options = options ?: emptyList()
        return this
    }

    /** The options offered: those passing the filter. */
    private fun shownOptions() = optionFilter?.let { options.filter(it) } ?: options

    private fun showPicker() {
        val shown = shownOptions()
        // The dialog's listener updates this array as the user taps, so the confirm button reads
        // the final state.
        val checked = BooleanArray(shown.size) { value?.contains(shown[it].id) == true }
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMultiChoiceItems(shown.map { it.name }.toTypedArray(), checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton("确定") { _, _ ->
                value = shown.filterIndexed { i, _ -> checked[i] }.map { it.id }.toTypedArray()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    override fun getDisplayValue(): String? {
        val ids = value ?: return null
        // The unfiltered list is used here, so ids [2, 5] matching options named A and B display
        // as "A、B". Ids without an option are skipped.
        return options.filter { ids.contains(it.id) }.joinToString("、") { it.name }
    }

    companion object {
        fun <T : IdentifiableModel> createElement(tag: String) = MultiPickerElement<T>(tag)
    }
}
