/*
 * Lists the schedules the user attends in two tabs, one for schedules whose end time has passed
 * and one for those still running. getScheduleList fetches the schedule list from the server and
 * sorts each schedule into one of two AttendAdapter instances by comparing its end date with the
 * current time. Tapping a row expands it to show the quota, a few invited, attending and cancelled
 * names, and a price breakdown, with "more" links that fetch the full name list into a dialog.
 * Rows in the running tab can cancel attendance, which reloads both lists. The detail button opens
 * ScheduleActivity, whose result onActivityResult turns into an editor launch or a reload.
 */
package com.solbelix.genew.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solbelix.genew.R;
import com.solbelix.genew.config.ActivityConfig;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.JSONModel;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.UserModel;
import com.solbelix.genew.model.dao.JSONDao;
import com.solbelix.genew.util.RequestHelper;
import com.solbelix.genew.view.dialog.ConfirmDialog;
import com.solbelix.genew.view.dialog.FriendListDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendActivity extends Activity {
    /**
     * Tags that identify the two tabs; TAG_PROGRESS is the tab selected when the screen opens.
     */
    public static final String TAG_PROGRESS = "progress";
    public static final String TAG_FINISH = "finish";

    private ListView mProgressList;
    private AttendAdapter mProgressAdapter;

    private ListView mFinishList;
    private AttendAdapter mFinishAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);

        mProgressList = (ListView) findViewById(R.id.listProgress);
        // Passing true marks the running list, whose rows get the cancel button; the finished list
        // below gets false, and both share one row layout.
        mProgressAdapter = new AttendAdapter(this, R.layout.row_host, true);
        mProgressList.setAdapter(mProgressAdapter);

        mFinishList = (ListView) findViewById(R.id.listFinish);
        mFinishAdapter = new AttendAdapter(this, R.layout.row_host, false);
        mFinishList.setAdapter(mFinishAdapter);

        TabHost tabHost = (TabHost) findViewById(R.id.tabHostHost);
        // setup() must come before addTab because this TabHost is looked up by id and not hosted
        // by a TabActivity.
        tabHost.setup();

        // A view can have only one parent, so each tab gets its own copy of tab_menu as its
        // indicator.
        View viewTabMenuProgress = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_menu, null);
        TextView txtTabsText = (TextView) viewTabMenuProgress.findViewById(R.id.tabsText);
        txtTabsText.setText("진행 모임");

        // setContent takes the id of a list already in the layout, so switching tabs only shows
        // one list and hides the other; both adapters stay attached.
        TabHost.TabSpec tabSpecProgress = tabHost.newTabSpec(TAG_PROGRESS)
                .setIndicator(viewTabMenuProgress)
                .setContent(R.id.listProgress);
        tabHost.addTab(tabSpecProgress);

        View viewTabMenuFinish = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_menu, null);
        txtTabsText = (TextView) viewTabMenuFinish.findViewById(R.id.tabsText);
        txtTabsText.setText("완료 모임");

        TabHost.TabSpec tabSpecFinish = tabHost.newTabSpec(TAG_FINISH)
                .setIndicator(viewTabMenuFinish)
                .setContent(R.id.listFinish);
        tabHost.addTab(tabSpecFinish);

        tabHost.setCurrentTabByTag(TAG_PROGRESS);

        // Runs last because getScheduleList clears both adapters, so they must already exist.
        getScheduleList();
    }

    /**
     * "수정" in the detail view (result 5) opens the editor with its MODEL; a delete there (3) or a
     * save in the editor (1, 2) reloads the lists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the modify branch checks the request code. The reload branch accepts a create,
        // update or delete result from any activity started here, including the editor launched
        // just below.
        if (requestCode == ActivityConfig.REQUEST_SCHEDULE_DETAIL && resultCode == ActivityConfig.RESULT_MODIFY) {
            Intent intent = new Intent(this, ScheduleDiaryActivity.class);
            // getParcelableExtra is generic, so the cast selects the Parcelable overload of
            // putExtra; the model is forwarded unchanged to the editor.
            intent.putExtra("MODEL", (Parcelable) data.getParcelableExtra("MODEL"));
            startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_DIARY);
        } else if (resultCode == ActivityConfig.RESULT_CREATE || resultCode == ActivityConfig.RESULT_UPDATE || resultCode == ActivityConfig.RESULT_DELETE) {
            getScheduleList();
        }
    }

    /**
     * Both lists are emptied right away and refilled only when the asynchronous response arrives.
     * The tabs therefore stay empty while the request is in flight and after any failure. The
     * request condition is an empty JSON object.
     */
    private void getScheduleList() {
        mProgressAdapter.clear();
        mFinishAdapter.clear();

        JSONObject condition = new JSONObject();
        RequestHelper.request(this, ServerConfig.SCHEDULE_ATTEND_LIST_URI, condition, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject response, VolleyError error) {
                // A null response stands for a failed request. The error argument is not read, and
                // a non-success code shows the same toast.
                if(response == null) {
                    Toast.makeText(getApplicationContext(), "참여모임 리스트를 조회하지 못했습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        switch(response.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                JSONArray jsonArray = response.getJSONArray("schedule");

                                // The time is captured once, so every schedule in this response is
                                // compared against the same instant.
                                Calendar current = Calendar.getInstance();
                                for(int i=0; i < jsonArray.length(); ++i) {
                                    ScheduleModel scheduleModel = ScheduleModel.parseJsonObject(jsonArray.getJSONObject(i));

                                    // A schedule that ends at or before now counts as finished.
                                    // One ending exactly at the captured time goes to the finish
                                    // tab; one ending a millisecond later stays in progress. Each
                                    // add also notifies the ListView through ArrayAdapter.
                                    if(scheduleModel.getEndDate().getTimeInMillis() <= current.getTimeInMillis()) {
                                        mFinishAdapter.add(scheduleModel);
                                    } else {
                                        mProgressAdapter.add(scheduleModel);
                                    }
                                }
                                break;

                            default:
                                Toast.makeText(getApplicationContext(), "참여모임 리스트를 조회하지 못했습니다.", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (JSONException e) {
                        // If parsing fails partway, schedules added before the bad element stay in
                        // the lists and no toast appears.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fills the invite section of an expanded row. All slots are hidden first; then the first
     * invited name and the second are shown. txtInviteName3 stays hidden, and the "more" link
     * appears from three invitees on. With three invitees, for example, two names and the link are
     * shown.
     */
    private void showInviteUsers(View view, final ScheduleModel scheduleModel) {
        view.findViewById(R.id.txtInviteName1).setVisibility(View.GONE);
        view.findViewById(R.id.txtInviteName2).setVisibility(View.GONE);
        view.findViewById(R.id.txtInviteName3).setVisibility(View.GONE);
        view.findViewById(R.id.txtViewMoreInvite).setVisibility(View.GONE);

        if(scheduleModel.getInviteUserNames().size() > 0) {
            view.findViewById(R.id.txtInviteName1).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtInviteName1)).setText(scheduleModel.getInviteUserNames().get(0));
        }

        if(scheduleModel.getInviteUserNames().size() > 1) {
            view.findViewById(R.id.txtInviteName2).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtInviteName2)).setText(scheduleModel.getInviteUserNames().get(1));
        }

        if(scheduleModel.getInviteUserNames().size() > 2) {
            view.findViewById(R.id.txtViewMoreInvite).setVisibility(View.VISIBLE);
            view.findViewById(R.id.txtViewMoreInvite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link looks up the full list by schedule_seq alone, with no status,
                    // unlike the attend and cancel lookups that use the same URI. A JSONException
                    // from put is only printed, and the request still goes out with whatever was
                    // added.
                    JSONObject condition = new JSONObject();
                    try {
                        condition.put("schedule_seq", scheduleModel.getSeq());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The request uses the application context, while the dialog is built with the
                    // activity, because a dialog needs an activity window.
                    JSONDao.getList(getApplicationContext(), ServerConfig.SCHEDULE_INVITE_USER_LIST_URI, condition, new JSONDao.ListCallback() {
                        @Override
                        public void onList(JSONModel[] list, int code) {
                            ArrayList<UserModel> userList = new ArrayList<UserModel>();
                            // A null or empty result still opens the dialog, just with an empty
                            // list. Each returned model is cast to UserModel, so any other element
                            // type throws ClassCastException here.
                            if(list != null && list.length > 0) {
                                for(JSONModel model : list) {
                                    userList.add((UserModel) model);
                                }
                            }

                            FriendListDialog dialog = new FriendListDialog(AttendActivity.this, userList);
                            dialog.setTitle("초대 인원");
                            dialog.show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Same pattern as the invite section, but with three name slots. The "more" link appears only
     * from four attendees on.
     */
    private void showAttendUsers(View view, final ScheduleModel scheduleModel) {
        view.findViewById(R.id.txtAttendName1).setVisibility(View.GONE);
        view.findViewById(R.id.txtAttendName2).setVisibility(View.GONE);
        view.findViewById(R.id.txtAttendName3).setVisibility(View.GONE);
        view.findViewById(R.id.txtViewMoreAttend).setVisibility(View.GONE);

        if(scheduleModel.getAttendUserNames().size() > 0) {
            view.findViewById(R.id.txtAttendName1).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtAttendName1)).setText(scheduleModel.getAttendUserNames().get(0));
        }

        if(scheduleModel.getAttendUserNames().size() > 1) {
            view.findViewById(R.id.txtAttendName2).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtAttendName2)).setText(scheduleModel.getAttendUserNames().get(1));
        }

        if(scheduleModel.getAttendUserNames().size() > 2) {
            view.findViewById(R.id.txtAttendName3).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtAttendName3)).setText(scheduleModel.getAttendUserNames().get(2));
        }

        if(scheduleModel.getAttendUserNames().size() > 3) {
            view.findViewById(R.id.txtViewMoreAttend).setVisibility(View.VISIBLE);
            view.findViewById(R.id.txtViewMoreAttend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject condition = new JSONObject();
                    try {
                        condition.put("schedule_seq", scheduleModel.getSeq());
                        // The only difference from the invite lookup is this status field; both
                        // use the same URI.
                        condition.put("status", "attend");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONDao.getList(getApplicationContext(), ServerConfig.SCHEDULE_INVITE_USER_LIST_URI, condition, new JSONDao.ListCallback() {
                        @Override
                        public void onList(JSONModel[] list, int code) {
                            ArrayList<UserModel> userList = new ArrayList<UserModel>();
                            if(list != null && list.length > 0) {
                                for(JSONModel model : list) {
                                    userList.add((UserModel) model);
                                }
                            }

                            FriendListDialog dialog = new FriendListDialog(AttendActivity.this, userList);
                            dialog.setTitle("참석 인원");
                            dialog.show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Mirrors showAttendUsers for cancelled users: up to three names, a link from four on, and a
     * lookup with status "cancel".
     */
    private void showCancelUsers(View view, final ScheduleModel scheduleModel) {
        view.findViewById(R.id.txtCancelName1).setVisibility(View.GONE);
        view.findViewById(R.id.txtCancelName2).setVisibility(View.GONE);
        view.findViewById(R.id.txtCancelName3).setVisibility(View.GONE);
        view.findViewById(R.id.txtViewMoreCancel).setVisibility(View.GONE);

        if(scheduleModel.getCancelUserNames().size() > 0) {
            view.findViewById(R.id.txtCancelName1).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtCancelName1)).setText(scheduleModel.getCancelUserNames().get(0));
        }

        if(scheduleModel.getCancelUserNames().size() > 1) {
            view.findViewById(R.id.txtCancelName2).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtCancelName2)).setText(scheduleModel.getCancelUserNames().get(1));
        }

        if(scheduleModel.getCancelUserNames().size() > 2) {
            view.findViewById(R.id.txtCancelName3).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtCancelName3)).setText(scheduleModel.getCancelUserNames().get(2));
        }

        if(scheduleModel.getCancelUserNames().size() > 3) {
            view.findViewById(R.id.txtViewMoreCancel).setVisibility(View.VISIBLE);
            view.findViewById(R.id.txtViewMoreCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject condition = new JSONObject();
                    try {
                        condition.put("schedule_seq", scheduleModel.getSeq());
                        condition.put("status", "cancel");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONDao.getList(getApplicationContext(), ServerConfig.SCHEDULE_INVITE_USER_LIST_URI, condition, new JSONDao.ListCallback() {
                        @Override
                        public void onList(JSONModel[] list, int code) {
                            ArrayList<UserModel> userList = new ArrayList<UserModel>();
                            if(list != null && list.length > 0) {
                                for(JSONModel model : list) {
                                    userList.add((UserModel) model);
                                }
                            }

                            FriendListDialog dialog = new FriendListDialog(AttendActivity.this, userList);
                            dialog.setTitle("취소 인원");
                            dialog.show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Row adapter that pairs each ScheduleModel item with an open flag in mIsOpened at the same
     * index. Only add and clear resize both lists together. Items must change only through these
     * two methods, or mIsOpened.get(position) in getView no longer matches its item.
     */
    private class AttendAdapter extends ArrayAdapter<ScheduleModel> {
        private ArrayList<Boolean> mIsOpened = new ArrayList<Boolean>();

        private boolean mProgress;
        /**
         * The backtick is not a pattern letter, so it is printed literally. It is followed by a
         * two-digit year, month and day joined by dots, and the short weekday in parentheses.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("`yy.MM.dd(E)");

        public AttendAdapter(Context context, int resource, boolean progress) {
            super(context, resource);
            mProgress = progress;
        }

        @Override
        public void add(ScheduleModel object) {
            super.add(object);
            // Every new row starts collapsed.
            mIsOpened.add(false);
        }

        @Override
        public void clear() {
            super.clear();
            // Clearing both lists keeps the indexes aligned for the next fill.
            mIsOpened.clear();
        }

        /**
         * Inflates a fresh row on every call and ignores convertView, so each field is set from
         * scratch from the model and its open flag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final ScheduleModel scheduleModel = getItem(position);
            final int attendCount = scheduleModel.getAttendUserNames().size();
            final int inviteCount = scheduleModel.getInviteUserNames().size();

            // The price comes as a string and must parse as a whole number; otherwise
            // Long.parseLong throws NumberFormatException and the row cannot be drawn.
            long price = Long.parseLong(scheduleModel.getPrice());
            long total = price * attendCount;
            // The settlement is 90% of the total, truncated by the cast. Price 10000 with 3
            // attendees gives a total of 30000 and a settlement of 27000; price 15 with 1 attendee
            // gives 13.5, which becomes 13.
            long calculated = (long) (total * 0.9);

            View rowView = inflater.inflate(R.layout.row_host, parent, false);

            View layoutTitle = rowView.findViewById(R.id.layoutTitle);
            View layoutContent = rowView.findViewById(R.id.layoutContent);

            TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
            TextView txtAngle = (TextView) rowView.findViewById(R.id.txtAngle);

            TextView txtPrice = (TextView) rowView.findViewById(R.id.txtPrice);
            TextView txtTotal = (TextView) rowView.findViewById(R.id.txtTotal);

            TextView txtQuota = (TextView) rowView.findViewById(R.id.txtQuota);
            TextView txtAttend = (TextView) rowView.findViewById(R.id.txtAttend);

            TextView btnCancel = (TextView) rowView.findViewById(R.id.btnCancel);
            TextView btnRequest = (TextView) rowView.findViewById(R.id.btnRequest);
            TextView btnClose = (TextView) rowView.findViewById(R.id.btnClose);

            // This screen never shows the request and close buttons of the shared row layout.
            btnRequest.setVisibility(View.GONE);
            btnClose.setVisibility(View.GONE);

            txtTitle.setText(scheduleModel.getTitle() + " - " + dateFormat.format(scheduleModel.getStartDate().getTime()));

            // The open flag for this position decides which part is filled. Quota, names and price
            // are bound only when the row is expanded.
            if(mIsOpened.get(position) == true) {
                layoutContent.setVisibility(View.VISIBLE);

                layoutTitle.setBackgroundColor(Color.parseColor("#e6f1ff"));

                txtAngle.setText(R.string.fa_angle_down);

                // The quota is a string in the model, so it uses %s, while the counts use %d.
                txtQuota.setText(String.format("모임 정원 %s명 / 초대 인원 %d명", scheduleModel.getQuota(), inviteCount));
                txtAttend.setText(String.format("현재 참석자 %d명", attendCount));

                showInviteUsers(rowView, scheduleModel);
                showAttendUsers(rowView, scheduleModel);
                showCancelUsers(rowView, scheduleModel);
                // A zero or negative price blanks both price lines. Otherwise %,d groups
                // thousands, so 10000 for 3 attendees shows as 10,000 and 30,000.
                if(price<=0) {
                    txtPrice.setText("");
                    txtTotal.setText("");
                } else {
                    txtPrice.setText(String.format("유료 %,d원 * %d명 = 총 %,d원", price, attendCount, total));
                    txtTotal.setText(String.format("정산 예정 금액 : %,d원", calculated));
                }

            } else {
                layoutContent.setVisibility(View.GONE);

                layoutTitle.setBackgroundColor(Color.parseColor("#ffffff"));
                // Colours are set only for collapsed rows; an expanded row is freshly inflated and
                // keeps the layout's own text colours.
                txtTitle.setTextColor(Color.parseColor("#0176e1"));

                txtAngle.setText(R.string.fa_angle_right);
                txtAngle.setTextColor(Color.parseColor("#0176e1"));
            }

            // position is captured for this row. notifyDataSetChanged makes the ListView call
            // getView again, which redraws every visible row in its current state.
            layoutTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mIsOpened.get(position) == true) {
                        mIsOpened.set(position, false);
                    } else {
                        mIsOpened.set(position, true);
                    }

                    notifyDataSetChanged();
                }
            });

            // Only the running list offers cancelling attendance.
            if(mProgress == true){
                btnCancel.setVisibility(View.VISIBLE);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                        confirmDialog.setTitle("참석 취소하기");
                        confirmDialog.setContent("참석 취소하시겠습니까?");
                        confirmDialog.setPositive("참석 취소", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Sends schedule_seq with status "cancel" to the invite-response
                                // URI. On success the outer getScheduleList rebuilds both lists,
                                // and every row comes back collapsed.
                                JSONObject data = new JSONObject();
                                try {
                                    data.put("schedule_seq", scheduleModel.getSeq());
                                    data.put("status", "cancel");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                RequestHelper.request(getContext(), ServerConfig.SCHEDULE_INVITE_RESPONSE_URI, data, new RequestHelper.RequestCallback() {
                                    @Override
                                    public void onResponse(JSONObject response, VolleyError error) {
                                        if (response == null) {
                                            Toast.makeText(getContext(), "참석 취소 실패했습니다.", Toast.LENGTH_SHORT).show();
                                        } else {
                                            try {
                                                switch (response.getInt("code")) {
                                                    case ServerConfig.RET_SUCCESS:
                                                        Toast.makeText(getContext(), "참석 취소하였습니다.", Toast.LENGTH_SHORT).show();
                                                        getScheduleList();
                                                        break;

                                                    default:
                                                        Toast.makeText(getContext(), "참석 취소 실패했습니다.", Toast.LENGTH_SHORT).show();
                                                        break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });

                                // The dialog closes as soon as the request is queued, before any
                                // answer arrives; the toasts report the outcome later.
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.show();
                    }
                });
            } else {
                btnCancel.setVisibility(View.GONE);
            }

            // Opens the detail screen for this schedule. Its result returns through
            // onActivityResult under REQUEST_SCHEDULE_DETAIL.
            rowView.findViewById(R.id.btnDetail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AttendActivity.this, ScheduleActivity.class);
                    intent.putExtra("MODEL", scheduleModel);
                    startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_DETAIL);
                }
            });

            return rowView;
        }
    }
}
