// Stand-in for com.luck.picture.lib.listener.OnResultCallbackListener (PictureSelector library).
package com.luck.picture.lib.listener

interface OnResultCallbackListener<T> {
    fun onResult(result: MutableList<T>)

    fun onCancel()
}
