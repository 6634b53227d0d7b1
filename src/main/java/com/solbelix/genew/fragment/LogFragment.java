/*
 * Shows one week of days as a strip of seven day cells above a list of that week's log entries,
 * using the CalendarManager held by the Session. onCreateView builds the list adapter, collects
 * the day cells, wires the click handlers and asks the manager to load logs; the load callback
 * then redraws both the strip and the list. Both views read the manager's selected day index:
 * index / 7 * 7 is the first day of its week, and index % 7 is its column. Tapping a day moves the
 * selection within the same week and scrolls the list to that day's header. Tapping a schedule log
 * opens its detail screen, whose modify result is passed on to the editor.
 */
package com.solbelix.genew.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solbelix.genew.R;
import com.solbelix.genew.activity.ScheduleActivity;
import com.solbelix.genew.activity.ScheduleDiaryActivity;
import com.solbelix.genew.config.ActivityConfig;
import com.solbelix.genew.model.CalendarManager;
import com.solbelix.genew.model.LogModel;
import com.solbelix.genew.model.Session;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class LogFragment extends Fragment {
    /**
     * Created lazily by getInstance and never cleared here, so every later call returns this same
     * fragment object.
     */
    private static LogFragment instance;
    private CalendarManager calendarManager;
    /**
     * Seven day cells, one per column. In each cell, child 0 is a header whose children 0 and 2
     * hold the day number and weekday label. Children 1 to 4 are item slots, each read at child 0
     * for reset and highlight and at child 1 for the count badge.
     */
    private LinearLayout[] calendarView;
    private ListView logListView;
    /**
     * Holds mixed items: a Calendar for each day's header row, followed by that day's LogModel
     * entries.
     */
    private LogAdapter logAdapter;

    public static LogFragment getInstance() {
        if (instance == null) {
            instance = new LogFragment();
        }

        return instance;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log, container, false);

        logListView = (ListView) view.findViewById(R.id.listLog);
        // The resource id only satisfies the ArrayAdapter constructor; the overridden getView
        // inflates its own layout for each item.
        logAdapter = new LogAdapter(getActivity(), R.layout.row_log_schedule_create);
        logListView.setAdapter(logAdapter);

        // The click listeners and the load callback read this field when they run, so it has to be
        // set here, before loadLog starts.
        calendarManager = Session.getInstance().getCalendarManager();
        initCalendar(view);
        setEventHandler(view);

        // Both redraws run only inside the callback, after loading finishes. returnCode is not
        // checked, so they run whatever code is reported.
        calendarManager.loadLog(getActivity(),
                new CalendarManager.LogCallback() {
                    public void onLogLoaded(CalendarManager calendarManager, int returnCode) {
                        showLogOnCalendar();
                        showLogOnList();
                    }
                }
        );

        return view;
    }

    private void setEventHandler(View view) {
        logListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list mixes Calendar headers and LogModel rows, so a tap on a date header
                // fails this check and does nothing.
                Object model = parent.getItemAtPosition(position);

                if (model instanceof LogModel) {
                    LogModel logModel = (LogModel) model;

                    // Only schedule logs open a screen; they pass their related seq as "SEQ" with
                    // REQUEST_SCHEDULE_DETAIL.
                    if ("schedule".equals(logModel.getTarget())) {
                        Intent intent = new Intent(getActivity(), ScheduleActivity.class);

                        intent.putExtra("SEQ", logModel.getRelatedSeq());
                        startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_DETAIL);
                    }
                }
            }
        });
    }

    /**
     * "수정" in the detail view (result 5) opens the editor with its MODEL.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only when the detail screen opened from the list returns RESULT_MODIFY. The
        // "MODEL" parcel is passed unchanged to the editor, and no other request or result code is
        // handled here.
        if (requestCode == ActivityConfig.REQUEST_SCHEDULE_DETAIL && resultCode == ActivityConfig.RESULT_MODIFY) {
            Intent intent = new Intent(getActivity(), ScheduleDiaryActivity.class);
            intent.putExtra("MODEL", (Parcelable) data.getParcelableExtra("MODEL"));
            startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_DIARY);
        }
    }

    /**
     * Fills calendarView from the week layout and attaches a tap handler to each day cell.
     */
    public void initCalendar(View view) {

        calendarView = new LinearLayout[7];
        int index = 0;

        LinearLayout calendarWeek = (LinearLayout) view.findViewById(R.id.calendarWeek);
        for (int i = 0; i < 7; i++) {
            // Day cells sit at the even child positions of calendarWeek (0, 2, … 12), with other
            // views between them. For example, column 3 is child 6.
            calendarView[index++] = (LinearLayout) calendarWeek.getChildAt(i * 2);
        }

        // 일별 이벤트 셋팅
        for (int i = 0; i < calendarView.length; i++) {
            // The anonymous listener can only read an effectively final local, so each loop pass
            // captures its own column number.
            final int finalDayIndex = i;

            calendarView[i].setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The column of the current selection is index % 7. When a different
                            // column is tapped, the old column is redrawn unhighlighted and the
                            // new one highlighted. The new index keeps the same week: current 17
                            // (week start 14, column 3) and a tap on column 5 give 14 + 5 = 19.
                            int currentSelectedIndexInMonth = calendarManager.getSelectedIndex();

                            if (finalDayIndex != currentSelectedIndexInMonth % 7) {
                                showDailyLog(currentSelectedIndexInMonth % 7, false);
                                showDailyLog(finalDayIndex, true);

                                int newSelectedIndex = finalDayIndex + (currentSelectedIndexInMonth / 7 * 7);
                                calendarManager.setSelectedDate(calendarManager.getDate(newSelectedIndex));
                            }

                            // y counts Calendar header rows passed so far. showLogOnList adds
                            // exactly one header per day in column order, so the header for column
                            // finalDayIndex is the header reached when y equals it. The list is
                            // scrolled so that header is at the top.
                            int y = 0;
                            for (int x = 0; x < logListView.getCount(); x++) {
                                Object item = logListView.getItemAtPosition(x);

                                if (item instanceof Calendar) {
                                    if (y == finalDayIndex) {
                                        // The selection was already moved above, so this refresh
                                        // lets getView recolor the newly selected date's header.
                                        logAdapter.notifyDataSetChanged();
                                        logListView.setSelectionFromTop(x, 0);

                                        break;
                                    } else {
                                        y++;
                                    }
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Clears every slot first, then redraws all seven columns, highlighting only the column equal
     * to the selected index % 7.
     */
    public void showLogOnCalendar() {
        removeLogOnCalendar();

        int selectedIndexInMonth = calendarManager.getSelectedIndex();

        for (int y = 0; y < 7; y++) {
            if (y == selectedIndexInMonth % 7) {
                showDailyLog(selectedIndexInMonth % 7, true);
            } else {
                showDailyLog(y, false);
            }
        }
    }

    /**
     * Returns the second child of slot itemIndex in the given column. showDailyLog calls it with
     * slot 1 to place the count badge.
     */
    private TextView getTextItem(int dayOfWeek, int itemIndex) {
        LinearLayout calendarDay = calendarView[dayOfWeek];
        ViewGroup dailyItem = (ViewGroup) calendarDay.getChildAt(itemIndex);

        return (TextView) dailyItem.getChildAt(1);
    }

    /**
     * For every column, gives the first view of slots 1 to 4 empty text, white text and
     * background, full width and zero margins.
     */
    private void removeLogOnCalendar() {
        // calendarView stays null until initCalendar runs, so this guard covers a call made before
        // the view exists.
        if (calendarView != null && calendarView.length > 0) {
            for (LinearLayout calendarDay : calendarView) {
                for (int itemIndex = 1; itemIndex <= 4; itemIndex++) {
                    ViewGroup dailyItem = (ViewGroup) calendarDay.getChildAt(itemIndex);

                    TextView textView = (TextView) dailyItem.getChildAt(0);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );

                    layoutParams.setMargins(0, 0, 0, 0);
                    textView.setLayoutParams(layoutParams);
                    textView.setText("");
                    textView.setTextColor(Color.parseColor("#ffffff"));
                    textView.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        }
    }

    /**
     * position is the column (0–6); the day shown there is the week start plus position. With a
     * selected index of 17 and position 2, that gives 14 + 2 = 16. daySelected only chooses the
     * background color.
     */
    private void showDailyLog(int position, boolean daySelected) {

        int monthIndex = calendarManager.getSelectedIndex();
        int selectedIndexInMonth = (monthIndex / 7 * 7) + position;

        LinearLayout calendarDay = calendarView[position];
        ViewGroup dailyItem = (ViewGroup) calendarDay.getChildAt(0);
        TextView textDay = (TextView) dailyItem.getChildAt(0);
        TextView textDayOfWeek = (TextView) dailyItem.getChildAt(2);

        // Labels are picked by column, so their order must match the column order of the day
        // cells.
        String[] dayOfWeek = {"일", "월", "화", "수", "목", "금", "토"};

        textDayOfWeek.setText(dayOfWeek[position]);
        textDay.setText(calendarManager.getDayByIndex(selectedIndexInMonth) + "");

        String color;
        // The selected column gets a tinted background and the others white. It is applied to the
        // cell and to the first view of each of slots 1 to 4.
        if (daySelected) {
            color = "#fefada";
        } else {
            color = "#ffffff";
        }

        for (int i = 1; i <= 4; i++) {
            ViewGroup slot = (ViewGroup) calendarDay.getChildAt(i);
            TextView slotText = (TextView) slot.getChildAt(0);

            calendarDay.setBackgroundColor(Color.parseColor(color));
            slotText.setBackgroundColor(Color.parseColor(color));
        }

        // getLog may return null for a day, which counts as zero. A badge is drawn only when the
        // count is above zero; otherwise the slot keeps whatever it last showed.
        int totalItem = 0;

        List<LogModel> logList = calendarManager.getLog(selectedIndexInMonth);
        if (logList != null) {
            totalItem += logList.size();
        }

        if (totalItem != 0) {
            TextView textView = getTextItem(position, 1);

            textView.setText(totalItem + "");
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setBackgroundResource(R.drawable.circle_feed_count);
            // Padding and margins are given in raw pixels, not density-independent units.
            textView.setPadding(10, 5, 10, 5);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            layoutParams.setMargins(5, 0, 5, 0);
            textView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Rebuilds the list for the selected day's week. For each of the seven days, it adds a
     * Calendar header and then that day's logs. A selected index of 10 covers days 7 to 13, and
     * initCalendar's scroll loop depends on this one-header-per-day order.
     */
    public void showLogOnList() {
        logAdapter.clear();

        int selectedIndexInMonth = calendarManager.getSelectedIndex();
        selectedIndexInMonth = selectedIndexInMonth / 7 * 7;

        for (int i = 0; i < 7; i++) {
            Calendar date = calendarManager.getDate(selectedIndexInMonth);
            List<LogModel> logList = calendarManager.getLog(selectedIndexInMonth);

            logAdapter.add(date);
            if (logList != null && logList.size() > 0) {
                for (LogModel logModel : logList) {
                    logAdapter.add(logModel);
                }
            }

            selectedIndexInMonth ++;
        }

        logAdapter.notifyDataSetChanged();
    }

    /**
     * getView picks the row layout by item type and, for a LogModel, by its target and action
     * pair. convertView is never reused, so each call inflates a fresh row.
     */
    private class LogAdapter extends ArrayAdapter<Object> {

        public LogAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            Object item = getItem(position);
            // Default row: a LogModel whose target and action match none of the branches below is
            // shown with this layout and its default text.
            View row = inflater.inflate(R.layout.row_log_date, parent, false);

            if (item instanceof Calendar) {

                Calendar calendar = (Calendar)item;
                // Non-ASCII characters in the pattern are not pattern letters, so SimpleDateFormat
                // copies them literally around the year, month and day.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy년 MM월 dd일");

                row = inflater.inflate(R.layout.row_log_date, parent, false);
                TextView textTitle = (TextView) row.findViewById(R.id.txtTitle);
                textTitle.setText(simpleDateFormat.format(calendar.getTime()));

                // A header is highlighted when its date maps to the manager's selected index, so
                // the header of the selected day stands out.
                if (calendarManager.getSelectedIndex()
                        == calendarManager.getIndex(calendar)) {
                    textTitle.setTextColor(Color.parseColor("#ffffff"));
                    row.setBackgroundColor(Color.parseColor("#65baff"));
                } else {
                    textTitle.setTextColor(Color.parseColor("#65baff"));
                    row.setBackgroundColor(Color.parseColor("#ffffff"));
                }

            } else if (item instanceof LogModel) {
                LogModel logModel = (LogModel)item;

                // Four share types each set an icon string and a label. Any other value, or null,
                // leaves both views as the layout defines them.
                if ("schedule".equals(logModel.getTarget())
                        && "create".equals(logModel.getAction())) {
                    row = inflater.inflate(R.layout.row_log_schedule_create, parent, false);

                    // The backtick is not a pattern letter and prints literally. E gives the short
                    // weekday name in the default locale.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("`yy.MM.dd.E");
                    TextView textDate = (TextView) row.findViewById(R.id.txtDate);
                    textDate.setText(simpleDateFormat.format(logModel.getRelatedCreateDate().getTime()));

                    TextView textTitle = (TextView) row.findViewById(R.id.txtTitle);
                    textTitle.setText(logModel.getRelatedTitle());

                    TextView textLocation= (TextView) row.findViewById(R.id.txtLocation);
                    textLocation.setText(logModel.getRelatedLocation());

                    if ("public".equals(logModel.getRelatedShareType())) {
                        ((TextView) row.findViewById(R.id.txtShareTypeIcon)).setText(R.string.fa_globe);
                        ((TextView) row.findViewById(R.id.txtShareType)).setText("전체 공개");
                    } else if ("invited".equals(logModel.getRelatedShareType())) {
                        ((TextView) row.findViewById(R.id.txtShareTypeIcon)).setText(R.string.fa_globe);
                        ((TextView) row.findViewById(R.id.txtShareType)).setText("초대자 공개");
                    } else if ("friend".equals(logModel.getRelatedShareType())) {
                        ((TextView) row.findViewById(R.id.txtShareTypeIcon)).setText(R.string.fa_users);
                        ((TextView) row.findViewById(R.id.txtShareType)).setText("친구 공개");
                    } else if ("private".equals(logModel.getRelatedShareType())) {
                        ((TextView) row.findViewById(R.id.txtShareTypeIcon)).setText(R.string.fa_globe);
                        ((TextView) row.findViewById(R.id.txtShareType)).setText("비공개");
                    }
                } else if ("diary".equals(logModel.getTarget())
                        && "create".equals(logModel.getAction())) {
                    row = inflater.inflate(R.layout.row_log_diary_create, parent, false);

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("`yy.MM.dd.E");
                    TextView textDate = (TextView) row.findViewById(R.id.txtDate);
                    textDate.setText(simpleDateFormat.format(logModel.getRelatedCreateDate().getTime()));

                    TextView textTitle = (TextView) row.findViewById(R.id.txtTitle);
                    textTitle.setText(logModel.getRelatedTitle());

                    TextView textLocation= (TextView) row.findViewById(R.id.txtLocation);
                    textLocation.setText(logModel.getRelatedLocation());

                    if ("public".equals(logModel.getRelatedShareType())) {
                        ((TextView) row.findViewById(R.id.txtShareTypeIcon)).setText(R.string.fa_globe);
                        ((TextView) row.findViewById(R.id.txtShareType)).setText("전체 공개");
                    } else if ("invited".equals(logModel.getRelatedShareType())) {
                        ((TextView) row.findViewById(R.id.txtShareTypeIcon)).setText(R.string.fa_globe);
                        ((TextView) row.findViewById(R.id.txtShareType)).setText("초대자 공개");
                    } else if ("friend".equals(logModel.getRelatedShareType())) {
                        ((TextView) row.findViewById(R.id.txtShareTypeIcon)).setText(R.string.fa_users);
                        ((TextView) row.findViewById(R.id.txtShareType)).setText("친구 공개");
                    } else if ("private".equals(logModel.getRelatedShareType())) {
                        ((TextView) row.findViewById(R.id.txtShareTypeIcon)).setText(R.string.fa_globe);
                        ((TextView) row.findViewById(R.id.txtShareType)).setText("비공개");
                    }
                } else if ("calendar".equals(logModel.getTarget())
                        && "create".equals(logModel.getAction())) {
                    row = inflater.inflate(R.layout.row_log_calendar_create, parent, false);

                    TextView textTitle = (TextView) row.findViewById(R.id.txtTitle);
                    textTitle.setText(logModel.getRelatedTitle());

                    if ("public".equals(logModel.getRelatedShareType())) {
                        ((TextView) row.findViewById(R.id.txtShareTypeIcon)).setText(R.string.fa_globe);
                        ((TextView) row.findViewById(R.id.txtShareType)).setText("전체 공개");
                    } else if ("invited".equals(logModel.getRelatedShareType())) {
                        ((TextView) row.findViewById(R.id.txtShareTypeIcon)).setText(R.string.fa_globe);
                        ((TextView) row.findViewById(R.id.txtShareType)).setText("초대자 공개");
                    } else if ("friend".equals(logModel.getRelatedShareType())) {
                        ((TextView) row.findViewById(R.id.txtShareTypeIcon)).setText(R.string.fa_users);
                        ((TextView) row.findViewById(R.id.txtShareType)).setText("친구 공개");
                    } else if ("private".equals(logModel.getRelatedShareType())) {
                        ((TextView) row.findViewById(R.id.txtShareTypeIcon)).setText(R.string.fa_globe);
                        ((TextView) row.findViewById(R.id.txtShareType)).setText("비공개");
                    }
                } else if ("todo".equals(logModel.getTarget())
                        && "create".equals(logModel.getAction())) {
                    row = inflater.inflate(R.layout.row_log_todo_create, parent, false);

                    TextView textTitle = (TextView) row.findViewById(R.id.txtTitle);
                    textTitle.setText(logModel.getRelatedTitle());
                } else if ("goal".equals(logModel.getTarget())
                        && "create".equals(logModel.getAction())) {
                    row = inflater.inflate(R.layout.row_log_goal_create, parent, false);

                    TextView textTitle = (TextView) row.findViewById(R.id.txtTitle);
                    textTitle.setText(logModel.getRelatedTitle());
                }
            }

            return row;
        }
    }

    @Override
    public void onResume() {
        // Hides the activity's bottom menu while this fragment is resumed. onPause shows it again
        // so other screens get it back.
        getActivity().findViewById(R.id.layoutBottomMenu).setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onPause() {
        getActivity().findViewById(R.id.layoutBottomMenu).setVisibility(View.VISIBLE);
        super.onPause();
    }
}
