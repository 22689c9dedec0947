/*
 * Launches the login activity under Robolectric, on top of whatever the AppTest base sets up, and
 * prints its title and then every visible text on its screen. setup runs the activity through its
 * lifecycle up to resumed, so the layout exists before print walks the window's view tree depth
 * first.
 */
package com.jaltara.invitation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app here: the stand-in server up (AppTest), then the launcher activity under
 * Robolectric, and prints what its screen shows. Run: mvn -q -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

    @Test
    public void start() {
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("== " + launcher.getTitle() + " ==");
        print(launcher.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children, so nothing inside a
        // hidden group is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text view prints its hint in brackets instead, so empty input fields still
            // show what they ask for.
            System.out.println(view.getClass().getSimpleName() + ": "
                    + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
