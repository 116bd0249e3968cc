package com.brarato.form.rule;

import com.brarato.form.model.helpers.DoubleDate;

/**
 * Both dates are required: firstMsg when the start is missing, secondMsg when the end is.
 */
class DoubleDateRule extends Rule<DoubleDate> {

    private final String firstMsg;
    private final String secondMsg;

    DoubleDateRule(String firstMsg, String secondMsg) {
        this.firstMsg = firstMsg;
        this.secondMsg = secondMsg;
    }

    @Override
    public String isValid(DoubleDate value) {
        if (value == null || value.getStartDate() == null) {
            return firstMsg;
        }
        if (value.getEndDate() == null) {
            return secondMsg;
        }
        return null;
    }
}
