/*
 * Shows the schedules the user hosts in two tabs, one for ongoing and one for finished, each
 * filled from a single server list. getScheduleList empties both adapters and then refills them
 * from the response, deciding the tab for each schedule by its end time and status. HostAdapter
 * builds expandable rows that show payment totals, name previews and, in the ongoing tab, a cancel
 * action. Three things call getScheduleList again: a successful cancel, and a create, update or
 * delete result returned to onActivityResult. onCreate must create both adapters before its first
 * getScheduleList call, because the request callback adds rows straight into them.
 */
package com.solbelix.genew.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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

public class HostActivity extends Activity {
    /**
     * Tab tags passed to newTabSpec; TAG_PROGRESS is also used to pick the starting tab.
     */
    public static final String TAG_PROGRESS = "progress";
    public static final String TAG_FINISH = "finish";

    /**
     * Lists schedules whose end time is still ahead and whose status is not "cancel"; every other
     * schedule goes to mFinishList.
     */
    private ListView mProgressList;
    private HostAdapter mProgressAdapter;

    private ListView mFinishList;
    private HostAdapter mFinishAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);

        mProgressList = (ListView) findViewById(R.id.listProgress);
        // The true flag makes this adapter show the action buttons; the finish adapter below
        // passes false and hides them all.
        mProgressAdapter = new HostAdapter(this, R.layout.row_host, true);
        mProgressList.setAdapter(mProgressAdapter);

        mFinishList = (ListView) findViewById(R.id.listFinish);
        mFinishAdapter = new HostAdapter(this, R.layout.row_host, false);
        mFinishList.setAdapter(mFinishAdapter);

        TabHost tabHost = (TabHost) findViewById(R.id.tabHostHost);
        // setup() must run before addTab when the TabHost is found by id rather than supplied by a
        // TabActivity.
        tabHost.setup();

        // Each tab inflates its own indicator view, because a single view can only have one
        // parent.
        View tabProgress = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_menu, null);
        ((TextView) tabProgress.findViewById(R.id.tabsText)).setText("진행 모임");
        // setContent by id shows the ListView already in the layout, so each tab's content is one
        // of the adapters above.
        TabHost.TabSpec specProgress = tabHost.newTabSpec(TAG_PROGRESS)
                .setIndicator(tabProgress)
                .setContent(R.id.listProgress);
        tabHost.addTab(specProgress);

        View tabFinish = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_menu, null);
        ((TextView) tabFinish.findViewById(R.id.tabsText)).setText("완료 모임");
        TabHost.TabSpec specFinish = tabHost.newTabSpec(TAG_FINISH)
                .setIndicator(tabFinish)
                .setContent(R.id.listFinish);
        tabHost.addTab(specFinish);

        tabHost.setCurrentTabByTag(TAG_PROGRESS);

        // First load. It runs after both adapters are set, because the callback writes into them.
        getScheduleList();
    }

    /**
     * "수정" in the detail view (result 5) opens the editor with its MODEL; a delete there (3) or a
     * save in the editor (1, 2) reloads the lists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the modify branch checks the request code. The reload branch reacts to a create,
        // update or delete result from any child activity.
        if (requestCode == ActivityConfig.REQUEST_SCHEDULE_DETAIL && resultCode == ActivityConfig.RESULT_MODIFY) {
            Intent intent = new Intent(this, ScheduleDiaryActivity.class);
            // The cast picks the putExtra(String, Parcelable) overload for the generic result of
            // getParcelableExtra.
            intent.putExtra("MODEL", (Parcelable) data.getParcelableExtra("MODEL"));
            startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_DIARY);
        } else if (resultCode == ActivityConfig.RESULT_CREATE || resultCode == ActivityConfig.RESULT_UPDATE || resultCode == ActivityConfig.RESULT_DELETE) {
            getScheduleList();
        }
    }

    /**
     * Clears both tabs at once, then sends an empty condition object, so no filter fields go with
     * the request. The rows reappear only when the asynchronous callback adds them, so a failed
     * request leaves both tabs empty.
     */
    private void getScheduleList() {
        mProgressAdapter.clear();
        mFinishAdapter.clear();
        JSONObject condition = new JSONObject();
        RequestHelper.request(this, ServerConfig.SCHEDULE_HOST_LIST_URI, condition,
                new RequestHelper.RequestCallback() {
                    @Override
                    public void onResponse(JSONObject response, VolleyError error) {
                        // A null response is treated as a failure; the VolleyError is not
                        // inspected, and only a toast is shown.
                        if (response == null) {
                            Toast.makeText(getApplicationContext(), "주최모임 리스트를 조회하지 못했습니다.", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                switch (response.getInt("code")) {
                                    case ServerConfig.RET_SUCCESS:
                                        JSONArray jsonArray = response.getJSONArray("schedule");
                                        // The current time is read once per response, so every
                                        // schedule in this batch is compared with the same
                                        // instant.
                                        Calendar current = Calendar.getInstance();
                                        for (int i = 0; i < jsonArray.length(); i ++) {
                                            ScheduleModel scheduleModel = ScheduleModel.parseJsonObject(jsonArray.getJSONObject(i));
                                            // The comparison is strict. An end time one hour ahead
                                            // with status "close" goes to progress. An end time
                                            // tomorrow with status "cancel" goes to finish. An end
                                            // time equal to now, or already past, goes to finish
                                            // whatever the status.
                                            if (scheduleModel.getEndDate().getTimeInMillis() > current.getTimeInMillis() && !"cancel".equals(scheduleModel.getStatus())) {
                                                mProgressAdapter.add(scheduleModel);
                                            } else {
                                                mFinishAdapter.add(scheduleModel);
                                            }
                                        }
                                        break;
                                    default:
                                        Toast.makeText(getApplicationContext(), "주최모임 리스트를 조회하지 못했습니다.", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (JSONException e) {
                                // If parsing fails partway, the rows added so far stay in the
                                // adapters and no toast is shown.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * ArrayAdapter that keeps a parallel list of expanded flags. Each row is rebuilt from its
     * ScheduleModel and its flag, and mProgress decides which actions appear.
     */
    private class HostAdapter extends ArrayAdapter<ScheduleModel> {
        /**
         * Index i holds the expanded state of item i. Only the overridden add and clear keep this
         * list in step with the items, so rows must enter only through add.
         */
        private ArrayList<Boolean> mIsOpened = new ArrayList<>();
        /**
         * The backtick is not a pattern letter and prints literally, followed by a two-digit year,
         * month, day and the weekday name for the default locale.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("`yy.MM.dd(E)");
        private boolean mProgress;

        public HostAdapter(Context context, int resource, boolean progress) {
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
            // Clearing both lists together keeps the position-to-flag mapping aligned for the next
            // batch.
            mIsOpened.clear();
        }

        /**
         * Ignores convertView and inflates a fresh row on every call. Every color, text,
         * visibility and listener is therefore set here from scratch, and nothing carries over
         * from a previously shown row.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final ScheduleModel scheduleModel = getItem(position);
            int attendCount = scheduleModel.getAttendUserNames().size();
            int cancelCount = scheduleModel.getCancelUserNames().size();
            int inviteCount = scheduleModel.getInviteUserNames().size();
            // Price arrives as a string. Long.parseLong throws NumberFormatException on empty or
            // non-numeric text, and the exception propagates out of getView.
            final long price = Long.parseLong(scheduleModel.getPrice());
            long total = price * attendCount;
            // The settlement amount is 90% of the total, truncated toward zero. A price of 15000
            // with 3 attendees gives a total of 45000 and a settlement of 40500; a price of 333
            // with 1 attendee gives 299.7, shown as 299.
            long calculated = (long) (total * 0.9);

            View rowView = inflater.inflate(R.layout.row_host, parent, false);

            final View layoutTitle = rowView.findViewById(R.id.layoutTitle);
            final View layoutContent = rowView.findViewById(R.id.layoutContent);

            TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
            TextView txtAngle = (TextView) rowView.findViewById(R.id.txtAngle);
            TextView txtPrice = (TextView) rowView.findViewById(R.id.txtPrice);
            TextView txtTotal = (TextView) rowView.findViewById(R.id.txtTotal);
            TextView txtQuota = (TextView) rowView.findViewById(R.id.txtQuota);
            TextView txtAttend = (TextView) rowView.findViewById(R.id.txtAttend);
            TextView txtCancel = (TextView) rowView.findViewById(R.id.txtCancel);

            final TextView btnCancel = (TextView) rowView.findViewById(R.id.btnCancel);
            TextView btnRequest = (TextView) rowView.findViewById(R.id.btnRequest);
            TextView btnClose = (TextView) rowView.findViewById(R.id.btnClose);

            // The canceled styling is applied first. The expanded and collapsed branches below
            // then set the title background and, when collapsed, the title colors again.
            if ("cancel".equals(scheduleModel.getStatus())) {
                rowView.findViewById(R.id.border1).setBackgroundColor(Color.parseColor("#aaaaaa"));
                rowView.findViewById(R.id.border2).setBackgroundColor(Color.parseColor("#aaaaaa"));
                layoutContent.setBackgroundColor(Color.parseColor("#f4f4f4"));

                txtTitle.setPaintFlags(txtTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                txtTitle.setTextColor(Color.parseColor("#777777"));
                txtAngle.setTextColor(Color.parseColor("#777777"));
            }

            txtTitle.setText(scheduleModel.getTitle()+" - "+dateFormat.format(scheduleModel.getStartDate().getTime()));

            // The expanded state comes from mIsOpened at this position, which the title click
            // toggles.
            if (mIsOpened.get(position)) {
                layoutContent.setVisibility(View.VISIBLE);
                if ("cancel".equals(scheduleModel.getStatus())) {
                    layoutTitle.setBackgroundColor(Color.parseColor("#eeeeee"));
                } else {
                    layoutTitle.setBackgroundColor(Color.parseColor("#e6f1ff"));
                }
                txtAngle.setText(R.string.fa_angle_down);

                // Quota is formatted with %s, so whatever getQuota returns is shown through its
                // string form.
                txtQuota.setText(String.format("모임 정원 %s명 / 초대 인원 %d명", scheduleModel.getQuota(), inviteCount));
                txtAttend.setText(String.format("현재 참석자 %d명", attendCount));
                txtCancel.setText(String.format("취소인원(%d명)", cancelCount));

                // The three helpers reset and fill the name slots inside this freshly inflated
                // row.
                showInviteUsers(rowView, scheduleModel);
                showAttendUsers(rowView, scheduleModel);
                showCancelUsers(rowView, scheduleModel);

                // A free schedule, with a price of zero or less, clears both payment lines instead
                // of showing zero amounts.
                if (price <= 0) {
                    txtPrice.setText("");
                    txtTotal.setText("");
                } else {
                    // %,d inserts grouping separators, so 15000 with 3 attendees displays as "유료
                    // 15,000원 * 3명 = 총 45,000원".
                    txtPrice.setText(String.format("유료 %,d원 * %d명 = 총 %,d원", price, attendCount, total));
                    txtTotal.setText(String.format("정산 예정 금액 : %,d원", calculated));
                }
            } else {
                // Collapsed rows hide the content and use a white title bar with a right-pointing
                // angle.
                layoutContent.setVisibility(View.GONE);
                layoutTitle.setBackgroundColor(Color.parseColor("#ffffff"));
                txtAngle.setText(R.string.fa_angle_right);

                // Collapsed canceled rows stay gray; all other collapsed rows use the blue title
                // color.
                if ("cancel".equals(scheduleModel.getStatus())) {
                    txtTitle.setTextColor(Color.parseColor("#777777"));
                    txtAngle.setTextColor(Color.parseColor("#777777"));
                } else {
                    txtTitle.setTextColor(Color.parseColor("#509bda"));
                    txtAngle.setTextColor(Color.parseColor("#509bda"));
                }
            }

            // The position is captured per row. Toggling the flag and calling notifyDataSetChanged
            // makes the list call getView again, which redraws the row expanded or collapsed.
            layoutTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsOpened.get(position)) {
                        mIsOpened.set(position, false);
                    } else {
                        mIsOpened.set(position, true);
                    }
                    notifyDataSetChanged();
                }
            });

            // All three buttons are made visible first, but the request and close buttons are
            // hidden again further down. The net result is that only cancel stays visible in
            // ongoing rows.
            if (mProgress) {
                btnCancel.setVisibility(View.VISIBLE);
                btnRequest.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.VISIBLE);

                // Asks for confirmation, then posts status "cancel" for this schedule's seq. On
                // success it reloads both tabs, and because of the status check in getScheduleList
                // the schedule then lands in the finish tab.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                        confirmDialog.setTitle("모임 취소하기");
                        confirmDialog.setContent("모임을 취소하시겠습니까?");
                        confirmDialog.setPositive("모임 취소", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JSONObject data = new JSONObject();

                                try {
                                    // If a put fails, the exception is only printed and the
                                    // request is still sent with whatever fields were set.
                                    data.put("seq", scheduleModel.getSeq());
                                    data.put("status", "cancel");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                RequestHelper.request(getContext(), ServerConfig.SCHEDULE_STATUS_URI, data, new RequestHelper.RequestCallback() {
                                    @Override
                                    public void onResponse(JSONObject response, VolleyError error) {
                                        if (response == null) {
                                            Toast.makeText(getContext(), "모임 취소 실패했습니다.", Toast.LENGTH_SHORT).show();
                                        } else {
                                            try {
                                                switch (response.getInt("code")) {
                                                    case ServerConfig.RET_SUCCESS:
                                                        Toast.makeText(getContext(), "모임 취소하였습니다.", Toast.LENGTH_SHORT).show();
                                                        // This calls the activity's getScheduleList, which
                                                        // clears and refills both adapters, including this
                                                        // one.
                                                        getScheduleList();
                                                        break;
                                                    default:
                                                        Toast.makeText(getContext(), "모임 취소 실패했습니다.", Toast.LENGTH_SHORT).show();
                                                        break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });

                                // The dialog closes as soon as the request is sent; the outcome
                                // arrives later as a toast.
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.show();
                    }
                });

                // Posts status "close" for this schedule. Success only shows a toast and does not
                // reload, so the row keeps its old data until the next getScheduleList.
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                        confirmDialog.setTitle("인원 마감하기");
                        confirmDialog.setContent("인원 마감 하시겠습니까?");
                        confirmDialog.setPositive("인원 마감", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JSONObject data = new JSONObject();

                                try {
                                    data.put("seq", scheduleModel.getSeq());
                                    data.put("status", "close");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                RequestHelper.request(getContext(), ServerConfig.SCHEDULE_STATUS_URI, data, new RequestHelper.RequestCallback() {
                                    @Override
                                    public void onResponse(JSONObject response, VolleyError error) {
                                        if (response == null) {
                                            Toast.makeText(getContext(), "인원 마감 실패했습니다.", Toast.LENGTH_SHORT).show();
                                        } else {
                                            try {
                                                switch (response.getInt("code")) {
                                                    case ServerConfig.RET_SUCCESS:
                                                        Toast.makeText(getContext(), "인원 마감하였습니다.", Toast.LENGTH_SHORT).show();
                                                        break;
                                                    default:
                                                        Toast.makeText(getContext(), "인원 마감 실패했습니다.", Toast.LENGTH_SHORT).show();
                                                        break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });

                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.show();
                    }
                });

                btnRequest.setVisibility(View.GONE);
                btnClose.setVisibility(View.GONE);
            } else {
                // Finished rows show no action buttons; only the detail button below stays
                // available.
                btnCancel.setVisibility(View.GONE);
                btnRequest.setVisibility(View.GONE);
                btnClose.setVisibility(View.GONE);
            }

            // Opens the detail screen with this row's model. Its result comes back to
            // onActivityResult under REQUEST_SCHEDULE_DETAIL.
            rowView.findViewById(R.id.btnDetail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HostActivity.this, ScheduleActivity.class);
                    intent.putExtra("MODEL", scheduleModel);
                    startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_DETAIL);
                }
            });

            return rowView;
        }
    }

    /**
     * Hides every slot first so the row starts from a known state. It then shows invite names in
     * the first two slots only; the third slot is never shown here. The "more" link appears from
     * three invitees on, so 3 invitees show names 1 and 2 plus the link.
     */
    private void showInviteUsers(View view, final ScheduleModel scheduleModel) {
        view.findViewById(R.id.txtInviteName1).setVisibility(View.GONE);
        view.findViewById(R.id.txtInviteName2).setVisibility(View.GONE);
        view.findViewById(R.id.txtInviteName3).setVisibility(View.GONE);
        view.findViewById(R.id.txtViewMoreInvite).setVisibility(View.GONE);

        if (scheduleModel.getInviteUserNames().size() > 0) {
            view.findViewById(R.id.txtInviteName1).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtInviteName1)).setText(scheduleModel.getInviteUserNames().get(0));
        }
        if (scheduleModel.getInviteUserNames().size() > 1) {
            view.findViewById(R.id.txtInviteName2).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtInviteName2)).setText(scheduleModel.getInviteUserNames().get(1));
        }
        if (scheduleModel.getInviteUserNames().size() > 2) {
            view.findViewById(R.id.txtViewMoreInvite).setVisibility(View.VISIBLE);

            // The link fetches the full invite list for this schedule's seq, with no status
            // filter.
            view.findViewById(R.id.txtViewMoreInvite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject condition = new JSONObject();
                    try {
                        condition.put("schedule_seq", scheduleModel.getSeq());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The list comes from JSONDao.getList; the code argument in the callback is
                    // not checked.
                    JSONDao.getList(getApplicationContext(), ServerConfig.SCHEDULE_INVITE_USER_LIST_URI, condition, new JSONDao.ListCallback() {
                        @Override
                        public void onList(JSONModel[] list, int code) {
                            ArrayList<UserModel> userList = new ArrayList<>();
                            // A null or empty result still opens the dialog, with an empty list.
                            // Each entry is cast to UserModel, so the list endpoint must return
                            // user models.
                            if (list != null && list.length > 0) {
                                for (JSONModel model : list) {
                                    userList.add((UserModel) model);
                                }
                            }
                            FriendListDialog dialog = new FriendListDialog(HostActivity.this, userList);
                            dialog.setTitle("초대 인원");
                            dialog.show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Works like showInviteUsers, but it fills up to three name slots and shows the "more" link
     * from four attendees on. For example, 4 attendees show names 1 to 3 plus the link.
     */
    private void showAttendUsers(View view, final ScheduleModel scheduleModel) {
        view.findViewById(R.id.txtAttendName1).setVisibility(View.GONE);
        view.findViewById(R.id.txtAttendName2).setVisibility(View.GONE);
        view.findViewById(R.id.txtAttendName3).setVisibility(View.GONE);
        view.findViewById(R.id.txtViewMoreAttend).setVisibility(View.GONE);

        if (scheduleModel.getAttendUserNames().size() > 0) {
            view.findViewById(R.id.txtAttendName1).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtAttendName1)).setText(scheduleModel.getAttendUserNames().get(0));
        }
        if (scheduleModel.getAttendUserNames().size() > 1) {
            view.findViewById(R.id.txtAttendName2).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtAttendName2)).setText(scheduleModel.getAttendUserNames().get(1));
        }
        if (scheduleModel.getAttendUserNames().size() > 2) {
            view.findViewById(R.id.txtAttendName3).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtAttendName3)).setText(scheduleModel.getAttendUserNames().get(2));
        }
        if (scheduleModel.getAttendUserNames().size() > 3) {
            view.findViewById(R.id.txtViewMoreAttend).setVisibility(View.VISIBLE);

            view.findViewById(R.id.txtViewMoreAttend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject condition = new JSONObject();
                    try {
                        condition.put("schedule_seq", scheduleModel.getSeq());
                        // Uses the same endpoint as the invite list; the "attend" status narrows
                        // the result to attendees.
                        condition.put("status", "attend");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONDao.getList(getApplicationContext(), ServerConfig.SCHEDULE_INVITE_USER_LIST_URI, condition, new JSONDao.ListCallback() {
                        @Override
                        public void onList(JSONModel[] list, int code) {
                            // Null or empty results open an empty dialog, as in the invite case.
                            ArrayList<UserModel> userList = new ArrayList<>();
                            if (list != null && list.length > 0) {
                                for (JSONModel model : list) {
                                    userList.add((UserModel) model);
                                }
                            }
                            FriendListDialog dialog = new FriendListDialog(HostActivity.this, userList);
                            dialog.setTitle("참석 인원");
                            dialog.show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Same pattern for canceled users: up to three names, and the "more" link from four on.
     */
    private void showCancelUsers(View view, final ScheduleModel scheduleModel) {
        view.findViewById(R.id.txtCancelName1).setVisibility(View.GONE);
        view.findViewById(R.id.txtCancelName2).setVisibility(View.GONE);
        view.findViewById(R.id.txtCancelName3).setVisibility(View.GONE);
        view.findViewById(R.id.txtViewMoreCancel).setVisibility(View.GONE);

        if (scheduleModel.getCancelUserNames().size() > 0) {
            view.findViewById(R.id.txtCancelName1).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtCancelName1)).setText(scheduleModel.getCancelUserNames().get(0));
        }
        if (scheduleModel.getCancelUserNames().size() > 1) {
            view.findViewById(R.id.txtCancelName2).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtCancelName2)).setText(scheduleModel.getCancelUserNames().get(1));
        }
        if (scheduleModel.getCancelUserNames().size() > 2) {
            view.findViewById(R.id.txtCancelName3).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtCancelName3)).setText(scheduleModel.getCancelUserNames().get(2));
        }
        if (scheduleModel.getCancelUserNames().size() > 3) {
            view.findViewById(R.id.txtViewMoreCancel).setVisibility(View.VISIBLE);

            view.findViewById(R.id.txtViewMoreCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject condition = new JSONObject();
                    try {
                        condition.put("schedule_seq", scheduleModel.getSeq());
                        // The "cancel" status filter on the shared endpoint limits the result to
                        // users who canceled.
                        condition.put("status", "cancel");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONDao.getList(getApplicationContext(), ServerConfig.SCHEDULE_INVITE_USER_LIST_URI, condition, new JSONDao.ListCallback() {
                        @Override
                        public void onList(JSONModel[] list, int code) {
                            // Null or empty results still open the dialog with no entries.
                            ArrayList<UserModel> userList = new ArrayList<>();
                            if (list != null && list.length > 0) {
                                for (JSONModel model : list) {
                                    userList.add((UserModel) model);
                                }
                            }
                            FriendListDialog dialog = new FriendListDialog(HostActivity.this, userList);
                            dialog.setTitle("취소 인원");
                            dialog.show();
                        }
                    });
                }
            });
        }
    }
}
