/*
 * Shows one schedule either as a detail view or as an invitation, chosen by the REQUEST_CODE
 * extra, and lets the user like it, comment on it, delete or modify it, put it in the cart or pay
 * for it. onCreate gets the ScheduleModel straight from the MODEL extra or looks it up by SEQ
 * through ScheduleDao. showModel then fills both the detail and invitation views and starts three
 * independent server lists: attendees, likes and comments. scheduleModel and noticeSeq are shared
 * state read by every handler, and mCommentAdapter must exist before showComment's response
 * arrives. Each server call sends a JSONObject through RequestHelper.request and compares the
 * response's code with ServerConfig.RET_SUCCESS; outcomes that close the screen set a result code
 * first so the caller can react.
 */
package com.solbelix.genew.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solbelix.genew.R;
import com.solbelix.genew.config.ActivityConfig;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.CommentModel;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.UserModel;
import com.solbelix.genew.model.dao.ScheduleDao;
import com.solbelix.genew.util.RequestHelper;
import com.solbelix.genew.view.JGridLayout;
import com.solbelix.genew.view.dialog.ConfirmDialog;
import com.solbelix.genew.view.dialog.ScheduleSocialDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 약속 상세보기 화면
 */
public class ScheduleActivity extends Activity {
    /**
     * Assigned only from the NOTICE_SEQ extra in the SEQ path of onCreate; sendCart and pay send
     * it as notice_seq, so when the screen was opened with a MODEL extra it is still null there.
     */
    private String noticeSeq;
    /**
     * The schedule being shown; requests and click handlers read its seq, and showModel renders
     * nothing while it is null.
     */
    private ScheduleModel scheduleModel;

