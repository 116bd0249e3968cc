package com.brarato.modules.meter.ui.activity

import com.brarato.modules.meter.service.api.MeterRecorderService
import com.brarato.net.Net
import kotlinx.coroutines.CoroutineScope

/**
 * The submit of the meter list's readings ({req: [...]}); the screen is told of the answer.
 */
@Suppress("FunctionName")
fun MeterCheckListPostSubmit(map: MutableMap<String, Any>, activity: MeterCheckListActivity): suspend CoroutineScope.() -> Unit = {
    val response = Net.jsonRetrofit.create(MeterRecorderService::class.java).meterRecorder(map)
    activity.makeMeterRecorderSucceed(response)
}
