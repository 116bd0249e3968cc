/*
 * Wraps a lambda as a Rule: isValid returns whatever the Condition gives, null when the value
 * passes or a message when it fails.
 */
package com.brarato.form.rule;

public class ConditionRule<U> extends Rule<U> {

    private Condition<U> condition;

    public ConditionRule(Condition<U> condition) {
        this.condition = condition;
    }

    public interface Condition<T> {
        String execute(T value);
    }

    @Override
    public String isValid(U value) {
        return condition.execute(value);
    }
}
