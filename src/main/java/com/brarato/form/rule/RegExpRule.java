/*
 * Checks a string against a regular expression; a flag decides whether null passes.
 */
package com.brarato.form.rule;

import java.util.regex.Pattern;

/**
 * Rule to validate a string against a regular expression.
 */
public class RegExpRule extends Rule<String> {

    protected String regexp = "";
    protected boolean allowsNull = true;
    protected String msg;

    /**
     * @see RegExpRule
     */
    public RegExpRule(String regexp, boolean allowsNull, String msg) {
        this.regexp = regexp;
        this.allowsNull = allowsNull;
        this.msg = msg;
    }

    @Override
    public String isValid(String value) {
        if (value != null) {
            // Pattern.matches needs the whole string to match. With [0-9]+, "12" passes but "12a"
            // returns msg. An empty string is not null, so it is matched against the pattern too.
            if (Pattern.matches(regexp, value)) {
                return null;
            }
            return msg;
        }

        // The same msg is returned for a rejected null and for a failed match.
        if (!allowsNull) {
            return msg;
        }
        return null;
    }

    public boolean isAllowsNull() {
        return allowsNull;
    }
}
