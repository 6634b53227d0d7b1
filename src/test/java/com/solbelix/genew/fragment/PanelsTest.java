/*
 * Robolectric tests for the main activity's lower panels (to-do and goal, friends' feed, activity
 * log) and for back navigation, run against the server through post. Each test logs in and creates
 * data dated on columns of the current week through day. It then calls main, which adds the
 * meeting calendar to the selection, opens the activity and selects a day. Next it opens a panel
 * from its menu, and settle lets the main looper run posted work. The main and manager fields are
 * set by main, so that call must come before open or any manager assertion. The cell, count and
 * background helpers read the week strip's child views by position.
 */
package com.solbelix.genew.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solbelix.genew.AppTest;
import com.solbelix.genew.R;
import com.solbelix.genew.activity.GenewMainActivity;
import com.solbelix.genew.activity.ScheduleActivity;
import com.solbelix.genew.activity.ScheduleDiaryActivity;
import com.solbelix.genew.model.CalendarManager;
import com.solbelix.genew.model.GoalModel;
import com.solbelix.genew.model.LogModel;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.TodoModel;
import com.solbelix.genew.model.UserModel;
import com.solbelix.genew.util.DateUtil;
import com.solbelix.genew.view.CalendarWeekView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PanelsTest extends AppTest {

    /**
     * The yyyy-MM-dd form the server takes for to-do, goal and diary dates.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
    private GenewMainActivity main;
    private CalendarManager manager;

    /** The main screen after its first load, with the given day of this week selected. */
    private void main(int dayOfWeek) {
        // Added before openMain, so the first load already includes the meeting calendar.
        Session.getInstance().getSelectedCalendarList().add(Session.MEETING_CALENDAR_SEQ);
        main = openMain();
        manager = Session.getInstance().getCalendarManager();
        // Set after the activity opens, so panels opened later start from this day.
        manager.setSelectedDate(day(dayOfWeek));
    }

    /** The date of the given column (0 = Sunday) of today's week. */
    private static Calendar day(int column) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, column - (c.get(Calendar.DAY_OF_WEEK) - 1));
        return c;
    }

    private static String sid() {
        return Session.getInstance().getSessionId();
    }

    /** Opens a panel from its menu and lets it lay out and load. */
    private View open(int menu, Fragment fragment) {
        main.findViewById(menu).performClick();
        settle();
        return fragment.getView();
    }

    /**
     * Twenty steps of 20 ms advance the main looper by 400 ms, letting layout, delayed tasks and
     * posted callbacks run.
     */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Day header items are Calendar objects whose times can differ, so they match by day, while
     * other items match by identity; -1 means no row matches.
     */
    private static int position(ListView list, Object wanted) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Calendar && wanted instanceof Calendar ? DateUtil.isSameDay((Calendar) item, (Calendar) wanted) : item == wanted) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Day cells sit at even child indexes of the week strip, so column n is child 2n.
     */
    private static View cell(View panel, int column) {
        return ((ViewGroup) panel.findViewById(R.id.calendarWeek)).getChildAt(column * 2);
    }

    private static int background(View cell) {
        return ((ColorDrawable) cell.getBackground()).getColor();
    }

    /**
     * Reads the text of the second child of the cell's second child, which these tests treat as
     * the day's item count.
     */
    private static String count(View panel, int column) {
        return ((TextView) ((ViewGroup) ((ViewGroup) cell(panel, column)).getChildAt(1)).getChildAt(1)).getText().toString();
    }

    /** J31 and issue 9 item 2: the week's lists with a header per day; a tapped day scrolls to its header; check and delete. */
    @Test
    public void todoGoalPanel() throws Exception {
        login("todo");
        // Ten to-dos fall on Wednesday, and the goal repeats daily from Sunday to Wednesday,
        // giving four occurrences.
        for (int i = 0; i < 10; i++) {
            post("/todo/create", sid(), new JSONObject().put("title", "할일" + i).put("date", DAY.format(day(3).getTime())));
        }
        post("/goal/create", sid(), new JSONObject().put("title", "목표").put("start_date", DAY.format(day(0).getTime()))
                .put("end_date", DAY.format(day(3).getTime())).put("repeat", "day"));
        main(0);
        View panel = open(R.id.btnMenu, TodoGoalFragment.getInstance());
        ListView todos = panel.findViewById(R.id.listTodo);
        // Seventeen rows are seven day headers plus ten to-dos; the three empty headers before
        // Wednesday put its header at 3 and its to-dos at 4 to 13.
        assertEquals(17, todos.getCount());
        assertEquals(3, position(todos, day(3)));
        assertTrue(todos.getItemAtPosition(4) instanceof TodoModel);
        assertEquals(View.GONE, main.findViewById(R.id.layoutBottomMenu).getVisibility());

        CalendarWeekView week = panel.findViewById(R.id.calendarWeek);
        // The listener is called directly with an empty rectangle; the selected Wednesday header
        // must scroll to the top and take the selected background.
        week.getOnDayClickListener().onDayClick(day(3), new RectF());
        settle();
        assertTrue(DateUtil.isSameDay(day(3), manager.getDate()));
        assertEquals(3, todos.getFirstVisiblePosition());
        View header = todos.getAdapter().getView(3, null, todos);
        assertEquals(Color.parseColor("#65baff"), background(header));

        TodoModel todo = (TodoModel) todos.getItemAtPosition(4);
        todos.getAdapter().getView(4, null, todos).findViewById(R.id.txtCheck).performClick();
        // Checking replaces the row's model with a new object, so the wait compares by identity.
        waitFor(() -> todos.getItemAtPosition(4) != todo);
        assertEquals("checked", ((TodoModel) todos.getItemAtPosition(4)).getStatus());
        assertEquals(main.getString(R.string.fa_check_square),
                ((TextView) todos.getAdapter().getView(4, null, todos).findViewById(R.id.txtCheck)).getText().toString());
        // Deleting row 5 leaves 16 rows and 9 stored Wednesday to-dos, with the checked one first
        // on the server.
        todos.getAdapter().getView(5, null, todos).findViewById(R.id.txtDeleteIcon).performClick();
        waitFor(() -> todos.getCount() == 16);
        JSONArray stored = post("/todo/list", sid(), new JSONObject().put("start_date", DAY.format(day(3).getTime()))
                .put("end_date", DAY.format(day(3).getTime()))).getJSONArray("todo");
        assertEquals(9, stored.length());
        assertEquals("checked", stored.getJSONObject(0).getString("status"));
        assertEquals(todo.getSeq(), stored.getJSONObject(0).getString("seq"));

        ((TabHost) panel.findViewById(R.id.tabhostTodoGoal)).setCurrentTabByTag(TodoGoalFragment.TAG_GOAL);
        ListView goals = panel.findViewById(R.id.listGoal);
        // Eleven rows are seven headers plus the goal's four daily occurrences, so row 1 is
        // Sunday's, three days before the end date.
        assertEquals(11, goals.getCount());
        View goal = goals.getAdapter().getView(1, null, goals);
        assertEquals("0%", ((TextView) goal.findViewById(R.id.txtPercentage)).getText().toString());
        assertEquals("D-3", ((TextView) goal.findViewById(R.id.txtDDay)).getText().toString());
        goal.findViewById(R.id.txtCheck).performClick();
        waitFor(() -> ((GoalModel) goals.getItemAtPosition(1)).getDone() == 1);
        // Row 3 is Monday's occurrence; one done day out of four shows as 25%.
        assertEquals("25%", ((TextView) goals.getAdapter().getView(3, null, goals).findViewById(R.id.txtPercentage)).getText().toString());
        goals.getAdapter().getView(1, null, goals).findViewById(R.id.txtDeleteIcon).performClick();
        // Deleting the goal removes all four occurrences, leaving the seven headers.
        waitFor(() -> goals.getCount() == 7);

        panel.findViewById(R.id.btnCalendarView).performClick();
        settle();
        // The calendar button closes the lower panel.
        assertNull(main.getFragmentManager().findFragmentByTag("tag_fragment_down"));
    }

    /** Issue 17 find 26: opened on a day of next week, the lists show next week, as the calendar does. */
    @Test
    public void todoGoalOtherWeek() throws Exception {
        login("planner");
        main(7);
        ListView todos = open(R.id.btnMenu, TodoGoalFragment.getInstance()).findViewById(R.id.listTodo);
        // Opened on next Sunday, the first row is that day's header, not one from this week.
        assertTrue(DateUtil.isSameDay(day(7), (Calendar) todos.getItemAtPosition(0)));
    }

    /** Issue 17 find 6: a to-do panel the system makes anew, in a process without the shared one, opens on its week. */
    @Test
    public void todoGoalMadeBySystem() throws Exception {
        login("restored");
        main(3);
        // Clearing the static field through reflection reproduces a process in which no shared
        // panel exists, so the new panel must find its week by itself.
        java.lang.reflect.Field shared = TodoGoalFragment.class.getDeclaredField("instance");
        shared.setAccessible(true);
        shared.set(null, null);
        TodoGoalFragment panel = new TodoGoalFragment();
        main.showFragment(panel, GenewMainActivity.TAG_FRAGMENT_DOWN);
        settle();
        // With Wednesday selected, the first header must be this week's Sunday.
        assertTrue(DateUtil.isSameDay(day(0), (Calendar) ((ListView) panel.getView().findViewById(R.id.listTodo)).getItemAtPosition(0)));
    }

    /** J32 and issue 9 item 4: friends' feed of the week; a tapped day becomes the selected one and the list scrolls to it. */
    @Test
    public void feed() throws Exception {
        JSONObject friend = register("feeder");
        String friendSid = friend.getString("session_id");
        UserModel me = login("reader");
        // The request and its acceptance make the two users friends, so the friend's public
        // schedules and friend-shared diary reach the feed.
        post("/friend/request", friendSid, new JSONObject().put("receiver_seq", me.getSeq()));
        String notice = post("/notice/list", sid(), new JSONObject()).getJSONArray("notice").getJSONObject(0).getString("seq");
        post("/friend/response", sid(), new JSONObject().put("notice_seq", notice).put("response_type", "accept"));
        String cal = post("/calendar/list", friendSid, new JSONObject()).getJSONArray("calendar").getJSONObject(0).getString("seq");
        // Two schedules fall on Sunday, two on Wednesday and eight on Saturday; with the Wednesday
        // diary, the cells count 2, 3 and 8, and the list has 13 rows.
        int[] days = {0, 0, 3, 3, 6, 6, 6, 6, 6, 6, 6, 6};
        for (int i = 0; i < days.length; i++) {
            String date = DAY.format(day(days[i]).getTime());
            post("/schedule/create", friendSid, new JSONObject().put("calendar_seq", cal).put("title", "피드" + i)
                    .put("start_dt", date + " 09:0" + (i % 10)).put("end_dt", date + " 10:00").put("share_type", "public"));
        }
        post("/diary/create", friendSid, new JSONObject().put("calendar_seq", cal).put("title", "피드 일기")
                .put("date", DAY.format(day(3).getTime())).put("share_type", "friend"));
        main(0);
        View panel = open(R.id.menuFeed, FeedFragment.getInstance());
        ListView list = panel.findViewById(R.id.listFeed);
        waitFor(() -> list.getCount() == 13);
        assertEquals("2", count(panel, 0));
        assertEquals("3", count(panel, 3));
        assertEquals("8", count(panel, 6));
        // The selected day's cell uses the yellow background; the others use white.
        assertEquals(Color.parseColor("#fefada"), background(cell(panel, 0)));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("feeder", ((TextView) row.findViewById(R.id.txtWriter)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.menuBottom).getVisibility());

        cell(panel, 3).performClick();
        settle();
        assertTrue(DateUtil.isSameDay(day(3), manager.getDate()));
        assertEquals(Color.parseColor("#fefada"), background(cell(panel, 3)));
        assertEquals(Color.parseColor("#ffffff"), background(cell(panel, 0)));
        // The two Sunday rows come before Wednesday's first row, so tapping Wednesday scrolls to
        // position 2.
        assertEquals(2, list.getFirstVisiblePosition());
        assertTrue(((ScheduleModel) list.getItemAtPosition(2)).getTitle().startsWith("피드"));

        cell(panel, 0).performClick();
        settle();
        assertEquals(Color.parseColor("#ffffff"), background(cell(panel, 3)));
        assertEquals(0, list.getFirstVisiblePosition());
    }

    /** J33 and issue 9 item 4: my activity log of the week; a tapped day is selected and scrolled to; a schedule log opens its detail, whose "수정" opens the editor. */
    @Test
    public void log() throws Exception {
        login("logger");
        String cal = post("/calendar/list", sid(), new JSONObject()).getJSONArray("calendar").getJSONObject(0).getString("seq");
        String today = DAY.format(Calendar.getInstance().getTime());
        // One schedule and ten to-dos today give today's cell eleven log entries, and the list 18
        // rows with its seven headers.
        post("/schedule/create", sid(), new JSONObject().put("calendar_seq", cal).put("title", "기록할 일정")
                .put("start_dt", today + " 09:00").put("end_dt", today + " 10:00").put("share_type", "private"));
        for (int i = 0; i < 10; i++) {
            post("/todo/create", sid(), new JSONObject().put("title", "기록" + i).put("date", today));
        }
        int column = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // Another day than today is selected first, so tapping today's column must move the
        // selection.
        main(column == 0 ? 6 : 0);
        View panel = open(R.id.menuLog, LogFragment.getInstance());
        ListView list = panel.findViewById(R.id.listLog);
        waitFor(() -> list.getCount() == 18);
        assertEquals("11", count(panel, column));

        cell(panel, column).performClick();
        settle();
        assertTrue(DateUtil.isSameDay(Calendar.getInstance(), manager.getDate()));
        assertEquals(Color.parseColor("#fefada"), background(cell(panel, column)));
        assertEquals(Color.parseColor("#ffffff"), background(cell(panel, column == 0 ? 6 : 0)));
        // The headers before today have no entries, so today's header sits at the position equal
        // to its column, and the schedule log follows it.
        assertEquals(column, list.getFirstVisiblePosition());
        assertTrue(list.getItemAtPosition(column) instanceof Calendar);

        LogModel logged = (LogModel) list.getItemAtPosition(column + 1);
        assertEquals("schedule", logged.getTarget());
        LogModel copy = passed(logged);
        assertEquals(logged.getRelatedCreateDate(), copy.getRelatedCreateDate());
        assertEquals(logged.getRelatedShareType(), copy.getRelatedShareType());
        list.performItemClick(list.getAdapter().getView(column + 1, null, list), column + 1, 0);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The detail screen must be started for result with request code 11.
        assertEquals(11, started.requestCode);
        ScheduleActivity detail = Robolectric.buildActivity(ScheduleActivity.class, started.intent).setup().get();
        waitFor(() -> "기록할 일정".contentEquals(((TextView) detail.findViewById(R.id.txtDetailTitle)).getText()));
        detail.findViewById(R.id.btnDetailModify).performClick();
        // The modify button's result goes back to main, which is expected to open the schedule
        // editor next.
        shadowOf(main).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(ScheduleDiaryActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** J34 Back closes the upper panel, then the lower one, then warns, and exits on a second press. */
    @Test
    public void back() throws Exception {
        login("leaver");
        main(0);
        // The feed opens in the lower slot and the search in the upper one, so back must close
        // them in that order.
        open(R.id.menuFeed, FeedFragment.getInstance());
        open(R.id.txtSearch, SearchFragment.getInstance());
        main.onBackPressed();
        settle();
        assertNull(main.getFragmentManager().findFragmentByTag("tag_fragment_up"));
        assertTrue(main.getFragmentManager().findFragmentByTag("tag_fragment_down") instanceof FeedFragment);
        main.onBackPressed();
        settle();
        assertNull(main.getFragmentManager().findFragmentByTag("tag_fragment_down"));
        // Closing the last panel must not yet show the exit warning.
        assertNull(ShadowToast.getLatestToast());
        main.onBackPressed();
        assertEquals("뒤로 가기를 한번 더 누르면 앱이 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        // A second press after the warning finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Issue 13: the bottom menu's entries come back when the panel opened from it closes, and open a panel again. */
    @Test
    public void bottomMenuAgain() throws Exception {
        login("returner");
        main(0);
        open(R.id.menuFeed, FeedFragment.getInstance());
        main.onBackPressed();
        settle();
        // After the panel closes, the bottom menu must be visible again, and its entries must
        // still open a panel.
        assertEquals(View.VISIBLE, main.findViewById(R.id.menuBottom).getVisibility());
        open(R.id.menuLog, LogFragment.getInstance());
        assertTrue(main.getFragmentManager().findFragmentByTag("tag_fragment_down") instanceof LogFragment);
    }
}
