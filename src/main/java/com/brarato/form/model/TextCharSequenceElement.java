/*
 * Binds its title, and a CharSequence value that may carry styled text, into the elementTitle and
 * elementValue views of the form_text_element layout on every convert.
 */
package com.brarato.form.model;

import com.chad.library.adapter.base.BaseViewHolder;
import com.brarato.form.R;

public class TextCharSequenceElement extends Element<CharSequence> {

    public static TextCharSequenceElement createInstance(String title) {
        return new TextCharSequenceElement(title);
    }

    private TextCharSequenceElement(String title) {
        super(title);
        setLayoutId(R.layout.form_text_element);
    }

    @Override
    public void convert(BaseViewHolder holder) {
        super.convert(holder);
        holder.setText(R.id.elementTitle, getTitle())
                .setText(R.id.elementValue, getValue());
    }
}
