package com.brarato.form.model.helpers;

import com.chad.library.adapter.base.BaseViewHolder;
import com.brarato.form.model.Header;

public interface HeaderConfig {

    /**
     * Allows operating on the BaseViewHolder of the given header.
     */
    void operate(BaseViewHolder holder, Header header);
}
