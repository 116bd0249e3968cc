package com.brarato.form.rule;

/**
 * The shape of an identity card number: 15 digits, or 17 digits and a digit or X.
 */
class IDCardRule extends RegExpRule {

    IDCardRule(boolean allowsNull, String msg) {
        super("^(\\d{15}|\\d{17}[\\dXx])$", allowsNull, msg);
    }
}
