package com.brarato.common

import com.brarato.service.entity.litepal.IdCardTypeData
import org.litepal.LitePal

internal fun Settings.saveIdCardTypes(task: () -> List<IdCardTypeData>?) {
    // Replace all stored ID card types with the freshly built list
    LitePal.deleteAll(IdCardTypeData::class.java)
    // If task returns null or throws, the table stays empty.
    task.invoke()?.let {
        saveSQL(it)
    }
}
