/*
 * Maps one string entry to JobData; a non-numeric key makes toInt throw.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.JobData

internal object JobTransform : (Map.Entry<String, String>) -> JobData {
    override fun invoke(element: Map.Entry<String, String>): JobData {
        return JobData(element.key.toInt(), element.value)
    }
}
