/*
 * Checks an identity card number. Empty input passes when allowsNull is set and otherwise returns
 * emptyMsg. Any other input goes to IdCardUtils.validateCard, and a failed check returns
 * invalidMsg.
 */
package com.brarato.form.rule;

import com.brarato.base.utils.EmptyUtils;
import com.brarato.base.utils.IdCardUtils;

public class IDIdentityCardRule extends ConditionRule<String> {

    private boolean allowsNull = true;

    IDIdentityCardRule(String invalidMsg, boolean allowsNull, String emptyMsg) {
        super(s -> {
            if (EmptyUtils.isEmpty(s)) {
                if (allowsNull) {
                    return null;
                }
                return emptyMsg;
            }
            boolean validCard = IdCardUtils.validateCard(s);
            if (!validCard) {
                return invalidMsg;
            } else {
                return null;
            }
        });
        // Kept only for isAllowsNull; the check itself uses the constructor argument captured by
        // the lambda.
        this.allowsNull = allowsNull;
    }

    public boolean isAllowsNull() {
        return allowsNull;
    }

}
