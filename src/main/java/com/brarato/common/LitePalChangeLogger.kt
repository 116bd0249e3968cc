package com.brarato.common

import com.brarato.base.utils.LogUtil
import com.brarato.service.entity.litepal.SettingHashData
import org.litepal.LitePal

internal object LitePalChangeLogger : (String, String) -> Unit {
    override fun invoke(tag: String, message: String) {
        // The tag argument is ignored, so every message is logged under the fixed tag.
        LogUtil.e("litePalChange", message)
        // Clear all stored setting hashes; the result is ignored
        LitePal.deleteAllAsync(SettingHashData::class.java).listen {

        }
    }

}
