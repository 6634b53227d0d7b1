package com.solbelix.genew.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solbelix.genew.AppTest;
import com.solbelix.genew.R;
import com.solbelix.genew.activity.GenewMainActivity;
import com.solbelix.genew.activity.LoginActivity;
import com.solbelix.genew.activity.ScheduleActivity;
import com.solbelix.genew.activity.ScheduleDiaryActivity;
import com.solbelix.genew.model.CalendarManager;
import com.solbelix.genew.model.DailyItem;
import com.solbelix.genew.model.DiaryModel;
import com.solbelix.genew.model.GoalModel;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.TodoModel;
import com.solbelix.genew.view.CalendarDayTimeView;
import com.solbelix.genew.view.CalendarWeekView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fixed width and height keep the week rows and the day list measured the same on every run.
 */
@Config(qualifiers = "w360dp-h640dp")
public class MonthViewTest extends AppTest {

    /**
     * The yyyy-MM-dd form used for every date sent to the server here.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private String sid;
    private GenewMainActivity main;

    /** A user with a red calendar holding a schedule (10th), a diary (11th), a todo (12th) and a goal (13th). */
    @Before
    public void prepare() throws Exception {
        login("month");
        sid = Session.getInstance().getSessionId();
        // The first calendar listed for the user is taken as the basic one, and it stays selected
        // next to the red calendar.
        String basic = post("/calendar/list", sid, new JSONObject().put("user_seq", Session.getInstance().getUserModel().getSeq()))
                .getJSONArray("calendar").getJSONObject(0).getString("seq");
        String red = post("/calendar/create", sid, new JSONObject().put("title", "빨강").put("background_color", "#ff0000")
                .put("font_color", "#ffffff").put("share_type", "private")).getJSONObject("calendar").getString("seq");
        // Replaces the selected calendars so that exactly basic and red are loaded.
        Session.getInstance().getSelectedCalendarList().clear();
        Session.getInstance().getSelectedCalendarList().add(basic);
        Session.getInstance().getSelectedCalendarList().add(red);
        post("/schedule/create", sid, new JSONObject().put("calendar_seq", red).put("title", "회의")
                .put("start_dt", date(10) + " 10:00").put("end_dt", date(10) + " 11:00"));
        post("/diary/create", sid, new JSONObject().put("calendar_seq", red).put("title", "일기").put("date", date(11)));
        post("/todo/create", sid, new JSONObject().put("title", "할일").put("date", date(12)));
        // A daily goal whose start and end are both the 13th, so it falls on that one day.
        post("/goal/create", sid, new JSONObject().put("title", "목표").put("repeat", "day").put("date", date(13))
                .put("start_date", date(13)).put("end_date", date(13)));
        main = Robolectric.buildActivity(GenewMainActivity.class).setup().get();
        // Waits for the main screen's loading dialog to hide before any test runs.
        loaded();
    }

