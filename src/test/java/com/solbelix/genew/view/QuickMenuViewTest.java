/*
 * Drives the main screen's quick menu through Robolectric and checks both the widgets and the data
 * the server stores. Each test logs in, opens the main screen with startMain and taps the create
 * button to show the quick menu. It then fills a text field and taps one of the menu's actions.
 * Results are read back in three ways: the latest toast or dialog from the shadow classes,
 * activity intents captured by the shadow activity, and direct post calls to the server with a
 * session id. Server work finishes asynchronously, so checks that depend on it go through waitFor
 * or waitToast instead of running right after a click.
 */
package com.solbelix.genew.view;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.solbelix.genew.R;
import com.solbelix.genew.activity.GenewMainActivity;
import com.solbelix.genew.activity.ScheduleDiaryActivity;
import com.solbelix.genew.activity.TodoGoalActivity;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.TodoModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h640dp")
public class QuickMenuViewTest extends MainScreen {

    /** J24a/J24e: quick schedule with an invitee picked in the right drawer; the invitee gets an invitation notice. */
    @Test
    public void quickScheduleWithInvitee() throws Exception {
        login("Kim");
        // befriend registers Lee and makes Lee the logged-in user's friend. Lee's session id is
        // kept so the test can read Lee's notices at the end.
        String lee = befriend("Lee").getString("session_id");
        GenewMainActivity main = startMain();
        main.findViewById(R.id.btnCreateScheduleDiary).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutQuickMenu).getVisibility());
        // The quick menu is expected to open aimed at the basic calendar and today.
        assertEquals("\uf0da 기본 캘린더 - 오늘", text(main.findViewById(R.id.layoutQuickMenu), R.id.txtDateSchedule));
        ((EditText) main.findViewById(R.id.editScheduleContent)).setText("Lunch\nat noon");
        main.findViewById(R.id.txtAddUser).performClick();
        // The add-user control opens the right drawer, and that opening is animated. settle draws
        // frames until the animation ends, before the friend list is touched.
        settle(main);
        ListView friends = (ListView) main.findViewById(R.id.listFriend);
        // The friend list fills asynchronously. Exactly one entry is expected because befriend
        // made exactly one friend.
        waitFor(() -> friends.getAdapter().getCount() == 1);
        // performItemClick needs a row view, so a fresh one is built from the adapter for position
        // 0 instead of taken from the laid-out list.
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        assertEquals("Lee", text(main.findViewById(R.id.layoutQuickMenu), R.id.txtName1));
        assertEquals("(1)", text(main.findViewById(R.id.layoutQuickMenu), R.id.txtInvitedCount));

        // Creating first asks for confirmation. The dialog is read from ShadowDialog as the most
        // recent one shown.
        main.findViewById(R.id.txtCreateSchedule).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("일정 등록", text(confirm, R.id.txtTitle));
        confirm.findViewById(R.id.txtPositive).performClick();
        // The toast only appears once the server answers, so it is polled. The menu is checked as
        // hidden only after that.
        waitFor(() -> "초대장을 보냈습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.findViewById(R.id.layoutQuickMenu).getVisibility());
        // Reads Lee's notices with Lee's session. The check depends on the invitation being the
        // first entry in the returned array.
        JSONObject notice = post("/notice/list", lee, new JSONObject()).getJSONArray("notice").getJSONObject(0);
        assertEquals("schedule_invite", notice.getString("type"));
        // The content had two lines, but the stored title is only the first line.
        assertEquals("Lunch", notice.getString("related_title"));
    }

    /** Issue 19 find 14: an invitee taken off after a cancelled create gets no invitation. */
    @Test
    public void removedInviteeNotInvited() throws Exception {
        login("Kim");
        String lee = befriend("Lee").getString("session_id");
        GenewMainActivity main = startMain();
        main.findViewById(R.id.btnCreateScheduleDiary).performClick();
        ((EditText) main.findViewById(R.id.editScheduleContent)).setText("Lunch");
        main.findViewById(R.id.txtAddUser).performClick();
        settle(main);
        ListView friends = (ListView) main.findViewById(R.id.listFriend);
        waitFor(() -> friends.getAdapter().getCount() == 1);
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        main.findViewById(R.id.txtCreateSchedule).performClick();
        // The confirm dialog's right-hand title control backs out without creating. The draft text
        // and the picked friend stay in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtTitleRight).performClick();
        // Tapping the same friend a second time takes Lee off the invitee list before the second
        // create.
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        main.findViewById(R.id.txtCreateSchedule).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtPositive).performClick();
        waitToast("초대장을 보냈습니다.");
        // The whole notice response is searched as text. Any schedule_invite entry for Lee, at any
        // position, fails the test.
        assertFalse(post("/notice/list", lee, new JSONObject()).toString().contains("schedule_invite"));
    }

    /** Issue 19 find 25: at 23:15, a quick diary saved on the second try is still on today. */
    @Test
    public void lateRetryKeepsDay() throws Exception {
        // The default zone is saved here so the finally block can restore it for later tests.
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now about 23:15, so a draft's end time falls on the next day.
        int minutes = Math.floorMod(23 * 60 + 15 - (int) (System.currentTimeMillis() / 60000 % 1440), 1440);
        // Worked example: at 10:00 UTC the current minute of the day is 600, and 1395 - 600 = 795.
        // Because 795 exceeds 720, it becomes 795 - 1440 = -645, an offset of -10:45. That makes
        // local time 23:15 on the previous UTC day. Folding the value into -720..720 keeps the
        // offset within twelve hours either way.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((minutes > 720 ? minutes - 1440 : minutes) * 60)));
        try {
            login("Kim");
            GenewMainActivity main = startMain();
            main.findViewById(R.id.btnCreateScheduleDiary).performClick();
            main.findViewById(R.id.layoutMenuDiary).performClick();
            main.findViewById(R.id.txtCreateDiary).performClick();
            // The first save, with no content, is refused. The real save is therefore the second
            // try.
            assertEquals("내용을 입력하세요.", ShadowToast.getTextOfLatestToast());
            ((EditText) main.findViewById(R.id.editDiaryContent)).setText("Late");
            main.findViewById(R.id.txtCreateDiary).performClick();
            waitToast("글쓰기를 추가했습니다.");
            // today is formatted in the shifted zone. A count of one diary on that date shows the
            // entry kept the local day instead of moving past midnight.
            String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
            assertEquals(1, post("/diary/list", Session.getInstance().getSessionId(), new JSONObject().put("user_seq", Session.getInstance().getUserModel().getSeq())
                    .put("start_date", today).put("end_date", today)).getJSONArray("diary").length());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** J24c: a quick diary is saved in the basic calendar and its pencil shows on the month grid. */
    @Test
    public void quickDiary() throws Exception {
        login("Kim");
        GenewMainActivity main = startMain();
        main.findViewById(R.id.menuCalendar).performClick();
        // Ticks the basic calendar in the side-menu list so that its entries are drawn on the
        // month grid.
        row(main, R.id.dynamicAreaCalendar, "기본 캘린더").findViewById(R.id.layoutCalendar).performClick();
        // monthText draws every week row and collects the text drawn. Before saving, the glyph
        // must be absent.
        assertFalse(monthText(main).contains("\uf040"));
        main.findViewById(R.id.btnCreateScheduleDiary).performClick();
        main.findViewById(R.id.layoutMenuDiary).performClick();
        ((EditText) main.findViewById(R.id.editDiaryContent)).setText("  A good day\nSunny  ");
        main.findViewById(R.id.txtCreateDiary).performClick();
        waitFor(() -> "글쓰기를 추가했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog must be closed before the grid is read, so this wait comes before the
        // grid check.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.layoutQuickMenu).getVisibility());
        assertTrue(monthText(main).contains("\uf040"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        JSONObject diary = post("/diary/list", Session.getInstance().getSessionId(), new JSONObject().put("user_seq", Session.getInstance().getUserModel().getSeq())
                .put("start_date", today).put("end_date", today)).getJSONArray("diary").getJSONObject(0);
        assertEquals("A good day", diary.getString("title"));
    }

    /** J24d: the detail link opens the full editor with the draft (schedule tab only). */
    @Test
    public void fullEditorWithDraft() throws Exception {
        login("Kim");
        GenewMainActivity main = startMain();
        main.findViewById(R.id.btnCreateScheduleDiary).performClick();
        ((EditText) main.findViewById(R.id.editScheduleContent)).setText("Gym\nleg day");
        main.findViewById(R.id.txtDetailSchedule).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.layoutQuickMenu).getVisibility());
        // The editor launch is captured, not run. Request code 1 is the one expected for the
        // schedule editor, as in memoList.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        // The captured intent is replayed into a real ScheduleDiaryActivity to see how that
        // activity unpacks the draft.
        ScheduleDiaryActivity editor = Robolectric.buildActivity(ScheduleDiaryActivity.class, started.intent).setup().get();
        View pane = editor.findViewById(R.id.contentSchedule);
        // As with the quick schedule, the title is the first line while the description keeps the
        // full text.
        waitFor(() -> text(pane, R.id.editTitle).equals("Gym"));
        assertEquals("Gym\nleg day", text(pane, R.id.editDescription));
        assertEquals(View.GONE, editor.findViewById(R.id.contentDiary).getVisibility());
    }

    /** J24b/J24f: a quick memo shows in the badge and list; from the list make a todo, make a schedule (cancelled in the editor), delete it. */
    @Test
    public void memoList() throws Exception {
        login("Kim");
        GenewMainActivity main = startMain();
        main.findViewById(R.id.btnCreateScheduleDiary).performClick();
        ((EditText) main.findViewById(R.id.editScheduleContent)).setText("Call mom");
        main.findViewById(R.id.txtMemo).performClick();
        waitFor(() -> "메모를 추가했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.findViewById(R.id.layoutQuickMenu).getVisibility());
        // Waits until the session's memo list holds the new memo before the list is opened.
        waitFor(() -> Session.getInstance().getCalendarManager().getMemoList().size() == 1);

        View todo = selectMemo(main, "Call mom").findViewById(R.id.txtMakeTodo);
        todo.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TodoGoalActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.requestCode);
        assertEquals("Call mom", ((TodoModel) started.intent.getParcelableExtra("MODEL")).getTitle());

        selectMemo(main, "Call mom").findViewById(R.id.txtMakeSchedule).performClick();
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        // An empty seq marks a new schedule built from the memo rather than a stored one.
        assertEquals("", ((ScheduleModel) started.intent.getParcelableExtra("MODEL")).getSeq());
        ScheduleDiaryActivity editor = Robolectric.buildActivity(ScheduleDiaryActivity.class, started.intent).setup().get();
        waitFor(() -> text(editor.findViewById(R.id.contentSchedule), R.id.editTitle).equals("Call mom"));
        editor.findViewById(R.id.contentSchedule).findViewById(R.id.btnCancel).performClick();
        // Cancelling in the editor asks for confirmation, and the positive button is expected to
        // carry the cancel-writing label.
        assertEquals("작성 취소", text(ShadowDialog.getLatestDialog(), R.id.txtPositive));
        ShadowDialog.getLatestDialog().findViewById(R.id.txtPositive).performClick();
        // Delivers the editor's cancel result back to the main screen as the answer to this
        // request, before the memo is opened again.
        shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), null);

        selectMemo(main, "Call mom").findViewById(R.id.txtDelete).performClick();
        // Deleting the last memo hides the count badge. The server is then checked to hold no
        // memo.
        waitFor(() -> main.findViewById(R.id.txtMemoCount).getVisibility() == View.GONE);
        assertEquals("메모를 삭제하였습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, post("/schedule/memo/list", Session.getInstance().getSessionId(), new JSONObject()).getJSONArray("schedule").length());
    }

    /** J24: empty text is refused with a toast on every quick action; a dead session answers code 10 with the login toast. */
    @Test
    public void emptyContentAndLoginRequired() throws Exception {
        login("Kim");
        GenewMainActivity main = startMain();
        main.findViewById(R.id.btnCreateScheduleDiary).performClick();
        for (int id : new int[]{R.id.txtCreateSchedule, R.id.txtMemo, R.id.txtCreateDiary}) {
            // Toasts are cleared each round so that a toast left by the previous button cannot
            // satisfy the check.
            ShadowToast.reset();
            main.findViewById(id).performClick();
            assertEquals("내용을 입력하세요.", ShadowToast.getTextOfLatestToast());
        }
        // An unknown session id makes the server answer code 10. The menu then stays visible with
        // the draft still in it.
        Session.getInstance().setSessionId("expired");
        ((EditText) main.findViewById(R.id.editScheduleContent)).setText("Call mom");
        main.findViewById(R.id.txtMemo).performClick();
        waitFor(() -> "로그인 후 사용하세요.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutQuickMenu).getVisibility());
    }

    /** Opens the quick menu's memo list and taps the memo with the given title; returns its selected row. */
    private static View selectMemo(GenewMainActivity main, String title) {
        // Each call reopens the quick menu and requires the badge to read exactly one. Steps
        // between calls must therefore neither add nor remove a memo.
        main.findViewById(R.id.btnCreateScheduleDiary).performClick();
        assertEquals("1", text(main.findViewById(R.id.layoutQuickMenu), R.id.txtMemoCount));
        main.findViewById(R.id.layoutMenuList).performClick();
        ListView memos = (ListView) main.findViewById(R.id.listMemo);
        View row = memos.getAdapter().getView(0, null, memos);
        assertEquals(title, text(row, R.id.txtTitle));
        memos.performItemClick(row, 0, 0);
        // The row is built again after the tap so that it reflects the tapped state. Callers look
        // up their action controls in this returned row.
        return memos.getAdapter().getView(0, null, memos);
    }
}
