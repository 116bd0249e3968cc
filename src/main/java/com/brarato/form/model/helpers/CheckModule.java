/*
 * An item that can be checked, with an id, a description and a checked flag that can be set.
 */
package com.brarato.form.model.helpers;

public interface CheckModule {

    int getID();

    String getDescribe();

    boolean isChecked();

    void setChecked(boolean checked);

}
