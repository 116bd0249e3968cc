/*
 * Checks a Float against optional bounds, where min is exclusive and max is inclusive. With min 0
 * and max 10, 0 gives minMsg and 10 passes. A null bound is skipped.
 */
package com.brarato.form.rule;

class FloatRangeRule extends ConditionRule<Float> {

    FloatRangeRule(Float min, Float max, String nullMsg, String minMsg, String maxMsg, boolean allowsNull) {
        super(value -> {
            if (value != null) {
                if (min != null && value <= min) {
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
