/*
 * Demo screen that passes data between native and Flutter in both directions. When it is created,
 * it prints the extras it was launched with. One button opens a Flutter route and prints the map
 * that route returns. The other sets a result and finishes, so a Flutter caller receives it.
 */
package faraday.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.brarato.R
import faraday.bridge.FlutterRoute
import faraday.pushFlutter
import java.io.Serializable

/**
 * 演示原生与 flutter 页面互相跳转及传值
 */
class DemoActivity: FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flutter_demo)

        paramsFromFlutter()

        findViewById<Button>(R.id.btn1).setOnClickListener {
            toFlutterPage()
        }

        findViewById<Button>(R.id.btn2).setOnClickListener {
            setResultToFlutter()
        }
    }

    /**
     * 接收 flutter 页面传过来的参数
     */
    private fun paramsFromFlutter() {
        intent.extras?.let {
            findViewById<TextView>(R.id.infoTxt).append("flutter 跳转原生时携带的参数: \n$it")
        }
    }

    /**
     * 跳转 flutter 页面
     */
    private fun toFlutterPage() {
        val route = FlutterRoute.PurchaseReplenish(type = 13)
        // The callback runs only when Flutter pops with RESULT_OK and a HashMap. Any other result
        // type throws inside pushFlutter.
        pushFlutter(route) { result : HashMap<*, *> ->
            findViewById<TextView>(R.id.infoTxt).append("\n Flutter 返回的数据：\n$result")
        }
    }

    /**
     * 给 flutter 页面回传数据, flutter 可在 callback 接受.
     */
    private fun setResultToFlutter() {
        // Each setResult replaces the one before it. Only the last one, an empty string list under
        // "result", is delivered when finish runs.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("result", "data form native")
        })
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("result", hashMapOf("data" to 123) as Serializable)
        })
        setResult(Activity.RESULT_OK, Intent().apply {
            putStringArrayListExtra("result", arrayListOf())
        })
        finish()
    }

}
