/*
 * Checks an Integer against optional inclusive bounds. With min 1 and max 5, both 1 and 5 pass, 0
 * gives minMsg and 6 gives maxMsg. A null value gives nullMsg unless allowsNull is set.
 */
package com.brarato.form.rule;

class IntegerRangeRule extends ConditionRule<Integer> {

    IntegerRangeRule(Integer min, Integer max, String nullMsg, String minMsg, String maxMsg, boolean allowsNull) {
        super(value -> {
            if (value != null) {
                if (min != null && value < min) {
                    return minMsg;
                }
                if (max != null && value > max) {
                    return maxMsg;
                }
            } else if (!allowsNull) {
                return nullMsg;
            }
            return null;
        });
    }
}
