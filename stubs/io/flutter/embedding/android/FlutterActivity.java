// Stand-in for io.flutter.embedding.android.FlutterActivity (Flutter embedding): no Flutter UI here.
// The container shows a plain TextView naming its route (intent extra "route"), with the splash
// view from provideSplashScreen() laid over it until its transitionToFlutter completes.
package io.flutter.embedding.android;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public class FlutterActivity extends FragmentActivity {
    public static final String EXTRA_INITIAL_ROUTE = "route";

    private FrameLayout root;
    private TextView routeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        routeView = new TextView(this);
        routeView.setGravity(Gravity.CENTER);
        routeView.setText(getInitialRoute());
        root.addView(routeView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        SplashScreen splashScreen = provideSplashScreen();
        if (splashScreen != null) {
            final View splashView = splashScreen.createSplashView(this, savedInstanceState);
            if (splashView != null) {
                root.addView(splashView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The stand-in's "first frame" is the first layout pass of the route view.
                routeView.post(() -> splashScreen.transitionToFlutter(() -> root.removeView(splashView)));
            }
        }
    }

    /** No splash unless a subclass provides one. */
    public SplashScreen provideSplashScreen() {
        return null;
    }

    /** The route this container shows: intent extra "route", else "/". */
    public String getInitialRoute() {
        String route = getIntent() != null ? getIntent().getStringExtra(EXTRA_INITIAL_ROUTE) : null;
        return route != null ? route : "/";
    }

    /** The plain view standing in for the Flutter UI. */
    public TextView getRouteView() {
        return routeView;
    }
}
