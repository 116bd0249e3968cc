/*
 * Follows a receipt print from a Dart call to the bytes written to a Bluetooth socket.
 * PrinterDevice replaces Robolectric's Bluetooth device shadow so each RFCOMM socket the app
 * creates is also kept in a shared list. The test grants BLUETOOTH_CONNECT and calls
 * Print#printTransation on the common channel. It answers the started SearchBtActivity with a
 * picked device, then drains that socket's output as GBK text until the signature label appears,
 * and checks the receipt's fields.
 */
package com.printer

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Intent
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.idleUntil
import com.brarato.consentGiven
import faraday.activity.FlutterContainerActivity
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothSocket

/**
 * The printer: the socket a receipt is printed through, as Robolectric's Bluetooth device makes it, kept
 * so the test reads what the app sent.
 */
@Implements(BluetoothDevice::class)
class PrinterDevice : ShadowBluetoothDevice() {
    companion object {
        /**
         * Appended to from every socket creation and never cleared in this code, so the test reads
         * last() to get the newest socket.
         */
        val sockets = mutableListOf<BluetoothSocket>()
    }

    @Implementation
    override fun createRfcommSocketToServiceRecord(uuid: UUID): BluetoothSocket =
        super.createRfcommSocketToServiceRecord(uuid).also { sockets += it }
}

/**
 * Dart asks to print a receipt; the picked Bluetooth printer receives it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PrinterDevice::class])
class PrintReceiptTest {

    @Test
    fun aPaymentReceiptReachesThePickedPrinter() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        consentGiven()
        val page = Robolectric.buildActivity(FlutterContainerActivity::class.java).setup().get()

        val source = """{"userName":"王小明","addressFull":"西湖·文三路8号","amount":1500,"payDateStr":"2026-12-01","receTypeStr":"微信","commitUser":"李娜"}"""
        val bills = """[{"feeTypeName":"房租","amount":1200,"rentStart":"2026-12-01","rentEnd":"2026-12-31"},{"feeTypeName":"押金","amount":300}]"""
        val reply = Faraday.engine.dartExecutor.callFromDart(Faraday.COMMON_CHANNEL, "Print#printTransation", mapOf("source" to source, "billList" to bills))
        // The reply is true before any printer is picked; printing goes on after the picker
        // returns its result.
        assertEquals(true, reply.result)

        // The printer picker opens; the user picks a printer.
        val picker = shadowOf(page).nextStartedActivityForResult
        assertEquals(SearchBtActivity::class.java.name, picker.intent.component?.className)
        val printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        // The result carries the picked device in a one-element parcelable list under the
        // BluetoothDevice key.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("BluetoothDevice", arrayListOf(printer)))

        idleUntil { PrinterDevice.sockets.isNotEmpty() }
        val received = ByteArrayOutputStream()
        val sink = (PrinterDevice.sockets.last().let { shadowOf(it) } as ShadowBluetoothSocket).outputStreamSink
        // The receipt's Chinese text is only found when the bytes are decoded as GBK.
        val gbk = Charset.forName("GBK")
        // Read as the printer would while the app writes; the receipt ends with the signature line.
        idleUntil {
            // Reading inside the wait keeps draining the sink while the app writes. The whole
            // buffer is decoded on each pass, so a label split across reads is still found.
            while (sink.available() > 0) received.write(sink.read())
            String(received.toByteArray(), gbk).contains("签字：")
        }
        val receipt = String(received.toByteArray(), gbk)
        // The address line drops the middle dot from addressFull. A fee with no rentStart and
        // rentEnd prints 无关联周期 in place of a period. Lines are numbered per bill, starting at 1.
        listOf("收据单", "客户：王小明", "地址：西湖文三路8号", "1 房租", "2026-12-01 至 2026-12-31", "2 押金", "无关联周期",
            "本次支付：", "支付方式：微信", "经办人：李娜").forEach { assertTrue(it, receipt.contains(it)) }
    }
}
