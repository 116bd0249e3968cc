/*
 * Builds its screen in code and asks for the Bluetooth permissions that match the API level. It
 * then lists paired devices and those found by discovery, each address only once. The receiver
 * reports broadcasts back through the BtCallBack methods: found devices are added, the adapter
 * turning on restarts the search, and discovery start and finish change the title. devices and the
 * list adapter's strings grow together, so a tapped row's position indexes its device.
 */
package com.printer

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.brarato.ext.requestPermission
import com.printer.bean.BtCallBack

/**
 * 选择蓝牙打印机：列出已配对与搜索到的设备，点选后以 RESULT_OK 返回，
 * extra "BluetoothDevice" 为只含所选设备的列表。
 */
@SuppressLint("MissingPermission")
class SearchBtActivity : FragmentActivity(), BtCallBack {

    /**
     * Null when the system has no Bluetooth service or adapter, in which case search ends the
     * screen.
     */
    private val bluetoothAdapter: BluetoothAdapter? by lazy {
        (getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
    }
    private val devices = arrayListOf<BluetoothDevice>()
    private lateinit var titleTxt: TextView
    private lateinit var listAdapter: ArrayAdapter<String>
    private val receiver = BtBroadcastReceiver(this)
    /**
     * Lets search run again from stateChanged without registering the receiver twice. It also
     * makes onDestroy unregister only a receiver that was actually registered.
     */
    private var registered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleTxt = TextView(this).apply {
            text = "选择打印机"
            textSize = 18f
            gravity = Gravity.CENTER
            setTextColor(Color.BLACK)
            setPadding(0, 40, 0, 40)
        }
        listAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, arrayListOf())
        val listView = ListView(this).apply {
            adapter = listAdapter
            setOnItemClickListener { _, _, position, _ -> select(devices[position]) }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(titleTxt)
            addView(listView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })

        // Android 12 and later need the scan and connect permissions, while older versions need
        // fine location for discovery to report devices.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        // A refusal finishes the screen without setting a result, so the caller gets
        // RESULT_CANCELED.
        requestPermission(permissions) { granted ->
            if (granted) search() else finish()
        }
    }

    private fun search() {
        val adapter = bluetoothAdapter
        if (adapter == null) {
            Toast.makeText(this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        if (!registered) {
            registerReceiver(receiver, IntentFilter().apply {
                addAction(BluetoothDevice.ACTION_FOUND)
                addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                addAction(BluetoothDevice.ACTION_PAIRING_REQUEST)
                addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
                addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            })
            registered = true
        }
        // Bluetooth off: ask to turn it on; stateChanged starts the search once it is on.
        if (!adapter.isEnabled) {
            startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            return
        }
        // Paired devices are listed first, then discovery adds others as ACTION_FOUND broadcasts
        // arrive.
        adapter.bondedDevices?.forEach { addDevice(it) }
        adapter.startDiscovery()
    }

    private fun addDevice(device: BluetoothDevice) {
        // Matching by address drops a device seen twice, such as a paired one that discovery finds
        // again.
        if (devices.any { it.address == device.address }) return
        devices.add(device)
        // A device without a name is shown by its address.
        listAdapter.add(device.name ?: device.address)
    }

    private fun select(device: BluetoothDevice) {
        // Stops the running scan, then returns the chosen device as a one-element list.
        bluetoothAdapter?.cancelDiscovery()
        setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("BluetoothDevice", arrayListOf(device)))
        finish()
    }

    override fun found(intent: Intent) {
        @Suppress("DEPRECATION")
        intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)?.let { addDevice(it) }
    }

    override fun stateChanged(intent: Intent) {
        // Only the switch to on restarts search, which now finds the adapter enabled and lists the
        // devices.
        if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
            search()
        }
    }

    override fun pairingRequest(intent: Intent) {
    }

    override fun boundStateChanged(intent: Intent) {
    }

    override fun discoveryStarted(intent: Intent) {
        titleTxt.text = "正在搜索打印机…"
    }

    override fun discoveryFinished(intent: Intent) {
        titleTxt.text = "选择打印机"
    }

    override fun onDestroy() {
        // Registered only once permission was granted and the search began.
        if (registered) {
            // Any scan still running is stopped before the receiver is removed.
            bluetoothAdapter?.cancelDiscovery()
            unregisterReceiver(receiver)
            registered = false
        }
        super.onDestroy()
    }
}
