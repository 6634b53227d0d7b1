package com.solbelix.genew.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.dao.CalendarDao;
import com.solbelix.genew.model.dao.DiaryDao;
import com.solbelix.genew.model.dao.GoalDao;
import com.solbelix.genew.model.dao.GoogleCalendarDao;
import com.solbelix.genew.model.dao.GoogleScheduleDao;
import com.solbelix.genew.model.dao.JSONDao;
import com.solbelix.genew.model.dao.ScheduleDao;
import com.solbelix.genew.model.dao.TodoDao;
import com.solbelix.genew.util.DateUtil;
import com.solbelix.genew.util.RequestHelper;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.calendar.model.CalendarListEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout methods take calendar colors from the manager returned by
 * Session.getInstance().getCalendarManager(), not from this instance's own lists, so colors depend
 * on which manager the Session holds.
 */
public class CalendarManager {

    /**
     * Number of grid rows; the default 6 is always replaced by the constructor argument, and the
     * value sizes the per-day arrays and sets how far endDate is from startDate.
     */
    private int weeks = 6;

    /**
     * Day 0 of the grid, a Sunday; getIndex, getDate and getDayByIndex all count from it.
     * moveMonth assigns a new object here rather than changing the old one.
     */
    private Calendar startDate;
    /**
     * Last grid day, inclusive: startDate plus weeks*7-1 days, sent as end_date by the dated
     * loads.
     */
    private Calendar endDate;
    /**
     * The day the user picked; it is only ever changed in place, so the object returned by
     * getDate() keeps reflecting the selection.
     */
    private Calendar selectedDate;
    /**
     * Always the first day of the shown month; getYear and getMonth read it, and moveMonth steps
     * it.
     */
    private Calendar currentDate;

    /**
     * Calendars of the signed-in user, emptied at the start of loadCalendar and refilled from its
     * response.
     */
    private List<CalendarModel> calendarList = new ArrayList<>();
    /**
     * Google calendar entries whose id and colors are matched against Google events during layout;
     * replaced only when a load returns at least one entry.
     */
    List<CalendarListEntry> googleCalendarList = new ArrayList<>();
    /**
     * One slot per grid day, indexed like getIndex; a slot stays null until the first feed item
     * for that day arrives.
     */
    private List<ScheduleModel>[] feedScheduleList;
    private List<DiaryModel>[] feedDiaryList;
    /**
     * Per-day log entries, laid out like the feed arrays and filled by loadLog.
     */
    private List<LogModel>[] logList;

    /**
     * These lists hold the user's own items for the grid range and are read by the layout methods.
     */
    private List<ScheduleModel> scheduleList = new ArrayList<>();
    private List<DiaryModel> diaryList = new ArrayList<>();
    private List<TodoModel> todoList = new ArrayList<>();
    private List<GoalModel> goalList = new ArrayList<>();
    /**
     * Memo and attendance lists are fetched without a date range, unlike the lists above.
     */
    private List<ScheduleModel> memoList = new ArrayList<>();
    private List<ScheduleModel> attendList = new ArrayList<>();
    /**
     * Google events for the grid range, replaced only by a non-empty result.
     */
    private List<ScheduleModel> googleScheduleList = new ArrayList<>();

    /**
     * Only whether an account name is selected is checked here: without one, neither Google load
     * sends a request.
     */
    public GoogleAccountCredential credential;

