package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * The hash the server last gave for one settings key; a changed hash makes Settings fetch that key
 * again.
 */
public class SettingHashData extends LitePalSupport {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
