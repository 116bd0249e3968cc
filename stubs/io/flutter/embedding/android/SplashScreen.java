// Stand-in for io.flutter.embedding.android.SplashScreen (Flutter embedding): the view shown over a
// Flutter container until the (here absent) first Flutter frame.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface SplashScreen {
    View createSplashView(Context context, Bundle savedInstanceState);

    void transitionToFlutter(Runnable onTransitionComplete);

    default boolean doesSplashViewRememberItsTransition() {
        return false;
    }

    default Bundle saveSplashScreenState() {
        return null;
    }
}
