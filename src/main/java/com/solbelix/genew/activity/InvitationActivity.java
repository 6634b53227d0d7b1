/*
 * Shows an invitation tied to a notice and lets the user answer it. The NoticeModel from the
 * "MODEL" extra supplies two keys. Its related seq fetches the schedule shown on screen. Its own
 * seq, together with that related seq, is posted with a status to the invite-response endpoint.
 * The schedule loads asynchronously, but the close, cart and attend buttons are wired at once, and
 * since they read only the notice they work before the schedule arrives.
 */
package com.solbelix.genew.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solbelix.genew.R;
import com.solbelix.genew.config.ActivityConfig;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.NoticeModel;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.dao.ScheduleDao;
import com.solbelix.genew.util.RequestHelper;
import com.solbelix.genew.view.dialog.ConfirmDialog;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationActivity extends Activity {
    /**
     * Read once in onCreate from the launching intent; every request in this activity reads its
     * seq or related seq.
     */
    private NoticeModel noticeModel;
    /**
     * Formats the schedule start date with literal suffixes after year, month, day and weekday;
     * the weekday name follows the device's default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy년 MM월 dd일 E요일");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);

        // Must be set before showModel and the click handlers run, as both read it.
        noticeModel = getIntent().getParcelableExtra("MODEL");

        showModel();
        setEventHandler();
    }

    private void showModel() {
        JSONObject data = new JSONObject();
        try {
            // The notice's related seq is the schedule key, so the lookup asks for the schedule
            // that the notice points at.
            data.put("seq", noticeModel.getRelatedSeq());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The views below keep their layout defaults until this callback delivers. A null schedule
        // means there is nothing to show, and returnCode then chooses between going to login and
        // closing.
        ScheduleDao.getSelectSchedule(this, data, new ScheduleDao.SelectScheduleCallback() {
            @Override
            public void onSelectSchedule(ScheduleModel scheduleModel, int returnCode) {
                if (scheduleModel != null) {
                    // The schedule's photo URL is a path appended to USER_PHOTO_URI and loaded
                    // into the image view asynchronously.
                    RequestHelper.imageRequest(InvitationActivity.this,
                            ServerConfig.USER_PHOTO_URI + scheduleModel.getUserPhotoUrl(),
                            (ImageView) findViewById(R.id.imgInvitationPhoto));
                    ((TextView) findViewById(R.id.txtInvitationName)).setText(scheduleModel.getUserName());
                    ((TextView) findViewById(R.id.txtTitle)).setText(scheduleModel.getTitle());
                    ((TextView) findViewById(R.id.txtPrice)).setText(scheduleModel.getPrice());
                    ((TextView) findViewById(R.id.txtDate)).setText(dateFormat.format(scheduleModel.getStartDate().getTime()));
                    ((TextView) findViewById(R.id.txtDescription)).setText(scheduleModel.getDescription());
                    ((TextView) findViewById(R.id.txtLocation)).setText(scheduleModel.getLocation());
                } else {
                    // Both branches finish this activity, so the invitation is never left on
                    // screen without its schedule.
                    switch (returnCode) {
                        // session expired
                        case ServerConfig.RET_LOGIN_REQUIRED: {
                            Intent intent = new Intent(InvitationActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } break;
                        default: {
                            // Any code other than login-required shows a no-schedule toast before
                            // closing.
                            Toast.makeText(InvitationActivity.this, "일정이 없습니다.", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }
            }
        });
    }

    private void setEventHandler() {
        findViewById(R.id.layoutClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCart();
            }
        });

        findViewById(R.id.btnAttend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    /**
     * Posts the answer "cart" for this notice and schedule. On the success code, the caller gets
     * RESULT_UPDATE and the screen closes. A null response or any other code only shows a failure
     * toast and leaves the screen open for a retry. A response without an integer "code" throws
     * inside the callback, where it is only printed, so the user sees nothing.
     */
    public void sendCart() {
        JSONObject data = new JSONObject();
        try {
            data.put("notice_seq", noticeModel.getSeq());
            data.put("schedule_seq", noticeModel.getRelatedSeq());
            data.put("status", "cart");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.request(getBaseContext(), ServerConfig.SCHEDULE_INVITE_RESPONSE_URI, data,
                new RequestHelper.RequestCallback() {
                    @Override
                    public void onResponse(JSONObject response, VolleyError error) {
                        if (response == null) {
                            Toast.makeText(getBaseContext(), "일정 담기 실패했습니다.", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                switch (response.getInt("code")) {
                                    case ServerConfig.RET_SUCCESS: {
                                        Toast.makeText(getBaseContext(), "일정 바구니에 담았습니다.", Toast.LENGTH_SHORT).show();
                                        // Must be set before finish() for the caller to receive
                                        // it.
                                        setResult(ActivityConfig.RESULT_UPDATE);
                                        finish();
                                    } break;
                                    default: {
                                        Toast.makeText(getBaseContext(), "일정 담기 실패했습니다.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Sends the same request as sendCart with status "attend", but only after the user confirms.
     * Success closes the screen without setResult, so the caller sees the default cancelled result
     * rather than RESULT_UPDATE. Failure handling matches sendCart.
     */
    public void pay() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle("결제하기");
        confirmDialog.setContent("결제하시겠습니까?");
        confirmDialog.setPositive("결제", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject data = new JSONObject();
                try {
                    data.put("notice_seq", noticeModel.getSeq());
                    data.put("schedule_seq", noticeModel.getRelatedSeq());
                    data.put("status", "attend");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestHelper.request(getBaseContext(),
                        ServerConfig.SCHEDULE_INVITE_RESPONSE_URI, data, new RequestHelper.RequestCallback() {
                            @Override
                            public void onResponse(JSONObject response, VolleyError error) {
                                if (response == null) {
                                    Toast.makeText(getBaseContext(), "결제 실패했습니다.", Toast.LENGTH_SHORT).show();
                                } else  {
                                    try {
                                        switch (response.getInt("code")) {
                                            case ServerConfig.RET_SUCCESS: {
                                                Toast.makeText(getBaseContext(), "결제했습니다.", Toast.LENGTH_SHORT).show();
                                                finish();
                                            } break;
                                            default: {
                                                Toast.makeText(getBaseContext(), "결제 실패했습니다.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                // The dialog closes as soon as the request is queued, without waiting for the
                // answer; the user learns the outcome only from a toast.
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }
}
