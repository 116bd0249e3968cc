/*
 * A true-or-false test that is evaluated against the whole Form.
 */
package com.brarato.form.model.helpers;

import com.brarato.form.helper.Form;

public interface Condition {

    boolean execute(Form form);
}
