/*
 * Polls the server for a notice count in a background loop and mirrors it into the activity's
 * txtNoticeCount badge. run() sends an empty JSON request through RequestHelper, then sleeps about
 * 30 seconds, and repeats until quit() clears the shared volatile flag. The response callback
 * shows the count when it is positive and hides the badge otherwise.
 */
package com.solbelix.genew.thread;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solbelix.genew.R;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.util.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeThread extends Thread {
    /**
     * Delay between polls in milliseconds: 30*1000 = 30 seconds.
     */
    private final int CHECK_SERVER_PERIOD = 30*1000;
    /**
     * volatile so that a write from quit() on another thread is seen by the loop in run().
     */
    private volatile boolean mRunning;

    private Activity mActivity = null;

    public NoticeThread(Activity activity) {
        mActivity = activity;
    }

    /**
     * Only clears the flag; the loop checks it again after the current sleep, which can take up to
     * 30 seconds to end.
     */
    public void quit() {
        mRunning = false;
    }

    @Override
    public void run() {
        // Set here rather than in the constructor, so quit() only has an effect once run() has
        // started.
        mRunning = true;

        while(mRunning) {
            JSONObject object = new JSONObject();

            RequestHelper.request(mActivity, ServerConfig.NOTICE_COUNT_URI, object, new RequestHelper.RequestCallback() {
                @Override
                public void onResponse(JSONObject jsonObject, VolleyError error) {
                    try {
                        if (jsonObject != null) {
                            // Codes other than RET_SUCCESS leave the badge unchanged; a missing
                            // "code" or "count" key throws JSONException, which is caught below.
                            switch (jsonObject.getInt("code")) {
                                case ServerConfig.RET_SUCCESS:
                                    // For example, a count of 3 shows "3", and a count of 0 hides
                                    // the badge and clears its text.
                                    if (jsonObject.getInt("count") > 0) {
                                        ((TextView)mActivity.findViewById(R.id.txtNoticeCount)).setVisibility(View.VISIBLE);
                                        ((TextView)mActivity.findViewById(R.id.txtNoticeCount)).setText(""+jsonObject.getInt("count"));
                                    } else {
                                        ((TextView)mActivity.findViewById(R.id.txtNoticeCount)).setVisibility(View.GONE);
                                        ((TextView)mActivity.findViewById(R.id.txtNoticeCount)).setText("");
                                    }

                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            try {
                // An interrupt cuts the wait short and is only logged; the loop then continues if
                // mRunning is still true.
                sleep(CHECK_SERVER_PERIOD);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        super.run();
    }
}
