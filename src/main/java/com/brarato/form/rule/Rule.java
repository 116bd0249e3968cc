/*
 * The base type for validators, with factory methods. isValid returns null when a value passes and
 * an error message when it fails, so callers test the result for null. The static methods build
 * the concrete rules with preset messages and null handling, so call sites never need the
 * package-private range and id-card constructors.
 */
package com.brarato.form.rule;

import com.brarato.form.model.helpers.DoubleDate;

public abstract class Rule<T> {

    public abstract String isValid(T value);

    public static <U> Rule<U> required(String msg) {
        return RequiredRule.rule(msg);
    }

    public static Rule<String> email() {
        return new EmailRule(false, "email address incorrect");
    }

    public static Rule<String> phone(String msg, boolean allowsNull) {
        return new PhoneRule(allowsNull, msg);
    }

    public static Rule<String> idCard() {
        return new IDCardRule(false, "please input valid id card num");
    }

    public static Rule<String> idIdentityCard(boolean allowsNull) {
        // Passes two fixed messages, one for an invalid number and one for an empty value when
        // nulls are not allowed.
        return new IDIdentityCardRule("您输入的身份证号有误，请核对后重新输入", allowsNull, "请输入身份证号码");
    }

    public static Rule<String> emoji(String msg) {
        return new EmojiRule(msg);
    }

    /**
     * This primitive-float variant always rejects null with nullMsg. Its bound is exclusive, so a
     * value equal to min fails.
     */
    public static Rule<Float> minFloat(float min, String minMsg, String nullMsg) {
        return new FloatRangeRule(min, null, nullMsg, minMsg, null, false);
    }

    public static Rule<Float> maxFloat(Float max, String maxMsg, boolean allowsNull, String nullMsg) {
        return new FloatRangeRule(null, max, nullMsg, null, maxMsg, allowsNull);
    }

    public static Rule<Float> minFloat(Float min, String minMsg, boolean allowsNull, String nullMsg) {
        return new FloatRangeRule(min, null, nullMsg, minMsg, null, allowsNull);
    }

    /**
     * msg is used both for the null message and for the max message.
     */
    public static Rule<Float> maxFloat(Float max, String msg, boolean allowsNull) {
        return new FloatRangeRule(null, max, msg, null, msg, allowsNull);
    }

    public static Rule<Float> rangeFloat(Float min, Float max, String minMsg, String maxMsg, boolean allowsNull, String nullMsg) {
        return new FloatRangeRule(min, max, nullMsg, minMsg, maxMsg, allowsNull);
    }

    public static Rule<DoubleDate> doubleDateRule(String firstMsg, String secondMsg) {
        return new DoubleDateRule(firstMsg, secondMsg);
    }

    /**
     * Accepts every value, null included.
     */
    public static <U> Rule<U> nullRule() {
        return new Rule<U>() {
            @Override
            public String isValid(U value) {
                return null;
            }
        };
    }

}
