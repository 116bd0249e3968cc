package faraday.activity

import android.graphics.Color
import com.brarato.flutter.g_faraday.FaradayActivity
import com.brarato.flutter.g_faraday.FaradayColorBaseSplashScreen
import io.flutter.embedding.android.SplashScreen

/**
 * Flutter 页面容器：newContainer 打开的 Flutter 页面都在这里显示，MainActivity 与透明背景页面在此基础上扩展。
 */
open class FlutterContainerActivity : FaradayActivity() {

    /**
     * Until the first Flutter frame the page shows a plain view in the background colour the intent
     * was built with (transparent pages pass 0); without one it is white.
     */
    override fun provideSplashScreen(): SplashScreen {
        val color = if (intent.hasExtra(EXTRA_BACKGROUND_COLOR)) {
            intent.getIntExtra(EXTRA_BACKGROUND_COLOR, Color.WHITE)
        } else {
            null
        }
        return FaradayColorBaseSplashScreen(color)
    }
}
