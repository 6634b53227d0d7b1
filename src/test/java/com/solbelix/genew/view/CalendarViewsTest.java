package com.solbelix.genew.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbelix.genew.AppTest;
import com.solbelix.genew.activity.GenewMainActivity;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.TodoModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The day and week time grids (density 1: 48 px hours in the day grid, 50 px in the week grid) and a month day cell. */
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CalendarViewsTest extends AppTest {

    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
    private String sid, cal;
    private Object tapped;

    @Before
    public void prepare() throws Exception {
        login("views");
        sid = Session.getInstance().getSessionId();
        cal = post("/calendar/list", sid, new JSONObject()).getJSONArray("calendar").getJSONObject(0).getString("seq");
        Session.getInstance().getSelectedCalendarList().clear();
        Session.getInstance().getSelectedCalendarList().add(cal);
    }

    private void schedule(String title, String start, String end, boolean allday) throws Exception {
        post("/schedule/create", sid, new JSONObject().put("calendar_seq", cal).put("title", title)
                .put("start_dt", today + " " + start).put("end_dt", today + " " + end).put("allday", allday));
    }

    private void diary() throws Exception {
        post("/diary/create", sid, new JSONObject().put("calendar_seq", cal).put("title", "일기").put("date", today));
    }

    /** Lays the view out at 700 x 600 px and draws it. */
    private static <T extends View> T drawn(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 700, 600);
        view.draw(new Canvas(Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888)));
        return view;
    }

    private CalendarDayTimeView dayView() {
        GenewMainActivity main = openMain();
        CalendarDayTimeView view = drawn(new CalendarDayTimeView(main));
        view.setScheduleClickListener((object, rect) -> tapped = object);
        return view;
    }

    private static void touch(View view, long down, long at, int action, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    /** A single tap at (x, y): the title of the item under it, or null. */
    private String tap(View view, float x, float y) {
        tapped = null;
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(view, t, t + 50, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return tapped == null ? null : tapped instanceof ScheduleModel ? ((ScheduleModel) tapped).getTitle() : "일기";
    }

    /** Issue 19 find 10: with a diary row on top, scrolling to the bottom shows the 23 o'clock row. */
    @Test
    public void dayScrollsToLastHour() throws Exception {
        diary();
        schedule("밤", "23:00", "23:59", false);
        CalendarDayTimeView view = dayView();
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, 400, 500);
        touch(view, t, t + 1000, MotionEvent.ACTION_MOVE, 400, -3000);
        touch(view, t, t + 2000, MotionEvent.ACTION_UP, 400, -3000);
        drawn(view);
        assertEquals("밤", tap(view, 400, 580));
    }

    /** Issue 19 find 23: an all-day row reaches the right edge. */
    @Test
    public void allDayRowFullWidth() throws Exception {
        schedule("종일 일정", "00:00", "23:59", true);
        assertEquals("종일 일정", tap(dayView(), 650, 12));
    }

    /** Issue 19 find 27: a diary row reaches the right edge. */
    @Test
    public void diaryRowFullWidth() throws Exception {
        diary();
        assertEquals("일기", tap(dayView(), 650, 24));
    }

    /** Issue 19 find 29: a half-hour schedule has its height in the day grid. */
    @Test
    public void dayHalfHour() throws Exception {
        schedule("회의", "10:00", "10:30", false);
        assertEquals("회의", tap(dayView(), 400, 490));
    }

    /** Issue 19 find 24: a half-hour schedule has its height in the week grid (today is the first column). */
    @Test
    public void weekHalfHour() throws Exception {
        schedule("회의", "10:00", "10:30", false);
        CalendarWeekTimeView view = new CalendarWeekTimeView(openMain());
        view.init(3, false, false);
        drawn(view);
        view.setScheduleClickListener((model, rect) -> tapped = model);
        assertEquals("회의", tap(view, 100, 560));
    }

    /** Issue 19 find 11: a day cell cleared and filled again counts its own overflow only. */
    @Test
    public void dayCellOverflowAfterRefill() {
        LinearLayout cell = new LinearLayout(RuntimeEnvironment.getApplication());
        for (int row = 0; row < 3; row++) {
            LinearLayout child = new LinearLayout(cell.getContext());
            for (int i = 0; i < (row == 0 ? 3 : 2); i++) {
                child.addView(new TextView(cell.getContext()));
            }
            cell.addView(child);
        }
        CalendarDayView day = new CalendarDayView(cell);
        TodoModel todo = new TodoModel();
        todo.setTitle("할일");
        for (int fill = 0; fill < 2; fill++) {
            day.clearItems();
            day.showTodo(Arrays.asList(todo, todo, todo));
        }
        assertEquals("+2", day.getTitles()[1].getText().toString());
    }
}
