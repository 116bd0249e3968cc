/*
 * Shows a form for adding or editing a lock authorization, with the mode, lock and existing record
 * taken from intent extras. On create it requests the lock's authorization types and builds the
 * form once they arrive. The bottom button validates the form, adds lockId to the values and sends
 * either an update or an add request. On success it shows a message and closes.
 */
package com.brarato.modules.meter.ui.activity

import android.os.Bundle
import com.brarato.R
import com.brarato.base.utils.ext.showMsg
import com.brarato.form.ext.extIsNotValid
import com.brarato.modules.meter.service.api.DeviceService
import com.brarato.modules.meter.service.entity.DeviceLockAuthResponse
import com.brarato.net.Net
import com.brarato.net.callback.enqueue
import com.brarato.service.entity.response.LockAuthTypeResponse
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.form.create.CreateAuthorizeForm
import com.brarato.ui.widget.BottomButton
import okhttp3.ResponseBody

class LockAuthorizeEditActivity : BaseForm2Activity() {

    private val isEdit by lazy { intent.getBooleanExtra("isEdit", false) }
    /**
     * Defaults to 0L when the extra is missing.
     */
    private val lockId by lazy { intent.getLongExtra("lockId", 0L) }
    /**
     * Null when the extra is absent or is not a DeviceLockAuthResponse.
     */
    private val lockData by lazy { intent.getSerializableExtra("lockData") as? DeviceLockAuthResponse }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(if (isEdit) "编辑授权" else "新增授权")
        getLockAuthType()
        findViewById<BottomButton>(R.id.bottomBtn).mainButton?.setOnClickListener { confirm() }
    }

    private fun getLockAuthType() {
        val observeOn =
                Net.rxRetrofit.create(DeviceService::class.java).lockAuthType(lockId)
        observeOn.enqueue(this) { list: LockAuthTypeResponse ->
            var dataList = list.data
            // When adding to a "chidu" lock, auth types 8 and 9 are not offered
            if (!isEdit && dataList.firstOrNull()?.providerCode == "chidu") {
                dataList = dataList.filterNot { it.id == 8 || it.id == 9 }
            }
            // The form is built inside the success callback, so it exists only after the auth-type
            // request returns.
            CreateAuthorizeForm.create(form, dataList, isEdit, lockData)
        }
    }

    private fun confirm() {
        if (form.extIsNotValid()) return
        val values = form.getValues(true)
        // lockId goes into the body values as well as being passed as a separate request argument.
        values["lockId"] = lockId
        val observeOn = if (isEdit) {
            // When lockData or its authId is missing, 0L is sent as the auth id.
            Net.rxRetrofit.create(DeviceService::class.java).updateAuthLock(lockId, lockData?.authId?.toLong() ?: 0L, values)
        } else {
            Net.rxRetrofit.create(DeviceService::class.java).addLockAuth(lockId, values)
        }
        // The response body is ignored; only success matters here.
        observeOn.enqueue(this) { _: ResponseBody ->
            showMsg(if (isEdit) "编辑成功" else "授权成功")
            finish()
        }
    }
}