    private static void loaded() {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static Calendar day(int day) {
        // Keeps the current month and time and changes only the day. The days used, 1 to 28, exist
        // in every month.
        Calendar date = Calendar.getInstance();
        date.set(Calendar.DATE, day);
        return date;
    }

    private String date(int day) {
        return format.format(day(day).getTime());
    }

    private static List<Object> items(Calendar date) {
        // Asks for every kind the four flags allow. A day with nothing gives null, which becomes
        // an empty list here so tests can call isEmpty.
        DailyItem item = Session.getInstance().getCalendarManager().getDailyItem(date, true, true, true, true);
        return item == null ? new ArrayList<>() : item.getAll();
    }

    private CalendarMonthFragment shown() {
        // The pager keeps neighbouring months as fragments too. The one whose user-visible hint is
        // true is the month on screen, and finding none is an error.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CalendarMonthFragment && f.getUserVisibleHint()) {
                return (CalendarMonthFragment) f;
            }
        }
        throw new AssertionError("no month shown");
    }

    private LinearLayout month() {
        return (LinearLayout) shown().getView().findViewById(R.id.calendarMonth);
    }

    /** Taps a day of the shown month through the week rows' listener. */
    private void tap(Calendar date) {
        ((CalendarWeekView) month().getChildAt(month().getChildCount() - 1)).getOnDayClickListener().onDayClick(date, new RectF());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of the inline day list, as drawn. */
    private List<View> rows() {
        // The day list is a ListView placed among the week rows, and with none open the result is
        // empty. Each call builds new rows from the adapter.
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < month().getChildCount(); i++) {
            if (month().getChildAt(i) instanceof ListView) {
                ListView list = (ListView) month().getChildAt(i);
                for (int j = 0; j < list.getAdapter().getCount(); j++) {
                    rows.add(list.getAdapter().getView(j, null, list));
                }
            }
        }
        return rows;
    }

    private String text(int id) {
        // Looks ids up inside the main screen's drawer layout.
        return text(main.findViewById(R.id.drawerlayout), id);
    }

    private JSONArray list(String path, String key) throws Exception {
        // Lists the user's items from the 1st to the 28th of this month, which covers every day
        // prepare uses.
        return post(path, sid, new JSONObject().put("user_seq", Session.getInstance().getUserModel().getSeq())
                .put("start_date", date(1)).put("end_date", date(28))).getJSONArray(key);
    }

    /** J5: the month's schedule, diary, todo and goal are on their days, the schedule in its calendar's colour. */
    @Test
    public void monthLoad() {
        // The first item of each day from 10 to 13 is the one prepare made there. The schedule
        // also carries the red calendar's background colour.
        ScheduleModel schedule = (ScheduleModel) items(day(10)).get(0);
        assertEquals("회의", schedule.getTitle());
        assertEquals("#ff0000", schedule.getCalendarColor().background);
        assertEquals("일기", ((DiaryModel) items(day(11)).get(0)).getTitle());
        assertEquals("할일", ((TodoModel) items(day(12)).get(0)).getTitle());
        assertEquals("목표", ((GoalModel) items(day(13)).get(0)).getTitle());
        assertTrue(items(day(14)).isEmpty());
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1 + "", text(R.id.txtMonth));
        for (int i = 0; i < month().getChildCount(); i++) {
            // Drawing every child into a bitmap runs its drawing code. Bitmap.createBitmap throws
            // for a zero width or height, so each child must also have been laid out.
            draw(month().getChildAt(i));
        }
    }

    private static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** J5: a load answered with code 10 (session gone) logs out and opens the login screen. */
    @Test
    public void expiredSession() throws Exception {
        // Unregistering ends the session on the server. The swipe then starts a new month load,
        // which the server answers as a lost session.
        post("/unregister", sid, new JSONObject());
        ViewPager pager = (ViewPager) main.findViewById(R.id.calendarViewPager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logging out leaves an empty session id, not a null one.
        assertEquals("", Session.getInstance().getSessionId());
    }

    /** J7, issue 9 item 5: a swipe loads the next month and moves the selected date into it; Feed then opens. */
    @Test
    public void swipeMonth() throws Exception {
        Calendar next = day(5);
        next.add(Calendar.MONTH, 1);
        String d = format.format(next.getTime());
        post("/todo/create", sid, new JSONObject().put("title", "다음 달").put("date", d));
        ViewPager pager = (ViewPager) main.findViewById(R.id.calendarViewPager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        loaded();
        assertEquals(next.get(Calendar.MONTH) + 1 + "", text(R.id.txtMonth));
        assertEquals("다음 달", ((TodoModel) items(next).get(0)).getTitle());
        CalendarManager manager = Session.getInstance().getCalendarManager();
        // The swipe also moves CalendarManager's selected date into the new month.
        assertEquals(next.get(Calendar.MONTH), manager.getDate().get(Calendar.MONTH));
        main.findViewById(R.id.menuFeed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Feed menu button then adds FeedFragment.
        assertTrue(FeedFragment.getInstance().isAdded());
    }

    /** J8, J9: the date picker jumps to another month; Today comes back to this one. */
    @Test
    public void jumpAndToday() {
        main.findViewById(R.id.layoutDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Day 3, three months ahead. The picker is set to that year and month with day 3 before
        // its positive button is clicked.
        Calendar target = day(3);
        target.add(Calendar.MONTH, 3);
        picker.updateDate(target.get(Calendar.YEAR), target.get(Calendar.MONTH), 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded();
        assertEquals(target.get(Calendar.MONTH) + 1 + "", text(R.id.txtMonth));
        // The jump selects day 3 and shows the Today button. Today brings back this month, hides
        // itself, and the 10th's schedule is loaded again.
        assertEquals(3, Session.getInstance().getCalendarManager().getDate().get(Calendar.DATE));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnToday).getVisibility());
        main.findViewById(R.id.btnToday).performClick();
        loaded();
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1 + "", text(R.id.txtMonth));
        assertEquals(View.GONE, main.findViewById(R.id.btnToday).getVisibility());
        assertEquals("회의", ((ScheduleModel) items(day(10)).get(0)).getTitle());
    }

    /** J10: tapping a day opens its list under the week; tapping it again closes it. */
    @Test
    public void dayList() {
        // Tapping the 10th opens one row for the schedule with its start and end times. A second
        // tap on the same day closes the list and removes it.
        tap(day(10));
        List<View> rows = rows();
        assertEquals(1, rows.size());
        assertEquals("회의", text(rows.get(0), R.id.txtTitle));
        assertEquals("10:00", text(rows.get(0), R.id.txtStartTime));
        assertEquals("~ 11:00", text(rows.get(0), R.id.txtEndTime));
        assertTrue(shown().isDetailViewOpened);
        tap(day(10));
        assertFalse(shown().isDetailViewOpened);
        assertTrue(rows().isEmpty());
    }

    /** Issue 17 find 2: a refresh that reopens the day list while it is open keeps it open, with its rows. */
    @Test
    public void refreshOpenDayList() {
        tap(day(10));
        // Calls showScheduleOnCalendar(true) while the list is open, as a refresh would.
        shown().showScheduleOnCalendar(true);
        assertTrue(shown().isDetailViewOpened);
        assertEquals("회의", text(rows().get(0), R.id.txtTitle));
    }

    /** Issue 17 find 19: at density 0.75 a one-row day list is 50 dip high, not 0 px. */
    @Test
    @Config(qualifiers = "+ldpi")
    public void dayListAtFractionalDensity() {
        tap(day(10));
        // Keeps the last ListView child. If no list is open, list stays null and the assertion
        // throws.
        View list = null;
        for (int i = 0; i < month().getChildCount(); i++) {
            list = month().getChildAt(i) instanceof ListView ? month().getChildAt(i) : list;
        }
        // 50 dip at density 0.75 is 37.5 px, and the expected 37 is that value truncated.
        assertEquals(37, list.getLayoutParams().height);
    }

    /** J11: a row opens the item's detail with its model; "modify" from the detail opens the editor. */
    @Test
    public void openDetail() {
        tap(day(10));
        // Clicking the row starts the detail for a result, with request code 11 and the model as
        // MODEL.
        rows().get(0).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScheduleActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(11, detail.requestCode);
        ScheduleModel model = detail.intent.getParcelableExtra("MODEL");
        assertEquals("회의", model.getTitle());
        // Result 5 with the model, as the detail's modify sends, makes main start the editor with
        // request code 1.
        shadowOf(main).receiveResult(detail.intent, 5, new Intent().putExtra("MODEL", model));
        ShadowActivity.IntentForResult editor = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScheduleDiaryActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(1, editor.requestCode);
    }

    /** J12: checking a todo and a goal in the day list is stored on the server and drawn checked. */
    @Test
    public void checkTodoAndGoal() throws Exception {
        tap(day(12));
        // Holds the old model object. The wait ends only when a reload has put a different object
        // on the 12th, not merely when the click returns.
        Object todo = items(day(12)).get(0);
        rows().get(0).findViewById(R.id.txtCheck).performClick();
        waitFor(() -> !items(day(12)).isEmpty() && items(day(12)).get(0) != todo);
        assertEquals("checked", ((TodoModel) items(day(12)).get(0)).getStatus());
        assertEquals("checked", list("/todo/list", "todo").getJSONObject(0).getString("status"));
        assertEquals(main.getString(R.string.fa_check_square), text(rows().get(0), R.id.txtCheck));
        // Tapping the 13th moves the day list there, so row 0 is the goal.
        tap(day(13));
        Object goal = items(day(13)).get(0);
        rows().get(0).findViewById(R.id.txtCheck).performClick();
        waitFor(() -> !items(day(13)).isEmpty() && items(day(13)).get(0) != goal);
        assertEquals("checked", list("/goal/list", "goal").getJSONObject(0).getString("status"));
        // A checked one-day goal shows 100 percent.
        assertEquals("100%", text(rows().get(0), R.id.txtPercentage));
    }

    /** J13: the day list's menu opens the meeting editor and the schedule editor, whose save shows on the day. */
    @Test
    public void newScheduleAndMeeting() throws Exception {
        // The 14th starts empty, so any item there after saving comes from the editor.
        tap(day(14));
        main.findViewById(R.id.layoutCreateMeeting).performClick();
        ShadowActivity.IntentForResult meeting = shadowOf(main).getNextStartedActivityForResult();
        // The meeting menu passes REQUEST_CODE 16 inside the intent and starts with request code
        // 1. The schedule menu sets no REQUEST_CODE extra.
        assertEquals(16, meeting.intent.getIntExtra("REQUEST_CODE", 0));
        assertEquals(1, meeting.requestCode);
        main.findViewById(R.id.layoutCreateSchedule).performClick();
        ShadowActivity.IntentForResult create = shadowOf(main).getNextStartedActivityForResult();
        assertFalse(create.intent.hasExtra("REQUEST_CODE"));
        Activity editor = Robolectric.buildActivity(ScheduleDiaryActivity.class, create.intent).setup().get();
        ((EditText) editor.findViewById(R.id.editTitle)).setText("새 일정");
        // Only the title is typed. Save finishes the editor with result 1, and passing that result
        // to main leads to a reload that shows the new schedule on the 14th.
        editor.findViewById(R.id.btnSave).performClick();
        waitFor(editor::isFinishing);
        assertEquals(1, shadowOf(editor).getResultCode());
        shadowOf(main).receiveResult(create.intent, 1, null);
        waitFor(() -> !items(day(14)).isEmpty());
        assertEquals("새 일정", ((ScheduleModel) items(day(14)).get(0)).getTitle());
    }

    /** J14, issue 9 item 1: the view button steps month, day, week and back to month. */
    @Test
    public void calendarModes() {
        tap(day(10));
        // The view button steps from month to day, then week, then back to month. Each step
        // changes the tagged fragment in the framework fragment manager, so idle runs the
        // transaction before it is looked up.
        main.findViewById(R.id.btnCalendarView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CalendarDayFragment dayView = (CalendarDayFragment) main.getFragmentManager().findFragmentByTag(GenewMainActivity.TAG_FRAGMENT_CALENDAR);
        assertEquals(View.GONE, main.findViewById(R.id.layoutBottomMenu).getVisibility());
        CalendarDayTimeView time = (CalendarDayTimeView) dayView.getView().findViewById(R.id.dayTime);
        draw(time);
        // Clicking the schedule's block in the day's time view starts ScheduleActivity.
        time.getScheduleClickListener().onItemClick(items(day(10)).get(0), new RectF());
        assertEquals(ScheduleActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnCalendarView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentByTag(GenewMainActivity.TAG_FRAGMENT_CALENDAR) instanceof CalendarWeekFragment);
        main.findViewById(R.id.btnCalendarView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the month, no fragment holds the tag any more, and the bottom menu is shown
        // again.
        assertNull(main.getFragmentManager().findFragmentByTag(GenewMainActivity.TAG_FRAGMENT_CALENDAR));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutBottomMenu).getVisibility());
    }
}
