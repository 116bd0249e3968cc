/*
 * A multi-line text form element. Each time the adapter shows the row, convert applies the
 * element's settings to the reused views. The typed text is copied into the element's value only
 * when the text area loses focus, so typing alone does not change getValue. An optional length
 * limit adds an input filter and a live counter, and the sub-text view passes clicks to the
 * ClickAction given to onAction. requestFocus and clearFocus work only after a first convert, and
 * onDestroy disposes the focus subscription.
 */
package com.brarato.form.model;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.jakewharton.rxbinding2.view.RxView;
import com.brarato.base.utils.ext.CursorExtKt;
import com.brarato.form.R;

import io.reactivex.disposables.Disposable;

public class TextAreaElement extends Element<String> {

    private String subText = "";
    /**
     * -1 is the unset marker, so passing opaque white, whose int value is also -1, keeps the gray
     * or black that the disabled state chose.
     */
    private int textColor = -1;
    private int subTextColor = -1;
    /**
     * -1 means no limit: convert then removes every input filter and shows an empty counter.
     */
    private int maxSize = -1;
    private String hint;
    /**
     * The EditText from the most recent convert; it stays null until the first bind, which is why
     * requestFocus and clearFocus check it.
     */
    private EditText textArea;
    private int drawableStart = 0;
    private int drawableEnd = 0;
    private int minLine = 5;
    private int maxLine = Integer.MAX_VALUE;
    /**
     * The focus subscription for textArea; convert replaces it and onDestroy disposes it.
     */
    private Disposable disposable;

    private ClickAction action;


    public static TextAreaElement createInstance(String title) {
        return new TextAreaElement(title);
    }

    private TextAreaElement(String title) {
        super(title);
        setLayoutId(R.layout.form_text_area);
        setDecoration(false);
    }

    public interface ClickAction {
        void onClick(TextAreaElement element);
    }

    @Override
    public void convert(final BaseViewHolder baseViewHolder) {
        super.convert(baseViewHolder);
        baseViewHolder.setText(R.id.title_txt, getTitle());
        TextView countView = baseViewHolder.getView(R.id.tv_count);
        TextView subTextView = baseViewHolder.getView(R.id.tv_sub);
        textArea = baseViewHolder.getView(R.id.text_area);
        // The row's views are reused across binds, so the counter watcher stored in the view tag
        // by the previous bind is removed first. Otherwise watchers would pile up and keep
        // updating an old counter.
        Object oldWatcher = textArea.getTag(R.id.text_area);
        if (oldWatcher instanceof TextWatcher) {
            textArea.removeTextChangedListener((TextWatcher) oldWatcher);
            textArea.setTag(R.id.text_area, null);
        }
        CursorExtKt.setCursorThemeColor(textArea);
        textArea.setMinLines(minLine);
        textArea.setMaxLines(maxLine);
        textArea.setText(getValue());
        textArea.setHint(hint);
        if (isDisabled()) {
            textArea.setFocusable(false);
            textArea.setFocusableInTouchMode(false);
            textArea.setTextColor(Color.GRAY);
        } else {
            textArea.setFocusable(true);
            textArea.setFocusableInTouchMode(true);
            textArea.setTextColor(Color.BLACK);
        }
        // The old subscription is disposed first so that one focus listener at most writes text
        // back into this element.
        if (disposable != null) {
            disposable.dispose();
        }
        // skipInitialValue drops the focus state that is emitted on subscribe. On each later loss
        // of focus the current text becomes the value, and errors are ignored.
        disposable = RxView.focusChanges(textArea).skipInitialValue().subscribe(hasFocus -> {
            if (!hasFocus) {
                TextAreaElement.this.setValue(textArea.getText().toString());
            }
        }, e -> {
        });
        // When disabled, the hint is cleared and a null or empty value is replaced by fixed
        // placeholder text.
        if (isDisabled()) {
            textArea.setHint("");
            if (getValue() == null || getValue().equals("")) {
                textArea.setText("未填写");
            }
        }
        // A custom color overrides the state color set above, for disabled elements too.
        if (-1 != textColor) {
            textArea.setTextColor(textColor);
        }
        if (maxSize != -1) {
            // The counter starts from the bound value: "abc" with maxSize 200 shows "3/200", and a
            // null value shows "0/200".
            if (null == getValue()) {
                countView.setText("0/" + maxSize);
            } else {
                countView.setText(getValue().length() + "/" + maxSize);
            }
            // LengthFilter stops input at maxSize characters. The watcher keeps the counter
            // current after each edit and is stored in the tag so the next convert can remove it.
            InputFilter[] filters = {new InputFilter.LengthFilter(maxSize)};
            textArea.setFilters(filters);
            TextWatcher watcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    countView.setText(s.toString().length() + "/" + maxSize);
                }
            };
            textArea.addTextChangedListener(watcher);
            textArea.setTag(R.id.text_area, watcher);
        } else {
            // The filters are reset to an empty array because the reused view may still carry the
            // limit from a previous bind.
            countView.setText("");
            textArea.setFilters(new InputFilter[0]);
        }
        boolean noValue = getValue() == null || getValue().isEmpty();
        // The text area is hidden only when the element is disabled and its value is null or
        // empty.
        textArea.setVisibility(noValue && isDisabled() ? View.GONE : View.VISIBLE);
        subTextView.setText(subText);
        if (subTextColor != -1) {
            subTextView.setTextColor(subTextColor);
        }
        // Only an end drawable is set here; 0 clears any drawable left from a previous bind.
        subTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawableEnd, 0);
        // The listener is set even without an action; with a null action a click does nothing.
        subTextView.setOnClickListener(v -> {
            if (null != action) {
                action.onClick(TextAreaElement.this);
            }
        });
        TextView titleView = baseViewHolder.getView(R.id.title_txt);
        // A start drawable also makes the title bold; with 0, the title is plain with no drawable.
        if (drawableStart != 0) {
            titleView.getPaint().setFakeBoldText(true);
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableStart, 0, 0, 0);
        } else {
            titleView.getPaint().setFakeBoldText(false);
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

    }


    public TextAreaElement setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public TextAreaElement setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }


    /**
     * Read on the next convert; it limits and counts characters of the text.
     */
    public TextAreaElement setMaxLength(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public TextAreaElement setMaxLine(int maxLine) {
        this.maxLine = maxLine;
        return this;
    }

    public TextAreaElement setMinLine(int minLine) {
        this.minLine = minLine;
        return this;
    }

    public TextAreaElement setSubText(String subText) {
        this.subText = subText;
        return this;
    }

    public TextAreaElement setSubTextColor(int subTextColor) {
        this.subTextColor = subTextColor;
        return this;
    }

    public TextAreaElement setDrawableStart(int drawableStart) {
        this.drawableStart = drawableStart;
        return this;
    }

    public TextAreaElement setDrawableEnd(int drawableEnd) {
        this.drawableEnd = drawableEnd;
        return this;
    }

    public TextAreaElement onAction(ClickAction action) {
        this.action = action;
        return this;
    }

    /**
     * Returns true whenever a view has been bound, whether or not the EditText actually took
     * focus.
     */
    @Override
    public boolean requestFocus() {
        if (textArea != null) {
            textArea.requestFocus();
            return true;
        }
        return false;
    }

    @Override
    public void clearFocus() {
        if (textArea != null) {
            textArea.clearFocus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
