/*
 * Feeds a list widget with search results. Each result is turned into text through the supplied
 * Convert, and the matched prompt is colored in the theme's primary color. replaceData swaps the
 * results and prompt together and notifies the widget, after which getCount and getView read the
 * new values.
 */
package com.brarato.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.form.model.helpers.Convert

class SearchAdapter<T>(
        private val context: Context,
        private val responseItemToString: Convert<T, String>
) : BaseAdapter() {

    private var results: List<T>
    private var prompt: String? = null

    init {
        this.results = ArrayList()
        this.results = ArrayList()
        notifyDataSetInvalidated()
    }

    /**
     * A null result list becomes an empty list, so getCount returns 0 instead of failing.
     */
    fun replaceData(results: List<T>?, prompt: String?) {
        if (results != null) {
            this.results = results
        } else {
            this.results = ArrayList()
        }
        this.prompt = prompt
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return results.size
    }

    override fun getItem(i: Int): T {
        return results[i]
    }

    /**
     * Ids are just positions, so the same id can refer to a different result after replaceData.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(position: Int, view: View?, viewGroup: ViewGroup?): View {

        val view1 = LayoutInflater.from(context).inflate(R.layout.search_list_item, null)
        val textView = view1.findViewById<TextView>(com.brarato.yiguanjia.R.id.address)
        val apply = responseItemToString.apply(results[position])
        try {
            // Highlight the first occurrence of the prompt; falls back to plain text if it is missing
            val builder = SpannableStringBuilder(apply)
            val span = ForegroundColorSpan(ThemeCache.primary)
            // For example, the text "Main Street 5" with prompt "Street" colors indices 5 to 11;
            // only the first match is colored.
            builder.setSpan(span, apply.indexOf(prompt!!), apply.indexOf(prompt!!) + prompt!!.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            textView.text = builder
        } catch (e: Exception) {
            textView.text = apply
        }

        return view1
    }
}
