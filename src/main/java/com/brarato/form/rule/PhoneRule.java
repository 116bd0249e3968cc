package com.brarato.form.rule;

/**
 * A mainland mobile number: 11 digits starting with 1.
 */
class PhoneRule extends RegExpRule {

    PhoneRule(boolean allowsNull, String msg) {
        super("^1\\d{10}$", allowsNull, msg);
    }
}
