/*
 * Drives a schedule add/edit form. It binds a ScheduleModel to the form's widgets, lets the user
 * edit dates, alarm, sharing, meeting mode and invitees, and saves through ScheduleDao. The
 * constructor takes a passed ScheduleModel or builds a default one, attaches SelectedFriendAdapter
 * to the drawer's friend list, starts the asynchronous friend load and wires the handlers;
 * showModel fills the widgets only when that load answers. Invitees live as UserModels in
 * inviteUserList for display and as seqs in the model's share-user list, and storeModel merges
 * them before a save. Saving with the invite button then chains into sendInvitation.
 */
package com.solbelix.genew.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solbelix.genew.R;
import com.solbelix.genew.activity.LoginActivity;
import com.solbelix.genew.config.ActivityConfig;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.CalendarModel;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.UserModel;
import com.solbelix.genew.model.adapter.FriendAdapter;
import com.solbelix.genew.model.dao.ScheduleDao;
import com.solbelix.genew.model.dao.UserDao;
import com.solbelix.genew.util.RequestHelper;
import com.solbelix.genew.view.dialog.CalendarSelectionDialog;
import com.solbelix.genew.view.dialog.ConfirmDialog;
import com.solbelix.genew.view.dialog.FriendListDialog;
import com.solbelix.genew.view.dialog.SelectionDialog;
import com.solbelix.genew.view.dialog.ShareDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleView {
    /**
     * Pattern letters give year, month, day and weekday name with Korean unit words. The weekday
     * name follows the default locale, and showModel and the date pickers both use this format for
     * the date labels.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy년 MM월 dd일 E요일");
    /**
     * a is the AM/PM marker and hh the 12-hour clock, matching the 12-hour TimePickerDialogs
     * opened in setEventHandler.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("a hh시 mm분");
    /**
     * Labels offered by the alarm SelectionDialog. Index i here pairs with index i in
     * alarmValueList, so the two arrays must keep the same length and order.
     */
    String[] alarmTitleList = {"없음", "정각", "15분전", "30분전", "1시간 전", "2시간 전", "1일 전"};
    /**
     * Values stored into the model for the label at the same index, e.g. choosing index 2 stores
     * "15". Index 0 is null, which showModel shows as the first label; a stored value that is not
     * in this array leaves the alarm label as it was.
     */
    String[] alarmValueList = {null, "0", "15", "30", "60", "120", "1440"};

    /**
     * Root of the form. Most widgets are looked up under it, while the friend drawer views are
     * looked up through mActivity.
     */
    private View mView;
    private Activity mActivity;
    /**
     * The schedule being edited. Every handler writes into it directly, and its seq decides in
     * setEventHandler whether saving creates or updates.
     */
    private ScheduleModel mModel;
    /**
     * Invitees picked in the drawer, kept as UserModels for display. Their seqs reach the model
     * only in storeModel, except removals, which are applied to the model at once.
     */
    private ArrayList<UserModel> inviteUserList = new ArrayList<UserModel>();
    /**
     * Backs the drawer list. showModel walks its items to rebuild inviteUserList, so it must be
     * filled before showModel runs.
     */
    private FriendAdapter mFriendAdapter;

    public ScheduleView(View view, Activity activity, Object object) {
        mView = view;
        mActivity = activity;

        // Any object that is not a ScheduleModel, including null, starts a new schedule with
        // defaults.
        if (object != null && object instanceof ScheduleModel) {
            mModel = (ScheduleModel) object;
        } else {
            // Defaults are the session's share type, a start on the calendar's selected day, an
            // end one hour later, and the basic calendar.
            mModel = new ScheduleModel();
            mModel.setShareType(Session.getInstance().getScheduleShareType());

            // The clone keeps the edits below from moving the calendar manager's own date.
            Calendar currentDate = (Calendar) Session.getInstance().getCalendarManager().getDate().clone();
            Calendar currentTime = Calendar.getInstance();
            currentDate.set(Calendar.HOUR_OF_DAY, currentTime.get(Calendar.HOUR_OF_DAY));
            // Rounds the minute down to a half hour. The hour and minute come from the clock and
            // the day from the selected date: at 14:47 the start becomes 14:30 and, after the add
            // below, the end becomes 15:30.
            currentDate.set(Calendar.MINUTE, (currentTime.get(Calendar.MINUTE) / 30) * 30);
            currentDate.set(Calendar.SECOND, 0);
            // Copying millis into the model's own Calendars keeps them apart from currentDate,
            // which is changed again on the next line.
            mModel.getStartDate().setTimeInMillis(currentDate.getTimeInMillis());
            // Adding 60 minutes rolls over into the next day when needed, e.g. a 23:30 start ends
            // at 00:30 the following day.
            currentDate.add(Calendar.MINUTE, 60);
            mModel.getEndDate().setTimeInMillis(currentDate.getTimeInMillis());

            List<CalendarModel> calendarModelList = Session.getInstance().getCalendarManager().getCalendarList();
            if (calendarModelList != null && calendarModelList.size() > 0) {
                // If more than one calendar is marked basic, the last one in the list wins. If
                // none is, the calendar fields keep the new model's values, and a save with an
                // empty calendarSeq is refused until one is picked.
                for (CalendarModel calendarModel : calendarModelList) {
                    if (calendarModel.isBasic()) {
                        mModel.setCalendarSeq(calendarModel.getSeq());
                        mModel.setCalendarTitle(calendarModel.getTitle());
                    }
                }
            }
        }

        // The friend list sits in the activity's drawer, so it is found through mActivity rather
        // than mView.
        ListView listFriend = (ListView) mActivity.findViewById(R.id.listFriend);
        mFriendAdapter = new SelectedFriendAdapter(mActivity, R.layout.row_friend);
        listFriend.setAdapter(mFriendAdapter);
        // The fields are filled by showModel once the friend list answers. Only a load that
        // succeeds can restore the invitees.
        showFriendList();

        // Handlers are wired before the friend load answers, so until showModel refreshes the
        // widgets they work against the defaults.
        setEventHandler();
        // REQUEST_SCHEDULE_MEETING opens the form in meeting mode. setMeeting also writes the flag into the
        // model, so the later showModel call keeps it on.
        if (mActivity.getIntent().getIntExtra("REQUEST_CODE", 0) == ActivityConfig.REQUEST_SCHEDULE_MEETING) {
            setMeeting(true);
        }

    }

    /**
     * Copies the model into every widget and rebuilds inviteUserList from the adapter. It runs
     * from the friend-list callback, after mFriendAdapter is filled or the load has failed.
     */
    private void showModel() {
        ((EditText) mView.findViewById(R.id.editTitle)).setText(mModel.getTitle());
        ((EditText) mView.findViewById(R.id.editDescription)).setText(mModel.getDescription());
        ((EditText) mView.findViewById(R.id.editLocation)).setText(mModel.getLocation());
        ((TextView) mView.findViewById(R.id.txtCalendar)).setText(mModel.getCalendarTitle());
        ((TextView) mView.findViewById(R.id.editPrice)).setText(mModel.getPrice());
        ((TextView) mView.findViewById(R.id.editQuota)).setText(mModel.getQuota());
        ((TextView) mView.findViewById(R.id.txtShare)).setText(mModel.getShareTypeName());

        ((TextView) mView.findViewById(R.id.txtStartDate)).setText(dateFormat.format(mModel.getStartDate().getTime()));
        ((TextView) mView.findViewById(R.id.txtStartTime)).setText(timeFormat.format(mModel.getStartDate().getTime()));
        ((TextView) mView.findViewById(R.id.txtEndDate)).setText(dateFormat.format(mModel.getEndDate().getTime()));
        ((TextView) mView.findViewById(R.id.txtEndTime)).setText(timeFormat.format(mModel.getEndDate().getTime()));

        ((TextView) mView.findViewById(R.id.txtInvitedCount)).setText(String.format("(%d)", mModel.getShareUser().size()));

        // setMeeting and setAllday write the flag back into the model as well as adjusting the
        // layout.
        setMeeting(mModel.isMeeting());
        setAllday(mModel.isAllday());
        // Restores invitees by matching each friend's seq against the model's share-user seqs. A
        // seq with no matching friend in the adapter stays in the model but is not shown.
        for (int i = 0; i < mFriendAdapter.getCount(); i++) {
            UserModel user = mFriendAdapter.getItem(i);
            if (mModel.getShareUser().contains(user.getSeq())) {
                inviteUserList.add(user);
            }
        }
        showInviteUsers();

        // Looks the stored value up in alarmValueList to find its label, e.g. "60" shows the label
        // at index 4. Index 0 never matches here because its value is null; a null alarm takes the
        // else branch instead.
        if (mModel.getAlarm() != null) {
            for (int i = 0; i < alarmTitleList.length; i++) {
                if (mModel.getAlarm().equals(alarmValueList[i])) {
                    ((TextView) mView.findViewById(R.id.txtAlarm)).setText(alarmTitleList[i]);
                }
            }
        } else {
            ((TextView) mView.findViewById(R.id.txtAlarm)).setText(alarmTitleList[0]);
        }
    }

    /**
     * Reads the text fields back into the model before a save. Trimming turns a title of only
     * spaces into an empty one, which then fails validation.
     */
    private void storeModel() {
        mModel.setTitle(((EditText) mView.findViewById(R.id.editTitle)).getText().toString().trim());
        mModel.setDescription(((EditText) mView.findViewById(R.id.editDescription)).getText().toString().trim());
        mModel.setLocation(((EditText) mView.findViewById(R.id.editLocation)).getText().toString().trim());
        mModel.setPrice(((EditText) mView.findViewById(R.id.editPrice)).getText().toString().trim());
        mModel.setQuota(((EditText) mView.findViewById(R.id.editQuota)).getText().toString().trim());
        // All-day schedules are stored as 00:00:00.000 on the start day and 23:59:00.000 on the
        // end day. The times chosen in the pickers are overwritten here, not kept.
        if (mModel.isAllday()) {
            mModel.getStartDate().set(Calendar.HOUR_OF_DAY, 0);
            mModel.getStartDate().set(Calendar.MINUTE, 0);
            mModel.getStartDate().set(Calendar.SECOND, 0);
            mModel.getStartDate().set(Calendar.MILLISECOND, 0);
            mModel.getEndDate().set(Calendar.HOUR_OF_DAY, 23);
            mModel.getEndDate().set(Calendar.MINUTE, 59);
            mModel.getEndDate().set(Calendar.SECOND, 0);
            mModel.getEndDate().set(Calendar.MILLISECOND, 0);
        }
        // Adds the selected invitees' seqs to the model's share-user list; a deselected invitee
        // is taken out of it where it is deselected. sendInvitation sends that list as
        // receiver_user.
        if (inviteUserList.size() > 0) {
            for (UserModel user : inviteUserList) {
                mModel.getShareUser().add(user.getSeq());
            }
        }
    }

    /**
     * Loads the user's friends asynchronously. The callback either sends the user to login or
     * fills the adapter, and in every other case ends by calling showModel.
     */
    public void showFriendList() {
        UserDao.getFriendList(mActivity, Session.getInstance().getUserModel().getSeq(),
                new UserDao.FriendListCallback() {
                    @Override
                    public void onFriendList(UserModel[] userModelList, int code) {
                        // A null list means no friends came back. code tells whether the session
                        // has expired.
                        if (userModelList == null) {
                            switch (code) {
                                // Finishing closes the form, so going back does not return to it
                                // without a session.
                                case ServerConfig.RET_LOGIN_REQUIRED:
                                    // 로그인 화면으로 이동
                                    Intent intent = new Intent(mActivity, LoginActivity.class);
                                    mActivity.startActivity(intent);
                                    mActivity.finish();
                                    break;
                                default:
                                    // Any other code still fills the form from the model, with an
                                    // empty friend list.
                                    Toast.makeText(mActivity, "친구 목록이 없습니다.", Toast.LENGTH_SHORT).show();
                                    showModel();
                                    break;
                            }
                        } else {
                            mFriendAdapter.clear();
                            mFriendAdapter.addAll(userModelList);
                            mFriendAdapter.notifyDataSetChanged();
                            showModel();
                        }
                    }
                });
    }

    /**
     * Saves a new schedule. invited is true for the invite button, which chains sendInvitation
     * once the create succeeds.
     */
    public void createSchedule(final boolean invited) {
        // storeModel must run first, so that validation sees the current field values and the
        // share-user seqs are merged.
        storeModel();
        // The title is checked before the calendar, so only the first missing field is reported
        // and no request is sent.
        if (mModel.getTitle() == null || "".equals(mModel.getTitle())) {
            Toast.makeText(mView.getContext(), "제목을 입력하세요.", Toast.LENGTH_SHORT).show();
        } else if (mModel.getCalendarSeq() == null || "".equals(mModel.getCalendarSeq())) {
            Toast.makeText(mView.getContext(), "캘린더를 선택하세요.", Toast.LENGTH_SHORT).show();
        } else {
            // 저장
            ScheduleDao.createSchedule(mView.getContext(), mModel,
                    new ScheduleDao.CreateScheduleCallback() {
                        @Override
                        public void onCreateSchedule(ScheduleModel scheduleModel, int code) {
                            if (scheduleModel == null) {
                                switch (code) {
                                    case ServerConfig.RET_LOGIN_REQUIRED:
                                        // Unlike showFriendList, this opens the login screen
                                        // without finishing the activity, so the form stays behind
                                        // it.
                                        Intent intent = new Intent(mView.getContext(), LoginActivity.class);
                                        mView.getContext().startActivity(intent);
                                        break;
                                    default:
                                        Toast.makeText(mView.getContext(), "일정을 추가하지 못했습니다.", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } else {
                                Toast.makeText(mView.getContext(), "일정을 추가했습니다.", Toast.LENGTH_SHORT).show();
                                // The new seq is kept so sendInvitation can send it as
                                // schedule_seq.
                                mModel.setSeq(scheduleModel.getSeq());
                                if (invited) {
                                    sendInvitation();
                                } else {
                                    // RESULT_CREATE marks a created schedule. Updates and sent
                                    // invitations finish with RESULT_UPDATE.
                                    mActivity.setResult(ActivityConfig.RESULT_CREATE);
                                    mActivity.finish();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Same flow as createSchedule for an existing schedule. The model already carries its seq, so
     * nothing is copied back from the response.
     */
    public void updateSchedule(final boolean invited) {
        storeModel();

        if (mModel.getTitle() == null || "".equals(mModel.getTitle())) {
            Toast.makeText(mView.getContext(), "제목을 입력하세요.", Toast.LENGTH_SHORT).show();
        } else if (mModel.getCalendarSeq() == null || "".equals(mModel.getCalendarSeq())) {
            Toast.makeText(mView.getContext(), "캘린더를 선택하세요.", Toast.LENGTH_SHORT).show();
        } else {
            // 저장
            ScheduleDao.updateSchedule(mView.getContext(), mModel,
                    new ScheduleDao.UpdateScheduleCallback() {
                        @Override
                        public void onUpdateSchedule(ScheduleModel scheduleModel, int code) {
                            if (scheduleModel == null) {
                                switch (code) {
                                    case ServerConfig.RET_LOGIN_REQUIRED:
                                        Intent intent = new Intent(mView.getContext(), LoginActivity.class);
                                        mView.getContext().startActivity(intent);
                                        break;
                                    default:
                                        Toast.makeText(mView.getContext(), "일정을 수정하지 못했습니다.", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } else {
                                Toast.makeText(mView.getContext(), "일정을 수정했습니다.", Toast.LENGTH_SHORT).show();
                                if (invited) {
                                    sendInvitation();
                                } else {
                                    mActivity.setResult(ActivityConfig.RESULT_UPDATE);
                                    mActivity.finish();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Asks for confirmation, then posts the schedule seq and share-user seqs to the invite
     * endpoint. Unless the positive button is tapped nothing is sent, the schedule stays saved and
     * the activity stays open.
     */
    private void sendInvitation() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);
        confirmDialog.setTitle("초대장 보내기");
        confirmDialog.setContent("초대장을 보냅니다.");
        confirmDialog.setPositive("보내기", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built as {schedule_seq, receiver_user: [seqs]}. A JSONException is only logged,
                // and the request still goes out with whatever was added.
                JSONObject condition = new JSONObject();
                try {
                    condition.put("schedule_seq", mModel.getSeq());
                    // 초대받은 사람 seq 리스트
                    condition.put("receiver_user", new JSONArray(mModel.getShareUser()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestHelper.request(mActivity, ServerConfig.SCHEDULE_INVITE_URI, condition, new RequestHelper.RequestCallback() {
                    @Override
                    public void onResponse(JSONObject jsonObject, VolleyError volleyError) {
                        // Null means the request itself failed. The VolleyError is not inspected.
                        if (jsonObject == null) {
                            Toast.makeText(mActivity, "초대장 보내기 실패했습니다.", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // Only RET_SUCCESS finishes the activity. Any other code, or a
                                // body without an integer code, leaves the form open for another
                                // try.
                                switch (jsonObject.getInt("code")) {
                                    case ServerConfig.RET_SUCCESS:
                                        Toast.makeText(mActivity, "초대장을 보냈습니다.", Toast.LENGTH_SHORT).show();
                                        mActivity.setResult(ActivityConfig.RESULT_UPDATE);
                                        mActivity.finish();
                                        break;
                                    default:
                                        Toast.makeText(mActivity, "초대장 보내기 실패했습니다.", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Dismissed as soon as the request is started, before any answer arrives.
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Wires every click and item listener once. The save and invite buttons are bound to create or
     * update according to whether the model already has a seq.
     */
    private void setEventHandler() {
        // 수정/추가 버튼
        if (mModel.getSeq() == null || "".equals(mModel.getSeq())) {
            // 추가
            mView.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createSchedule(false);
                }
            });
            // The invite button saves first and then sends invitations. setMeeting shows it only
            // in meeting mode.
            mView.findViewById(R.id.btnInvite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createSchedule(true);
                }
            });
        } else {
            // 수정
            ((TextView) mView.findViewById(R.id.btnSave)).setText("수정");
            mView.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSchedule(false);
                }
            });
            mView.findViewById(R.id.btnInvite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSchedule(true);
                }
            });
        }

        // 캘린더 리스트
        mView.findViewById(R.id.inputCalendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a calendar updates calendarSeq and the calendar title in the model; the
                // title is also written to the label.
                final CalendarSelectionDialog dialog = new CalendarSelectionDialog(mView.getContext());

                dialog.setConfirmListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The cast expects each item in the dialog's list to be a CalendarModel.
                        CalendarModel calendarModel = (CalendarModel) parent.getItemAtPosition(position);

                        mModel.setCalendarSeq(calendarModel.getSeq());
                        mModel.setCalendarTitle(calendarModel.getTitle());
                        ((TextView) mView.findViewById(R.id.txtShare)).setText(mModel.getShareTypeName());
                        ((TextView) mView.findViewById(R.id.txtCalendar)).setText(calendarModel.getTitle());
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // 하루종일/시간지정
        mView.findViewById(R.id.txtAllDay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only switches the flag and the visuals. storeModel forces the actual times to
                // the day's bounds at save time.
                setAllday(true);
            }
        });
        mView.findViewById(R.id.txtTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllday(false);
            }
        });
        // 시간 선택
        mView.findViewById(R.id.txtStartDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the model's current start date. Calendar and DatePicker both
                // count months from 0, so monthOfYear is passed straight through.
                DatePickerDialog datePicker = new DatePickerDialog(mView.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Setting year, month and day leaves the hour and minute as they were. The
                        // end date is not moved with it, so start and end are edited
                        // independently.
                        mModel.getStartDate().set(year, monthOfYear, dayOfMonth);
                        ((TextView) mView.findViewById(R.id.txtStartDate)).setText(dateFormat.format(mModel.getStartDate().getTime()));
                    }
                }, mModel.getStartDate().get(Calendar.YEAR), mModel.getStartDate().get(Calendar.MONTH), mModel.getStartDate().get(Calendar.DAY_OF_MONTH));
                datePicker.show();
            }
        });
        mView.findViewById(R.id.txtStartTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false opens a 12-hour picker, matching timeFormat.
                TimePickerDialog timePicker = new TimePickerDialog(mView.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Seconds and milliseconds keep their previous values.
                        mModel.getStartDate().set(Calendar.HOUR_OF_DAY, hourOfDay);
                        mModel.getStartDate().set(Calendar.MINUTE, minute);
                        ((TextView) mView.findViewById(R.id.txtStartTime)).setText(timeFormat.format(mModel.getStartDate().getTime()));
                    }
                }, mModel.getStartDate().get(Calendar.HOUR_OF_DAY), mModel.getStartDate().get(Calendar.MINUTE), false);
                timePicker.show();
            }
        });
        mView.findViewById(R.id.itemAlarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Titles and values are passed as parallel arrays, and the listener receives the
                // pair for the chosen row.
                final SelectionDialog dialog = new SelectionDialog(mActivity, alarmTitleList, alarmValueList);
                dialog.setOnItemSelectListener(new SelectionDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(String title, Object value) {
                        // value is one of alarmValueList's strings, or null for the first row.
                        mModel.setAlarm((String) value);
                        ((TextView) mActivity.findViewById(R.id.txtAlarm)).setText(title);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        mView.findViewById(R.id.txtEndDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the start-date picker, but edits the end date.
                DatePickerDialog datePicker = new DatePickerDialog(mView.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mModel.getEndDate().set(year, monthOfYear, dayOfMonth);
                        ((TextView) mView.findViewById(R.id.txtEndDate)).setText(dateFormat.format(mModel.getEndDate().getTime()));
                    }
                }, mModel.getEndDate().get(Calendar.YEAR), mModel.getEndDate().get(Calendar.MONTH), mModel.getEndDate().get(Calendar.DAY_OF_MONTH));
                datePicker.show();
            }
        });
        mView.findViewById(R.id.txtEndTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the start-time picker, but edits the end date.
                TimePickerDialog timePicker = new TimePickerDialog(mView.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        mModel.getEndDate().set(Calendar.HOUR_OF_DAY, hourOfDay);
                        mModel.getEndDate().set(Calendar.MINUTE, minute);
                        ((TextView) mView.findViewById(R.id.txtEndTime)).setText(timeFormat.format(mModel.getEndDate().getTime()));
                    }
                }, mModel.getEndDate().get(Calendar.HOUR_OF_DAY), mModel.getEndDate().get(Calendar.MINUTE), false);
                timePicker.show();
            }
        });
        // 모임 여부
        mView.findViewById(R.id.itemMeeting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 초대자 공개 -> 비공개인 경우 처리
                if (mModel.isMeeting() && "invited".equals(mModel.getShareType())) {
                    mModel.setShareType("private");
                    ((TextView) mView.findViewById(R.id.txtShare)).setText("비공개");
                    Toast.makeText(mActivity, "공개 설정을 비공개로 변경합니다.", Toast.LENGTH_SHORT).show();
                }
                // Toggles the mode: setMeeting writes the new flag and shows or hides the meeting
                // rows.
                setMeeting(!mModel.isMeeting());
            }
        });
        // 공유 설정

        mView.findViewById(R.id.itemShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ShareDialog dialog = new ShareDialog(mActivity);
                dialog.setPublic("전체 공개", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mModel.setShareType("public");
                        ((TextView) mView.findViewById(R.id.txtShare)).setText("전체");
                        dialog.dismiss();
                    }
                });
                dialog.setFriend("친구 공개", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mModel.setShareType("friend");
                        ((TextView) mView.findViewById(R.id.txtShare)).setText("친구");
                        dialog.dismiss();
                    }
                });
                dialog.setPrivate("비공개", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mModel.setShareType("private");
                        ((TextView) mView.findViewById(R.id.txtShare)).setText("비공개");
                        dialog.dismiss();
                    }
                });
                // The invited option is added only for meetings, matching the fallback in the
                // meeting toggle above.
                if (mModel.isMeeting()) {
                    dialog.setInvited("초대자 공개", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mModel.setShareType("invited");
                            ((TextView) mView.findViewById(R.id.txtShare)).setText("초대자");
                            dialog.dismiss();
                        }
                    });
                }
                dialog.show();
            }
        });

        ListView listFriend = (ListView) mActivity.findViewById(R.id.listFriend);
        // Tapping a friend toggles the invitation, and contains and remove rely on UserModel
        // equality. A removal also drops the seq from the model at once, while an addition reaches
        // the model only in storeModel. SelectedFriendAdapter applies the same selected color when
        // rows are redrawn.
        listFriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserModel user = (UserModel) parent.getItemAtPosition(position);
                if (inviteUserList.contains(user)) {
                    inviteUserList.remove(user);
                    mModel.getShareUser().remove(user.getSeq());
                    view.setBackgroundColor(Color.parseColor("#2F3D4C"));
                } else {
                    inviteUserList.add(user);
                    view.setBackgroundColor(Color.parseColor("#333333"));
                }
                showInviteUsers();
            }
        });

        mView.findViewById(R.id.itemInvited).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer holding the friend list is on the right edge. setMeeting locks it
                // closed outside meeting mode.
                DrawerLayout drawLayout = (DrawerLayout) mActivity.findViewById(R.id.drawerlayout);
                if (!drawLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });

        mView.findViewById(R.id.txtViewMoreFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives inviteUserList itself. This callback only removes the seq
                // from the model's share-user list, then redraws the name labels from
                // inviteUserList.
                final FriendListDialog dialog = new FriendListDialog(mActivity, inviteUserList);
                dialog.setTitle("모임 참여자");
                dialog.setFriendDeleteCallback(new FriendListDialog.FriendDeleteCallback() {
                    @Override
                    public void onDelete(UserModel userModel) {
                        mModel.getShareUser().remove(userModel.getSeq());
                        showInviteUsers();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Sets the model's meeting flag and switches the meeting-only rows, the invite button and the
     * drawer. With meeting off the drawer is locked closed, so invitees cannot be edited by
     * swiping it open.
     */
    private void setMeeting(boolean on) {
        TextView txtMeeting = (TextView) mView.findViewById(R.id.txtMeeting);
        DrawerLayout drawLayout = (DrawerLayout) mActivity.findViewById(R.id.drawerlayout);
        if (on) {
            txtMeeting.setText(R.string.fa_check_square);
            mModel.setMeeting(true);
            mView.findViewById(R.id.itemPrice).setVisibility(View.GONE);
            mView.findViewById(R.id.itemQuota).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.borderQuota).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.itemInvited).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.borderInvited).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.btnInvite).setVisibility(View.VISIBLE);
            drawLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            txtMeeting.setText(R.string.fa_square_o);
            mModel.setMeeting(false);
            mView.findViewById(R.id.itemPrice).setVisibility(View.GONE);
            mView.findViewById(R.id.itemQuota).setVisibility(View.GONE);
            mView.findViewById(R.id.borderQuota).setVisibility(View.GONE);
            mView.findViewById(R.id.itemInvited).setVisibility(View.GONE);
            mView.findViewById(R.id.borderInvited).setVisibility(View.GONE);
            mView.findViewById(R.id.btnInvite).setVisibility(View.GONE);
            drawLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Writes the all-day flag and highlights the chosen tab. The time labels become INVISIBLE
     * rather than GONE, so the date rows keep their layout.
     */
    private void setAllday(boolean on) {
        if (on) {
            mModel.setAllday(true);
            // 하루종일
            ((TextView) mView.findViewById(R.id.txtAllDay)).setTextColor(Color.parseColor("#249dff"));
            mView.findViewById(R.id.txtAllDay).setBackgroundColor(Color.parseColor("#ddeffd"));
            mView.findViewById(R.id.txtAlldayBottom).setBackgroundColor(Color.parseColor("#249dff"));
            // 시간지정
            ((TextView) mView.findViewById(R.id.txtTime)).setTextColor(Color.parseColor("#999999"));
            mView.findViewById(R.id.txtTime).setBackgroundColor(Color.parseColor("#FFFFFF"));
            mView.findViewById(R.id.txtTimeBottom).setBackgroundColor(Color.parseColor("#999999"));
            mView.findViewById(R.id.txtStartTime).setVisibility(View.INVISIBLE);
            mView.findViewById(R.id.txtEndTime).setVisibility(View.INVISIBLE);
        } else {
            mModel.setAllday(false);
            // 시간지정
            ((TextView) mView.findViewById(R.id.txtTime)).setTextColor(Color.parseColor("#249dff"));
            mView.findViewById(R.id.txtTime).setBackgroundColor(Color.parseColor("#ddeffd"));
            mView.findViewById(R.id.txtTimeBottom).setBackgroundColor(Color.parseColor("#249dff"));
            // 하루종일
            ((TextView) mView.findViewById(R.id.txtAllDay)).setTextColor(Color.parseColor("#999999"));
            mView.findViewById(R.id.txtAllDay).setBackgroundColor(Color.parseColor("#FFFFFF"));
            mView.findViewById(R.id.txtAlldayBottom).setBackgroundColor(Color.parseColor("#999999"));
            mView.findViewById(R.id.txtStartTime).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.txtEndTime).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Friend adapter that marks invited friends whenever a row is drawn, so rows the list redraws
     * show the invitation state.
     */
    private class SelectedFriendAdapter extends FriendAdapter {
        public SelectedFriendAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            UserModel user = getItem(position);
            // Matches on seq rather than object equality, so a UserModel from another source still
            // counts as invited.
            for (UserModel u : inviteUserList) {
                if (u.getSeq().equals(user.getSeq())) {
                    v.setBackgroundColor(Color.parseColor("#333333"));
                }
            }
            return v;
        }
    }

    /**
     * Redraws the invite summary. It hides everything, then shows up to three names and a more
     * link: with 5 invitees it shows names 1 to 3, the more link and "(5)", and with none the
     * count is hidden too.
     */
    private void showInviteUsers() {
        mActivity.findViewById(R.id.txtName1).setVisibility(View.GONE);
        mActivity.findViewById(R.id.txtName2).setVisibility(View.GONE);
        mActivity.findViewById(R.id.txtName3).setVisibility(View.GONE);
        mActivity.findViewById(R.id.txtViewMoreFriend).setVisibility(View.GONE);
        if (inviteUserList.size() > 0) {
            mActivity.findViewById(R.id.txtName1).setVisibility(View.VISIBLE);
            ((TextView) mActivity.findViewById(R.id.txtName1)).setText(inviteUserList.get(0).getName());
        }
        if (inviteUserList.size() > 1) {
            mActivity.findViewById(R.id.txtName2).setVisibility(View.VISIBLE);
            ((TextView) mActivity.findViewById(R.id.txtName2)).setText(inviteUserList.get(1).getName());
        }
        if (inviteUserList.size() > 2) {
            mActivity.findViewById(R.id.txtName3).setVisibility(View.VISIBLE);
            ((TextView) mActivity.findViewById(R.id.txtName3)).setText(inviteUserList.get(2).getName());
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
}
