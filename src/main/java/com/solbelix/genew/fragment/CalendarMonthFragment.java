package com.solbelix.genew.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solbelix.genew.R;
import com.solbelix.genew.activity.DiaryActivity;
import com.solbelix.genew.activity.GenewMainActivity;
import com.solbelix.genew.activity.GoalActivity;
import com.solbelix.genew.activity.ScheduleActivity;
import com.solbelix.genew.activity.ScheduleDiaryActivity;
import com.solbelix.genew.activity.TodoActivity;
import com.solbelix.genew.config.ActivityConfig;
import com.solbelix.genew.model.CalendarManager;
import com.solbelix.genew.model.DailyItem;
import com.solbelix.genew.model.DiaryModel;
import com.solbelix.genew.model.GoalModel;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.TodoModel;
import com.solbelix.genew.model.dao.GoalDao;
import com.solbelix.genew.model.dao.TodoDao;
import com.solbelix.genew.util.DateUtil;
import com.solbelix.genew.view.CalendarWeekView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarMonthFragment extends Fragment {
    /**
     * Height of one detail row in dp; it also sizes the create menu and both sides of the space
     * check in showDetailView, so changing it changes all three.
     */
    private static final int DETAIL_VIEW_ITEM_HEIGHT_DIP = 50;
    /**
     * Caps the list height at six rows; further items stay in the ListView and scroll within that
     * height.
     */
    private static final int DETAIL_VIEW_ITEM_MAX_COUNT = 6;

    private LinearLayout layoutMonth;
    private CalendarWeekView[] calendarWeekViews;
    private View detailViewMenu;
    private ListView detailView;
    private DetailAdapter detailAdapter;

    /**
     * Container height in pixels, 0 until the first layout pass; showScheduleOnCalendar does
     * nothing while it is 0, and every row height is this divided by weekCount.
     */
    private int heightPixels = 0;
    /**
     * True while the detail list and menu are attached to layoutMonth; hideDetailView checks it,
     * so closing twice does nothing the second time.
     */
    public boolean isDetailViewOpened = false;
    /**
     * Number of leading week rows taken out of layoutMonth to fit the detail view; hideDetailView
     * re-inserts them at the top and resets this to 0.
     */
    private int hideWeekCount = 0;

    /**
     * The month shown, set from the fragment arguments; the first row and the week number of a
     * tapped day are both counted from it.
     */
    private Calendar currentDate = Calendar.getInstance();
    /**
     * Replaced in initCalendar by the month's actual week count, which sizes calendarWeekViews and
     * divides heightPixels.
     */
    private int weekCount = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calendar_month, null, false);
        layoutMonth = (LinearLayout) v.findViewById(R.id.calendarMonth);
        // The listener captures layoutMonth's height once after layout and then unregisters
        // itself.
        layoutMonth.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        // Inflated against layoutMonth so it receives LinearLayout params, but it is not attached;
        // showDetailView inserts it just below the list.
        detailViewMenu = inflater.inflate(R.layout.row_detail_view_menu, layoutMonth, false);
        // detailViewMenu must already exist here, because setEventHandler wires its buttons and
        // skips them if it is null.
        initDetailView();
        initCalendar(v);
        setEventHandler();
        return v;
    }

    private void initDetailView() {
        detailView = new ListView(getActivity());
        detailView.setDivider(new ColorDrawable(Color.parseColor("#d6c6a8")));
        // 0.5 dp truncated to whole pixels: density 2 or 3 gives a 1 px divider, density 1 gives
        // 0.
        detailView.setDividerHeight((int) (0.5f * getResources().getDisplayMetrics().density));
        detailAdapter = new DetailAdapter(getActivity(), R.layout.row_detail_view_schedule);
        detailView.setAdapter(detailAdapter);
    }

    public void initCalendar(View v) {
        // Needs arguments to have been set; Bundle.getLong returns 0 when the key is absent, so
        // the calendar would open at time zero.
        currentDate.setTimeInMillis(getArguments().getLong("CURRENT_DATE_TIME_MILLIS"));

        // Number of calendar weeks the month touches under the Calendar's first-day-of-week
        // setting; with Sunday first, a 31-day month starting on Saturday spans 6 rows.
        weekCount = currentDate.getActualMaximum(Calendar.WEEK_OF_MONTH);
        calendarWeekViews = new CalendarWeekView[weekCount];
        for (int i = 0; i < weekCount; i++) {
            CalendarWeekView calendarWeekView = new CalendarWeekView(getActivity());
            // Every row gets a listener with the same logic, driven by the selected date held in
            // the shared CalendarManager.
            calendarWeekView.setOnDayClickListener(new CalendarWeekView.OnDayClickListener() {
                @Override
                public void onDayClick(Calendar date, RectF dayRect) {
                    CalendarManager calendarManager = Session.getInstance().getCalendarManager();
                    // Tapping the already selected day toggles the list; when it is closed,
                    // hideDetailView does nothing and the list opens.
                    if (DateUtil.isSameDay(calendarManager.getDate(), date)) {
                        if (isDetailViewOpened) {
                            hideDetailView();
                        } else {
                            hideDetailView();
                            showDetailView(date);
                        }
                    } else {
                        // A different day becomes the selection and the list moves to it;
                        // showScheduleOnCalendar then rebuilds the rows and, because the list is
                        // now open, reopens it for calendarManager.getDate().
                        calendarManager.setSelectedDate(date);
                        hideDetailView();
                        showDetailView(date);
                        showScheduleOnCalendar();
                    }
                }
            });
            calendarWeekViews[i] = calendarWeekView;
        }

        Calendar startDate = (Calendar) currentDate.clone();
        // Steps back DAY_OF_WEEK - 1 days to the Sunday of currentDate's week, since Calendar
        // numbers Sunday as 1; a Wednesday, value 4, goes back 3 days.
        startDate.add(Calendar.DATE, (startDate.get(Calendar.DAY_OF_WEEK) - 1) * -1);
        Calendar date = (Calendar) startDate.clone();
        if (calendarWeekViews != null) {
            for (int i = 0; i < weekCount; i++) {
                // Rows begin 7 days apart from that Sunday; only row 0 is flagged as first, and
                // all rows share startDate and currentDate.
                calendarWeekViews[i].init(date, startDate, currentDate, i == 0, false, CalendarWeekView.Mode.CALENDAR);
                calendarWeekViews[i].invalidate();
                date.add(Calendar.DATE, 7);
            }
        }
    }

    private void setEventHandler() {
        if (detailViewMenu != null) {
            // Both create buttons start ScheduleDiaryActivity with REQUEST_SCHEDULE_DIARY through
            // the host activity, so the result is delivered to the activity.
            detailViewMenu.findViewById(R.id.layoutCreateSchedule).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ScheduleDiaryActivity.class);
                    getActivity().startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_DIARY);
                }
            });
            detailViewMenu.findViewById(R.id.layoutCreateMeeting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ScheduleDiaryActivity.class);
                    // The meeting button differs only by this extra, which carries
                    // REQUEST_SCHEDULE_MEETING inside the intent.
                    intent.putExtra("REQUEST_CODE", ActivityConfig.REQUEST_SCHEDULE_MEETING);
                    getActivity().startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_DIARY);
                }
            });
        }
    }

    public void showScheduleOnCalendar() {
        if (calendarWeekViews != null) {
            // Nothing is laid out until the layout listener has stored a height.
            if (heightPixels > 0) {
                Calendar startDate = (Calendar) currentDate.clone();
                startDate.add(Calendar.DATE, (startDate.get(Calendar.DAY_OF_WEEK) - 1) * -1);


                CalendarManager calendarManager = Session.getInstance().getCalendarManager();

                if (heightPixels > 0) {
                    // Clearing also detaches the detail list and menu, but isDetailViewOpened is
                    // left as it is, so the block below puts the list back after the rows.
                    layoutMonth.removeAllViews();
                    for (int i = 0; i < weekCount; i++) {
                        // Rows get equal shares by integer division; a 1000 px container with 6
                        // weeks gives 166 px rows and leaves 4 px unused.
                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        heightPixels / weekCount);
                        calendarWeekViews[i].setLayoutParams(params);
                        layoutMonth.addView(calendarWeekViews[i]);
                    }
                }

                // 디테일 뷰도 갱신한다.
                if (isDetailViewOpened) {
                    showDetailView(calendarManager.getDate());
                }
            }
        }
    }

    public void showScheduleOnCalendar(boolean refresh) {
        // true reopens the list for calendarManager.getDate() with fresh data, and false leaves it
        // closed; the rows are rebuilt afterwards in both cases.
        if (refresh) {
            CalendarManager calendarManager = Session.getInstance().getCalendarManager();
            // Closed first, as a day tap does: showDetailView only adds, and an open detail view
            // already has a parent.
            hideDetailView();
            showDetailView(calendarManager.getDate());
        } else {
            hideDetailView();
        }

        showScheduleOnCalendar();
    }

    private void showDetailView(Calendar date) {
        if (calendarWeekViews != null) {
            CalendarManager calendarManager = Session.getInstance().getCalendarManager();
            // Reads the day's items from the shared CalendarManager; a null or empty result leaves
            // the list empty.
            DailyItem dailyItem = calendarManager.getDailyItem(date, true, true, true, true);
            // Used as the 1-based row number of the tapped day: inserting the list at this index
            // puts it right below that row, so a date in the first row gives 1 and index 1.
            int selectedWeek = DateUtil.weeksBetween(currentDate, date) + 1;

            // 디테일 뷰 갱신
            detailAdapter.clear();
            // The adapter is cleared first, so items from the previously shown day never remain.
            if (dailyItem != null && !dailyItem.isEmpty()) {
                detailAdapter.addAll(dailyItem.getAll());
            }

            // 디테일 뷰 최대 높이 제한
            float density = getResources().getDisplayMetrics().density;
            // 50 dp per item, capped at six; at density 2, 3 items give 300 px and 8 items give
            // 600 px.
            int detailViewHeight = (int) (DETAIL_VIEW_ITEM_HEIGHT_DIP * density *
                                (detailAdapter.getCount() > DETAIL_VIEW_ITEM_MAX_COUNT ?  DETAIL_VIEW_ITEM_MAX_COUNT : detailAdapter.getCount()));

            LinearLayout.LayoutParams detailViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, detailViewHeight);
            detailView.setLayoutParams(detailViewParams);
            int detailViewMenuHeight = (int) (DETAIL_VIEW_ITEM_HEIGHT_DIP * density);
            // Below three items, the menu grows so that list and menu together fill three rows: 0
            // items give a 150 dp menu, 1 gives 100 dp, 2 give 50 dp, and 3 or more keep 50 dp.
            if (detailAdapter.getCount() < 3) {
                detailViewMenuHeight = detailViewMenuHeight * (3 - detailAdapter.getCount());
            }
            LinearLayout.LayoutParams detailViewMenuParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, detailViewMenuHeight);
            detailViewMenu.setLayoutParams(detailViewMenuParam);

            // 선택된 주간 아래 공간 확인
            double remainingHeightPixels = (weekCount - selectedWeek) * (heightPixels / weekCount) - DETAIL_VIEW_ITEM_HEIGHT_DIP * density;
            double diffHeightPixels = DETAIL_VIEW_ITEM_HEIGHT_DIP * density + detailViewHeight;

            // 디테일 뷰를 붙일 공간이 부족하면 부족한 만큼 위쪽 주간 view를 제거한다
            if (diffHeightPixels > remainingHeightPixels) {
                // Removes just enough leading rows to cover the shortfall. With 1200 px, 5 weeks
                // (240 px rows), density 2, and 4 items in row 4: remaining = 240 - 100 = 140 and
                // needed = 100 + 400 = 500, so ceil(360 / 240) = 2 rows go.
                hideWeekCount = (int) Math.ceil((diffHeightPixels - remainingHeightPixels) / (heightPixels / weekCount));
                for (int i = 0; i < hideWeekCount; i++) {
                    layoutMonth.removeView(calendarWeekViews[i]);
                }
            }

            // Indexes shift down by the rows removed; in that example the list goes to index 2,
            // right after the tapped row, and the menu to index 3.
            layoutMonth.addView(detailView, selectedWeek - hideWeekCount);
            layoutMonth.addView(detailViewMenu, selectedWeek + 1 - hideWeekCount);

            // Marks the list open and hides the host's today button; the cast requires the
            // fragment to be hosted by GenewMainActivity.
            isDetailViewOpened = true;
            ((GenewMainActivity)getActivity()).showTodayButton(false);
        }
    }

    public void hideDetailView() {
        if (calendarWeekViews != null && isDetailViewOpened) {
            layoutMonth.removeView(detailView);
            layoutMonth.removeView(detailViewMenu);
            if (hideWeekCount > 0) {
                // Re-inserting at indexes 0 up to hideWeekCount - 1 in turn restores the original
                // row order at the top.
                for (int i = 0; i < hideWeekCount; i++) {
                    layoutMonth.addView(calendarWeekViews[i], i);
                }
                hideWeekCount = 0;
            }

            // Clears the flag and shows the host's today button again, through the same
            // GenewMainActivity cast.
            isDetailViewOpened = false;
            ((GenewMainActivity)getActivity()).showTodayButton(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the rows on every resume; before the first layout pass heightPixels is still 0
        // and this call does nothing.
        showScheduleOnCalendar();
    }

    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            heightPixels = getView().findViewById(R.id.calendarMonth).getHeight();

            // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean), so older devices
            // use the deprecated name. Removing the listener makes the height a one-time capture:
            // later size changes are not read.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getView().findViewById(R.id.calendarMonth).getViewTreeObserver()
                        .removeGlobalOnLayoutListener(globalLayoutListener);
            } else {
                getView().findViewById(R.id.calendarMonth).getViewTreeObserver()
                        .removeOnGlobalLayoutListener(globalLayoutListener);
            }
        }
    };

    /**
     * Holds the day's items as Object and picks a row layout by each item's runtime type.
     */
    private class DetailAdapter extends ArrayAdapter<Object> {
        public DetailAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and ignores convertView, so rows are not recycled.
            LayoutInflater inflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 24-hour times, formatted in the default locale and time zone.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            Object item = getItem(position);

            // Fallback row: an item of none of the four handled types is returned as an unfilled
            // schedule row.
            View rowView = inflater.inflate(R.layout.row_detail_view_schedule, parent, false);
            if (item instanceof ScheduleModel) {
                // 일정 아이템
                rowView = inflater.inflate(R.layout.row_detail_view_schedule, parent, false);
                final ScheduleModel scheduleModel = (ScheduleModel) item;
                TextView txtStartTime = (TextView) rowView.findViewById(R.id.txtStartTime);
                TextView txtEndTime = (TextView) rowView.findViewById(R.id.txtEndTime);
                TextView txtAllDay = (TextView) rowView.findViewById(R.id.txtAllDay);
                TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
                TextView txtDescription = (TextView) rowView.findViewById(R.id.txtDescription);
                TextView txtLikeIcon = (TextView) rowView.findViewById(R.id.txtLikeIcon);
                TextView txtLikeCount = (TextView) rowView.findViewById(R.id.txtLikeCount);
                TextView txtName = (TextView) rowView.findViewById(R.id.txtName);

                // All-day or multi-day entries show the all-day label in place of the start time
                // and blank the end text; others show times such as "09:00" and "~ 18:00".
                if (scheduleModel.isAllday() || !DateUtil.isSameDay(scheduleModel.getStartDate(), scheduleModel.getEndDate())) {
                    txtAllDay.setVisibility(View.VISIBLE);
                    txtStartTime.setVisibility(View.GONE);
                    txtEndTime.setVisibility(View.VISIBLE);
                    txtEndTime.setText("");
                } else {
                    txtAllDay.setVisibility(View.GONE);
                    txtStartTime.setVisibility(View.VISIBLE);
                    txtEndTime.setVisibility(View.VISIBLE);
                    txtStartTime.setText(timeFormat.format(scheduleModel.getStartDate().getTime()));
                    txtEndTime.setText("~ " + timeFormat.format(scheduleModel.getEndDate().getTime()));
                }

                txtTitle.setText(scheduleModel.getTitle());
                txtDescription.setText(scheduleModel.getDescription());
                txtName.setText(scheduleModel.getUserName());
                // The name line is hidden when the calendar sequence does not parse as an int;
                // Integer.parseInt also throws NumberFormatException for null, so a null sequence
                // hides it as well.
                try {
                    Integer.parseInt(scheduleModel.getCalendarSeq());
                } catch (NumberFormatException e) {
                    rowView.findViewById(R.id.layoutName).setVisibility(View.GONE);
                }
                txtLikeIcon.setText(getString(scheduleModel.isCheckLike() ?
                                    R.string.fa_heart : R.string.fa_heart_o));
                txtLikeCount.setText(scheduleModel.getLikeCount() + "");

                // Only an exact empty string keeps the location hidden; a null location also takes
                // this branch.
                if (!"".equals(scheduleModel.getLocation())) {
                    TextView txtMarker = (TextView) rowView.findViewById(R.id.txtMarker);
                    TextView txtLocation = (TextView) rowView.findViewById(R.id.txtLocation);
                    txtMarker.setVisibility(View.VISIBLE);
                    txtLocation.setVisibility(View.VISIBLE);
                    txtLocation.setText(scheduleModel.getLocation());
                }

                if (scheduleModel.isMeeting()) {
                    TextView txtAttendIcon = (TextView) rowView.findViewById(R.id.txtAttendIcon);
                    TextView txtAttendCount = (TextView) rowView.findViewById(R.id.txtAttendCount);
                    txtAttendIcon.setVisibility(View.VISIBLE);
                    txtAttendCount.setVisibility(View.VISIBLE);
                    // Shows how many attendee names there are; the quota follows unless it is ""
                    // or "0", so 3 attendees and quota "10" display 3 and 10 in separate views.
                    txtAttendCount.setText(scheduleModel.getAttendUserNames().size() + "");
                    String quota = scheduleModel.getQuota();
                    if (!"".equals(quota) && !"0".equals(quota)) {
                        TextView txtQuotaSeparator = (TextView) rowView.findViewById(R.id.txtQuotaSeparator);
                        TextView txtQuotaCount = (TextView) rowView.findViewById(R.id.txtQuotaCount);
                        txtQuotaSeparator.setVisibility(View.VISIBLE);
                        txtQuotaCount.setVisibility(View.VISIBLE);
                        txtQuotaCount.setText(scheduleModel.getQuota());
                    }
                }

                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ScheduleActivity.class);
                        intent.putExtra("MODEL", scheduleModel);
                        // Each item type uses its own detail request code, and results go to the
                        // activity.
                        getActivity().startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_DETAIL);
                    }
                });
            } else if (item instanceof DiaryModel) {
                // 다이어리 아이템
                rowView = inflater.inflate(R.layout.row_detail_view_diary, parent, false);
                final DiaryModel diaryModel = (DiaryModel) item;

                TextView title = (TextView) rowView.findViewById(R.id.txtTitle);
                title.setText(diaryModel.getTitle());

                if (!"".equals(diaryModel.getLocation())) {
                    TextView txtMarker = (TextView) rowView.findViewById(R.id.txtMarker);
                    TextView txtLocation = (TextView) rowView.findViewById(R.id.txtLocation);
                    txtMarker.setVisibility(View.VISIBLE);
                    txtLocation.setVisibility(View.VISIBLE);
                    txtLocation.setText(diaryModel.getLocation());
                }

                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DiaryActivity.class);
                        intent.putExtra("MODEL", diaryModel);
                        getActivity().startActivityForResult(intent, ActivityConfig.REQUEST_DIARY_DETAIL);
                    }
                });
            } else if (item instanceof TodoModel) {
                // 할일 아이템
                rowView = inflater.inflate(R.layout.row_detail_view_todo, parent, false);
                final TodoModel todoModel = (TodoModel) item;

                TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
                TextView txtCheck = (TextView) rowView.findViewById(R.id.txtCheck);

                txtTitle.setText(todoModel.getTitle());
                if ("checked".equals(todoModel.getStatus())) {
                    txtCheck.setText(getString(R.string.fa_check_square));
                    txtTitle.setPaintFlags(txtTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                txtCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("checked".equals(todoModel.getStatus())) {
                            todoModel.setStatus("unchecked");
                        } else {
                            todoModel.setStatus("checked");
                        }

                        TodoDao.checkTodo(getActivity(), todoModel, new TodoDao.CheckTodoCallback() {
                            @Override
                            public void onCheckTodo(TodoModel todoModel, int responseCode) {
                                Session.getInstance().getCalendarManager().loadTodo(getActivity(), new CalendarManager.TodoCallback() {
                                    @Override
                                    public void onTodoLoad(CalendarManager calendarManager, int responseCode) {
                                        showScheduleOnCalendar();
                                    }
                                });
                            }
                        });
                    }
                });

                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), TodoActivity.class);
                        intent.putExtra("MODEL", todoModel);
                        getActivity().startActivityForResult(intent, ActivityConfig.REQUEST_TODO_DETAIL);
                    }
                });
            } else if (item instanceof GoalModel) {
                // 작심삼일 아이템
                rowView = inflater.inflate(R.layout.row_detail_view_goal, parent, false);
                final GoalModel goalModel = (GoalModel) item;

                TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
                TextView txtCheck = (TextView) rowView.findViewById(R.id.txtCheck);
                TextView txtPercentage = (TextView) rowView.findViewById(R.id.txtPercentage);

                txtTitle.setText(goalModel.getTitle());
                // The done count is scaled by 100 before dividing by the total, so 2 done of 3
                // reads 66% when both are whole numbers.
                txtPercentage.setText(goalModel.getDone() * 100 / goalModel.getTotal() + "%");
                if ("checked".equals(goalModel.getStatus())) {
                    txtCheck.setText(getString(R.string.fa_check_square));
                    txtTitle.setPaintFlags(txtTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                txtCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("checked".equals(goalModel.getStatus())) {
                            goalModel.setStatus("unchecked");
                        } else {
                            goalModel.setStatus("checked");
                        }

                        GoalDao.checkGoal(getActivity(), goalModel, new GoalDao.CheckGoalCallback() {
                            @Override
                            public void onCheckGoal(GoalModel goalModel, int responseCode) {
                                Session.getInstance().getCalendarManager().loadGoal(getActivity(), new CalendarManager.GoalCallback() {
                                    @Override
                                    public void onGoalLoad(CalendarManager calendarManager, int responseCode) {
                                        showScheduleOnCalendar();
                                    }
                                });
                            }
                        });
                    }
                });

                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), GoalActivity.class);
                        intent.putExtra("MODEL", goalModel);
                        getActivity().startActivityForResult(intent, ActivityConfig.REQUEST_GOAL_DETAIL);
                    }
                });
            }
            // Returns the row built for this item, or the fallback schedule row for other types.
            return rowView;
        }
    }
}
