/*
 * Gives every wrapper one shared way to defer work onto YxrImPlugin.handler.
 */
package com.brarato.yxr_im

/**
 * 子模块的调度器
 */
interface EMWrapper {
    fun post(runnable: Runnable) {
        YxrImPlugin.handler.post(runnable)
    }
}
