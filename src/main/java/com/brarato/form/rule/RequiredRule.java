/*
 * Returns the stored message when EmptyUtils reports the value empty, and null otherwise. rule()
 * creates the instance and sets that message.
 */
package com.brarato.form.rule;

import com.brarato.base.utils.EmptyUtils;

public class RequiredRule<T> extends Rule<T> {

    private String msg;

    public static <U> RequiredRule<U> rule(String msg) {
        RequiredRule<U> rule = new RequiredRule<>();
        rule.msg = msg;
        return rule;
    }

    @Override
    public String isValid(T value) {
        if (EmptyUtils.isEmpty(value)) {
            return msg;
        }
        return null;
    }
}
