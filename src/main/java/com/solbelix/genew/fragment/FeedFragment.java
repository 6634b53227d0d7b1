/*
 * Shows a one-week strip of seven day cells above a list of that week's schedules and diary
 * entries, both read from the session's CalendarManager. onCreateView builds the list adapter and
 * binds the day cells, then asks the manager to load the feed; once it is loaded,
 * showFeedOnCalendar paints each day's number, weekday and item count, and showFeedOnList fills
 * the list day by day. The manager's selected index is a flat day index where index / 7 * 7 is the
 * first day of the selected week and index % 7 is the cell column, so a cell click moves the
 * selection within the same week and scrolls the list to that day's first item. onResume and
 * onPause hide and restore the host activity's bottom menu.
 */
package com.solbelix.genew.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solbelix.genew.R;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.CalendarManager;
import com.solbelix.genew.model.DiaryModel;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.util.RequestHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class FeedFragment extends Fragment {
    /**
     * Seven day cells; column i is labeled arrDay[i] and shows the day at week start plus i.
     */
    private LinearLayout calendarView[];
    /**
     * Selection and feed data live in the session's manager, so this fragment keeps no day state
     * of its own.
     */
    private CalendarManager calendarManager;
    private FeedAdapter feedAdapter;

    private static FeedFragment instance;

    /**
     * Creates one shared fragment on the first call and returns that same object on later calls.
     */
    public static FeedFragment getInstance() {
        if(instance == null) {
            instance = new FeedFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        ListView listView = view.findViewById(R.id.listFeed);
        feedAdapter = new FeedAdapter(getActivity(), R.layout.row_feed_schedule);
        listView.setAdapter(feedAdapter);

        // Must be assigned before initCalendar's click handlers or the loadFeed callback read it.
        calendarManager = Session.getInstance().getCalendarManager();
        initCalendar(view);
        setEventHandler(view);

        calendarManager.loadFeed(getActivity(), new CalendarManager.FeedCallback() {
            @Override
            public void onFeedLoaded(CalendarManager calendarManager, int returnCode) {
                showFeedOnCalendar();
                showFeedOnList();
            }
        });

        return view;
    }

    private void setEventHandler(View view) {

    }

    /**
     * init calendar
     *
     * @param view --> fragment root view
     */
    public void initCalendar(View view) {
        // Allocates the seven cells and attaches a click handler to each.
        calendarView = new LinearLayout[7];
        int index = 0;
        LinearLayout calendarWeek = view.findViewById(R.id.calendarWeek);

        // add day layout
        for (int i = 0; i < 7; i++) {
            // Takes children 0, 2, 4 up to 12 of calendarWeek as day cells; odd positions are
            // skipped.
            calendarView[index++] = (LinearLayout) calendarWeek.getChildAt(i * 2);
        }

        for (int i = 0; i < calendarView.length; i++) {
            // Copied into a final local so the anonymous listener can capture the column.
            final int finalI = i;
            calendarView[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int calendarIndex = calendarManager.getSelectedIndex();

                    // Example: selected index 17 is column 3 of the week starting at 14; clicking
                    // column 5 unhighlights column 3, highlights column 5 and selects index 14 + 5
                    // = 19. Clicking the already selected column skips this but still scrolls.
                    if (finalI != (calendarIndex % 7)) {
                        showDailyFeed(calendarIndex % 7, false);
                        showDailyFeed(finalI, true);
                        calendarIndex = (calendarIndex / 7 * 7) + finalI;
                        calendarManager.setSelectedDate(calendarManager.getDate(calendarIndex));
                    }

                    // Scrolls to the first list item whose date has the same day of month as the
                    // manager's getDate(); only the day of month is compared, and if nothing
                    // matches the list stays where it is.
                    for(int i=0; i<feedAdapter.getCount(); i++) {
                        Object feed = feedAdapter.getItem(i);
                        int day = calendarManager.getDate().get(Calendar.DAY_OF_MONTH);

                        Calendar date = null;
                        if(feed instanceof ScheduleModel) {
                            date = ((ScheduleModel)feed).getStartDate();
                        } else if(feed instanceof DiaryModel) {
                            date = ((DiaryModel)feed).getDate();
                        }

                        if(date != null) {
                            if(date.get(Calendar.DAY_OF_MONTH) == day) {
                                ((ListView)view.findViewById(R.id.listFeed)).setSelectionFromTop(i, 0);
                                break;
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * display events on calendar view
     */
    public void showFeedOnCalendar() {
        // Clears the event rows first, because showDailyFeed writes a count only for days that
        // have items.
        removeFeedOnCalendar();

        int calendarIndex = this.calendarManager.getSelectedIndex();

        // Redraws all seven columns, highlighting only the selected one.
        for (int i = 0; i < 7; i++) {
            if ((i) == (calendarIndex % 7)) {
                showDailyFeed(calendarIndex % 7, true);
            } else {
                showDailyFeed(i, false);
            }
        }
    }

    /**
     * Returns child 1 of row j inside day cell i; showDailyFeed uses row 1 for the count badge.
     */
    private TextView getTextItem(int i, int j) {
        LinearLayout calendarDay = calendarView[i];

        return (TextView) ((ViewGroup) calendarDay.getChildAt(j)).getChildAt(1);
    }

    private void removeFeedOnCalendar() {
        // Returns early if initCalendar has not built the cells yet.
        if(calendarView == null || calendarView.length <= 0) {
            return;
        }

        for (LinearLayout day : calendarView) {
            // Rows 1 to 4 of each cell: child 0 gets empty text, white text on white, full width
            // and zero margins.
            for (int row = 1; row <= 4; row++) {
                ViewGroup rowView = (ViewGroup) day.getChildAt(row);
                TextView event = (TextView) rowView.getChildAt(0);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                event.setLayoutParams(params);

                event.setText("");
                event.setTextColor(Color.parseColor("#ffffff"));
                event.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
    }


    /**
     * display daily feed on calendar
     *
     * @param calendarIndex --> day index in the week
     * @param isSelected    --> whether the day is selected
     */
    private void showDailyFeed(final int calendarIndex, final boolean isSelected) {
        LinearLayout parentBg;
        TextView dayNum, dayWeek;
        int selectedIndex = this.calendarManager.getSelectedIndex();
        // Day index for this column; for selected index 17 and column 2 this is 14 + 2 = 16.
        int eventDate = ((selectedIndex / 7 * 7)) + calendarIndex;

        parentBg = calendarView[calendarIndex];                 // background
        ViewGroup row = (ViewGroup) parentBg.getChildAt(0);     // basic info row
        dayNum = (TextView) row.getChildAt(0);                  // day of month
        dayWeek = (TextView) row.getChildAt(2);                 // day of week

        String[] arrDay = new String[]{"일", "월", "화", "수", "목", "금", "토"};

        dayWeek.setText(arrDay[calendarIndex]);
        dayNum.setText(this.calendarManager.getDayByIndex(eventDate) + "");

        // Pale yellow marks the selected day, white the others; applied to the cell and to child 0
        // of rows 1 to 4.
        String bgColor = isSelected ? "#fefada" : "#ffffff";

        for (int rowIndex = 1; rowIndex <= 4; rowIndex++) {
            ViewGroup rowView = (ViewGroup) parentBg.getChildAt(rowIndex);
            TextView event = (TextView) rowView.getChildAt(0);
            parentBg.setBackgroundColor(Color.parseColor(bgColor));
            event.setBackgroundColor(Color.parseColor(bgColor));
        }

        // Counts schedules and diaries for this day, treating a null list as zero; for example two
        // schedules and one diary draw a "3" badge, and zero writes nothing.
        List<ScheduleModel> schedules = this.calendarManager.getFeedSchedule(eventDate);
        List<DiaryModel> diaries =  this.calendarManager.getFeedDiary(eventDate);

        int count = 0;
        if(schedules != null) {
            count += schedules.size();
        }

        if(diaries != null) {
            count += diaries.size();
        }

        if(count != 0) {
            TextView text = getTextItem(calendarIndex, 1);
            text.setText("" + count + "");
            text.setTextColor(Color.parseColor("#ffffff"));
            text.setBackgroundResource(R.drawable.circle_feed_count);
            // Padding and margins are in pixels; WRAP_CONTENT makes the round background fit the
            // number.
            text.setPadding(10, 5, 10, 5);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 0, 5, 0);
            text.setLayoutParams(params);
        }
    }


    /**
     * Walks the seven day indices of the selected week, for example 14 through 20 when index 17 is
     * selected, adding each day's schedules and then its diaries, so rows are grouped by day with
     * schedules first.
     */
    public void showFeedOnList() {
        feedAdapter.clear();
        int selectedIndex = this.calendarManager.getSelectedIndex();
        int eventDate = ((selectedIndex / 7 * 7));

        for (int i = 0; i < 7; i++) {
            List<ScheduleModel> schedules = this.calendarManager.getFeedSchedule(eventDate);
            List<DiaryModel> diaries =  this.calendarManager.getFeedDiary(eventDate);

            if(schedules != null && schedules.size() > 0) {
                for(ScheduleModel schedule : schedules) {
                    feedAdapter.add(schedule);
                }
            }

            if(diaries != null && diaries.size() > 0) {
                for(DiaryModel diary : diaries) {
                    feedAdapter.add(diary);
                }
            }

            eventDate++;
        }
        feedAdapter.notifyDataSetChanged();
    }
    @Override
    public void onResume() {
        // The bottom menu stays hidden while the feed is showing and onPause makes it visible
        // again.
        getActivity().findViewById(R.id.layoutBottomMenu).setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onPause() {
        getActivity().findViewById(R.id.layoutBottomMenu).setVisibility(View.VISIBLE);
        super.onPause();
    }

    /**
     * Holds ScheduleModel and DiaryModel objects together; getView picks the row layout from the
     * runtime type.
     */
    private class FeedAdapter extends ArrayAdapter<Object> {

        public FeedAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            Object feed = this.getItem(position);
            // Objects of neither type are returned as this blank schedule row.
            View rowView = inflater.inflate(R.layout.row_feed_schedule, parent, false);

            if(feed instanceof ScheduleModel) {
                rowView = inflater.inflate(R.layout.row_feed_schedule, parent, false);
                ScheduleModel scheduleModel = (ScheduleModel) feed;
                ((TextView) rowView.findViewById(R.id.txtTitle)).setText(scheduleModel.getTitle());
                ((TextView) rowView.findViewById(R.id.txtWriter)).setText(scheduleModel.getUserName());
                ((TextView) rowView.findViewById(R.id.txtDate)).setText(sdf.format(scheduleModel.getStartDate().getTime()));
                ((TextView) rowView.findViewById(R.id.txtDescription)).setText(scheduleModel.getDescription());
                ((TextView) rowView.findViewById(R.id.txtLocation)).setText(scheduleModel.getLocation());
                RequestHelper.imageRequest(getContext(), ServerConfig.USER_PHOTO_URI + scheduleModel.getUserPhotoUrl()
                        , ((ImageView) rowView.findViewById(R.id.imgPhoto)));
            } else if(feed instanceof  DiaryModel) {
                // Diary rows use their own layout with the same view ids and take the date from
                // getDate instead of getStartDate.
                rowView = inflater.inflate(R.layout.row_feed_diary, parent, false);
                DiaryModel diaryModel = (DiaryModel) feed;
                ((TextView) rowView.findViewById(R.id.txtTitle)).setText(diaryModel.getTitle());
                ((TextView) rowView.findViewById(R.id.txtWriter)).setText(diaryModel.getUserName());
                ((TextView) rowView.findViewById(R.id.txtDate)).setText(sdf.format(diaryModel.getDate().getTime()));
                ((TextView) rowView.findViewById(R.id.txtDescription)).setText(diaryModel.getDescription());
                ((TextView) rowView.findViewById(R.id.txtLocation)).setText(diaryModel.getLocation());
                RequestHelper.imageRequest(getContext(), ServerConfig.USER_PHOTO_URI + diaryModel.getUserPhotoUrl()
                        , ((ImageView) rowView.findViewById(R.id.imgPhoto)));
            }

            return rowView;
        }
    }
}
