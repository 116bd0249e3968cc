/*
 * Flutter container activity that turns off window animations after the base setup.
 */
package faraday.activity

import android.os.Bundle

/**
 *  透明背景页面
 */
class TransparentBackgroundFlutterActivity : FlutterContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setWindowAnimations(0)
    }
}
