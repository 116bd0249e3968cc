package com.printer.utils

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import java.io.IOException
import java.util.UUID

/**
 * 蓝牙打印机连接。
 */
object BluetoothUtil {
    /** Serial Port Profile, the service Bluetooth receipt printers offer. */
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /**
     * Opens an RFCOMM socket to the printer; blocks while connecting, so call it off the main
     * thread. Null when the printer cannot be reached.
     */
    fun connectDevice(device: BluetoothDevice): BluetoothSocket? {
        return try {
            device.createRfcommSocketToServiceRecord(SPP_UUID).apply { connect() }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