    /**
     * Formats the start date with Korean year, month and day labels followed by the weekday name
     * from pattern letter E, in the default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy년 MM월 dd일 E요일");

    /**
     * Backs listComment; onCreate creates it before any comment request is started, because
     * showComment's response clears and refills it.
     */
    private CommentAdapter mCommentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        // A missing REQUEST_CODE falls back to REQUEST_SCHEDULE_DETAIL, so only an explicit
        // REQUEST_SCHEDULE_INVITATION shows the invitation blocks; each mode shows one layout of
        // each of the three pairs and hides the other.
        if(getIntent().getIntExtra("REQUEST_CODE", ActivityConfig.REQUEST_SCHEDULE_DETAIL) == ActivityConfig.REQUEST_SCHEDULE_INVITATION) { // 초대받은 약속
            findViewById(R.id.layoutInvitation).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutDetail).setVisibility(View.GONE);
            findViewById(R.id.layoutInvitation2).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutDetail2).setVisibility(View.GONE);
            findViewById(R.id.layoutInvitationBottom).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutDetailBottom).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layoutInvitation).setVisibility(View.GONE);
            findViewById(R.id.layoutDetail).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutInvitation2).setVisibility(View.GONE);
            findViewById(R.id.layoutDetail2).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutInvitationBottom).setVisibility(View.GONE);
            findViewById(R.id.layoutDetailBottom).setVisibility(View.VISIBLE);
        }


        JGridLayout layoutLikeList = (JGridLayout)findViewById(R.id.layoutLikeList);
        // Density is truncated to an int before scaling, so on a 2.75 density screen the cells
        // become 60 by 140 pixels rather than 82.5 by 192.5; the name tags built later use the
        // same truncated value.
        int density = (int)(getResources().getDisplayMetrics().density);
        layoutLikeList.setCellHeight(30*density);
        layoutLikeList.setCellWidth(70*density);

        JGridLayout layoutAttendList = (JGridLayout)findViewById(R.id.layoutAttendList);
        layoutAttendList.setCellHeight(30*density);
        layoutAttendList.setCellWidth(70*density);

        // Two ways in: a ready ScheduleModel under MODEL, or only its SEQ, which is looked up on
        // the server; with neither extra, scheduleModel stays null and nothing is rendered.
        if(getIntent().getParcelableExtra("MODEL") != null) {
            scheduleModel = getIntent().getParcelableExtra("MODEL");
            try {
                // The parsed value is thrown away; the parse is only a test. A calendarSeq that is
                // not an integer, including null, which parseInt rejects with
                // NumberFormatException, hides the detail bottom bar that holds the modify and
                // delete buttons.
                Integer.parseInt(scheduleModel.getCalendarSeq());
            } catch(NumberFormatException nfe) {
                findViewById(R.id.layoutDetailBottom).setVisibility(View.GONE);
            }
        } else if(getIntent().getStringExtra("SEQ") != null) {
            noticeSeq = getIntent().getStringExtra("NOTICE_SEQ");

            JSONObject data = new JSONObject();
            try {

                data.put("seq", getIntent().getStringExtra("SEQ"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // On a null model the returnCode decides: RET_LOGIN_REQUIRED opens LoginActivity, any
            // other code shows a toast, and both close this screen. A non-null model is stored and
            // rendered through showModel.
            ScheduleDao.getSelectSchedule(ScheduleActivity.this, data, new ScheduleDao.SelectScheduleCallback() {
                @Override
                public void onSelectSchedule(ScheduleModel model, int returnCode) {
                    if(model == null) {
                        switch(returnCode) {
                            case ServerConfig.RET_LOGIN_REQUIRED:
                                Intent intent = new Intent(ScheduleActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                            default:
                                Toast.makeText(ScheduleActivity.this, "일정이 없습니다.", Toast.LENGTH_SHORT).show();
                                finish();
                        }
                    } else {
                        scheduleModel = model;
                        showModel();
                    }
                }
            });
        }

        // Built before showModel runs because showComment's callback works on this adapter.
        mCommentAdapter = new CommentAdapter(getApplicationContext(), R.layout.row_comment);
        ListView listComment = (ListView)findViewById(R.id.listComment);
        listComment.setAdapter(mCommentAdapter);

        // When the model came from the intent this renders at once; in the SEQ path scheduleModel
        // is still null here unless the lookup callback has already run, and that callback renders
        // it instead.
        showModel();

        // Listeners are bound on both paths; they read scheduleModel when clicked rather than
        // capturing it now, so they see a model that arrived later.
        setEventHandler();
    }

    /**
     * Fills the detail and the invitation views alike, since both exist even though only one set
     * is visible, then starts the attendee, like and comment requests; calling it again
     * re-requests all three lists.
     */
    private void showModel() {
        if(scheduleModel != null) {
            // 약속 기본 정보 설정
            RequestHelper.imageRequest(ScheduleActivity.this, ServerConfig.USER_PHOTO_URI + scheduleModel.getUserPhotoUrl(), (ImageView)findViewById(R.id.imgDetailPhoto));
            // The model's photo value is appended to USER_PHOTO_URI and the same image is loaded
            // into both header photos.
            RequestHelper.imageRequest(ScheduleActivity.this, ServerConfig.USER_PHOTO_URI + scheduleModel.getUserPhotoUrl(), (ImageView)findViewById(R.id.imgInvitationPhoto));

            ((TextView) findViewById(R.id.txtDetailName)).setText(scheduleModel.getUserName());
            ((TextView) findViewById(R.id.txtInvitationName)).setText(scheduleModel.getUserName());

            ((TextView) findViewById(R.id.txtDetailTitle)).setText(scheduleModel.getTitle());
            ((TextView) findViewById(R.id.txtInvitationTitle)).setText(scheduleModel.getTitle());

            // Price is held as a string and shown with grouping, so 15000 becomes 15,000 in a
            // locale that groups with commas; a non-numeric price only logs the exception and
            // leaves both price views unchanged.
            try {
                ((TextView) findViewById(R.id.txtDetailPrice)).setText(String.format("%,d", Integer.parseInt(scheduleModel.getPrice())));
                ((TextView) findViewById(R.id.txtInvitationPrice)).setText(String.format("%,d", Integer.parseInt(scheduleModel.getPrice())));
            } catch(NumberFormatException nfe) {nfe.printStackTrace();}

            ((TextView) findViewById(R.id.txtDate)).setText(dateFormat.format(scheduleModel.getStartDate().getTime()));
            ((TextView) findViewById(R.id.txtDescription)).setText(scheduleModel.getDescription());

            ((TextView) findViewById(R.id.txtLocation)).setText(scheduleModel.getLocation());

            // A quota of an empty string or 0 hides the separator and the count; any other string
            // is shown as it is.
            if("".equals(scheduleModel.getQuota()) || "0".equals(scheduleModel.getQuota())) {
                findViewById(R.id.txtQuotaSeparator).setVisibility(View.GONE);
                findViewById(R.id.txtQuotaCount).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.txtQuotaCount)).setText("" + scheduleModel.getQuota());
            }

            // The three requests run independently and each updates its own views when its
            // response arrives, in whatever order they return.
            showAttendUserList();

            // 좋아요 설정
            showLikeList();

            // 댓글 설정
            showComment();
        }
    }

    /**
     * Requests the users who liked the schedule, rebuilds the like grid, sets the count and picks
     * the heart icon. The heart's click listener is rebound on every call because it must know
     * whether the current user has already liked the schedule.
     */
    private void showLikeList() {
        JSONObject condition = new JSONObject();
        try {
            condition.put("schedule_seq", scheduleModel.getSeq());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestHelper.request(ScheduleActivity.this, ServerConfig.SCHEDULE_LIKE_LIST_URI, condition, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject response, VolleyError error) {
                // A null response and any code other than RET_SUCCESS leave the grid, count and
                // icon as they were.
                if(response != null) {
                    try {
                        switch(response.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                JSONArray jsonArray = response.getJSONArray("users");

                                // Starts false, and the icon starts as the empty heart, so after
                                // an unlike the refetch shows the heart cleared unless the user is
                                // found in the list.
                                Boolean checked = false;

                                ((TextView) findViewById(R.id.txtLikeIcon)).setText(R.string.fa_heart_o);

                                JGridLayout layoutUserList = (JGridLayout)findViewById(R.id.layoutLikeList);
                                // Old tags are removed first so repeated calls after liking or
                                // unliking do not stack duplicate names.
                                layoutUserList.removeAllViews();

                                int density = (int)getResources().getDisplayMetrics().density;

                                for(int i=0; i<jsonArray.length(); i++) {
                                    final UserModel userModel = UserModel.parseJsonObject(jsonArray.getJSONObject(i));

                                    TextView textView = new TextView(getApplicationContext());
                                    textView.setText(userModel.getName());
                                    textView.setBackgroundColor(Color.rgb(39,145,242));
                                    textView.setTextColor(Color.rgb(255,255,255));
                                    // Fixed width, single line and end ellipsis keep a long name
                                    // inside one grid cell.
                                    textView.setWidth(50*density);
                                    textView.setSingleLine();
                                    textView.setPadding(5*density,1*density,5*density,1*density);
                                    textView.setEllipsize(TextUtils.TruncateAt.END);
                                    layoutUserList.addView(textView);

                                    // userModel is a new final variable per iteration, so each tag
                                    // opens the profile of its own user.
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            callHomeActivity(userModel);
                                        }
                                    });

                                    // Matches the signed-in user by exact string equality of seq;
                                    // a match switches the icon to the filled heart.
                                    if(userModel.getSeq().equals(Session.getInstance().getUserModel().getSeq())) {
                                        (( TextView) findViewById(R.id.txtLikeIcon)).setText(R.string.fa_heart);
                                        checked = true;
                                    }
                                }

                                ((TextView)findViewById(R.id.txtLikeCount)).setText(""+jsonArray.length());

                                // Copied to a final variable for the listener: if the user was in
                                // the list the click sends a cancel, otherwise a like, and either
                                // success calls showLikeList again, which rebinds this listener
                                // with the new state.
                                final Boolean finalChecked = checked;
                                findViewById(R.id.txtLikeIcon).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        JSONObject data = new JSONObject();

                                        try {
                                            data.put("schedule_seq", scheduleModel.getSeq());
                                        } catch (JSONException e) { e.printStackTrace(); }

                                        // A failed like or cancel is dropped without a message;
                                        // the icon and count only change through the refetch after
                                        // success.
                                        if(finalChecked) {
                                            RequestHelper.request(getApplicationContext(), ServerConfig.SCHEDULE_LIKE_CANCEL_URI, data, new RequestHelper.RequestCallback() {
                                                @Override
                                                public void onResponse(JSONObject response, VolleyError error) {
                                                    if(response != null) {
                                                        try {
                                                            switch(response.getInt("code")) {
                                                                case ServerConfig.RET_SUCCESS:
                                                                    showLikeList();
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        } catch (JSONException jsone) { jsone.printStackTrace(); }
                                                    }
                                                }
                                            });
                                        } else {
                                            RequestHelper.request(getApplicationContext(), ServerConfig.SCHEDULE_LIKE_URI, data, new RequestHelper.RequestCallback() {
                                                @Override
                                                public void onResponse(JSONObject response, VolleyError error) {
                                                    if(response != null) {
                                                        try {
                                                            switch(response.getInt("code")) {
                                                                case ServerConfig.RET_SUCCESS:
                                                                    showLikeList();
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        } catch (JSONException jsone) { jsone.printStackTrace(); }
                                                    }
                                                }
                                            });
                                        }
                                     }
                                });

                                break;
                            default:
                                break;
                        }
                    } catch (JSONException jsone) { jsone.printStackTrace(); }
                }
            }
        });
    }

    /**
     * Builds attendee tags the same way showLikeList does, but there is no toggle; the count shown
     * is the number of users the server returns.
     */
    private void showAttendUserList() {
        JSONObject condition = new JSONObject();
        try {
            condition.put("schedule_seq", scheduleModel.getSeq());
            // The attend status limits the invite list to users who accepted; pay sends this same
            // status value when accepting.
            condition.put("status", "attend");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestHelper.request(ScheduleActivity.this, ServerConfig.SCHEDULE_INVITE_USER_LIST_URI, condition, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject response, VolleyError error) {
                if(response != null) {
                    try {
                        switch(response.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                JSONArray jsonArray = response.getJSONArray("users");

                                JGridLayout layoutUserList = (JGridLayout)findViewById(R.id.layoutAttendList);
                                // Cleared first so repeated calls to showModel do not duplicate
                                // attendees.
                                layoutUserList.removeAllViews();

                                int density = (int)getResources().getDisplayMetrics().density;

                                for(int i=0; i<jsonArray.length(); i++) {
                                    final UserModel userModel = UserModel.parseJsonObject(jsonArray.getJSONObject(i));

                                    TextView textView = new TextView(getApplicationContext());
                                    textView.setText(userModel.getName());
                                    textView.setBackgroundColor(Color.rgb(39,145,242));
                                    textView.setTextColor(Color.rgb(255,255,255));
                                    textView.setWidth(50*density);
                                    textView.setSingleLine();
                                    textView.setPadding(5*density,1*density,5*density,1*density);
                                    textView.setEllipsize(TextUtils.TruncateAt.END);
                                    layoutUserList.addView(textView);

                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            callHomeActivity(userModel);
                                        }
                                    });
                                }

                                ((TextView)findViewById(R.id.txtAttendCount)).setText(""+jsonArray.length());

                                break;
                            default:
                                break;
                        }
                    } catch (JSONException jsone) { jsone.printStackTrace(); }
                }
            }
        });
    }

    /**
     * Loads the signed-in user's photo beside the comment box, then fetches this schedule's
     * comments and replaces the adapter contents. Called from showModel, after posting a comment
     * and when the social dialog reports an update.
     */
    private void showComment() {

        RequestHelper.imageRequest(this, ServerConfig.USER_PHOTO_URI+Session.getInstance().getUserModel().getPhotoUrl(), (ImageView)findViewById(R.id.imgWriterPhoto));

        JSONObject condition = new JSONObject();
        try {
            condition.put("schedule_seq", scheduleModel.getSeq());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses the application context, while the like and attendee requests pass the activity.
        RequestHelper.request(getApplicationContext(), ServerConfig.SCHEDULE_COMMENT_LIST_URI, condition, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject response, VolleyError error) {
                if(response != null) {
                    try {
                        switch(response.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                // Clearing inside the success case means a failed refresh keeps
                                // the old comments instead of showing an empty list.
                                mCommentAdapter.clear();

                                JSONArray jsonArray = response.getJSONArray("comment");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Rows are added in the order the server returns them.
                                    mCommentAdapter.add(CommentModel.parseJsonObject(jsonArray.getJSONObject(i)));
                                }

                                ((TextView) findViewById(R.id.txtCommentCount)).setText(""+jsonArray.length());

                                mCommentAdapter.notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    } catch(JSONException jsone)  { jsone.printStackTrace(); }
                }
            }
        });
    }

    /**
     * Binds each control once. Handlers that close the screen set different result codes, so the
     * caller can tell close, modify, delete and cart apart.
     */
    private void setEventHandler() {
        // 약속 상세보기 닫기 클릭 이벤트
        findViewById(R.id.layoutDetailClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both close buttons return RESULT_CLOSE with no data.
                setResult(ActivityConfig.RESULT_CLOSE);
                finish();
            }
        });

        // 약속 초대 닫기 클릭 이벤트
        findViewById(R.id.layoutInvitationClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(ActivityConfig.RESULT_CLOSE);
                finish();
            }
        });

        // 약속 상세보기 수정 클릭 이벤트
        findViewById(R.id.btnDetailModify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller receives the current model under MODEL with RESULT_MODIFY; this
                // screen does no editing itself.
                Intent intent = new Intent();
                intent.putExtra("MODEL", scheduleModel);
                setResult(ActivityConfig.RESULT_MODIFY, intent);
                finish();
            }
        });

        // 약속 초대 바구니에 담기 클릭 이벤트
        findViewById(R.id.btnInvitationCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart and pay buttons sit in the invitation bottom bar, which onCreate shows
                // only in invitation mode.
                sendCart();
            }
        });

        // 약속 초대 결제하기 클릭 이벤트
        findViewById(R.id.btnInvitationAttend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });

        // 약속 삭제 클릭 이벤트
        findViewById(R.id.btnDetailDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only from the dialog's positive button.
                final ConfirmDialog confirmDialog = new ConfirmDialog(ScheduleActivity.this);
                confirmDialog.setTitle("일정 삭제");
                confirmDialog.setContent("일정을 삭제하시겠습니까?");
                confirmDialog.setPositive("삭제", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject condition = new JSONObject();
                        try {
                            condition.put("seq", scheduleModel.getSeq());
                        } catch (JSONException e) { e.printStackTrace(); }

                        RequestHelper.request(ScheduleActivity.this, ServerConfig.SCHEDULE_DELETE_URI, condition, new RequestHelper.RequestCallback() {
                            @Override
                            public void onResponse(JSONObject response, VolleyError error) {
                                // A null response and a non-success code give the same failure
                                // toast and keep the screen open; only success sets RESULT_DELETE
                                // and closes.
                                if(response == null) {
                                    Toast.makeText(ScheduleActivity.this, "일정 삭제 실패했습니다.", Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        switch(response.getInt("code")) {
                                            case ServerConfig.RET_SUCCESS:
                                                Toast.makeText(ScheduleActivity.this, "일정을 삭제했습니다.", Toast.LENGTH_SHORT).show();
                                                setResult(ActivityConfig.RESULT_DELETE);
                                                finish();
                                                break;
                                            default:
                                                Toast.makeText(ScheduleActivity.this, "일정 삭제 실패했습니다.", Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                    } catch (JSONException jsone) { jsone.printStackTrace(); }
                                }
                            }
                        });

                        // The dialog is dismissed as soon as the request is sent, without waiting
                        // for the response.
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        });


        // 댓글 작성 클릭 이벤트
        findViewById(R.id.txtCommentIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject data = new JSONObject();
                try {
                    data.put("schedule_seq", scheduleModel.getSeq());
                    // The EditText's Editable goes into the body as it is; it is not trimmed or
                    // checked here, so an empty comment is still sent.
                    data.put("comment", ((EditText) findViewById(R.id.editComment)).getText());
                } catch (JSONException e) { e.printStackTrace(); }

                RequestHelper.request(getApplicationContext(), ServerConfig.SCHEDULE_COMMENT_CREATE_URI, data, new RequestHelper.RequestCallback() {
                    @Override
                    public void onResponse(JSONObject response, VolleyError error) {
                        if(response != null) {
                            try {
                                switch(response.getInt("code")) {
                                    case ServerConfig.RET_SUCCESS:
                                        ((EditText)findViewById(R.id.editComment)).setText("");
                                        showComment();
                                        break;
                                    default:
                                        break;
                                }
                            } catch(JSONException jsone)  { jsone.printStackTrace(); }
                        }
                    }
                });
            }
        });

        // Asking ancestor views not to intercept lets the comment list keep the scroll gesture
        // itself; returning false leaves the touch to the ListView's normal handling.
        findViewById(R.id.listComment).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((ListView)findViewById(R.id.listComment)).requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // 좋아요/댓글 클릭 이벤트
        findViewById(R.id.layoutSocial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the current model; when it reports an update, both likes and
                // comments are fetched again, since either may have changed inside it.
                final ScheduleSocialDialog scheduleSocialDialog = new ScheduleSocialDialog(ScheduleActivity.this, scheduleModel);
                scheduleSocialDialog.setUpdateCallback(new ScheduleSocialDialog.UpdateCallback() {
                    @Override
                    public void onUpdate() {
                        showLikeList();
                        showComment();
                    }
                });
                scheduleSocialDialog.show();
            }
        });
    }

    /**
     * Opens HomeActivity for the given user under MODEL; this screen stays on the back stack
     * underneath.
     */
    private void callHomeActivity(final UserModel userModel) {
        Intent intent = new Intent(ScheduleActivity.this, HomeActivity.class);
        intent.putExtra("MODEL", userModel);
        startActivity(intent);
    }

    /**
     * Answers the invitation with status cart, keyed by notice_seq and schedule_seq. Success
     * returns RESULT_UPDATE and closes; a null response or any other code shows a failure toast
     * and keeps the screen open.
     */
    public void sendCart(){
        JSONObject data = new JSONObject();
        try {
            data.put("notice_seq", noticeSeq);
            data.put("schedule_seq", scheduleModel.getSeq());
            data.put("status", "cart");
        } catch (JSONException e) { e.printStackTrace(); }

        RequestHelper.request(getBaseContext(), ServerConfig.SCHEDULE_INVITE_RESPONSE_URI, data, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject response, VolleyError error) {

                if(response == null) {
                    Toast.makeText(getBaseContext(), "일정 담기 실패했습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        switch (response.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                Toast.makeText(getBaseContext(), "일정 바구니에 담았습니다.", Toast.LENGTH_SHORT).show();
                                setResult(ActivityConfig.RESULT_UPDATE);
                                finish();
                                break;
                            default:
                                Toast.makeText(getBaseContext(), "일정 담기 실패했습니다.", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (JSONException jsone) { jsone.printStackTrace(); }
                }
            }
        });
    }

    /**
     * After confirmation, answers the invitation with status attend through the same endpoint as
     * sendCart. Success shows a toast and closes without setting a result code, while sendCart
     * sets RESULT_UPDATE; failures toast and keep the screen open.
     */
    public void pay(){
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle("결제하기");
        confirmDialog.setContent("결제하시겠습니까?");
        confirmDialog.setPositive("결제", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject data = new JSONObject();
                try {
                    data.put("notice_seq", noticeSeq);
                    data.put("schedule_seq", scheduleModel.getSeq());
                    data.put("status", "attend");
                } catch (JSONException e) { e.printStackTrace(); }

                RequestHelper.request(getBaseContext(), ServerConfig.SCHEDULE_INVITE_RESPONSE_URI, data, new RequestHelper.RequestCallback() {
                    @Override
                    public void onResponse(JSONObject response, VolleyError error) {

                        if(response == null) {
                            Toast.makeText(getBaseContext(), "결제 실패했습니다.", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                switch (response.getInt("code")) {
                                    case ServerConfig.RET_SUCCESS:
                                        Toast.makeText(getBaseContext(), "결제했습니다.", Toast.LENGTH_SHORT).show();
                                        finish();
                                        break;
                                    default:
                                        Toast.makeText(getBaseContext(), "결제 실패했습니다.", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (JSONException jsone) { jsone.printStackTrace(); }
                        }
                    }
                });

                // Dismissed right after the request is sent, before any response.
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * A non-static inner class, so it can call callHomeActivity and reach the activity's views; it
     * is built with the application context, which getContext returns inside it.
     */
    class CommentAdapter extends ArrayAdapter<CommentModel> {
        public CommentAdapter(Context context, int resource) {
            super(context, resource);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Binds the name, text, relative time, photo and delete icon for one row.
            final CommentModel commentModel = getItem(position);

            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(LAYOUT_INFLATER_SERVICE);

            // A new row is inflated on every call rather than reusing convertView, so no
            // visibility or listener from another comment carries over into this row.
            View rowView = inflater.inflate(R.layout.row_comment, parent, false);

            TextView txtName = ((TextView) rowView.findViewById(R.id.txtName));
            TextView txtComment = ((TextView) rowView.findViewById(R.id.txtComment));
            TextView txtDate = ((TextView) rowView.findViewById(R.id.txtDate));

            // 이름 설정
            txtName.setText(commentModel.getUserName());
            txtComment.setText(commentModel.getComment());

            // Age in whole minutes, truncated. Under 1 shows just now, under 60 minutes, under
            // 1440 hours, otherwise days, each by integer division: 90 minutes shows 1 hour, and
            // 3000 minutes shows 2 days (3000/60 = 50, 50/24 = 2). A creation time in the future
            // gives a negative value, which falls into the first case.
            long dateDiff = (Calendar.getInstance().getTimeInMillis()-commentModel.getCreateDate().getTimeInMillis())/(1000*60);
            if(dateDiff < 1) txtDate.setText("방금전");
            else if(dateDiff < 60) txtDate.setText(dateDiff+"분전");
            else if(dateDiff < 60*24) txtDate.setText(dateDiff/60+"시간전");
            else txtDate.setText(dateDiff/60/24+"일전");

            // The delete icon is shown and wired only when the comment's author seq equals the
            // signed-in user's seq.
            if(commentModel.getUserSeq().equals(Session.getInstance().getUserModel().getSeq())) {
                rowView.findViewById(R.id.txtDeleteIcon).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.txtDeleteIcon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("seq", commentModel.getSeq());
                        } catch (JSONException e) { e.printStackTrace(); }

                        // Deletes by the comment's own seq.
                        RequestHelper.request(getContext(), ServerConfig.SCHEDULE_COMMENT_DELETE_URI, data, new RequestHelper.RequestCallback() {
                            @Override
                            public void onResponse(JSONObject response, VolleyError error) {
                                if(response == null) {
                                    Toast.makeText(getContext(), "댓글 삭제 실패했습니다.", Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        switch (response.getInt("code")) {
                                            case ServerConfig.RET_SUCCESS:
                                                Toast.makeText(getContext(), "댓글을 삭제했습니다.", Toast.LENGTH_SHORT).show();
                                                // On success the comment is removed locally without
                                                // refetching the list, and the count follows.
                                                remove(commentModel);
                                                notifyDataSetChanged();
                                                ((TextView) findViewById(R.id.txtCommentCount)).setText(""+getCount());
                                                break;
                                            default:
                                                Toast.makeText(getContext(), "댓글 삭제 실패했습니다.", Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                    } catch(JSONException jsone) { jsone.printStackTrace(); }
                                }
                            }
                        });
                    }
                });
            }

            // The commenter's photo value is appended to USER_PHOTO_URI, as for the header photos.
            RequestHelper.imageRequest(getContext(), ServerConfig.USER_PHOTO_URI+commentModel.getUserPhotoUrl(), ((ImageView)rowView.findViewById(R.id.imgPhoto)));

            txtName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the seq and name are known from a comment, so HomeActivity receives a
                    // UserModel with just those two fields set.
                    UserModel userModel = new UserModel();
                    userModel.setSeq(commentModel.getUserSeq());
                    userModel.setName(commentModel.getUserName());
                    callHomeActivity(userModel);
                }
            });

            return rowView;
        }
    }
}
