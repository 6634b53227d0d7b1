package com.solbelix.genew.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.solbelix.genew.R;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.util.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * After a 1-second delay, asks the server whether the session is still logged in. Code 0 goes to
 * the main screen and any other code, or no answer, goes to login.
 */
public class SplashActivity extends Activity {

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored session is loaded before anything else, ahead of the delayed check.
        Session.getInstance().loadSession(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RequestHelper.request(SplashActivity.this, ServerConfig.LOGIN_CHECK_URI, null, SplashActivity.class.getName(), new RequestHelper.RequestCallback() {
                    @Override
                    public void onResponse(JSONObject response, VolleyError error) {
                        // With a response without a "code", neither branch runs and the splash
                        // screen stays up.
                        if (response != null) {
                            try {
                                switch (response.getInt("code")) {
                                    case ServerConfig.RET_SUCCESS: {
                                        Intent intent = new Intent(getApplicationContext(), GenewMainActivity.class);
                                        startActivity(intent);
                                        // Finishing keeps Back from returning to the splash
                                        // screen.
                                        finish();
                                    } break;
                                    default: {
                                        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            startActivity(new Intent(getBaseContext(), LoginActivity.class));
                            finish();
                        }
                    }
                });
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Left before the check ran or answered: it opens no screen.
        handler.removeCallbacksAndMessages(null);
        RequestHelper.cancelRequest(this, SplashActivity.class.getName());
        super.onDestroy();
    }
}
