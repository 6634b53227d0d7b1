/*
 * Walks the start-up path: the splash's delayed login check, register, e-mail and Google logins,
 * refused attempts, an unreachable server and keep-login. afterSplash and submit step from one
 * screen to the next with next. They wait until the previous screen finishes and, for the main
 * screen, until its loading dialog is gone. Checks look at the opened screen, the Session
 * singleton, the started notice service and, after registering, the server itself.
 */
package com.solbelix.genew.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solbelix.genew.AppTest;
import com.solbelix.genew.R;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.service.NoticeService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashLoginTest extends AppTest {

    /** Runs the splash's delayed login check and returns the screen it opens. */
    private static Activity afterSplash() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash posts its check with a delay, so the main looper is advanced one second of
        // virtual time before waiting for the splash to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(splash::isFinishing);
        return next(splash);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks and returns the main screen the login screen opens, once its month is loaded. */
    private static GenewMainActivity submit(Activity login, int button) throws Exception {
        // Works for any of the login screen's submit buttons. It returns only once login has
        // finished and main's loading dialog is hidden.
        login.findViewById(button).performClick();
        waitFor(login::isFinishing);
        GenewMainActivity main = next(login);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    /** J1, J3: a fresh start leads to login; registering opens the main screen on this month. */
    @Test
    public void freshStartRegisters() throws Exception {
        Activity login = afterSplash();
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.editEmail, "new@genew.test");
        type(login, R.id.editPassword, "pw");
        // The name field is filled for registering, unlike for a plain login.
        type(login, R.id.editName, "새사람");
        GenewMainActivity main = submit(login, R.id.btnRegister);
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) + "", text(main, R.id.txtYear));
        // Calendar months are zero-based, so the screen's month is compared with MONTH + 1.
        assertEquals(now.get(Calendar.MONTH) + 1 + "", text(main, R.id.txtMonth));
        assertEquals("새사람", Session.getInstance().getUserModel().getName());
        // A newly registered user starts with exactly one selected calendar.
        assertEquals(1, Session.getInstance().getSelectedCalendarList().size());
        assertEquals(NoticeService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        // A server login with the same e-mail and password answers code 0, which proves the
        // account was stored.
        assertEquals(0, post("/login", null, new JSONObject().put("email", "new@genew.test").put("password", "pw")).getInt("code"));
    }

    /** J2, J6: logging in with e-mail and password shows the main screen with its badges. */
    @Test
    public void loginShowsBadges() throws Exception {
        JSONObject user = register("host");
        String sid = user.getString("session_id");
        String cal = post("/calendar/list", sid, new JSONObject().put("user_seq", user.getJSONObject("user").getString("seq")))
                .getJSONArray("calendar").getJSONObject(0).getString("seq");
        // The host's meeting gives main one hosted item to show in the host badge.
        post("/schedule/create", sid, new JSONObject().put("calendar_seq", cal).put("title", "모임").put("meeting", true)
                .put("start_dt", "2099-01-01 10:00").put("end_dt", "2099-01-01 11:00"));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editEmail, user.getJSONObject("user").getString("email"));
        type(login, R.id.editPassword, "pw");
        GenewMainActivity main = submit(login, R.id.btnLogin);
        // The badges appear only after main's own request, so the test waits for visibility, then
        // checks the count and the host label's highlight colour.
        waitFor(() -> main.findViewById(R.id.txtHostCount).getVisibility() == View.VISIBLE);
        assertEquals("1", text(main, R.id.txtHostCount));
        assertEquals(Color.parseColor("#ff6600"), ((TextView) main.findViewById(R.id.txtHost)).getCurrentTextColor());
        // This user has nothing attended and nothing in the cart, so both of those badges end up
        // hidden.
        waitFor(() -> main.findViewById(R.id.txtAttendCount).getVisibility() == View.GONE
                && main.findViewById(R.id.txtCartCount).getVisibility() == View.GONE);
    }

    /** J2, J3: an empty field, a wrong password or a taken e-mail shows a toast and stays on the login screen. */
    @Test
    public void refusedLoginStays() throws Exception {
        JSONObject user = register("wrong");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editEmail, user.getJSONObject("user").getString("email"));
        // With no password typed, the toast appears at once without any wait, so this check runs
        // before any request.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("비밀번호를 입력하세요.", ShadowToast.getTextOfLatestToast());
        // A wrong password reaches the server, and its refusal toast arrives asynchronously.
        type(login, R.id.editPassword, "bad");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "로그인에 실패했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // Registering again with an e-mail that is already taken fails. Through all three
        // attempts, login never finishes.
        type(login, R.id.editName, "중복");
        login.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> "회원가입에 실패했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    /** J4: Google login with the phone's Google account opens the main screen as that user. */
    @Test
    public void googleLogin() throws Exception {
        // Adds a Google account to the shadow AccountManager so the Google login has an account to
        // use.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("gildong@gmail.com", "com.google"));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, R.id.btnGoogleLogin);
        assertEquals("gildong@gmail.com", Session.getInstance().getUserModel().getEmail());
        assertEquals("google", Session.getInstance().getUserModel().getType());
    }

    /** Issue 17 find 1: with the server out of reach, the splash opens the login screen. */
    @Test
    public void unreachableServerLeadsToLogin() throws Exception {
        // The static URI is shared by every test, so the original is saved and restored in finally
        // even if the assertion fails.
        String check = ServerConfig.LOGIN_CHECK_URI;
        // Nothing listens on port 1 of the loopback address, so the check request cannot connect.
        ServerConfig.LOGIN_CHECK_URI = "http://127.0.0.1:1/login/check";
        try {
            assertTrue(afterSplash() instanceof LoginActivity);
        } finally {
            ServerConfig.LOGIN_CHECK_URI = check;
        }
    }

    /** J1: with keep-login on, the next start goes from the splash straight to the main screen. */
    @Test
    public void keptLoginSkipsLogin() throws Exception {
        JSONObject user = register("keep");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editEmail, user.getJSONObject("user").getString("email"));
        type(login, R.id.editPassword, "pw");
        login.findViewById(R.id.checkKeepLogin).performClick();
        // Main is finished and the session id cleared, so reaching main again rests on what the
        // checked keep-login box stored, not on the in-memory session.
        submit(login, R.id.btnLogin).finish();
        Session.getInstance().setSessionId(null);
        assertTrue(afterSplash() instanceof GenewMainActivity);
        assertEquals(user.getJSONObject("user").getString("seq"), Session.getInstance().getUserModel().getSeq());
    }
}