    /**
     * Starts on the current month with today selected.
     */
    public CalendarManager(int weeks, GoogleAccountCredential credential) {
        this.weeks = weeks;
        this.credential = credential;

        selectedDate = Calendar.getInstance();
        // Time of day is dropped here because the month is rebuilt from year, month and day 1.
        currentDate = new GregorianCalendar(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), 1);
        startDate = new GregorianCalendar(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), 1);
        // Calendar.SUNDAY is 1, so this steps back DAY_OF_WEEK-1 days; a month whose first day is
        // a Wednesday (4) starts the grid 3 days earlier, and a month starting on Sunday keeps its
        // first day.
        startDate.add(Calendar.DATE, (startDate.get(Calendar.DAY_OF_WEEK) - 1) * -1);
        endDate = (Calendar) startDate.clone();
        // With weeks 6 the end lies 41 days after the start, giving 42 inclusive cells that always
        // end on a Saturday.
        endDate.add(Calendar.DATE, weeks * 7 - 1);

        // Java cannot create generic arrays, so raw List arrays are used; their slots are
        // allocated lazily by loadFeed and loadLog.
        feedScheduleList = new List[weeks * 7];
        feedDiaryList = new List[weeks * 7];

        logList = new List[weeks * 7];
    }

    /**
     * Year of the shown month, not of the selected date.
     */
    public int getYear() {
        return currentDate.get(Calendar.YEAR);
    }

    /**
     * Calendar.MONTH is zero-based, so January gives 0 and this returns 1.
     */
    public int getMonth() {
        return currentDate.get(Calendar.MONTH) + 1;
    }

    /**
     * Shifts the shown month by dMonth (negative goes back) and rebuilds the grid; it empties the
     * item lists but does not reload them.
     */
    public void moveMonth(int dMonth) {
        // Emptying first means nothing from the old range is laid out against the new grid before
        // the caller reloads.
        clearAll();
        // Calendar.add carries across years, so adding 1 to December gives January of the next
        // year.
        currentDate.add(Calendar.MONTH, dMonth);
        int year = currentDate.get(Calendar.YEAR);
        int month = currentDate.get(Calendar.MONTH);

        // A fresh object is assigned, so a Calendar obtained earlier from getStartDate keeps the
        // old grid start.
        startDate = new GregorianCalendar(year, month, 1);
        startDate.add(Calendar.DATE, (startDate.get(Calendar.DAY_OF_WEEK) - 1) * -1);
        endDate = (Calendar) startDate.clone();
        endDate.add(Calendar.DATE, weeks * 7 - 1);
        // The selected date moves into the shown month, keeping its day where that month has it.
        selectedDate.add(Calendar.MONTH, DateUtil.monthsBetween(selectedDate, currentDate));
    }

    public void clearAll() {
        scheduleList.clear();
        diaryList.clear();
        todoList.clear();
        goalList.clear();
        memoList.clear();
    }

    /**
     * Empties each allocated per-day list in place; slots that were never allocated stay null and
     * allocated lists are reused by the next loadFeed.
     */
    public void clearFeed() {
        if(feedScheduleList != null && feedScheduleList.length >= 0) {
            for(List<ScheduleModel> scheduleList : feedScheduleList) {
                if(scheduleList != null) {
                    scheduleList.clear();
                }
            }
        }

        if(feedDiaryList != null && feedDiaryList.length >= 0) {
            for(List<DiaryModel> diaryList : feedDiaryList) {
                if(diaryList != null) {
                    diaryList.clear();
                }
            }
        }
    }

    /**
     * Same in-place emptying for the log slots.
     */
    public void clearLog() {
        if(logList != null && logList.length >= 0) {
            for(List<LogModel> log : logList) {
                if(log != null) {
                    log.clear();
                }
            }
        }
    }

    /**
     * LOAD
     */
    public void loadCalendarManager(final Context context, final CalendarManagerCallback calendarManagerCallback) {
        // Only the five lists emptied by clearAll are cleared up front; each load method clears or
        // replaces its own list as well.
        clearAll();
        //there are nine tasks to load
        final boolean[] isLoaded = new boolean[] { false, false, false, false, false, false, false, false, false };
        loadCalendar(context, new CalendarCallback() {
            @Override
            public void onCalendarLoad(CalendarManager calendarManager, int returnCode) {
                // Calendar list done: reports completion only when all other tasks have already
                // finished.
                if(isLoaded[1] && isLoaded[2] && isLoaded[3] && isLoaded[4] && isLoaded[5] && isLoaded[6] && isLoaded[7] && isLoaded[8]) {
                    calendarManagerCallback.onTaskLoaded(CalendarManager.this, returnCode);
                } else {
                    isLoaded[0] = true;
                }
            }
        });
        loadSchedule(context, new ScheduleCallback() {
            @Override
            public void onScheduleLoad(CalendarManager calendarManager, int returnCode) {
                // Schedule list done: same join rule with its own flag at index 1.
                if(isLoaded[0] && isLoaded[2] && isLoaded[3] && isLoaded[4] && isLoaded[5] && isLoaded[6] && isLoaded[7] && isLoaded[8]) {
                    calendarManagerCallback.onTaskLoaded(CalendarManager.this, returnCode);
                } else {
                    isLoaded[1] = true;
                }
            }
        });
        loadDiary(context, new DiaryCallback() {
            @Override
            public void onDiaryLoad(CalendarManager calendarManager, int returnCode) {
                // Diary list done, flag index 2.
                if(isLoaded[0] && isLoaded[1] && isLoaded[3] && isLoaded[4] && isLoaded[5] && isLoaded[6] && isLoaded[7] && isLoaded[8]) {
                    calendarManagerCallback.onTaskLoaded(CalendarManager.this, returnCode);
                } else {
                    isLoaded[2] = true;
                }
            }
        });
        loadTodo(context, new TodoCallback() {
            @Override
            public void onTodoLoad(CalendarManager calendarManager, int returnCode) {
                if(isLoaded[0] && isLoaded[1] && isLoaded[2] && isLoaded[4] && isLoaded[5] && isLoaded[6] && isLoaded[7] && isLoaded[8]) {
                    calendarManagerCallback.onTaskLoaded(CalendarManager.this, returnCode);
                } else {
                    isLoaded[3] = true;
                }
            }
        });
        loadGoal(context, new GoalCallback() {
            @Override
            public void onGoalLoad(CalendarManager calendarManager, int returnCode) {
                // Goal list done, flag index 4.
                if(isLoaded[0] && isLoaded[1] && isLoaded[2] && isLoaded[3] && isLoaded[5] && isLoaded[6] && isLoaded[7] && isLoaded[8]) {
                    calendarManagerCallback.onTaskLoaded(CalendarManager.this, returnCode);
                } else {
                    isLoaded[4] = true;
                }
            }
        });
        loadMemo(context, new MemoCallback() {
            @Override
            public void onMemoLoad(int code) {
                // Memo list done, flag index 5; this callback passes only a code.
                if(isLoaded[0] && isLoaded[1] && isLoaded[2] && isLoaded[3] && isLoaded[4] && isLoaded[6] && isLoaded[7] && isLoaded[8]) {
                    calendarManagerCallback.onTaskLoaded(CalendarManager.this, code);
                } else {
                    isLoaded[5] = true;
                }
            }
        });
        loadAttend(context, new AttendCallback() {
            @Override
            public void onAttendLoad(int code) {
                // Attendance list done, flag index 6.
                if(isLoaded[0] && isLoaded[1] && isLoaded[2] && isLoaded[3] && isLoaded[4] && isLoaded[5] && isLoaded[7] && isLoaded[8]) {
                    calendarManagerCallback.onTaskLoaded(CalendarManager.this, code);
                } else {
                    isLoaded[6] = true;
                }
            }
        });
        loadGoogleCalendar(context, new GoogleCalendarCallback() {
            @Override
            public void onCalendarLoad(CalendarManager calendarManager, int code) {
                // isLoaded[8] is set only inside the nested callback started below, after this
                // check, so this branch can never report completion; it always records flag 7 and
                // then begins the Google event load.
                if(isLoaded[0] && isLoaded[1] && isLoaded[2] && isLoaded[3] && isLoaded[4] && isLoaded[5] && isLoaded[6] && isLoaded[8]) {
                    calendarManagerCallback.onTaskLoaded(CalendarManager.this, code);
                } else {
                    isLoaded[7] = true;
                }

                // Google events are fetched only after the Google calendar list has returned, so
                // the two requests never run side by side.
                loadGoogleSchedule(context, new GoogleScheduleCallback() {
                    @Override
                    public void onScheduleLoad(CalendarManager calendarManager, int code) {
                        // The Google event task is the only one started from another task's
                        // callback, and it completes the join when the other eight are done.
                        if(isLoaded[0] && isLoaded[1] && isLoaded[2] && isLoaded[3] && isLoaded[4] && isLoaded[5] && isLoaded[6] && isLoaded[7]) {
                            calendarManagerCallback.onTaskLoaded(CalendarManager.this, code);
                        } else {
                            isLoaded[8] = true;
                        }
                    }
                });
            }
        });
    }

    /**
     * Grid position of a date: a date equal to startDate gives 0 and the Saturday after it gives
     * 6; the layout code treats negative results as days before the grid and results of weeks*7 or
     * more as days after it.
     */
    public int getIndex(Calendar date) {
        return DateUtil.daysBetween(startDate, date);
    }

    /**
     * Cell of the selected date, computed the same way as getIndex.
     */
    public int getSelectedIndex() {
        return DateUtil.daysBetween(startDate, selectedDate);
    }

    /**
     * Returns a new Calendar, so the caller may change it freely; index 0 is startDate and index
     * weeks*7-1 is endDate.
     */
    public Calendar getDate(int index) {
        Calendar date = (Calendar)startDate.clone();
        date.add(Calendar.DAY_OF_MONTH, index);
        return date;
    }

    /**
     * Day-of-month number shown in a cell; leading cells of a month that does not start on Sunday
     * show days of the previous month, such as 30 or 31.
     */
    public int getDayByIndex(int index) {
        Calendar date = (Calendar)startDate.clone();
        date.add(Calendar.DAY_OF_MONTH, index);
        return date.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns the live selectedDate object, not a copy, so changing it changes the selection.
     */
    public Calendar getDate() {
        return selectedDate;
    }

    /**
     * Also the live object; moveMonth changes it in place.
     */
    public Calendar getCurrentDate() {
        return currentDate;
    }

    /**
     * May return null for a day that has no feed item, and the index must lie inside the grid.
     */
    public List<ScheduleModel> getFeedSchedule(int index) {
        return feedScheduleList[index];
    }

    public List<DiaryModel> getFeedDiary(int index) {
        return feedDiaryList[index];
    }

    /**
     * Same null-or-list result for logs.
     */
    public List<LogModel> getLog(int index) {
        return logList[index];
    }

    /**
     * Copies only the instant, so the argument stays independent and holders of getDate() see the
     * new day.
     */
    public void setSelectedDate(Calendar date) {
        selectedDate.setTimeInMillis(date.getTimeInMillis());
    }

    public List<CalendarModel> getCalendarList() {
        return calendarList;
    }

    public List<CalendarListEntry> getGoogleCalendarList() {
        return googleCalendarList;
    }

    /**
     * Returns the first calendar marked basic in load order, or null when none is marked or the
     * list has not been loaded yet.
     */
    public CalendarModel getBasicCalendar() {
        CalendarModel calendarModel = null;
        for(CalendarModel _calendarModel : calendarList) {
            if(_calendarModel.isBasic()) {
                calendarModel = _calendarModel;
                break;
            }
        }
        return calendarModel;
    }

    /**
     * Called once per loadCalendarManager call, by whichever task finishes last.
     */
    public interface CalendarManagerCallback {
        void onTaskLoaded(CalendarManager calendarManager, int returnCode);
    }

    public interface CalendarCallback {
        void onCalendarLoad(CalendarManager calendarManager, int returnCode);
    }

    /**
     * The list is cleared before the request, so it stays empty while the response is pending; the
     * user seq comes from the Session's current user.
     */
    public void loadCalendar(Context context, final CalendarCallback calendarCallback) {
        calendarList.clear();
        CalendarDao.getCalendarList(context, Session.getInstance().getUserModel().getSeq(), new CalendarDao.CalendarListCallback() {
            @Override
            public void onCalendarList(CalendarModel[] calendarList, int returnCode) {
                // A null or empty response leaves the list empty, and the callback still fires
                // with the DAO's code.
                if (calendarList != null && calendarList.length > 0) {
                    for (CalendarModel calendarModel : calendarList) {
                        CalendarManager.this.calendarList.add(calendarModel);
                    }
                }

                calendarCallback.onCalendarLoad(CalendarManager.this, returnCode);
            }
        });
    }

    /**
     * Reports the Google calendar list load.
     */
    public interface GoogleCalendarCallback {
        void onCalendarLoad(CalendarManager calendarManager, int returnCode);
    }

    /**
     * Unlike loadCalendar, this does not clear the list before requesting.
     */
    public void loadGoogleCalendar(Context context, final GoogleCalendarCallback googleCalendarCallback) {
        // With no account selected no request is made and success is reported at once, so the join
        // in loadCalendarManager is not held up.
        if(credential.getSelectedAccountName() != null) {
            new GoogleCalendarDao(credential, new GoogleCalendarDao.GoogleCalendarCallback() {
                @Override
                public void onListLoad(List<CalendarListEntry> calendarList, int code) {
                    // Only a non-empty result replaces the stored entries; a null or empty one
                    // keeps whatever was loaded before.
                    if (calendarList != null && calendarList.size() > 0) {
                        CalendarManager.this.googleCalendarList.clear();
                        CalendarManager.this.googleCalendarList.addAll(calendarList);
                    }
                    googleCalendarCallback.onCalendarLoad(CalendarManager.this, code);
                }
            }).execute();
        } else {
            googleCalendarCallback.onCalendarLoad(CalendarManager.this, ServerConfig.RET_SUCCESS);
        }
    }

    /**
     * Reports the Google event load for the grid range.
     */
    public interface GoogleScheduleCallback {
        void onScheduleLoad(CalendarManager calendarManager, int code);
    }

    public void loadGoogleSchedule(Context context, final GoogleScheduleCallback googleScheduleCallback) {
        if(credential.getSelectedAccountName() != null) {
            // The grid's startDate and endDate objects are handed to the DAO as the event range.
            new GoogleScheduleDao(credential, new GoogleScheduleDao.GoogleScheduleCallback() {
                @Override
                public void onListLoad(List<ScheduleModel> scheduleList, int code) {
                    // Same rule as for Google calendars: an empty or null result leaves previous
                    // events in place.
                    if (scheduleList != null && scheduleList.size() > 0) {
                        CalendarManager.this.googleScheduleList.clear();
                        CalendarManager.this.googleScheduleList.addAll(scheduleList);
                    }
                    googleScheduleCallback.onScheduleLoad(CalendarManager.this, code);
                }
            }, startDate, endDate).execute();
        } else {
            // With no account selected this reports RET_FAILED without a request; when this is the
            // last task in loadCalendarManager, that code becomes the combined result.
            googleScheduleCallback.onScheduleLoad(this, ServerConfig.RET_FAILED);
        }
    }

    /**
     * Reports the schedule list load.
     */
    public interface ScheduleCallback {
        void onScheduleLoad(CalendarManager calendarManager, int returnCode);
    }

    /**
     * Fetches the user's schedules between the grid's first and last day, appending them to the
     * list emptied here.
     */
    public void loadSchedule(Context context, final ScheduleCallback scheduleCallback) {
        scheduleList.clear();
        JSONObject params = new JSONObject();
        try {
            // Dates go as year-month-day text, such as a four-digit year, two-digit month and
            // two-digit day joined by hyphens.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            params.put("user_seq", Session.getInstance().getUserModel().getSeq());
            params.put("start_date", dateFormat.format(startDate.getTime()));
            params.put("end_date", dateFormat.format(endDate.getTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ScheduleDao.getScheduleList(context, params, new ScheduleDao.ScheduleListCallback() {
            @Override
            public void onScheduleList(ScheduleModel[] scheduleList, int returnCode) {
                // A null or empty array adds nothing, and the callback still receives the DAO's
                // code.
                if(scheduleList != null && scheduleList.length > 0) {
                    for(ScheduleModel scheduleModel : scheduleList) {
                        CalendarManager.this.scheduleList.add(scheduleModel);
                    }
                }
                scheduleCallback.onScheduleLoad(CalendarManager.this, returnCode);
            }
        });
    }

    /**
     * Memo and attendance loads report only a code, not the manager.
     */
    public interface MemoCallback {
        void onMemoLoad(int code);
    }

    /**
     * Sends an empty parameter object, so memos are not limited to the grid range or to a user seq
     * in the request.
     */
    public void loadMemo(Context context, final MemoCallback memoCallback) {
        memoList.clear();
        JSONObject params = new JSONObject();
        JSONDao.getList(context, ServerConfig.SCHEDULE_MEMO_LIST_URI, params, new JSONDao.ListCallback() {
            @Override
            public void onList(JSONModel[] list, int code) {
                if(list != null && list.length > 0) {
                    for(JSONModel _scheduleModel : list) {
                        // Each element must be a ScheduleModel at run time; any other JSONModel
                        // subtype makes this cast throw ClassCastException.
                        ScheduleModel scheduleModel = (ScheduleModel)_scheduleModel;
                        CalendarManager.this.memoList.add(scheduleModel);
                    }
                }
                memoCallback.onMemoLoad(code);
            }
        });
    }

    /**
     * Reports the attendance list load.
     */
    public interface AttendCallback {
        void onAttendLoad(int code);
    }

    /**
     * Same request shape as loadMemo but against the attendance URI; the list is laid out only
     * when the meeting calendar is selected.
     */
    public void loadAttend(Context context, final AttendCallback attendCallback) {
        attendList.clear();
        JSONObject params = new JSONObject();
        JSONDao.getList(context, ServerConfig.SCHEDULE_ATTEND_LIST_URI, params, new JSONDao.ListCallback() {
            @Override
            public void onList(JSONModel[] list, int code) {
                if(list != null && list.length > 0) {
                    for(JSONModel _scheduleModel : list) {
                        // Same cast requirement as for memos.
                        ScheduleModel scheduleModel = (ScheduleModel)_scheduleModel;
                        CalendarManager.this.attendList.add(scheduleModel);
                    }
                }
                attendCallback.onAttendLoad(code);
            }
        });
    }

    /**
     * Reports the diary list load.
     */
    public interface DiaryCallback {
        void onDiaryLoad(CalendarManager calendarManager, int returnCode);
    }

    /**
     * Fetches diaries for the user over the grid range; the parameters and error handling match
     * loadSchedule.
     */
    public void loadDiary(Context context, final DiaryCallback diaryCallback) {
        diaryList.clear();
        JSONObject params = new JSONObject();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            params.put("user_seq", Session.getInstance().getUserModel().getSeq());
            params.put("start_date", dateFormat.format(startDate.getTime()));
            params.put("end_date", dateFormat.format(endDate.getTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DiaryDao.getDiaryList(context, params, new DiaryDao.DiaryListCallback() {
            @Override
            public void onDiaryList(DiaryModel[] diaryList, int returnCode) {
                if(diaryList != null && diaryList.length > 0) {
                    for(DiaryModel diaryModel : diaryList) {
                        CalendarManager.this.diaryList.add(diaryModel);
                    }
                }
                diaryCallback.onDiaryLoad(CalendarManager.this, returnCode);
            }
        });
    }

    public interface TodoCallback {
        void onTodoLoad(CalendarManager calendarManager, int returnCode);
    }

    public void loadTodo(Context context, final TodoCallback todoCallback) {
        todoList.clear();
        JSONObject params = new JSONObject();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            params.put("user_seq", Session.getInstance().getUserModel().getSeq());
            params.put("start_date", dateFormat.format(startDate.getTime()));
            params.put("end_date", dateFormat.format(endDate.getTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TodoDao.getTodoList(context, params, new TodoDao.TodoListCallback() {
            @Override
            public void onTodoList(TodoModel[] todoList, int returnCode) {
                if(todoList != null && todoList.length > 0) {
                    for(TodoModel todoModel : todoList) {
                        CalendarManager.this.todoList.add(todoModel);
                    }
                }
                todoCallback.onTodoLoad(CalendarManager.this, returnCode);
            }
        });
    }

    /**
     * Reports the goal list load.
     */
    public interface GoalCallback {
        void onGoalLoad(CalendarManager calendarManager, int returnCode);
    }

    /**
     * Fetches goals for the user over the grid range with the same parameters.
     */
    public void loadGoal(Context context, final GoalCallback goalCallback) {
        goalList.clear();
        JSONObject params = new JSONObject();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            params.put("user_seq", Session.getInstance().getUserModel().getSeq());
            params.put("start_date", dateFormat.format(startDate.getTime()));
            params.put("end_date", dateFormat.format(endDate.getTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoalDao.getGoalList(context, params, new GoalDao.GoalListCallback() {
            @Override
            public void onGoalList(GoalModel[] goalList, int returnCode) {
                if(goalList != null && goalList.length > 0) {
                    for(GoalModel goalModel : goalList) {
                        CalendarManager.this.goalList.add(goalModel);
                    }
                }
                goalCallback.onGoalLoad(CalendarManager.this, returnCode);
            }
        });
    }

    /**
     * Reports the combined schedule and diary feed load.
     */
    public interface FeedCallback {
        void onFeedLoaded(CalendarManager calendarManager, int returnCode);
    }

    /**
     * Fetches schedule and diary feeds for the grid range in two parallel requests; no user seq is
     * sent, unlike the per-user loads.
     */
    public void loadFeed(Context context, final FeedCallback feedCallback) {
        clearFeed();
        JSONObject params = new JSONObject();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            params.put("start_date", dateFormat.format(startDate.getTime()));
            params.put("end_date", dateFormat.format(endDate.getTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Slot 0 marks the schedule feed as stored and slot 1 the diary feed; only successes set
        // them.
        final boolean[] isLoaded = new boolean[] { false, false };
        RequestHelper.request(context, ServerConfig.SCHEDULE_FEED_LIST_URI, params, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject result, VolleyError error) {
                // A null result reports RET_FAILED at once, without waiting for the other request.
                if(result == null) {
                    feedCallback.onFeedLoaded(CalendarManager.this, ServerConfig.RET_FAILED);
                } else {
                    try {
                        // A missing code or schedule array throws JSONException and is reported as
                        // RET_FORMAT_ERROR.
                        int retCode = result.getInt("code");
                        switch (retCode) {
                            case ServerConfig.RET_SUCCESS:
                                JSONArray scheduleList = result.getJSONArray("schedule");
                                for (int i = 0; i < scheduleList.length(); i++) {
                                    ScheduleModel scheduleModel = ScheduleModel.parseJsonObject(scheduleList.getJSONObject(i));
                                    // Each item is placed in the slot for its start day, so its
                                    // start date must fall inside the grid for the index to be
                                    // valid.
                                    int index = getIndex(scheduleModel.getStartDate());
                                    if(feedScheduleList[index] == null) {
                                        feedScheduleList[index] = new ArrayList<ScheduleModel>();
                                    }
                                    CalendarManager.this.feedScheduleList[index].add(scheduleModel);
                                }
                                // Success is reported once, by whichever feed response is stored
                                // second.
                                if(isLoaded[1]) {
                                    feedCallback.onFeedLoaded(CalendarManager.this, ServerConfig.RET_SUCCESS);
                                } else {
                                    isLoaded[0] = true;
                                }
                                break;
                            default:
                                // Any other code is passed on immediately; if one request fails
                                // and the other succeeds the caller gets only the failure, and if
                                // both fail it gets two calls.
                                feedCallback.onFeedLoaded(CalendarManager.this, retCode);
                                break;
                        }
                    } catch (JSONException e) {
                        feedCallback.onFeedLoaded(CalendarManager.this, ServerConfig.RET_FORMAT_ERROR);
                    }
                }
            }
        });
        RequestHelper.request(context, ServerConfig.DIARY_FEED_LIST_URI, params, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject result, VolleyError error) {
                // The diary branch mirrors the schedule branch, using flag slot 1 and the diary's
                // own date.
                if(result == null) {
                    feedCallback.onFeedLoaded(CalendarManager.this, ServerConfig.RET_FAILED);
                } else {
                    try {
                        int retCode = result.getInt("code");
                        switch (retCode) {
                            case ServerConfig.RET_SUCCESS:
                                JSONArray diaryList = result.getJSONArray("diary");
                                for (int i = 0; i < diaryList.length(); i++) {
                                    DiaryModel diaryModel = DiaryModel.parseJsonObject(diaryList.getJSONObject(i));
                                    // Diaries are placed by their date, which must lie inside the
                                    // grid.
                                    int index = getIndex(diaryModel.getDate());
                                    if(feedDiaryList[index] == null) {
                                        feedDiaryList[index] = new ArrayList<DiaryModel>();
                                    }
                                    CalendarManager.this.feedDiaryList[index].add(diaryModel);
                                }
                                if(isLoaded[0]) {
                                    feedCallback.onFeedLoaded(CalendarManager.this, ServerConfig.RET_SUCCESS);
                                } else {
                                    isLoaded[1] = true;
                                }
                                break;
                            default:
                                feedCallback.onFeedLoaded(CalendarManager.this, retCode);
                                break;
                        }
                    } catch (JSONException e) {
                        feedCallback.onFeedLoaded(CalendarManager.this, ServerConfig.RET_FORMAT_ERROR);
                    }
                }
            }
        });
    }

    public interface LogCallback {
        void onLogLoaded(CalendarManager calendarManager, int returnCode);
    }

    /**
     * Fetches log entries for the grid range in one request and files each under the day it was
     * created.
     */
    public void loadLog(Context context, final LogCallback logCallback) {
        clearLog();
        JSONObject params = new JSONObject();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            params.put("start_date", dateFormat.format(startDate.getTime()));
            params.put("end_date", dateFormat.format(endDate.getTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.request(context, ServerConfig.LOG_LIST_URI, params, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject result, VolleyError error) {
                if(result == null) {
                    logCallback.onLogLoaded(CalendarManager.this, ServerConfig.RET_FAILED);
                } else {
                    try {
                        int retCode = result.getInt("code");
                        switch (retCode) {
                            case ServerConfig.RET_SUCCESS:
                                JSONArray logList = result.getJSONArray("log");
                                for (int i = 0; i < logList.length(); i++) {
                                    LogModel logModel = LogModel.parseJsonObject(logList.getJSONObject(i));
                                    // The creation date must fall inside the grid, since the
                                    // offset is used directly as the array index.
                                    int index = getIndex(logModel.getCreateDate());
                                    if(CalendarManager.this.logList[index] == null) {
                                        CalendarManager.this.logList[index] = new ArrayList<LogModel>();
                                    }
                                    CalendarManager.this.logList[index].add(logModel);
                                }
                                // One request means a single callback: success after all entries
                                // are stored, or the error code otherwise.
                                logCallback.onLogLoaded(CalendarManager.this, ServerConfig.RET_SUCCESS);
                                break;
                            default:
                                logCallback.onLogLoaded(CalendarManager.this, retCode);
                                break;
                        }
                    } catch (JSONException e) {
                        logCallback.onLogLoaded(CalendarManager.this, ServerConfig.RET_FORMAT_ERROR);
                    }
                }
            }
        });
    }

    /**
     * Builds length slots counted from the startDate argument, which shadows the field, so any
     * window can be laid out; slots where nothing lands stay null.
     */
    public DailyItem[] getDailyItemList(Calendar startDate, int length, boolean reqSchedule, boolean reqDiary, boolean reqTodo, boolean reqGoal) {
        // A null start or a non-positive length returns null instead of an array.
        if(startDate == null || length <= 0) {
            return null;
        }
        DailyItem[] dailyItemList = new DailyItem[length];
        Session session = Session.getInstance();
        if(reqSchedule) {
            if (scheduleList.size() > 0) {
                for (ScheduleModel scheduleModel : scheduleList) {
                    // Skipped unless its own calendar is selected, or it is a meeting while the
                    // meeting calendar is selected.
                    if(!session.getSelectedCalendarList().contains(scheduleModel.getCalendarSeq()) && !(session.getSelectedCalendarList().contains(Session.MEETING_CALENDAR_SEQ) && scheduleModel.isMeeting())) {
                        continue;
                    }
                    // Colors are written onto the shared model itself, so every call rewrites
                    // them; a meeting with the meeting calendar selected takes fixed colors,
                    // others copy the matching calendar's colors, and with an empty calendar list
                    // no color is set.
                    for(CalendarModel calendarModel : Session.getInstance().getCalendarManager().getCalendarList()) {
                        if(scheduleModel.isMeeting() && session.getSelectedCalendarList().contains(Session.MEETING_CALENDAR_SEQ)) {
                            scheduleModel.getCalendarColor().font = "#ffffff";
                            scheduleModel.getCalendarColor().background = "#ff6600";
                            continue;
                        }
                        if(scheduleModel.getCalendarSeq().equals(calendarModel.getSeq())) {
                            scheduleModel.getCalendarColor().font = calendarModel.getCalendarColor().font;
                            scheduleModel.getCalendarColor().background = calendarModel.getCalendarColor().background;
                        }
                    }
                    // Both ends are offsets from the window start, so an item can begin before the
                    // window or run past it.
                    int startIndex = DateUtil.daysBetween(startDate, scheduleModel.getStartDate());
                    int endIndex = DateUtil.daysBetween(startDate, scheduleModel.getEndDate());
                    // An item lying wholly before or wholly after the window is dropped.
                    if((startIndex < 0 && endIndex < 0) || (startIndex >= length && endIndex >= length)) {
                        continue;
                    }
                    // Clamping puts an item that began earlier on day 0: with length 7, start -2
                    // and end 3 it covers days 0 to 3, and start 5 with end 9 covers days 5 and 6.
                    if(startIndex < 0) {
                        startIndex = 0;
                    }
                    DailyItem dailyItem = dailyItemList[startIndex];
                    if(dailyItem == null) {
                        dailyItem = new DailyItem();
                        dailyItemList[startIndex] = dailyItem;
                    }
                    // The value from the first day is passed to each later day of the same item,
                    // so every day it spans receives the same index.
                    int itemIndex = dailyItem.addItem(scheduleModel);
                    for(int i = startIndex + 1; i <= endIndex && i < length; i++) {
                        dailyItem = dailyItemList[i];
                        if(dailyItem == null) {
                            dailyItem = new DailyItem();
                            dailyItemList[i] = dailyItem;
                        }
                        dailyItem.addItem(scheduleModel, itemIndex);
                    }
                }
            }
        }

        // Google events follow the same filter and spanning steps as the user's own schedules.
        if(reqSchedule) {
            if (googleScheduleList.size() > 0) {
                for (ScheduleModel scheduleModel : googleScheduleList) {
                    if(!session.getSelectedCalendarList().contains(scheduleModel.getCalendarSeq()) && !(session.getSelectedCalendarList().contains(Session.MEETING_CALENDAR_SEQ) && scheduleModel.isMeeting())) {
                        continue;
                    }
                    // Colors come from the Session manager's Google calendar list, matched by
                    // calendar id.
                    for (CalendarListEntry calendar : Session.getInstance().getCalendarManager().getGoogleCalendarList()) {
                        if(scheduleModel.isMeeting() && session.getSelectedCalendarList().contains(Session.MEETING_CALENDAR_SEQ)) {
                            scheduleModel.getCalendarColor().font = "#ffffff";
                            scheduleModel.getCalendarColor().background = "#ff6600";
                            continue;
                        }
                        if (scheduleModel.getCalendarSeq().equals(calendar.getId())) {
                            scheduleModel.getCalendarColor().font = calendar.getForegroundColor();
                            scheduleModel.getCalendarColor().background = calendar.getBackgroundColor();
                        }
                    }
                    int startIndex = DateUtil.daysBetween(startDate, scheduleModel.getStartDate());
                    int endIndex = DateUtil.daysBetween(startDate, scheduleModel.getEndDate());
                    // This check drops an event that starts at or after the window end, with no
                    // check on its end date.
                    if ((startIndex < 0 && endIndex < 0) || (startIndex >= length)) {
                        continue;
                    }
                    if (startIndex < 0) {
                        startIndex = 0;
                    }
                    DailyItem dailyItem = dailyItemList[startIndex];
                    if (dailyItem == null) {
                        dailyItem = new DailyItem();
                        dailyItemList[startIndex] = dailyItem;
                    }
                    int itemIndex = dailyItem.addItem(scheduleModel);
                    for (int i = startIndex + 1; i <= endIndex && i < length; i++) {
                        dailyItem = dailyItemList[i];
                        if (dailyItem == null) {
                            dailyItem = new DailyItem();
                            dailyItemList[i] = dailyItem;
                        }
                        dailyItem.addItem(scheduleModel, itemIndex);
                    }
                }
            }
        }

        // Attendance is laid out whenever the meeting calendar is selected, independent of
        // reqSchedule, with the same fixed value for font and background.
        if(session.getSelectedCalendarList().contains(Session.MEETING_CALENDAR_SEQ)) {
            if (attendList.size() > 0) {
                for (ScheduleModel scheduleModel : attendList) {
                    scheduleModel.getCalendarColor().font = "#ff6600";
                    scheduleModel.getCalendarColor().background = "#ff6600";
                    int startIndex = DateUtil.daysBetween(startDate, scheduleModel.getStartDate());
                    int endIndex = DateUtil.daysBetween(startDate, scheduleModel.getEndDate());
                    if((startIndex < 0 && endIndex < 0) || (startIndex >= length && endIndex >= length)) {
                        continue;
                    }
                    if(startIndex < 0) {
                        startIndex = 0;
                    }
                    DailyItem dailyItem = dailyItemList[startIndex];
                    if(dailyItem == null) {
                        dailyItem = new DailyItem();
                        dailyItemList[startIndex] = dailyItem;
                    }
                    int itemIndex = dailyItem.addItem(scheduleModel);
                    for(int i = startIndex + 1; i <= endIndex && i < length; i++) {
                        dailyItem = dailyItemList[i];
                        if(dailyItem == null) {
                            dailyItem = new DailyItem();
                            dailyItemList[i] = dailyItem;
                        }
                        dailyItem.addItem(scheduleModel, itemIndex);
                    }
                }
            }
        }

        if(reqTodo) {
            if (todoList.size() > 0) {
                for (TodoModel todoModel : todoList) {
                    int index = DateUtil.daysBetween(startDate, todoModel.getDate());
                    if (index < 0 || index >= length) {
                        continue;
                    }
                    DailyItem dailyItem = dailyItemList[index];
                    if (dailyItem == null) {
                        dailyItem = new DailyItem();
                        dailyItemList[index] = dailyItem;
                    }
                    dailyItem.addItem(todoModel);
                }
            }
        }

        if(reqGoal) {
            if (goalList.size() > 0) {
                for(GoalModel goalModel : goalList) {
                    int index = DateUtil.daysBetween(startDate, goalModel.getDate());
                    if (index < 0 || index >= length) {
                        continue;
                    }
                    DailyItem dailyItem = dailyItemList[index];
                    if (dailyItem == null) {
                        dailyItem = new DailyItem();
                        dailyItemList[index] = dailyItem;
                    }
                    dailyItem.addItem(goalModel);
                }
            }
        }

        // Diaries need their calendar to be selected and go through addDiary rather than addItem.
        if(reqDiary) {
            if (diaryList.size() > 0) {
                for (DiaryModel diaryModel : diaryList) {
                    if(Session.getInstance().getSelectedCalendarList().contains(diaryModel.getCalendarSeq())) {
                        int index = DateUtil.daysBetween(startDate, diaryModel.getDate());
                        if (index < 0 || index >= length) {
                            continue;
                        }
                        DailyItem dailyItem = dailyItemList[index];
                        if (dailyItem == null) {
                            dailyItem = new DailyItem();
                            dailyItemList[index] = dailyItem;
                        }
                        dailyItem.addDiary(diaryModel);
                    }
                }
            }
        }
        return dailyItemList;
    }

    /**
     * Lays out a one-day window; the result is null when the date is null or nothing falls on that
     * day.
     */
    public DailyItem getDailyItem(Calendar date, boolean reqSchedule, boolean reqDiary, boolean reqTodo, boolean reqGoal) {
        if(date == null) {
            return null;
        }
        DailyItem[] dailyItems = getDailyItemList(date, 1, reqSchedule, reqDiary, reqTodo, reqGoal);
        if(dailyItems.length < 1) {
            return null;
        }
        return dailyItems[0];
    }

    /**
     * Uses only the user's own schedules, with the same calendar filter and coloring as
     * getDailyItemList; Google events and attendance are not included.
     */
    public DailyItem[] getAllDayList(Calendar startDate, int length) {
        if(startDate == null || length <= 0) {
            return null;
        }
        DailyItem[] dailyItemList = new DailyItem[length];

        Session session = Session.getInstance();
        if(scheduleList.size() > 0) {
            for(ScheduleModel scheduleModel : scheduleList) {
                if(!session.getSelectedCalendarList().contains(scheduleModel.getCalendarSeq()) && !(session.getSelectedCalendarList().contains(Session.MEETING_CALENDAR_SEQ) && scheduleModel.isMeeting())) {
                    continue;
                }
                for(CalendarModel calendarModel : Session.getInstance().getCalendarManager().getCalendarList()) {
                    if(scheduleModel.isMeeting() && session.getSelectedCalendarList().contains(Session.MEETING_CALENDAR_SEQ)) {
                        scheduleModel.getCalendarColor().font = "#ffffff";
                        scheduleModel.getCalendarColor().background = "#ff6600";
                        continue;
                    }
                    if(scheduleModel.getCalendarSeq().equals(calendarModel.getSeq())) {
                        scheduleModel.getCalendarColor().font = calendarModel.getCalendarColor().font;
                        scheduleModel.getCalendarColor().background = calendarModel.getCalendarColor().background;
                    }
                }
                int startIndex = DateUtil.daysBetween(startDate, scheduleModel.getStartDate());
                int endIndex = DateUtil.daysBetween(startDate, scheduleModel.getEndDate());
                // A timed item starting and ending on the same day is dropped, so only all-day
                // items and items spanning several days remain; a timed item from day 2 to day 3
                // stays and covers both.
                if((startIndex == endIndex && !scheduleModel.isAllday()) || (startIndex < 0 && endIndex < 0) || (startIndex >= length && endIndex >= length)) {
                    continue;
                }
                if(startIndex < 0) {
                    startIndex = 0;
                }
                DailyItem dailyItem = dailyItemList[startIndex];
                if(dailyItem == null) {
                    dailyItem = new DailyItem();
                    dailyItemList[startIndex] = dailyItem;
                }
                // As in getDailyItemList, the first day's index is reused for every later day the
                // item spans.
                int itemIndex = dailyItem.addItem(scheduleModel);
                for(int i = startIndex + 1; i <= endIndex && i < length; i++) {
                    dailyItem = dailyItemList[i];
                    if(dailyItem == null) {
                        dailyItem = new DailyItem();
                        dailyItemList[i] = dailyItem;
                    }
                    dailyItem.addItem(scheduleModel, itemIndex);
                }
            }
        }
        return dailyItemList;
    }

    /**
     * Returns the live list, which loadMemo clears and refills.
     */
    public List<ScheduleModel> getMemoList() {
        return memoList;
    }

    /**
     * Returns the current grid start object; after moveMonth a new object takes its place.
     */
    public Calendar getStartDate() {
        return startDate;
    }

    /**
     * Returns the current grid end object, also replaced by moveMonth.
     */
    public Calendar getEndDate() {
        return endDate;
    }
}
