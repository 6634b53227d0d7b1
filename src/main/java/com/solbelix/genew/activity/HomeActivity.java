/*
 * Shows a user's home profile and lets the viewer send that user a friend request or open the
 * calendar and schedule lists. onCreate takes the UserModel from the "MODEL" extra and builds the
 * calendar and schedule views with this activity. It hides the request button when the profile
 * belongs to the logged-in session user, then shows the name and photo and wires the click
 * listeners. A friend request posts receiver_seq after a confirmation dialog and reports its
 * outcome only through toasts; the activity stays open in every case.
 */
package com.solbelix.genew.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solbelix.genew.R;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.UserModel;
import com.solbelix.genew.util.RequestHelper;
import com.solbelix.genew.view.CalendarOnHomeView;
import com.solbelix.genew.view.ScheduleOnHomeView;
import com.solbelix.genew.view.dialog.ConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity {
    /**
     * The empty model created here is replaced in onCreate by the intent extra, so after onCreate
     * this field holds whatever the caller passed under "MODEL".
     */
    private UserModel mUserModel = new UserModel();

    CalendarOnHomeView mCalendarView;
    ScheduleOnHomeView mScheduleView;
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_home);
        // This must be set before the seq comparison and showProfile, which both dereference it; a
        // missing extra leaves it null and onCreate throws.
        mUserModel = getIntent().getParcelableExtra("MODEL");
        // Both views receive this activity and are driven later only by the two menu clicks.
        mCalendarView = new CalendarOnHomeView(this);
        mScheduleView = new ScheduleOnHomeView(this);
        // no friend request button on the user's own home
        if(mUserModel.getSeq().equals(Session.getInstance().getUserModel().getSeq())) {
            // The check calls equals on the shown user's seq, so that seq must not be null; the
            // click listener is still attached below, but a GONE view cannot be clicked.
            findViewById(R.id.txtRequestFriend).setVisibility(View.GONE);
        }

        showProfile();
        setEventHandler();
    }

    private void setEventHandler() {
        findViewById(R.id.txtRequestFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(HomeActivity.this);
                confirmDialog.setTitle("친구 요청");
                confirmDialog.setContent(mUserModel.getName() + "님에게 친구 요청을 보냅니다.");
                confirmDialog.setPositive("요청", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject condition = new JSONObject();
                        try {
                            // Only receiver_seq is sent; a JSONException here is only printed and
                            // an empty body is still posted.
                            condition.put("receiver_seq", mUserModel.getSeq());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        RequestHelper.request(HomeActivity.this, ServerConfig.FRIEND_REQUEST_URI, condition, new RequestHelper.RequestCallback() {
                            @Override
                            public void onResponse(JSONObject response, VolleyError error) {
                                // A null response shows the failure toast. The success code shows
                                // a toast naming the user, and any other code shows the failure
                                // toast. A reply with no "code" field only prints the exception.
                                if(response == null) {
                                    Toast.makeText(HomeActivity.this, "친구 요청이 실패했습니다.", Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        switch (response.getInt("code")) {
                                            case ServerConfig.RET_SUCCESS:
                                                Toast.makeText(HomeActivity.this, mUserModel.getName() + "님에게 친구 요청하였습니다.", Toast.LENGTH_SHORT).show();
                                                break;
                                            default:
                                                Toast.makeText(HomeActivity.this, "친구 요청이 실패했습니다.", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                        // The dialog closes right after the request is queued, not after the reply
                        // arrives.
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        });

        findViewById(R.id.menuCalendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCalendarView.showCalendarList();
            }
        });
        findViewById(R.id.menuSchedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScheduleView.showScheduleList();
            }
        });

    }

    /**
     * The dialog is created once, made cancelable and reused on later calls; the message is
     * replaced only while the dialog is not showing.
     */
    public void showProgressDialog(String message) {
        if(mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(true);
        }

        if(!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(message);
        }
    }

    public void hideProgressDialog() {
        if(mProgressDialog != null && mProgressDialog.isShowing()) {

        }
    }

    private void showProfile() {
        ((TextView) findViewById(R.id.txtName)).setText(mUserModel.getName());
        // The photo address is USER_PHOTO_URI with the model's photo path appended, and
        // RequestHelper.imageRequest loads the image into imgPhoto.
        RequestHelper.imageRequest(this, ServerConfig.USER_PHOTO_URI + mUserModel.getPhotoUrl(), (ImageView) findViewById(R.id.imgPhoto));
    }

    /**
     * Public accessor for the profile user read from the intent in onCreate.
     */
    public UserModel getUserModel() {
        return mUserModel;
    }
}
