/*
 * Runs the quick-entry panel inside GenewMainActivity, which has three tabs: a schedule draft, a
 * diary draft and the saved memo list. Opening the panel with toggleQuickMenu resets both drafts,
 * the invitee list and the date, then fills the date headers, memo badge and memo adapter. Every
 * action button first calls storeModel, which copies the text fields, invitees, basic calendar and
 * a rounded time into both drafts; the action then checks the draft and sends it through
 * ScheduleDao, DiaryDao or RequestHelper. On success the action closes the panel. inviteUserList
 * is shared by the friend-list row clicks, SelectedFriendAdapter, FriendListDialog,
 * showInviteUsers and storeModel.
 */
package com.solbelix.genew.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solbelix.genew.R;
import com.solbelix.genew.activity.GenewMainActivity;
import com.solbelix.genew.activity.LoginActivity;
import com.solbelix.genew.activity.ScheduleDiaryActivity;
import com.solbelix.genew.activity.TodoGoalActivity;
import com.solbelix.genew.config.ActivityConfig;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.CalendarManager;
import com.solbelix.genew.model.CalendarModel;
import com.solbelix.genew.model.DiaryModel;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.TodoModel;
import com.solbelix.genew.model.UserModel;
import com.solbelix.genew.model.adapter.FriendAdapter;
import com.solbelix.genew.model.dao.DiaryDao;
import com.solbelix.genew.model.dao.JSONDao;
import com.solbelix.genew.model.dao.ScheduleDao;
import com.solbelix.genew.model.dao.UserDao;
import com.solbelix.genew.util.DateUtil;
import com.solbelix.genew.util.LogUtil;
import com.solbelix.genew.util.RequestHelper;
import com.solbelix.genew.view.dialog.ConfirmDialog;
import com.solbelix.genew.view.dialog.FriendListDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickMenuView {

    private GenewMainActivity mActivity;
    private SelectedFriendAdapter mFriendAdapter;

    /**
     * Must always name the tab that is currently shown, because selectMenu turns this value off
     * before it turns on the new one.
     */
    private MENU selectMenu = MENU.SCHEDULE;
    /**
     * Day the drafts are filed under. Opening the panel copies it from the CalendarManager date,
     * and storeModel overwrites its hour, minute and second on every call.
     */
    private Calendar date = Calendar.getInstance();
    /**
     * Both drafts are replaced with new objects each time the panel opens, so no seq, status or
     * share users carry over from an earlier entry.
     */
    private ScheduleModel scheduleModel = new ScheduleModel();
    private DiaryModel diaryModel = new DiaryModel();
    /**
     * Holds the users picked in the friend drawer. The same list object is handed to
     * FriendListDialog, and storeModel turns it into the schedule's share-user seqs.
     */
    private ArrayList<UserModel> inviteUserList = new ArrayList<UserModel>();
    /**
     * Index of the memo row shown in its expanded form; -1 means no row is expanded. It is reset
     * each time the panel opens.
     */
    private int selectMemoPosition = -1;
    private MemoAdapter memoAdapter;

    View layoutMenuSchedule;
    View layoutMenuDiary;
    View layoutMenuList;
    TextView txtMenuScheduleIcon;
    TextView txtMenuDiaryIcon;
    TextView txtMenuListIcon;
    TextView txtScheduleTriangle;
    TextView txtDiaryTriangle;
    TextView txtListTriangle;
    View layoutContentSchedule;
    View layoutContentDiary;
    View layoutContentList;
    TextView txtDetailSchedule;
    TextView txtDetailDiary;
    TextView txtDateSchedule;
    TextView txtDateDiary;

    /**
     * Looks up every panel view in the activity's current layout, so the activity's content view
     * must already be set; a missing id leaves a field null and setEventHandler would then fail on
     * it.
     */
    public QuickMenuView(GenewMainActivity activity) {
        mActivity = activity;
        // Created once and reused by every showFriendList call, which refills it with the fetched
        // friends.
        mFriendAdapter = new SelectedFriendAdapter(mActivity, R.layout.row_friend);

        layoutMenuSchedule = mActivity.findViewById(R.id.layoutMenuSchedule);
        layoutMenuDiary = mActivity.findViewById(R.id.layoutMenuDiary);
        layoutMenuList = mActivity.findViewById(R.id.layoutMenuList);
        txtMenuScheduleIcon = (TextView) mActivity.findViewById(R.id.txtMenuScheduleIcon);
        txtMenuDiaryIcon = (TextView) mActivity.findViewById(R.id.txtMenuDiaryIcon);
        txtMenuListIcon = (TextView) mActivity.findViewById(R.id.txtMenuListIcon);
        txtScheduleTriangle = (TextView) mActivity.findViewById(R.id.txtScheduleTriangle);
        txtDiaryTriangle = (TextView) mActivity.findViewById(R.id.txtDiaryTriangle);
        txtListTriangle = (TextView) mActivity.findViewById(R.id.txtListTriangle);
        layoutContentSchedule = mActivity.findViewById(R.id.layoutContentSchedule);
        layoutContentDiary = mActivity.findViewById(R.id.layoutContentDiary);
        layoutContentList = mActivity.findViewById(R.id.layoutContentList);
        txtDetailSchedule = (TextView) mActivity.findViewById(R.id.txtDetailSchedule);
        txtDetailDiary = (TextView) mActivity.findViewById(R.id.txtDetailDiary);
        txtDateSchedule = (TextView) mActivity.findViewById(R.id.txtDateSchedule);
        txtDateDiary = (TextView) mActivity.findViewById(R.id.txtDateDiary);

        // Runs after every view field is assigned, because the listeners are attached to those
        // fields.
        setEventHandler();
    }

    /**
     * Attaches all click listeners once, from the constructor. Each draft action reads state
     * through storeModel when it is clicked, not when it is registered.
     */
    private void setEventHandler() {
        layoutMenuSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenu(MENU.SCHEDULE);
            }
        });

        layoutMenuDiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenu(MENU.DIARY);
            }
        });

        layoutMenuList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenu(MENU.LIST);
            }
        });

        mActivity.findViewById(R.id.txtAddUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the activity flag, then toggles the right drawer: an open right drawer is
                // closed, otherwise the left drawer is closed first so that only the right one
                // ends up open.
                mActivity.addUserOnQuickMenu = true;
                DrawerLayout drawLayout = (DrawerLayout) mActivity.findViewById(R.id.drawerlayout);
                if (drawLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawLayout.closeDrawer(Gravity.LEFT);
                    drawLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });

        mActivity.findViewById(R.id.txtViewMoreFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the live invitee list, not a copy, and the delete callback
                // redraws the name chips from that same list.
                FriendListDialog dialog =  new FriendListDialog(mActivity, inviteUserList);
                dialog.setTitle("모임 참여자");
                dialog.setFriendDeleteCallback(new FriendListDialog.FriendDeleteCallback() {
                    @Override
                    public void onDelete(UserModel userModel) {
                        showInviteUsers();
                    }
                });
                dialog.show();
            }
        });

        txtDetailSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The draft is stored before the detail screen opens, so the text typed so far
                // goes with it. REQUEST_SCHEDULE_DIARY is also used for the diary detail and
                // for memo-to-schedule.
                storeModel();

                Intent intent = new Intent(mActivity, ScheduleDiaryActivity.class);
                intent.putExtra("MODEL", scheduleModel);
                mActivity.startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_DIARY);

                // The button sits inside the panel, so the panel is visible here and this call
                // closes it.
                toggleQuickMenu();
            }
        });

        txtDetailDiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the schedule detail, but sends the diary draft, whose title and
                // description come from the trimmed diary text.
                storeModel();

                Intent intent = new Intent(mActivity, ScheduleDiaryActivity.class);
                intent.putExtra("MODEL", diaryModel);
                mActivity.startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_DIARY);

                toggleQuickMenu();
            }
        });

        mActivity.findViewById(R.id.txtMemo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must run before the checks below, since the title and calendar seq are only
                // copied from the screen by storeModel.
                storeModel();

                // The title is only the first line of the text, so input such as "\nmeet" gives
                // indexOf 0, substring(0, 0) gives "", and this check stops even though later
                // lines have content.
                if(scheduleModel.getTitle() == null
                        || "".equals(scheduleModel.getTitle())) {
                    Toast.makeText(mActivity, "내용을 입력하세요.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // storeModel sets the calendar seq only when CalendarManager has a basic calendar,
                // so without one the draft keeps its starting value and this check can stop the
                // save.
                if(scheduleModel.getCalendarSeq() == null
                        || "".equals(scheduleModel.getCalendarSeq())) {
                    Toast.makeText(mActivity, "캘린더를 선택하세요.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Marks the new record as a memo; the create-schedule button sends the same kind
                // of draft with "progress" instead.
                scheduleModel.setStatus("memo");
                ScheduleDao.createSchedule(mActivity, scheduleModel, new ScheduleDao.CreateScheduleCallback() {
                    public void onCreateSchedule(ScheduleModel model, int ret) {
                        if (model == null) {
                            switch (ret) {
                                case ServerConfig.RET_LOGIN_REQUIRED:
                                    Toast.makeText(mActivity, "로그인 후 사용하세요.",
                                            Toast.LENGTH_SHORT).show();
                                    break;

                                default:
                                    Toast.makeText(mActivity, "메모를 추가하지 못했습니다.",
                                            Toast.LENGTH_SHORT).show();

                                    break;
                            }
                        } else {
                            Toast.makeText(mActivity, "메모를 추가했습니다.",
                                    Toast.LENGTH_SHORT).show();
                            // Copies the seq assigned by the server into the draft.
                            scheduleModel.setSeq(model.getSeq());
                            toggleQuickMenu();

                            // The memo list is reloaded with an empty callback; the badge and memo
                            // adapter pick up the new list the next time the panel opens.
                            Session.getInstance().getCalendarManager().loadMemo(mActivity, new CalendarManager.MemoCallback() {
                                @Override
                                public void onMemoLoad(int ret) {
                                    // nothing
                                }
                            });
                        }
                    }
                });
            }
        });

        mActivity.findViewById(R.id.txtCreateSchedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeModel();

                // The status is set before validation, so a rejected draft still carries
                // "progress" until a later action sets it again.
                scheduleModel.setStatus("progress");

                if(scheduleModel.getTitle() == null
                        || "".equals(scheduleModel.getTitle())) {
                    Toast.makeText(mActivity, "내용을 입력하세요.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if(scheduleModel.getCalendarSeq() == null
                        || "".equals(scheduleModel.getCalendarSeq())) {
                    Toast.makeText(mActivity, "캘린더를 선택하세요.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Three ways out: the positive button saves and then invites, the negative button
                // saves only, and the title-right button only dismisses, keeping the panel and
                // draft as they are.
                final ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);
                confirmDialog.setTitle("일정 등록");
                confirmDialog.setPositive("초대 하기", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the request and dismisses the dialog right away; the result
                        // arrives later in this callback, after the dialog is gone.
                        ScheduleDao.createSchedule(mActivity, scheduleModel, new ScheduleDao.CreateScheduleCallback() {
                            public void onCreateSchedule(ScheduleModel model, int ret) {
                                if (model == null) {
                                    switch (ret) {
                                        case ServerConfig.RET_LOGIN_REQUIRED:
                                            Toast.makeText(mActivity, "로그인 후 사용하세요.",
                                                    Toast.LENGTH_SHORT).show();
                                            break;

                                        default:
                                            Toast.makeText(mActivity, "일정을 추가하지 못했습니다.",
                                                    Toast.LENGTH_SHORT).show();

                                            break;
                                    }
                                } else {
                                    Toast.makeText(mActivity, "일정을 추가했습니다.",
                                            Toast.LENGTH_SHORT).show();
                                    // The invitation below needs this seq, so it must be copied
                                    // before the condition is built.
                                    scheduleModel.setSeq(model.getSeq());
                                    toggleQuickMenu();
                                    mActivity.loadTask();

                                    // Invite to participant.
                                    JSONObject condition = new JSONObject();
                                    try {
                                        condition.put("schedule_seq", scheduleModel.getSeq());
                                        // Built from the share-user seqs that storeModel copied
                                        // from inviteUserList. With no invitees this is an empty
                                        // array, and the invite request is still sent.
                                        condition.put("receiver_user", new JSONArray(scheduleModel.getShareUser()));
                                    } catch (JSONException e) {
                                        LogUtil.e("Make data for invitation failed in QuickMenuView. " + e.getMessage());
                                    }
                                    RequestHelper.request(mActivity, ServerConfig.SCHEDULE_INVITE_URI, condition, new RequestHelper.RequestCallback() {
                                        @Override
                                        public void onResponse(JSONObject response, VolleyError error) {
                                            if (response == null) {
                                                Toast.makeText(mActivity, "초대장 보내기 실패했습니다.",
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                try {
                                                    // Only a code of 0 counts as success and sets
                                                    // RESULT_UPDATE. Any other code, or no response
                                                    // at all, shows the failure toast.
                                                    switch (response.getInt("code")) {
                                                        case ServerConfig.RET_SUCCESS:
                                                            Toast.makeText(mActivity, "초대장을 보냈습니다.",
                                                                    Toast.LENGTH_SHORT).show();
                                                            mActivity.setResult(ActivityConfig.RESULT_UPDATE);
                                                            break;

                                                        default:
                                                            Toast.makeText(mActivity, "초대장 보내기 실패했습니다.",
                                                                    Toast.LENGTH_SHORT).show();
                                                            break;
                                                    }
                                                } catch (JSONException e) {
                                                    LogUtil.e("Parse return code for invitation failed in QuickMenuView. " + e.getMessage());
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });

                        // Runs right after the request is queued, not after the server replies.
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.setNegative("일정 저장", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same create flow as the positive button without the invitation request.
                        // The draft still carries the share users and the meeting flag that
                        // storeModel set.
                        ScheduleDao.createSchedule(mActivity, scheduleModel, new ScheduleDao.CreateScheduleCallback() {
                            public void onCreateSchedule(ScheduleModel model, int ret) {
                                if (model == null) {
                                    switch (ret) {
                                        case ServerConfig.RET_LOGIN_REQUIRED:
                                            Toast.makeText(mActivity, "로그인 후 사용하세요.",
                                                    Toast.LENGTH_SHORT).show();
                                            break;

                                        default:
                                            Toast.makeText(mActivity, "일정을 추가하지 못했습니다.",
                                                    Toast.LENGTH_SHORT).show();

                                            break;
                                    }
                                } else {
                                    Toast.makeText(mActivity, "일정을 추가했습니다.",
                                            Toast.LENGTH_SHORT).show();
                                    scheduleModel.setSeq(model.getSeq());
                                    toggleQuickMenu();
                                    mActivity.loadTask();
                                }
                            }
                        });

                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.setTitleRight(R.string.fa_close, "취소", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        });

        mActivity.findViewById(R.id.txtCreateDiary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The diary text is trimmed before the first line is taken, so "  hi\nthere "
                // becomes "hi\nthere" and the title is "hi"; schedule text is not trimmed.
                storeModel();

                if(diaryModel.getTitle() == null
                        || "".equals(diaryModel.getTitle())) {
                    Toast.makeText(mActivity, "내용을 입력하세요.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if(diaryModel.getCalendarSeq() == null
                        || "".equals(diaryModel.getCalendarSeq())) {
                    Toast.makeText(mActivity, "캘린더를 선택하세요.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The diary draft gets no status, unlike the schedule and memo paths.
                DiaryDao.createDiary(mActivity, diaryModel, new DiaryDao.CreateDiaryCallback() {
                    public void onCreateDiary(DiaryModel model, int ret) {
                        if (model == null) {
                            switch (ret) {
                                case ServerConfig.RET_LOGIN_REQUIRED:
                                    Toast.makeText(mActivity, "로그인 후 사용하세요.",
                                            Toast.LENGTH_SHORT).show();
                                    break;

                                default:
                                    Toast.makeText(mActivity, "글쓰기를 추가하지 못했습니다.",
                                            Toast.LENGTH_SHORT).show();

                                    break;
                            }
                        } else {
                            Toast.makeText(mActivity, "글쓰기를 추가했습니다.",
                                    Toast.LENGTH_SHORT).show();
                            // RESULT_CREATE is set here, while a successful invitation sets RESULT_UPDATE.
                            mActivity.setResult(ActivityConfig.RESULT_CREATE);
                            toggleQuickMenu();
                            // Reloads the activity's task data after the panel closes.
                            mActivity.loadTask();
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds the friend adapter and row listener, then fetches the friends from the server. Each
     * call replaces the listener and fetches again.
     */
    public void showFriendList() {
        mActivity.findViewById(R.id.menuSearchFriend).setVisibility(View.GONE);

        ListView friendListView = (ListView) mActivity.findViewById(R.id.listFriend);

        friendListView.setAdapter(mFriendAdapter);
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click toggles membership: a user in the list is removed and the row gets the
                // unselected color, otherwise the user is added and the row gets the selected
                // color. contains and remove go through UserModel.equals, while
                // SelectedFriendAdapter matches by seq.
                UserModel userModel = (UserModel) parent.getItemAtPosition(position);

                if (inviteUserList.contains(userModel)) {
                    inviteUserList.remove(userModel);
                    view.setBackgroundColor(Color.parseColor("#2F3D4C"));
                } else {
                    inviteUserList.add(userModel);
                    view.setBackgroundColor(Color.parseColor("#333333"));
                }

                showInviteUsers();
            }
        });

        // The callback hides this dialog first, on every path, so it never stays up after a reply.
        mActivity.showProgressDialog("친구 목록을 가져오고 있습니다.");
        // Requires a logged-in session: getUserModel() must be non-null here.
        UserDao.getFriendList(mActivity, Session.getInstance().getUserModel().getSeq(), new UserDao.FriendListCallback() {
            @Override
            public void onFriendList(UserModel[] friendList, int ret) {
                mActivity.hideProgressDialog();

                if (friendList == null) {
                    switch (ret) {
                        case ServerConfig.RET_LOGIN_REQUIRED:
                            // A login-required reply opens LoginActivity and finishes the main
                            // activity; any other failure only shows a toast.
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            mActivity.startActivity(intent);
                            mActivity.finish();
                            break;
                        default:
                            Toast.makeText(mActivity, "친구 목록이 없습니다.",
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                } else {
                    // Replaces the old contents instead of appending, so repeated calls don't list
                    // anyone twice.
                    mFriendAdapter.clear();
                    mFriendAdapter.addAll(friendList);
                    mFriendAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Closing hides the panel and the keyboard and keeps the drafts. Opening resets every draft
     * and rebuilds the panel from the session's CalendarManager before it is made visible.
     */
    public void toggleQuickMenu() {
        final View layoutQuickMenu = mActivity.findViewById(R.id.layoutQuickMenu);

        if (layoutQuickMenu.getVisibility() == View.VISIBLE) {
            layoutQuickMenu.setVisibility(View.GONE);

            // 키보드를 닫는다.
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden using the schedule editor's window token; any view in the
            // same window gives the same token.
            imm.hideSoftInputFromWindow(mActivity.findViewById(R.id.editScheduleContent).getWindowToken(), 0);
        } else {
            mActivity.showCalendar(false);

            // The panel always opens on the schedule tab, whichever tab was shown when it was
            // closed.
            selectMenu(MENU.SCHEDULE);

            ((EditText) mActivity.findViewById(R.id.editScheduleContent)).setText("");
            ((EditText) mActivity.findViewById(R.id.editDiaryContent)).setText("");
            // New objects rather than cleared ones; together with the cleared text fields, the
            // cleared invitees and the redrawn chips, nothing from an earlier entry is left over.
            scheduleModel = new ScheduleModel();
            diaryModel = new DiaryModel();
            inviteUserList.clear();
            showInviteUsers();

            CalendarManager calendarManager = Session.getInstance().getCalendarManager();
            // Copies only the millis, so later changes to date do not touch the CalendarManager's
            // own Calendar.
            date.setTimeInMillis(calendarManager.getDate().getTimeInMillis());
            // With no basic calendar the header shows an empty title; storeModel then leaves the
            // calendar seq unset and the save actions stop at their calendar check.
            String calendarTitle = calendarManager.getBasicCalendar() == null ? "" : calendarManager.getBasicCalendar().getTitle();
            SimpleDateFormat dateFormat = new SimpleDateFormat("M.dd");
            // Today shows the fixed today label; any other day uses "M.dd", so the 5th of March
            // gives "3.05".
            String dateString = DateUtil.isSameDay(date, Calendar.getInstance()) ? "오늘" : dateFormat.format(date.getTime());
            txtDateSchedule.setText(String.format("\uf0da %s - %s", calendarTitle, dateString));
            txtDateDiary.setText(String.format("\uf0da %s - %s", calendarTitle, dateString));

            // The badge shows the memo count and is hidden at zero.
            int count = Session.getInstance().getCalendarManager().getMemoList().size();
            if (count > 0) {
                mActivity.findViewById(R.id.txtMemoCount).setVisibility(View.VISIBLE);
                ((TextView) mActivity.findViewById(R.id.txtMemoCount)).setText(count+"");
            } else {
                mActivity.findViewById(R.id.txtMemoCount).setVisibility(View.GONE);
            }

            // Reset before the new adapter is bound, so no row opens in its expanded form.
            selectMemoPosition = -1;
            // ArrayAdapter keeps the given list rather than a copy, so the rows follow whatever
            // list getMemoList returns at this moment.
            memoAdapter = new MemoAdapter(mActivity, R.layout.row_memo, Session.getInstance().getCalendarManager().getMemoList());
            ((ListView)mActivity.findViewById(R.id.listMemo)).setAdapter(memoAdapter);
            ((ListView)mActivity.findViewById(R.id.listMemo)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clicking a row selects it, and notifyDataSetChanged redraws every row, so
                    // the row expanded before collapses. Clicking the same row again leaves it
                    // expanded.
                    selectMemoPosition = position;
                    memoAdapter.notifyDataSetChanged();
                }
            });

            // Made visible last, after all content has been prepared.
            layoutQuickMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When menu equals the current tab, the tab is switched off and straight back on, so it ends
     * up enabled.
     */
    public void selectMenu(MENU menu) {
        // 이전 메뉴를 비활성화 한다.
        enableMenu(selectMenu, false);

        // 새로운 메뉴를 활성화 한다.
        selectMenu = menu;
        enableMenu(selectMenu, true);
    }

    /**
     * Each tab owns four views: background, icon color, pointer and content area. enable chooses
     * the active or inactive state of all four together.
     */
    public void enableMenu(MENU menu, boolean enable) {
        switch (menu) {
            case SCHEDULE:
                layoutMenuSchedule.setBackgroundColor(Color.parseColor(enable ? "#dae9ff" : "#ffffff"));
                txtMenuScheduleIcon.setTextColor(Color.parseColor(enable ? "#3490ff" : "#c2c2c2"));
                txtScheduleTriangle.setVisibility(enable ? View.VISIBLE : View.GONE);
                layoutContentSchedule.setVisibility(enable ? View.VISIBLE : View.GONE);
                break;
            case DIARY:
                layoutMenuDiary.setBackgroundColor(Color.parseColor(enable ? "#dae9ff" : "#ffffff"));
                txtMenuDiaryIcon.setTextColor(Color.parseColor(enable ? "#3490ff" : "#c2c2c2"));
                txtDiaryTriangle.setVisibility(enable ? View.VISIBLE : View.GONE);
                layoutContentDiary.setVisibility(enable ? View.VISIBLE : View.GONE);
                break;
            case LIST:
                layoutMenuList.setBackgroundColor(Color.parseColor(enable ? "#dae9ff" : "#ffffff"));
                txtMenuListIcon.setTextColor(Color.parseColor(enable ? "#3490ff" : "#c2c2c2"));
                txtListTriangle.setVisibility(enable ? View.VISIBLE : View.GONE);
                layoutContentList.setVisibility(enable ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * Shows at most three invitee names, the "more" button once there are four or more, and the
     * total. With five invitees, names 1 to 3 and the button are visible and the count reads
     * "(5)".
     */
    private void showInviteUsers() {
        // Every chip is hidden first, so a list that has shrunk leaves no stale names on screen.
        mActivity.findViewById(R.id.txtName1).setVisibility(View.GONE);
        mActivity.findViewById(R.id.txtName2).setVisibility(View.GONE);
        mActivity.findViewById(R.id.txtName3).setVisibility(View.GONE);
        mActivity.findViewById(R.id.txtViewMoreFriend).setVisibility(View.GONE);

        if (inviteUserList.size() > 0) {
            mActivity.findViewById(R.id.txtName1).setVisibility(View.VISIBLE);
            ((TextView)mActivity.findViewById(R.id.txtName1)).setText(inviteUserList.get(0).getName());
        }
        if (inviteUserList.size() > 1) {
            mActivity.findViewById(R.id.txtName2).setVisibility(View.VISIBLE);
            ((TextView)mActivity.findViewById(R.id.txtName2)).setText(inviteUserList.get(1).getName());
        }
        if (inviteUserList.size() > 2) {
            mActivity.findViewById(R.id.txtName3).setVisibility(View.VISIBLE);
            ((TextView)mActivity.findViewById(R.id.txtName3)).setText(inviteUserList.get(2).getName());
        }

        if (inviteUserList.size() > 3) {
            mActivity.findViewById(R.id.txtViewMoreFriend).setVisibility(View.VISIBLE);
        }

        if (inviteUserList.size() > 0) {
            mActivity.findViewById(R.id.txtInvitedCount).setVisibility(View.VISIBLE);
            ((TextView) mActivity.findViewById(R.id.txtInvitedCount)).setText(String.format("(%d)", inviteUserList.size()));
        } else {
            mActivity.findViewById(R.id.txtInvitedCount).setVisibility(View.GONE);
        }
    }

    /**
     * Fills both drafts on every call, whichever tab is shown, from the two text fields, the
     * invitees, the basic calendar and the current clock.
     */
    private void storeModel() {
        String scheduleText = ((EditText) mActivity.findViewById(R.id.editScheduleContent)).getText().toString();
        // The schedule title is the text up to the first line separator, and the full untrimmed
        // text becomes the description.
        String scheduleTitle = scheduleText.indexOf(System.getProperty("line.separator")) >= 0
                                ? scheduleText.substring(0, scheduleText.indexOf(System.getProperty("line.separator"))) : scheduleText;
        String diaryText = ((EditText) mActivity.findViewById(R.id.editDiaryContent)).getText().toString().trim();
        String diaryTitle = diaryText.indexOf(System.getProperty("line.separator")) >= 0
                            ? diaryText.substring(0, diaryText.indexOf(System.getProperty("line.separator"))) : diaryText;

        scheduleModel.setTitle(scheduleTitle);
        diaryModel.setTitle(diaryTitle);

        // 참석자: the list is rebuilt on every call, so an invitee removed since the last call is
        // dropped.
        scheduleModel.setMeeting(false);
        // Cleared before it is refilled, so the meeting flag is true only while someone is
        // invited.
        scheduleModel.getShareUser().clear();
        if (inviteUserList.size() > 0) {
            scheduleModel.setMeeting(true);
            for (UserModel user : inviteUserList) {
                scheduleModel.getShareUser().add(user.getSeq());
            }
        }

        scheduleModel.setDescription(scheduleText);
        diaryModel.setDescription(diaryText);

        // Both drafts always get an empty location.
        scheduleModel.setLocation("");
        diaryModel.setLocation("");

        // The start is set here and again after the time rounding below. The diary date is copied
        // only here, before the rounding, so it keeps the time date had at this point.
        scheduleModel.getStartDate().setTimeInMillis(date.getTimeInMillis());
        diaryModel.getDate().setTimeInMillis(date.getTimeInMillis());

        // When there is no basic calendar, the calendar fields of both drafts keep whatever they
        // held before.
        CalendarModel calendarModel = Session.getInstance().getCalendarManager().getBasicCalendar();
        if (calendarModel != null) {
            scheduleModel.setCalendarSeq(calendarModel.getSeq());
            scheduleModel.setCalendarTitle(calendarModel.getTitle());
            diaryModel.setCalendarSeq(calendarModel.getSeq());
            diaryModel.setCalendarTitle(calendarModel.getTitle());
        }

        Calendar current = Calendar.getInstance();
        // Takes the current hour and rounds the minute down to a half hour: 14:47 becomes 14:30
        // and 14:12 becomes 14:00. The seconds are set to zero.
        date.set(Calendar.HOUR_OF_DAY, current.get(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, (current.get(Calendar.MINUTE) / 30) * 30);
        date.set(Calendar.SECOND, 0);
        scheduleModel.getStartDate().setTimeInMillis(date.getTimeInMillis());

        // The end is one hour after the start. The shared date field keeps the start, so a later
        // storeModel call stays on the same day even when the end rolls past midnight.
        scheduleModel.getEndDate().setTimeInMillis(date.getTimeInMillis());
        // A start rounded to 23:30 gives an end of 00:30 on the next day.
        scheduleModel.getEndDate().add(Calendar.MINUTE, 60);
    }

    /**
     * One value per tab; enableMenu has a case for each of them.
     */
    public enum MENU {
        SCHEDULE,
        DIARY,
        LIST
    }

    /**
     * Marks invited friends when rows are rebuilt, so scrolling or refilling the list keeps the
     * selection visible.
     */
    private class SelectedFriendAdapter extends FriendAdapter {
        public SelectedFriendAdapter(Context context, int resource) {
            super(context, resource);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            UserModel user = getItem(position);

            // Matches by seq with equals, so every invitee's seq must be non-null. Rows whose user
            // is not invited keep the background FriendAdapter gives them.
            for (UserModel selectedUser : QuickMenuView.this.inviteUserList) {
                if (selectedUser.getSeq().equals(user.getSeq())) {
                    view.setBackgroundColor(Color.parseColor("#333333"));
                }
            }

            return view;
        }
    }

    /**
     * The row at selectMemoPosition is drawn with the expanded layout and three actions; every
     * other row shows only the title.
     */
    private class MemoAdapter extends ArrayAdapter<ScheduleModel> {

        public MemoAdapter(Context context, int resource, List<ScheduleModel> memoList) {
            super(context, resource, memoList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ScheduleModel scheduleModel = getItem(position);

            View view = null;

            // A new view is inflated on every call and convertView is never reused, so each
            // expanded row binds its listeners to its own item.
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (position == selectMemoPosition) {
                view = inflater.inflate(R.layout.row_memo_select, parent, false);

                ((TextView) view.findViewById(R.id.txtTitle)).setText(Html.fromHtml("<u>" + scheduleModel.getTitle() + "</u>"));

                // The participant marker is shown only for memos flagged as meetings.
                if (scheduleModel.isMeeting()) {
                    view.findViewById(R.id.txtUser).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.txtUser).setVisibility(View.GONE);
                }
                // The detail screen gets a copy with an empty seq, so the memo in the list keeps its
                // seq (and can still be deleted if the new schedule is not saved).
                view.findViewById(R.id.txtMakeSchedule).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the memo through a Parcel: it is written, rewound to position 0
                        // so reading starts at the front, read back with CREATOR, and the Parcel
                        // is then recycled.
                        Parcel parcel = Parcel.obtain();
                        scheduleModel.writeToParcel(parcel, 0);
                        parcel.setDataPosition(0);
                        ScheduleModel newSchedule = ScheduleModel.CREATOR.createFromParcel(parcel);
                        parcel.recycle();
                        newSchedule.setSeq("");
                        Intent intent = new Intent(mActivity, ScheduleDiaryActivity.class);
                        intent.putExtra("MODEL", newSchedule);
                        mActivity.startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_DIARY);

                        toggleQuickMenu();
                    }
                });
                view.findViewById(R.id.txtMakeTodo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The to-do gets the memo's title, description and start time.
                        // REQUEST_TODO_GOAL separates this result from the schedule and diary
                        // screens, which use REQUEST_SCHEDULE_DIARY.
                        TodoModel todoModel = new TodoModel();
                        todoModel.setTitle(scheduleModel.getTitle());
                        todoModel.setDescription(scheduleModel.getDescription());
                        todoModel.getDate().setTimeInMillis(scheduleModel.getStartDate().getTimeInMillis());

                        Intent intent = new Intent(mActivity, TodoGoalActivity.class);
                        intent.putExtra("MODEL", todoModel);
                        mActivity.startActivityForResult(intent, ActivityConfig.REQUEST_TODO_GOAL);

                        toggleQuickMenu();
                    }
                });
                // Sends the memo's seq to the delete endpoint. Only RET_SUCCESS reloads the memos
                // and updates the badge; any other code only shows a toast.
                view.findViewById(R.id.txtDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject condition = new JSONObject();
                        try {
                            condition.put("seq", scheduleModel.getSeq());
                        } catch (JSONException e) {
                            LogUtil.e("Make data for invitation failed in MemoAdapter. " + e.getMessage());
                        }
                        JSONDao.update(getContext(), ServerConfig.SCHEDULE_MEMO_DELETE_URI, condition, new JSONDao.UpdateCallback() {
                            @Override
                            public void onUpdate(int ret) {
                                if (ret == ServerConfig.RET_SUCCESS) {
                                    Toast.makeText(getContext(), "메모를 삭제하였습니다.", Toast.LENGTH_SHORT).show();

                                    Session.getInstance().getCalendarManager().loadMemo(getContext(), new CalendarManager.MemoCallback() {
                                        @Override
                                        public void onMemoLoad(int ret) {
                                            // Redraws the rows from the list the adapter holds,
                                            // then the badge is worked out again from the reloaded
                                            // count.
                                            MemoAdapter.this.notifyDataSetChanged();

                                            int count = Session.getInstance().getCalendarManager().getMemoList().size();
                                            if (count > 0) {
                                                mActivity.findViewById(R.id.txtMemoCount).setVisibility(View.VISIBLE);
                                                ((TextView) mActivity.findViewById(R.id.txtMemoCount)).setText(count+"");
                                            } else {
                                                mActivity.findViewById(R.id.txtMemoCount).setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                } else {
                                    Toast.makeText(getContext(), "메모를 삭제하지 못했습니다.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            } else {
                // Rows that are not selected get only the plain title, with no actions.
                view = inflater.inflate(R.layout.row_memo, parent, false);
                ((TextView) view.findViewById(R.id.txtTitle)).setText(scheduleModel.getTitle());
            }

            return view;
        }
    }
}
