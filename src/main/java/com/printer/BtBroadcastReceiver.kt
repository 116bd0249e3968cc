/*
 * Routes Bluetooth broadcast intents to a BtCallBack. onReceive reads the intent's action and
 * passes the whole intent to the callback method that matches one of six adapter or device
 * actions.
 */
package com.printer

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.printer.bean.BtCallBack

class BtBroadcastReceiver(private val btCallBack: BtCallBack):BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            val action: String = it.action.orEmpty()
            // A null action becomes an empty string through orEmpty and is dropped here, before
            // any dispatch.
            if (TextUtils.isEmpty(action)){
                return
            }
            // Actions other than these six match no branch, since the when has no else, and are
            // ignored.
            when(action){
                BluetoothDevice.ACTION_FOUND -> btCallBack.found(it)
                BluetoothAdapter.ACTION_STATE_CHANGED -> btCallBack.stateChanged(it)
                BluetoothDevice.ACTION_PAIRING_REQUEST -> btCallBack.pairingRequest(it)
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> btCallBack.boundStateChanged(it)
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> btCallBack.discoveryStarted(it)
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> btCallBack.discoveryFinished(it)
            }

        }

    }
}
