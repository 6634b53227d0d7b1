/*
 * Signs the user in by e-mail and password or by a Google account name, or registers a new user.
 * All three routes build a JSON body and hand it to login, which posts it through RequestHelper. A
 * successful reply fills the Session singleton with the session id, the user and the keep-login
 * choice. After a registration, the new user's calendars are loaded and marked selected before
 * startMain saves the session and replaces this screen with the main one. The Google route picks
 * an account name in a fixed order and may go through the system account picker first.
 */
package com.solbelix.genew.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solbelix.genew.R;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.CalendarModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.UserModel;
import com.solbelix.genew.model.dao.CalendarDao;
import com.solbelix.genew.util.RequestHelper;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.calendar.CalendarScopes;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log in with e-mail and password or with the Google account, or register. Every success stores
 * the session and opens the main screen.
 */
public class LoginActivity extends Activity {

    /**
     * Credential with the read-only calendar scope; in this class it only holds the chosen Google
     * account name, which is then sent as the login e-mail.
     */
    private GoogleAccountCredential mCredential;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(CalendarScopes.CALENDAR_READONLY));

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject data = new JSONObject();
                try {
                    // The || chain stops at the first empty field, so only one toast appears,
                    // naming that field, and no request is sent.
                    if (!putText(data, "email", R.id.editEmail, "이메일을 입력하세요.")
                            || !putText(data, "password", R.id.editPassword, "비밀번호를 입력하세요.")) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // false: a successful login goes straight to the main screen and leaves calendar
                // selection alone.
                login(ServerConfig.LOGIN_URI, data, false);
            }
        });

        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject data = new JSONObject();
                try {
                    // Registration checks e-mail, then password, then name; with only the name
                    // blank, for example, the name toast is the one shown.
                    if (!putText(data, "email", R.id.editEmail, "이메일을 입력하세요.")
                            || !putText(data, "password", R.id.editPassword, "비밀번호를 입력하세요.")
                            || !putText(data, "name", R.id.editName, "이름을 입력하세요.")) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // true: after a successful registration the user's calendars are selected first
                // (selectCalendars), then the main screen opens.
                login(ServerConfig.REGISTER_URI, data, true);
            }
        });

        findViewById(R.id.btnGoogleLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Account[] accounts = AccountManager.get(LoginActivity.this).getAccountsByType("com.google");
                // Account order: one already chosen on this credential, then the first Google
                // account on the device, then the picker.
                if (mCredential.getSelectedAccountName() != null) {
                    loginGoogle(mCredential.getSelectedAccountName());
                } else if (accounts.length > 0) {
                    loginGoogle(accounts[0].name);
                } else {
                    // 계정이 없는 경우 계정 선택
                    startActivityForResult(mCredential.newChooseAccountIntent(), 1000);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a null intent does nothing, so the user can tap the button again.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            loginGoogle(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        }
    }

    /**
     * Puts the trimmed text of the field under key; an empty field shows the message instead.
     */
    private boolean putText(JSONObject data, String key, int id, String message) throws JSONException {
        // Trimming makes a field holding only spaces count as empty.
        String text = ((EditText) findViewById(id)).getText().toString().trim();
        if ("".equals(text)) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            return false;
        }
        data.put(key, text);
        return true;
    }

    private void loginGoogle(String accountName) {
        mCredential.setSelectedAccountName(accountName);
        // Reading the name back catches a null name, for example a picker result without the
        // account-name extra.
        if (mCredential.getSelectedAccountName() == null) {
            Toast.makeText(getApplicationContext(), "로그인에 실패했습니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject data = new JSONObject();
        try {
            // Only the account's e-mail is sent, with no password; the reply is handled the same
            // way as an e-mail login.
            data.put("email", mCredential.getSelectedAccountName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        login(ServerConfig.LOGIN_GOOGLE_URI, data, false);
    }

    /**
     * Code 0 stores the session id and user; a refused login (or no answer) shows a toast.
     */
    private void login(String url, JSONObject data, final boolean register) {
        RequestHelper.request(this, url, data, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject response, VolleyError error) {
                try {
                    // A null response means the request failed. A non-zero code falls through to
                    // the toast, and so does a missing field, because it throws JSONException.
                    if (response != null && response.getInt("code") == ServerConfig.RET_SUCCESS) {
                        Session.getInstance().setSessionId(response.getString("session_id"));
                        Session.getInstance().setUserModel(UserModel.parseJsonObject(response.getJSONObject("user")));
                        // The checkbox is read when the answer arrives, so a change made while the
                        // request was running still counts.
                        Session.getInstance().setKeepLogin(((CheckBox) findViewById(R.id.checkKeepLogin)).isChecked());
                        if (register) {
                            selectCalendars();
                        } else {
                            startMain();
                        }
                        // Returning here skips the failure toast below.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), register ? "회원가입에 실패했습니다." : "로그인에 실패했습니다.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A new user's calendars (the basic one made on registration) are selected, as a created
     * calendar is (CalendarDao.createCalendar).
     */
    private void selectCalendars() {
        // Needs the user that login stored just before, because its seq decides whose calendars
        // are loaded.
        CalendarDao.getCalendarList(this, Session.getInstance().getUserModel().getSeq(), new CalendarDao.CalendarListCallback() {
            @Override
            public void onCalendarList(CalendarModel[] calendarList, int returnCode) {
                // A failed load (null list) still opens the main screen, with no calendars added.
                if (calendarList != null) {
                    for (CalendarModel calendarModel : calendarList) {
                        Session.getInstance().getSelectedCalendarList().add(calendarModel.getSeq());
                    }
                }
                startMain();
            }
        });
    }

    private void startMain() {
        // The session is saved before leaving, so it includes the fields login set. finish removes
        // this screen, so Back does not return to it.
        Session.getInstance().saveSession(this);
        Intent intent = new Intent(getApplicationContext(), GenewMainActivity.class);
        startActivity(intent);
        finish();
    }
}
