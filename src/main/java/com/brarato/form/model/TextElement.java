/*
 * A CommonElement holding a String and using the form_text_element layout. disable builds it with
 * a null title, then sets the title and value and marks it disabled.
 */
package com.brarato.form.model;

public final class TextElement extends CommonElement<String> {

    public static TextElement createInstance(String title) {
        return new TextElement(title);
    }

    public TextElement(String title) {
        super(title, R.layout.form_text_element);
    }

    public static TextElement disable(String title, String value) {
        TextElement element = new TextElement(null);
        element.setTitle(title).setValue(value).disable(true);
        return element;
    }
}
