/*
 * Launches SplashActivity under Robolectric and prints its visible texts. It then advances the
 * main looper by a second so messages posted with a delay can run. After waiting until the splash
 * finishes, it builds and prints whichever activity the splash started. print walks the view tree
 * depth-first: each visible EditText prints as its hint and text in brackets, and each other
 * non-empty TextView prints as its text.
 */
package com.solbelix.genew;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solbelix.genew.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the launcher activity against the replacement server on 127.0.0.1,
 * printing the screen that comes up and its visible texts. Not a test: run it by name.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("Replacement server: http://127.0.0.1:" + server.getPort() + "/app_server");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        // Idling for a second runs messages posted up to a second ahead. waitFor then keeps
        // pumping the looper for work answered from other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> splash.isFinishing());
        print(next(splash));
    }

    private static void print(Activity activity) {
        System.out.println("== Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible hides its whole subtree, because its children are never
        // visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is tested first because it is also a TextView and would otherwise print without
        // its hint.
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
