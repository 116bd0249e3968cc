/*
 * A String picker built on BasePickerElement with the lib_form_item_select layout, created through
 * createInstance.
 */
package com.brarato.form.model;

public final class TextPickerElement extends BasePickerElement<String> {

    public static TextPickerElement createInstance(String title) {
        return new TextPickerElement(title);
    }

    private TextPickerElement(String title) {
        super(title, R.layout.lib_form_item_select);
    }

}
