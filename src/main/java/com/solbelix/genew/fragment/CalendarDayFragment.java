/*
 * Shows one day as a week strip above a time view of that day's schedules and diaries, both driven
 * by the date held in the session's shared calendar manager. onCreateView binds the two views,
 * seeds the week strip from that date, requests a redraw and then wires the handlers. Tapping
 * another day stores it in the calendar manager and redraws both views. Tapping an item opens its
 * detail screen, and results come back through onActivityResult, which can reload schedules or
 * chain into the editor. onResume and onPause hide and restore the host activity's bottom menu and
 * track whether the fragment is showing.
 */
package com.solbelix.genew.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbelix.genew.R;
import com.solbelix.genew.activity.DiaryActivity;
import com.solbelix.genew.activity.GenewMainActivity;
import com.solbelix.genew.activity.ScheduleActivity;
import com.solbelix.genew.activity.ScheduleDiaryActivity;
import com.solbelix.genew.config.ActivityConfig;
import com.solbelix.genew.model.CalendarManager;
import com.solbelix.genew.model.DiaryModel;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.util.DateUtil;
import com.solbelix.genew.view.CalendarDayTimeView;
import com.solbelix.genew.view.CalendarWeekView;

import java.util.Calendar;

public class CalendarDayFragment extends Fragment {
    /**
     * Created lazily on the first getInstance call; every later call returns this same object, so
     * its fields persist between showings.
     */
    private static CalendarDayFragment instance;

    private CalendarWeekView calendarWeekView;
    private CalendarDayTimeView dayTimeView;
    private boolean mOpened;

    public static CalendarDayFragment getInstance() {
        if (instance == null) {
            instance = new CalendarDayFragment();
        }

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_day, container, false);

        calendarWeekView = view.findViewById(R.id.calendarWeek);
        dayTimeView = view.findViewById(R.id.dayTime);

        // init must run before showCalendar so the week strip is set up before the redraw is
        // requested.
        init(view);
        showCalendar();
        setEventHandler(view);

        return view;
    }

    public void init(View rootView) {
        // This is the same manager that the day-click handler updates, so a rebuilt view starts on
        // the last selected day.
        Calendar currentDate = Session.getInstance().getCalendarManager().getDate();

        // step back to the first day of the current week
        Calendar startDateOfMonth = (Calendar) currentDate.clone();
        // With DAY_OF_WEEK running from Sunday 1 to Saturday 7, a Wednesday (4) gets -3 added and
        // lands on Sunday, while a Sunday gets 0 and stays put.
        startDateOfMonth.add(Calendar.DAY_OF_MONTH, (startDateOfMonth.get(Calendar.DAY_OF_WEEK)-1)*-1);
        // The clone gives the second argument its own Calendar object, so a change to one inside
        // the view does not move the other.
        Calendar startDateOfWeek = (Calendar) startDateOfMonth.clone();

        calendarWeekView.init(startDateOfWeek, startDateOfMonth, currentDate, true, true, CalendarWeekView.Mode.CALENDAR);
    }

    public void showCalendar() {
        // This only schedules a redraw of each view; no data is reloaded here.
        calendarWeekView.invalidate();
        dayTimeView.invalidate();
    }

    private void setEventHandler(View rootView) {
        rootView.findViewById(R.id.btnCalendarView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GenewMainActivity) getActivity()).changeCalendarMode();
            }
        });

        dayTimeView.setScheduleClickListener(new CalendarDayTimeView.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, RectF rect) {
                // Any item that is neither a ScheduleModel nor a DiaryModel is ignored.
                if(item instanceof ScheduleModel) {
                    ScheduleModel scheduleModel = (ScheduleModel) item;
                    Intent intent = new Intent(getActivity(), ScheduleActivity.class);
                    // The same "MODEL" key is read back from the result under
                    // REQUEST_SCHEDULE_DETAIL.
                    intent.putExtra("MODEL", scheduleModel);
                    startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_DETAIL);
                } else if(item instanceof DiaryModel) {
                    DiaryModel diaryModel = (DiaryModel) item;
                    Intent intent = new Intent(getActivity(), DiaryActivity.class);
                    intent.putExtra("MODEL", diaryModel);
                    // REQUEST_DIARY_DETAIL has no case in onActivityResult, so diary results are
                    // ignored.
                    startActivityForResult(intent, ActivityConfig.REQUEST_DIARY_DETAIL);
                }
            }
        });

        calendarWeekView.setOnDayClickListener(new CalendarWeekView.OnDayClickListener() {
            @Override
            public void onDayClick(Calendar date, RectF selectedDateRect) {
                CalendarManager calendarManager = Session.getInstance().getCalendarManager();
                // Tapping the day that is already current changes nothing and skips the redraw.
                if (!DateUtil.isSameDay(calendarManager.getDate(), date)) {
                    calendarManager.setSelectedDate(date);
                    showCalendar();
                }
            }
        });

        rootView.findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GenewMainActivity) getActivity()).showFragment(TodoGoalFragment.getInstance(), GenewMainActivity.TAG_FRAGMENT_DOWN);
            }
        });

        rootView.findViewById(R.id.btnCreateScheduleDiary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ScheduleDiaryActivity.class);
                // This is started through the activity rather than the fragment, so the result
                // goes to the activity's onActivityResult and reaches this fragment only if the
                // activity passes it on.
                getActivity().startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_DIARY);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // This undoes the hiding done in onResume, so the bottom menu comes back whenever this
        // fragment stops being active.
        getActivity().findViewById(R.id.layoutBottomMenu).setVisibility(View.VISIBLE);
        mOpened = false;
    }

    @Override
    public void onResume() {
        // The flag is set before super.onResume and cleared only after super.onPause, so isOpened
        // is true across the whole resumed span.
        mOpened = true;
        getActivity().findViewById(R.id.layoutBottomMenu).setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ActivityConfig.REQUEST_SCHEDULE_DIARY:
                // Only create and update results reload schedules. Any other code leaves the view as
                // it is.
                if(resultCode == ActivityConfig.RESULT_CREATE || resultCode == ActivityConfig.RESULT_UPDATE) {
                    Session.getInstance().getCalendarManager().loadSchedule(getActivity(), new CalendarManager.ScheduleCallback() {
                        @Override
                        public void onScheduleLoad(CalendarManager calendarManager, int returnCode) {
                            // Only the time view is redrawn after the reload; the week strip and
                            // returnCode are left untouched.
                            dayTimeView.invalidate();
                        }
                    });
                }
                break;
            case ActivityConfig.REQUEST_SCHEDULE_DETAIL:
                // RESULT_MODIFY from the schedule screen reopens the returned model in the
                // combined schedule and diary editor.
                if(resultCode == ActivityConfig.RESULT_MODIFY) {
                    Intent intent = new Intent(getActivity(), ScheduleDiaryActivity.class);
                    // The cast selects the Parcelable overload of putExtra for the generically
                    // typed result.
                    intent.putExtra("MODEL", (Parcelable) data.getParcelableExtra("MODEL"));
                    // This is started from the fragment rather than the activity, so its result
                    // comes back here and is handled under REQUEST_SCHEDULE_DIARY.
                    startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_DIARY);
                }
                break;
        }
    }

    /**
     * True between onResume and onPause, false before the first resume and after each pause.
     */
    public boolean isOpened() {
        return mOpened;
    }
}
