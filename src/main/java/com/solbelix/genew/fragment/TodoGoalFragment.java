package com.solbelix.genew.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solbelix.genew.R;
import com.solbelix.genew.activity.GenewMainActivity;
import com.solbelix.genew.activity.TodoGoalActivity;
import com.solbelix.genew.model.CalendarManager;
import com.solbelix.genew.model.DailyItem;
import com.solbelix.genew.model.GoalModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.TodoModel;
import com.solbelix.genew.model.dao.GoalDao;
import com.solbelix.genew.model.dao.TodoDao;
import com.solbelix.genew.util.DateUtil;
import com.solbelix.genew.view.CalendarWeekView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TodoGoalFragment extends Fragment {
    public static final int REQUEST_TODO_GOAL = 1;
    public static final String TAG_TODO = "todo";
    public static final String TAG_GOAL = "goal";
    /**
     * Shared instance; getInstance creates it on the first call and returns it after that.
     */
    private static TodoGoalFragment instance = null;
    private CalendarWeekView calendarWeekView;
    private ListView todoListView;
    private TodoGoalAdapter todoAdapter;
    private ListView goalListView;
    private TodoGoalAdapter goalAdapter;
    private CalendarManager calendarManager;
    /**
     * Id of the tab last chosen; it stays TAG_TODO until the tab listener changes it.
     */
    private String selectedTab = TAG_TODO;
    /**
     * The day the shown week is built around; onResume and the week-change listener overwrite its
     * time in place.
     */
    private Calendar currentDate = Calendar.getInstance();

    public static TodoGoalFragment getInstance() {
        if (TodoGoalFragment.instance == null) {
            TodoGoalFragment.instance = new TodoGoalFragment();
        }
        return TodoGoalFragment.instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_todo_goal, container, false);

        calendarWeekView = (CalendarWeekView) view.findViewById(R.id.calendarWeek);

        todoListView = (ListView) view.findViewById(R.id.listTodo);
        // Both adapters hold a mix of Calendar header rows and model rows, and getView picks the
        // row layout for each type.
        todoAdapter = new TodoGoalAdapter(getActivity(), R.layout.row_todo);
        todoListView.setAdapter(todoAdapter);
        goalListView = (ListView) view.findViewById(R.id.listGoal);
        goalAdapter = new TodoGoalAdapter(getActivity(), R.layout.row_goal);
        goalListView.setAdapter(goalAdapter);

        // The CalendarManager shared through Session, so the lists show whatever data it last
        // loaded.
        calendarManager = Session.getInstance().getCalendarManager();

        selectedTab = TAG_TODO;
        initCalendar(view);
        showTodoGoalOnCalendar();

        // Tab 생성
        TabHost tabHost = (TabHost) view.findViewById(R.id.tabhostTodoGoal);
        // setup() must be called before addTab when a TabHost comes from a layout rather than a
        // TabActivity.
        tabHost.setup();
        // Tab - 해야할일
        View todoView = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_menu, null);
        TextView todoTitle = (TextView) todoView.findViewById(R.id.tabsText);
        todoTitle.setText("할일");
        // The tab content is the ListView already in the layout, so switching tabs shows one list
        // and hides the other.
        TabHost.TabSpec todoTabSpec = tabHost.newTabSpec(TAG_TODO).setIndicator(todoView).setContent(R.id.listTodo);
        tabHost.addTab(todoTabSpec);

        // Tab - 목표
        View goalView = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_menu, null);
        TextView goalTitle = (TextView) goalView.findViewById(R.id.tabsText);
        goalTitle.setText("목표");
        TabHost.TabSpec goalTabSpec = tabHost.newTabSpec(TAG_GOAL).setIndicator(goalView).setContent(R.id.listGoal);
        tabHost.addTab(goalTabSpec);

        setEventHandler(view);
        // Fills both lists for the week of currentDate.
        showTodoGoalOnList();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for any result, including a cancelled one; the redraw waits in the callback
        // until the data has arrived.
        calendarManager.loadCalendarManager(getActivity(), new CalendarManager.CalendarManagerCallback() {
            @Override
            public void onTaskLoaded(CalendarManager calendarManager, int resultCode) {
                showTodoGoalOnCalendar();
                showTodoGoalOnList();
            }
        });
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setEventHandler(View view) {

        // 일정추가 버튼
        view.findViewById(R.id.btnCreateTodoGoal).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TodoGoalActivity.class);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, REQUEST_TODO_GOAL);
            }
        });

        // 일정, 목표 탭(Tab) 변경 이벤트
        TabHost tabHost = (TabHost) view.findViewById(R.id.tabhostTodoGoal);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Only the calendar is redrawn; each tab already has its own list.
                selectedTab = tabId;
                showTodoGoalOnCalendar();
            }
        });

        // 달력 보이기 버튼
        view.findViewById(R.id.btnCalendarView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host must be a GenewMainActivity, or the cast throws ClassCastException.
                final GenewMainActivity activity = (GenewMainActivity) getActivity();
                activity.hideFragment(GenewMainActivity.TAG_FRAGMENT_DOWN);
            }
        });

        calendarWeekView.setOnWeekChangeListener(new CalendarWeekView.OnWeekChangeListener() {
            @Override
            public void onWeekChangeClick(Calendar date) {
                // Copies the time into the existing currentDate object instead of replacing the
                // reference.
                currentDate.setTimeInMillis(date.getTimeInMillis());
                showTodoGoalOnList();
            }
        });
    }

    /**
     * Sets up the week strip starting on the Sunday of currentDate's week; for a Wednesday
     * (DAY_OF_WEEK 4) startDay moves back 3 days.
     */
    public void initCalendar(View view) {
        Calendar startDay = (Calendar) currentDate.clone();
        startDay.add(Calendar.DAY_OF_MONTH, (startDay.get(Calendar.DAY_OF_WEEK) - 1) * -1);
        Calendar selectedDay = (Calendar) currentDate.clone();

        calendarWeekView.init(selectedDay, startDay, currentDate, true, true, CalendarWeekView.Mode.TODO_GOAL);
        calendarWeekView.setOnDayClickListener(new CalendarWeekView.OnDayClickListener() {
            @Override
            public void onDayClick(Calendar date, RectF selectedViewRect) {
                CalendarManager calendarManager = Session.getInstance().getCalendarManager();

                // Acts only when the tapped day differs from the manager's date, so tapping the
                // same day again does nothing.
                if (!DateUtil.isSameDay(calendarManager.getDate(), date)) {
                    calendarManager.setSelectedDate(date);
                    showTodoGoalOnCalendar();
                    // Finds the header row for the tapped day and scrolls it to the top; model
                    // rows fail the instanceof test, and each day has only one header, so the loop
                    // stops at the first match.
                    for (int i = 0; i < todoListView.getCount(); i++) {
                        final Object obj = todoListView.getItemAtPosition(i);
                        if (obj instanceof Calendar) {
                            Calendar listViewDate = (Calendar) todoListView.getItemAtPosition(i);
                            if (DateUtil.isSameDay(listViewDate, date)) {
                                todoAdapter.notifyDataSetChanged();
                                todoListView.setSelectionFromTop(i, 0);
                                break;
                            }
                        }
                    }
                    // Both lists are scrolled to that day, whichever tab is showing.
                    for (int i = 0; i < goalListView.getCount(); i++) {
                        final Object obj = goalListView.getItemAtPosition(i);
                        if (obj instanceof Calendar) {
                            Calendar listViewDate = (Calendar) goalListView.getItemAtPosition(i);
                            if (DateUtil.isSameDay(listViewDate, date)) {
                                goalAdapter.notifyDataSetChanged();
                                goalListView.setSelectionFromTop(i, 0);
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    public void showTodoGoalOnCalendar() {
        // Only schedules a redraw of the week strip; no data is reloaded here.
        calendarWeekView.invalidate();
    }

    @Override
    public void onDetach() {
        // getActivity still returns the host before super.onDetach, and the host must be a
        // GenewMainActivity.
        GenewMainActivity activity = (GenewMainActivity) getActivity();
        activity.showCalendar();
        super.onDetach();
    }

    public void showTodoGoalOnList() {
        todoAdapter.clear();
        goalAdapter.clear();

        Calendar startCal = (Calendar) currentDate.clone();
        // For a Saturday (DAY_OF_WEEK 7) this moves back 6 days to Sunday.
        startCal.add(Calendar.DAY_OF_MONTH, (startCal.get(Calendar.DAY_OF_WEEK) - 1) * -1);

        // Seven day slots starting at that Sunday; the four flags are passed through to
        // CalendarManager unchanged.
        DailyItem[] dayItems = calendarManager.getDailyItemList(startCal, 7, false, false, true, true);
        for (DailyItem dayItem : dayItems) {
            // Each header gets its own clone; startCal is advanced below, and sharing the object
            // would make every header show the last day.
            todoAdapter.add(startCal.clone());
            goalAdapter.add(startCal.clone());
            // A null slot means the day has no items, so only its header appears.
            if (dayItem != null) {
                for (Object obj : dayItem.getAll()) {
                    if (obj instanceof TodoModel) {
                        todoAdapter.add(obj);
                    } else if (obj instanceof GoalModel) {
                        goalAdapter.add(obj);
                    }
                }
            }
            // Advances only after that day's header and items are added, so each header sits
            // directly above its own items.
            startCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        todoAdapter.notifyDataSetChanged();
        goalAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        getActivity().findViewById(R.id.layoutBottomMenu).setVisibility(View.GONE);
        currentDate.setTimeInMillis(Session.getInstance().getCalendarManager().getDate().getTimeInMillis());
        // For a Thursday (5), this moves back 4 days to Sunday.
        currentDate.add(Calendar.DAY_OF_MONTH, (currentDate.get(Calendar.DAY_OF_WEEK) - 1) * -1);
        // Rebuilds the strip from the adjusted currentDate; the subtraction in initCalendar is now
        // zero, because currentDate is already a Sunday.
        initCalendar(calendarWeekView);
        // The lists follow the week the calendar now shows.
        showTodoGoalOnList();
        super.onResume();
    }

    @Override
    public void onPause() {
        getActivity().findViewById(R.id.layoutBottomMenu).setVisibility(View.VISIBLE);
        super.onPause();
    }

    private class TodoGoalAdapter extends ArrayAdapter<Object> {

        public TodoGoalAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView;
            Object obj = getItem(position);
            // Each typed branch below replaces this row with its own layout; the row_todo view is
            // kept only for an object of any other type.
            rowView = inflater.inflate(R.layout.row_todo, parent, false);

            if (obj instanceof Calendar) {
                final Calendar calendar = (Calendar) obj;
                // Formats year, month, day and weekday name in the default locale, around the
                // literal text in the pattern.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy년 MM월 dd일 E요일");
                rowView = inflater.inflate(R.layout.row_date, parent, false);
                TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
                txtTitle.setText(formatter.format(calendar.getTime()));
                // The header is highlighted when its day index matches the manager's selected
                // index and is grey otherwise.
                if (calendarManager.getSelectedIndex() == calendarManager.getIndex(calendar)) {
                    rowView.setBackgroundColor(Color.parseColor("#65baff"));
                } else {
                    rowView.setBackgroundColor(Color.parseColor("#aaaaaa"));
                }
            } else if (obj instanceof TodoModel) {
                final TodoModel todoModel = (TodoModel) obj;
                rowView = inflater.inflate(R.layout.row_todo, parent, false);
                TextView txtCheck = (TextView) rowView.findViewById(R.id.txtCheck);
                TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
                TextView txtDeleteIcon = (TextView) rowView.findViewById(R.id.txtDeleteIcon);

                txtTitle.setText(todoModel.getTitle());
                // A status of exactly "checked" draws the item grey and struck through; any other
                // status draws it blue as unchecked.
                if ("checked".equals(todoModel.getStatus())) {
                    txtCheck.setText(R.string.fa_check_square);
                    txtCheck.setTextColor(Color.parseColor("#aaaaaa"));
                    txtTitle.setTextColor(Color.parseColor("#aaaaaa"));
                    // OR keeps the existing paint flags and adds the strike-through flag.
                    txtTitle.setPaintFlags(txtTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    txtCheck.setText(R.string.fa_square_o);
                    txtCheck.setTextColor(Color.parseColor("#0085ff"));
                    txtTitle.setTextColor(Color.parseColor("#0085ff"));
                }

                txtCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The status flips on the model before the request is sent; the row is
                        // redrawn only after the reload below finishes.
                        if ("checked".equals(todoModel.getStatus())) {
                            todoModel.setStatus("unchecked");
                        } else {
                            todoModel.setStatus("checked");
                        }
                        TodoDao.checkTodo(getActivity(), todoModel, new TodoDao.CheckTodoCallback() {
                            @Override
                            public void onCheckTodo(TodoModel model, int resultCode) {
                                calendarManager.loadTodo(getActivity(), new CalendarManager.TodoCallback() {
                                    @Override
                                    public void onTodoLoad(CalendarManager calendarManager, int resultCode) {
                                        showTodoGoalOnCalendar();
                                        showTodoGoalOnList();
                                    }
                                });
                            }
                        });
                    }
                });

                txtTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), TodoGoalActivity.class);
                        intent.putExtra("MODEL", todoModel);
                        startActivityForResult(intent, REQUEST_TODO_GOAL);
                    }
                });

                txtDeleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TodoDao.deleteTodo(getActivity(), todoModel, new TodoDao.DeleteTodoCallback() {
                            @Override
                            public void onDeleteTodo(TodoModel model, int resultCode) {
                                calendarManager.loadTodo(getActivity(), new CalendarManager.TodoCallback() {
                                    @Override
                                    public void onTodoLoad(CalendarManager calendarManager, int resultCode) {
                                        showTodoGoalOnCalendar();
                                        showTodoGoalOnList();
                                    }
                                });
                            }
                        });
                    }
                });
            } else if (obj instanceof GoalModel) {
                final GoalModel goalModel = (GoalModel) obj;
                rowView = inflater.inflate(R.layout.row_goal, parent, false);
                TextView txtCheck = (TextView) rowView.findViewById(R.id.txtCheck);
                TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
                TextView txtPieChart = (TextView) rowView.findViewById(R.id.txtPieChart);
                TextView txtPercentage = (TextView) rowView.findViewById(R.id.txtPercentage);
                TextView txtDDay = (TextView) rowView.findViewById(R.id.txtDDay);
                TextView txtDeleteIcon = (TextView) rowView.findViewById(R.id.txtDeleteIcon);

                txtTitle.setText(goalModel.getTitle());
                // The label is "D-" followed by DateUtil.daysBetween from the goal's date to its
                // end date, for example "D-5".
                txtDDay.setText("D-" + DateUtil.daysBetween(goalModel.getDate(), goalModel.getEndDate()));
                // Integer division truncates the percentage: done 1 of total 3 gives 33%.
                txtPercentage.setText((goalModel.getDone() * 100 / goalModel.getTotal()) + "%");

                if ("checked".equals(goalModel.getStatus())) {
                    txtCheck.setText(R.string.fa_check_square);
                    txtCheck.setTextColor(Color.parseColor("#aaaaaa"));
                    txtTitle.setTextColor(Color.parseColor("#aaaaaa"));
                    txtTitle.setPaintFlags(txtTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    txtDDay.setTextColor(Color.parseColor("#aaaaaa"));
                    txtPercentage.setTextColor(Color.parseColor("#aaaaaa"));
                    txtPieChart.setTextColor(Color.parseColor("#aaaaaa"));
                } else {
                    txtCheck.setText(R.string.fa_square_o);
                    txtCheck.setTextColor(Color.parseColor("#0085ff"));
                    txtTitle.setTextColor(Color.parseColor("#0085ff"));
                    txtDDay.setTextColor(Color.parseColor("#0085ff"));
                    txtPercentage.setTextColor(Color.parseColor("#0085ff"));
                    txtPieChart.setTextColor(Color.parseColor("#0085ff"));
                }

                txtCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ("checked".equals(goalModel.getStatus())) {
                            goalModel.setStatus("unchecked");
                        } else {
                            goalModel.setStatus("checked");
                        }
                        GoalDao.checkGoal(getActivity(), goalModel, new GoalDao.CheckGoalCallback() {
                            @Override
                            public void onCheckGoal(GoalModel model, int resultCode) {
                                // Reloads only the goals, whatever resultCode the check returned,
                                // then redraws.
                                calendarManager.loadGoal(getActivity(), new CalendarManager.GoalCallback() {
                                    @Override
                                    public void onGoalLoad(CalendarManager calendarManager, int resultCode) {
                                        showTodoGoalOnCalendar();
                                        showTodoGoalOnList();
                                    }
                                });
                            }
                        });
                    }
                });

                txtTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), TodoGoalActivity.class);
                        intent.putExtra("MODEL", goalModel);
                        startActivityForResult(intent, REQUEST_TODO_GOAL);
                    }
                });

                txtDeleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletes the goal on the server, then reloads the goals and redraws the
                        // calendar and the lists.
                        GoalDao.deleteGoal(getActivity(), goalModel, new GoalDao.DeleteGoalCallback() {
                            @Override
                            public void onDeleteGoal(GoalModel model, int resultCode) {
                                calendarManager.loadGoal(getActivity(), new CalendarManager.GoalCallback() {
                                    @Override
                                    public void onGoalLoad(CalendarManager calendarManager, int resultCode) {
                                        showTodoGoalOnCalendar();
                                        showTodoGoalOnList();
                                    }
                                });
                            }
                        });
                    }
                });
            }

            return rowView;
        }
    }
}
