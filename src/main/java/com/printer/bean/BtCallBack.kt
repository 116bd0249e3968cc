package com.printer.bean

import android.content.Intent

/**
 * 蓝牙广播回调，每个方法收到对应广播的原始 Intent。
 */
interface BtCallBack {
    /** BluetoothDevice.ACTION_FOUND */
    fun found(intent: Intent)

    /** BluetoothAdapter.ACTION_STATE_CHANGED */
    fun stateChanged(intent: Intent)

    /** BluetoothDevice.ACTION_PAIRING_REQUEST */
    fun pairingRequest(intent: Intent)

    /** BluetoothDevice.ACTION_BOND_STATE_CHANGED */
    fun boundStateChanged(intent: Intent)

    /** BluetoothAdapter.ACTION_DISCOVERY_STARTED */
    fun discoveryStarted(intent: Intent)

    /** BluetoothAdapter.ACTION_DISCOVERY_FINISHED */
    fun discoveryFinished(intent: Intent)
}
