package com.brarato.form.helper;

import java.util.HashMap;

/**
 * The form's values as the form library hands them to Kotlin: a Java map, so callers both put
 * nullable values into it and pass it where a map of non-null values is expected.
 */
final class FormValues {
    private FormValues() {
    }

    static HashMap<String, Object> of(HashMap<String, Object> values) {
        return values;
    }
}
