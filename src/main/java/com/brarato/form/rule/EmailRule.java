/*
 * Word characters, dots, plus or minus before @; dot-separated domain labels after.
 */
package com.brarato.form.rule;

/**
 * An e-mail address: name@domain.tld.
 */
class EmailRule extends RegExpRule {

    EmailRule(boolean allowsNull, String msg) {
        super("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", allowsNull, msg);
    }
}
