/*
 * Prints a payment receipt on a Bluetooth printer. printTransaction stores the receipt JSON and
 * bill-list JSON in object-level fields and opens a device-picking screen. On an OK result it
 * hands the first chosen device to startPrint, which launches a coroutine. The coroutine connects
 * on the IO dispatcher, writes the receipt through printTransactionInfo, closes the socket and
 * finally clears the stored fields.
 */
package faraday.utils

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Intent
import com.printer.SearchBtActivity
import com.printer.utils.BluetoothUtil
import com.printer.utils.PrintUtil
import com.brarato.base.utils.NumberUtils
import com.brarato.base.utils.ext.showError
import com.brarato.flutter.g_faraday.Faraday
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object PrintDetailUtils {
    /**
     * Shared between printTransaction and the running print, so a second call before the print
     * finishes replaces the data the first print reads.
     */
    private var source: String? = null
    private var billList: String? = null

    fun printTransaction(source: String?, billList: String?) {
        // With no current activity, nothing is stored and no screen opens.
        val activity = Faraday.getCurrentActivity() ?: return
        this.source = source
        this.billList = billList

        activity.pushForResult(Intent(activity, SearchBtActivity::class.java)) { resultCode, data ->
            if (resultCode != Activity.RESULT_OK) return@pushForResult
            if (data == null) return@pushForResult
            val extras = data.extras ?: return@pushForResult
            val deviceList =
                extras.getParcelableArrayList<BluetoothDevice>("BluetoothDevice")
            // Only the first device is used; a missing or empty list prints nothing.
            deviceList?.firstOrNull()?.let {
                startPrint(it)
            }
        }
    }

    private fun startPrint(device: BluetoothDevice) {
        // Any exception in the coroutine, including JSON parse errors and socket write errors,
        // reaches this handler and shows the connection-failure message.
        GlobalScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, e ->
            "打印机连接失败".showError()
        }) {
            connectDevice(device)
        }.invokeOnCompletion {
            this.source = null
            this.billList = null
        }
    }

    suspend fun connectDevice(device: BluetoothDevice) {
        withContext(Dispatchers.IO) {
            val bluetoothSocket = BluetoothUtil.connectDevice(device)
            // A null or unconnected socket shows the error on the main thread and skips printing.
            if (bluetoothSocket == null || !bluetoothSocket.isConnected) {   //未连接成功
                withContext(Dispatchers.Main) {
                    "打印机连接失败".showError()
                }
                return@withContext
            }
            try {
                if (source != null && billList != null) {
                    printTransactionInfo(bluetoothSocket, source!!, billList!!)
                }
            } finally {
                bluetoothSocket.close()
            }
        }
    }

    private fun printTransactionInfo(
        bluetoothSocket: BluetoothSocket,
        source: String,
        billList: String
    ) {
        val sourceJson = JSONObject(source)
        val userName = sourceJson.optString("userName") ?: ""
        // Strips every "·" from the address before printing.
        val addressFull = sourceJson.optString("addressFull").replace("·", "")
        // A missing or non-numeric amount becomes 0.0.
        val amount = sourceJson.optDouble("amount", 0.0)
        val payDateStr = sourceJson.optString("payDateStr") ?: ""
        val receTypeStr = sourceJson.optString("receTypeStr") ?: ""
        val commitUser = sourceJson.optString("commitUser") ?: ""

        val outputStream = bluetoothSocket.outputStream
        // Text is encoded with the GBK charset before it is written to the socket.
        val prtUtil = PrintUtil(outputStream, "GBK")
        // Alignment 1 applies to the title only; 0 is set again before the body.
        prtUtil.printAlignment(1)
        prtUtil.printLargeText("收据单")
        prtUtil.printLine()
        prtUtil.printAlignment(0)

        prtUtil.printLine()
        prtUtil.printText("客户：$userName")
        prtUtil.printLine()

        prtUtil.printText("地址：$addressFull")
        prtUtil.printLine(2)

        prtUtil.printTwoColumn("费用项", "金额")
        prtUtil.printLine()
        prtUtil.printDashLine()

        val array = JSONArray(billList)
        var index = 0
        val total = array.length()
        // Guards the do-while, which would otherwise run once and throw on getJSONObject(0) for an
        // empty array; an empty list prints only the header and dash lines.
        if (total > 0) {
            do {
                array.getJSONObject(index).let { bill ->
                    val amount = bill.optDouble("amount", 0.0)
                    val name = bill.optString("feeTypeName")
                    val start = bill.optString("rentStart")
                    val end = bill.optString("rentEnd")
                    // Rows are numbered from 1, so index 0 prints as "1 name".
                    prtUtil.printTwoColumn(
                        "${index + 1} $name",
                        NumberUtils.formatNum(amount)
                    )
                    prtUtil.printLine()
                    prtUtil.printTwoColumn(
                        if (start.isNullOrEmpty() && end.isNullOrEmpty()) "无关联周期" else "$start 至 $end",
                        ""
                    )
                    // Adds a gap between bills but none after the last one; with 3 bills, gaps
                    // follow only the first two.
                    if (index + 1 != array.length()) {
                        prtUtil.printLine(2)
                    }
                }
                index++
            } while (index < total)
        }
        prtUtil.printDashLine()
        prtUtil.printLine(2)

        // This total comes from the source JSON, not from summing the bill amounts.
        prtUtil.printText("本次支付：${NumberUtils.formatNum(amount)}");prtUtil.printLine()
        prtUtil.printText("支付时间：$payDateStr");prtUtil.printLine()
        prtUtil.printText("支付方式：$receTypeStr");prtUtil.printLine()
        prtUtil.printText("  经办人：$commitUser")
        prtUtil.printLine(2)
        prtUtil.printText("签字：")
        prtUtil.printLine(5)
    }
}
