/*
 * Checks the diary, to-do and goal detail screens against the replacement server. Each test logs
 * in as a fresh user and creates one item dated today in that user's first calendar through the
 * server. It then opens the main screen and launches the detail activity with that item, as the
 * day list would. The assertions cover the fields shown, the result codes the buttons set, the
 * delete confirmation title and toast, and whether the item is gone. Absence is checked through
 * either the server's list endpoint or CalendarManager's day data.
 */
package com.solbelix.genew.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;

import com.solbelix.genew.AppTest;
import com.solbelix.genew.R;
import com.solbelix.genew.model.CalendarManager;
import com.solbelix.genew.model.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailScreensTest extends AppTest {

    /**
     * Date format for the create and list request bodies sent to the server.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Session id of the logged-in user, kept for the direct server posts made after the main
     * screen opens.
     */
    private String sid;
    /**
     * JUnit creates a new instance for each test, so every date within one test refers to the same
     * day.
     */
    private Calendar today = Calendar.getInstance();

    /** Logs in, makes the data with the server, and loads the main screen with the basic calendar shown. */
    private GenewMainActivity main(String path, JSONObject item) throws Exception {
        // A new user each time, so items made by other tests never show up in this test's lists.
        login("reader");
        sid = Session.getInstance().getSessionId();
        // The item is created in the first calendar the server lists. That calendar is marked
        // selected before the main screen loads, so its items are included.
        String cal = post("/calendar/list", sid, new JSONObject()).getJSONArray("calendar").getJSONObject(0).getString("seq");
        Session.getInstance().getSelectedCalendarList().add(cal);
        // put returns the same object, so calendar_seq is added to the caller's JSON object before
        // it is posted.
        post(path, sid, item.put("calendar_seq", cal));
        return openMain();
    }

    /** Opens today's only item of the day list as the list does (MODEL, the given request code). */
    private <T extends Activity> T open(GenewMainActivity main, Class<T> type, int request, boolean diary, boolean todo, boolean goal) {
        // The flags pick which kinds count (diary, to-do, goal). get(0) takes the one item of that
        // kind that main created for today.
        Object item = Session.getInstance().getCalendarManager().getDailyItem(today, false, diary, todo, goal).getAll().get(0);
        main.startActivityForResult(new Intent(main, type).putExtra("MODEL", (Parcelable) item), request);
        // Robolectric records the started intent instead of launching it. Building the activity
        // from that recorded intent gives it the same MODEL extra.
        return Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Taps delete and confirms; returns the confirm dialog's title. */
    private static String delete(Activity detail) {
        detail.findViewById(R.id.btnDelete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String title = text(confirm, R.id.txtTitle);
        confirm.findViewById(R.id.txtPositive).performClick();
        // Waits for any toast at all. A second delete in the same test therefore needs ShadowToast
        // reset first, or this returns at once.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        return title;
    }

    /** J50 diary detail: shown, closed (4), deleted (3) and the main screen reloads without it. */
    @Test
    public void diaryDetail() throws Exception {
        GenewMainActivity main = main("/diary/create", new JSONObject().put("title", "산책").put("description", "공원을 걸었다")
                .put("location", "한강").put("date", DAY.format(today.getTime())).put("share_type", "private"));
        DiaryActivity detail = open(main, DiaryActivity.class, 12, true, false, false);
        assertEquals("산책", text(detail, R.id.txtTitle));
        assertEquals("공원을 걸었다", text(detail, R.id.txtDescription));
        assertEquals("한강", text(detail, R.id.txtLocation));
        assertEquals(new SimpleDateFormat("yyyy년 MM월 dd일 E요일").format(today.getTime()), text(detail, R.id.txtDate));
        detail.findViewById(R.id.layoutClose).performClick();
        // Closing leaves the item in place, which is why the same diary can be opened a second
        // time below.
        assertEquals(4, shadowOf(detail).getResultCode());

        DiaryActivity again = open(main, DiaryActivity.class, 12, true, false, false);
        assertEquals("글쓰기 삭제", delete(again));
        assertEquals("글쓰기를 삭제했습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
        assertEquals(3, shadowOf(again).getResultCode());
        // The main screen receives the deletion result by hand, since the detail was built apart
        // from it. The wait below passes once the reload has dropped the diary.
        shadowOf(main).receiveResult(again.getIntent(), 3, null);
        CalendarManager manager = Session.getInstance().getCalendarManager();
        // getDailyItem returns null for a day with nothing of the chosen kinds; that is how the
        // diary's absence is detected.
        waitFor(() -> manager.getDailyItem(today, false, true, false, false) == null);
    }

    /** J51 to-do detail: modify (5) opens the to-do editor; delete (3); deleting it again is refused. */
    @Test
    public void todoDetail() throws Exception {
        GenewMainActivity main = main("/todo/create", new JSONObject().put("title", "빨래").put("description", "흰 옷")
                .put("date", DAY.format(today.getTime())));
        TodoActivity detail = open(main, TodoActivity.class, 13, false, true, false);
        assertEquals("빨래", text(detail, R.id.txtTitle));
        assertEquals("흰 옷", text(detail, R.id.txtDescription));
        detail.findViewById(R.id.btnModify).performClick();
        assertEquals(5, shadowOf(detail).getResultCode());
        // The detail's result intent goes to the main screen, which is expected to start the to-do
        // editor under request code 2.
        shadowOf(main).receiveResult(detail.getIntent(), 5, shadowOf(detail).getResultIntent());
        ShadowActivity.IntentForResult editor = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, editor.requestCode);
        TodoGoalActivity edit = Robolectric.buildActivity(TodoGoalActivity.class, editor.intent).setup().get();
        // The editor opens filled with the title of the to-do being modified.
        assertEquals("빨래", text(edit, R.id.editTitle));

        TodoActivity again = open(main, TodoActivity.class, 13, false, true, false);
        delete(again);
        assertEquals("할일을 삭제했습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, shadowOf(again).getResultCode());
        // Asks the server directly, so the check does not depend on the app's loaded day data.
        assertEquals(0, post("/todo/list", sid, new JSONObject().put("start_date", DAY.format(today.getTime()))
                .put("end_date", DAY.format(today.getTime()))).getJSONArray("todo").length());

        // No result was passed to the main screen after the delete, so the day data still lists
        // the removed to-do and this detail opens on it.
        TodoActivity stale = open(main, TodoActivity.class, 13, false, true, false);
        // Reset so delete waits for a new toast rather than the success toast already shown.
        ShadowToast.reset();
        delete(stale);
        assertEquals("할일 삭제 실패했습니다.", ShadowToast.getTextOfLatestToast());
        // A refused delete sets no result intent.
        assertNull(shadowOf(stale).getResultIntent());
    }

    /** J52 goal detail: the D-day counts to the end date; delete removes the whole series. */
    @Test
    public void goalDetail() throws Exception {
        // Five days ahead; the D-day label checked below counts this gap as D-5.
        Calendar end = (Calendar) today.clone();
        end.add(Calendar.DAY_OF_MONTH, 5);
        GenewMainActivity main = main("/goal/create", new JSONObject().put("title", "독서").put("description", "매일 30쪽")
                .put("start_date", DAY.format(today.getTime())).put("end_date", DAY.format(end.getTime())).put("repeat", "day"));
        GoalActivity detail = open(main, GoalActivity.class, 14, false, false, true);
        assertEquals("독서", text(detail, R.id.txtTitle));
        assertEquals("매일 30쪽", text(detail, R.id.txtDescription));
        assertEquals("D-5", text(detail, R.id.txtDDay));
        assertEquals("목표 삭제", delete(detail));
        assertEquals("목표를 삭제했습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, shadowOf(detail).getResultCode());
        // The list query spans the whole start-to-end range, so any remaining day of the daily
        // series would be counted.
        assertEquals(0, post("/goal/list", sid, new JSONObject().put("start_date", DAY.format(today.getTime()))
                .put("end_date", DAY.format(end.getTime()))).getJSONArray("goal").length());
    }
}
