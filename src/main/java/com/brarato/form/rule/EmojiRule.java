package com.brarato.form.rule;

/**
 * Fails when the text holds an emoji (a surrogate pair or a symbol in the emoji blocks).
 */
class EmojiRule extends Rule<String> {

    private final String msg;

    EmojiRule(String msg) {
        this.msg = msg;
    }

    @Override
    public String isValid(String value) {
        if (value == null) {
            return null;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                return msg;
            }
        }
        return null;
    }
}
