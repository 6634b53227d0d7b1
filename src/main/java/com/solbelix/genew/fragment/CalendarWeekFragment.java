/*
 * Shows schedules a week at a time in a CalendarWeekTimeView and hides the host's bottom menu
 * while resumed. getInstance lazily creates one shared static instance. Tapping a schedule opens
 * its detail screen. A modify result from that screen is forwarded to the editor, and a create or
 * update result from the editor reloads schedules and redraws the week.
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
import com.solbelix.genew.activity.GenewMainActivity;
import com.solbelix.genew.activity.ScheduleActivity;
import com.solbelix.genew.activity.ScheduleDiaryActivity;
import com.solbelix.genew.config.ActivityConfig;
import com.solbelix.genew.model.CalendarManager;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.view.CalendarWeekTimeView;

public class CalendarWeekFragment extends Fragment {
    private CalendarWeekTimeView calendarWeekTimeView;

    private boolean mOpened;
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static CalendarWeekFragment instance;

    public static CalendarWeekFragment getInstance() {
        if (instance == null) {
            instance = new CalendarWeekFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calendar_week, container, false);
        calendarWeekTimeView = (CalendarWeekTimeView)v.findViewById(R.id.calendarWeek);
        init(v);
        setEventHandler(v);
        return v;
    }

    public void init(View v) {
        calendarWeekTimeView.init(3, true, true);
    }

    private void setEventHandler(View v) {
        // Switches back to the month calendar through the host; the cast requires
        // GenewMainActivity.
        v.findViewById(R.id.btnCalendarView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GenewMainActivity) getActivity()).changeCalendarMode();
            }
        });

        calendarWeekTimeView.setScheduleClickListener(new CalendarWeekTimeView.OnScheduleClickListener() {
            @Override
            public void onScheduleClick(ScheduleModel scheduleModel, RectF rect) {
                Intent intent = new Intent(getActivity(), ScheduleActivity.class);
                intent.putExtra("MODEL", scheduleModel);
                // The fragment's own startActivityForResult, so the result comes back to
                // onActivityResult below as REQUEST_SCHEDULE_DETAIL.
                startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_DETAIL);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shows the bottom menu again, since onResume hid it, and marks the fragment closed.
        getActivity().findViewById(R.id.layoutBottomMenu).setVisibility(View.VISIBLE);
        mOpened = false;
    }

    @Override
    public void onResume() {
        // mOpened is true from here until the next onPause, and isOpened reports it.
        mOpened = true;
        getActivity().findViewById(R.id.layoutBottomMenu).setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code is ignored.
        switch (requestCode) {
            case ActivityConfig.REQUEST_SCHEDULE_DIARY:
                // Only create and update results reload schedules. The redraw waits for the load
                // callback.
                if (resultCode == ActivityConfig.RESULT_CREATE
                        || resultCode == ActivityConfig.RESULT_UPDATE) {
                    Session.getInstance().getCalendarManager().loadSchedule(getActivity(), new CalendarManager.ScheduleCallback() {
                        @Override
                        public void onScheduleLoad(CalendarManager calendarManager, int responseCode) {
                            calendarWeekTimeView.invalidate();
                        }
                    });
                }
                break;
            case ActivityConfig.REQUEST_SCHEDULE_DETAIL:
                // RESULT_MODIFY forwards the returned MODEL to ScheduleDiaryActivity under
                // REQUEST_SCHEDULE_DIARY, so its result comes back through that case and reloads.
                if (resultCode == ActivityConfig.RESULT_MODIFY) {
                    Intent intent = new Intent(getActivity(), ScheduleDiaryActivity.class);
                    // A RESULT_MODIFY result must carry an Intent, since data is read without a
                    // null check; its MODEL parcelable is passed on to the editor.
                    intent.putExtra("MODEL", (Parcelable) data.getParcelableExtra("MODEL"));
                    startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_DIARY);
                }
                break;
        }
    }

    /**
     * True only between onResume and the following onPause.
     */
    public boolean isOpened() {
        return mOpened;
    }
}
