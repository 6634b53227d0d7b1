package com.solbelix.genew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.solbelix.genew.activity.GenewMainActivity;
import com.solbelix.genew.fragment.CalendarDayFragment;
import com.solbelix.genew.fragment.CalendarWeekFragment;
import com.solbelix.genew.fragment.CartFragment;
import com.solbelix.genew.fragment.FeedFragment;
import com.solbelix.genew.fragment.LogFragment;
import com.solbelix.genew.fragment.NoticeListFragment;
import com.solbelix.genew.fragment.SearchFragment;
import com.solbelix.genew.fragment.SearchFriendFragment;
import com.solbelix.genew.fragment.TodoGoalFragment;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.UserModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.GenewServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one replacement server per test run, with ServerConfig pointed at it
 * before ServerConfig loads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final GenewServer server = startServer();
    private static int users;
    private ActivityController<GenewMainActivity> mainController;

    private static GenewServer startServer() {
        GenewServer s = GenewServer.start("127.0.0.1", 0);
        System.setProperty("genew.server.url", "http://127.0.0.1:" + s.getPort() + "/app_server");
        System.setProperty("genew.google.url", "http://127.0.0.1:" + s.getPort());
        return s;
    }

    /** The package is signed, as on a phone (the main screen logs the signing key's hash). */
    @Before
    public void signPackage() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.solbelix.genew").signatures = new Signature[]{new Signature("00")};
    }

    /** Starts the main screen and waits until its first month load is done; it is closed after the test. */
    protected GenewMainActivity openMain() {
        mainController = Robolectric.buildActivity(GenewMainActivity.class).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return mainController.get();
    }

    /**
     * The main screen opened by openMain is closed as when the app closes. The panels are one
     * instance each for the process: a test leaves none open on its main screen.
     */
    @After
    public void closeMain() {
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        for (android.app.Fragment panel : new android.app.Fragment[]{CalendarDayFragment.getInstance(), CalendarWeekFragment.getInstance(),
                CartFragment.getInstance(), FeedFragment.getInstance(), LogFragment.getInstance(), NoticeListFragment.getInstance(),
                SearchFragment.getInstance(), SearchFriendFragment.getInstance(), TodoGoalFragment.getInstance()}) {
            if (panel.isAdded()) {
                panel.getFragmentManager().beginTransaction().remove(panel).commitNowAllowingStateLoss();
            }
        }
    }

    /** Runs the main looper until the condition holds; Volley answers from its own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given time, while answers on their way come in. */
    protected static void quiet(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The extra "MODEL" as another screen gets it, after its Intent went through a Parcel. */
    protected static <T extends Parcelable> T passed(Parcelable model) {
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("MODEL", model).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        intent.setExtrasClassLoader(model.getClass().getClassLoader());
        return intent.getParcelableExtra("MODEL");
    }

    /** The text the TextView of the given id shows. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    protected static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Posts to the replacement server as another client would, with an optional session. */
    protected static JSONObject post(String path, String sessionId, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/app_server" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (sessionId != null) {
            c.setRequestProperty("Session-Id", sessionId);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Registers a new user and returns the answer (session_id, user). */
    protected static JSONObject register(String name) throws Exception {
        String email = name + (++users) + "@genew.test";
        return post("/register", null, new JSONObject().put("email", email).put("password", "pw").put("name", name));
    }

    /** Registers a new user and logs the app in as that user, as LoginActivity does. */
    protected static UserModel login(String name) throws Exception {
        JSONObject answer = register(name);
        Session.getInstance().setSessionId(answer.getString("session_id"));
        Session.getInstance().setUserModel(UserModel.parseJsonObject(answer.getJSONObject("user")));
        return Session.getInstance().getUserModel();
    }
}
