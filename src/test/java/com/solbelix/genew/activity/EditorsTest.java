/*
 * Robolectric tests drive the schedule, diary, to-do and goal editors the way the main screen and
 * its to-do/goal panel open them, then check the toasts, result codes and what the server stored.
 * The static helpers start an editor for a result, fill fields, answer the pick, time and date
 * dialogs, and read back the last saved item of a day. A test logs in, opens the main screen,
 * builds an editor with `editor` or `fromPanel`, acts on its pane and waits for `finished`. Some
 * tests then feed the result back to the main screen with `receiveResult` to check that it
 * reloads.
 */
package com.solbelix.genew.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solbelix.genew.AppTest;
import com.solbelix.genew.R;
import com.solbelix.genew.fragment.TodoGoalFragment;
import com.solbelix.genew.model.CalendarManager;
import com.solbelix.genew.model.DiaryModel;
import com.solbelix.genew.model.GoalModel;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditorsTest extends AppTest {

    /**
     * Formats a day as the date-only string that the list requests take and that begins each
     * stored `start_dt` and `end_dt`.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    /** Starts the editor for the main screen as its callers do, and builds it. */
    static <T extends Activity> T editor(Activity from, Class<T> type, Intent extras) {
        from.startActivityForResult(extras.setClass(from, type), type == TodoGoalActivity.class ? 2 : 1);
        // Each call consumes one recorded start, so every `startActivityForResult` needs exactly
        // one matching take. `setup` carries the editor through create, start and resume.
        T editor = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        // Runs the tasks posted to the main looper so the editor's deferred setup has run before
        // the test touches its views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * The view found must be an `EditText`; any other view makes the cast throw.
     */
    static void type(View pane, int id, String text) {
        ((EditText) pane.findViewById(id)).setText(text);
    }

    /**
     * Acts on the most recent dialog, so call it right after the click that opens a selection
     * list.
     */
    static void pick(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listSelection);
        // Builds a fresh row view for the position and uses the position as the item id too. For
        // example, `pick(2)` chooses the third entry.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static void time(int hour, int minute) {
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the time on the open picker and confirms it, as a user would. The idle that follows
        // lets the editor's listener update the time text before the test reads it.
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void date(Calendar c) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // `Calendar.MONTH` and `DatePickerDialog` both count months from zero, so the month passes
        // through unchanged.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static JSONObject list(String path, String key, Calendar day) throws Exception {
        // Sends the same day as `start_date` and `end_date`, so only that day's items come back
        // under `key`.
        JSONArray a = post(path, Session.getInstance().getSessionId(), new JSONObject().put("start_date", DAY.format(day.getTime()))
                .put("end_date", DAY.format(day.getTime()))).getJSONArray(key);
        // Returns the last entry of the array, which the tests treat as the item they just saved.
        // An empty answer gives null.
        return a.length() == 0 ? null : a.getJSONObject(a.length() - 1);
    }

    static void finished(Activity editor, String toast, int result) {
        // Saving waits on a server reply, so the check waits for the editor to finish before it
        // reads the toast and the result code.
        waitFor(editor::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(result, shadowOf(editor).getResultCode());
    }

    /** Issue 9 item 3: opening a new-schedule editor leaves the main screen's selected date as it was. */
    @Test
    public void newScheduleKeepsSelectedDate() throws Exception {
        login("picker");
        GenewMainActivity main = openMain();
        CalendarManager manager = Session.getInstance().getCalendarManager();
        // Takes the day at index 20 of the manager's dates and sets the time to 23:40, so a reset
        // of either the date or the time of day changes the millisecond value compared below.
        Calendar chosen = manager.getDate(20);
        chosen.set(Calendar.HOUR_OF_DAY, 23);
        chosen.set(Calendar.MINUTE, 40);
        manager.setSelectedDate(chosen);

        ScheduleDiaryActivity editor = editor(main, ScheduleDiaryActivity.class, new Intent());
        View pane = editor.findViewById(R.id.contentSchedule);
        // The start date text is filled only after the editor loads, so the check waits for it
        // before comparing.
        waitFor(() -> text(pane, R.id.txtStartDate).length() > 0);
        assertEquals(chosen.getTimeInMillis(), manager.getDate().getTimeInMillis());
        // The start date label must show the selected day, formatted with the same pattern the
        // editor uses.
        assertEquals(new SimpleDateFormat("yyyy년 MM월 dd일 E요일").format(chosen.getTime()), text(pane, R.id.txtStartDate));
    }

    /** J44 create an all-day schedule with an alarm and public share; the main screen reloads and holds it. */
    @Test
    public void createAllDaySchedule() throws Exception {
        login("planner");
        GenewMainActivity main = openMain();
        // Captures the manager's date before the editor opens. A new schedule defaults to this
        // day, and the stored dates are checked against it.
        Calendar day = Session.getInstance().getCalendarManager().getDate();
        ScheduleDiaryActivity editor = editor(main, ScheduleDiaryActivity.class, new Intent());
        View pane = editor.findViewById(R.id.contentSchedule);
        waitFor(() -> text(pane, R.id.txtCalendar).equals("기본 캘린더"));
        // Outside meeting mode the invite button is hidden.
        assertEquals(View.GONE, pane.findViewById(R.id.btnInvite).getVisibility());

        // The title ends with a newline, but the stored title asserted below does not, so the line
        // break is dropped somewhere between the field and the server.
        type(pane, R.id.editTitle, "종일 행사\n");
        pane.findViewById(R.id.txtAllDay).performClick();
        // The all-day toggle makes the start time invisible, not gone, so its space in the layout
        // stays.
        assertEquals(View.INVISIBLE, pane.findViewById(R.id.txtStartTime).getVisibility());
        pane.findViewById(R.id.itemAlarm).performClick();
        // The third alarm option shows "15분전" and is stored as "15".
        pick(2);
        assertEquals("15분전", text(pane, R.id.txtAlarm));
        pane.findViewById(R.id.itemShare).performClick();
        // The "invited" share choice appears only for meetings, so it is gone here.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.txtShareInvited).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSharePublic).performClick();
        assertEquals("전체", text(pane, R.id.txtShare));
        pane.findViewById(R.id.btnSave).performClick();
        finished(editor, "일정을 추가했습니다.", 1);

        JSONObject saved = list("/schedule/list", "schedule", day);
        assertEquals("종일 행사", saved.getString("title"));
        // An all-day schedule is stored from 00:00 to 23:59 of its day.
        assertEquals(DAY.format(day.getTime()) + " 00:00", saved.getString("start_dt"));
        assertEquals(DAY.format(day.getTime()) + " 23:59", saved.getString("end_dt"));
        assertEquals(1, saved.getInt("allday"));
        assertEquals("15", saved.getString("alarm"));
        assertEquals("public", saved.getString("share_type"));

        // Adds the new schedule's calendar to the selected calendars so the main screen's reload
        // includes it.
        Session.getInstance().getSelectedCalendarList().add(saved.getString("calendar_seq"));
        // Hands the editor's result (request 1) back to the main screen, which should reload its
        // items.
        shadowOf(main).receiveResult(new Intent(main, ScheduleDiaryActivity.class), 1, null);
        CalendarManager manager = Session.getInstance().getCalendarManager();
        // Calls `getDailyItem` with the same flags both times, so the list read below is the one
        // the wait saw.
        waitFor(() -> manager.getDailyItem(day, true, false, false, false) != null);
        Object first = manager.getDailyItem(day, true, false, false, false).getAll().get(0);
        assertEquals("종일 행사", ((ScheduleModel) first).getTitle());
    }

    /** J44 rules: the title and a calendar are required; times set by the pickers; an end before the start is refused. */
    @Test
    public void timedScheduleAndRefusedSaves() throws Exception {
        login("timer");
        GenewMainActivity main = openMain();
        Calendar day = Session.getInstance().getCalendarManager().getDate();
        ScheduleDiaryActivity editor = editor(main, ScheduleDiaryActivity.class, new Intent());
        View pane = editor.findViewById(R.id.contentSchedule);
        waitFor(() -> text(pane, R.id.txtCalendar).length() > 0);

        // A title made only of spaces counts as empty, and the save is refused at once with the
        // title toast.
        type(pane, R.id.editTitle, "   ");
        pane.findViewById(R.id.btnSave).performClick();
        assertEquals("제목을 입력하세요.", ShadowToast.getTextOfLatestToast());

        type(pane, R.id.editTitle, "점심");
        pane.findViewById(R.id.txtStartTime).performClick();
        time(14, 0);
        pane.findViewById(R.id.txtEndTime).performClick();
        // Sets an end time of 13:00, which is before the 14:00 start. The label ends in " 01시
        // 00분", so the picker's hour is shown on a 12-hour clock.
        time(13, 0);
        assertTrue(text(pane, R.id.txtEndTime).endsWith(" 01시 00분"));
        pane.findViewById(R.id.btnSave).performClick();
        // The failure toast is awaited rather than read at once, so this refusal arrives
        // asynchronously. The editor stays open afterwards.
        waitFor(() -> "일정을 추가하지 못했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());

        pane.findViewById(R.id.txtEndTime).performClick();
        // A 15:30 end lies after the start, so this save succeeds and stores the day's 14:00 and
        // 15:30 with `allday` 0.
        time(15, 30);
        pane.findViewById(R.id.btnSave).performClick();
        finished(editor, "일정을 추가했습니다.", 1);
        JSONObject saved = list("/schedule/list", "schedule", day);
        assertEquals(DAY.format(day.getTime()) + " 14:00", saved.getString("start_dt"));
        assertEquals(DAY.format(day.getTime()) + " 15:30", saved.getString("end_dt"));
        assertEquals(0, saved.getInt("allday"));

        // Empties the manager's calendar list so the next editor opens with no calendar chosen.
        Session.getInstance().getCalendarManager().getCalendarList().clear();
        ScheduleDiaryActivity noCalendar = editor(main, ScheduleDiaryActivity.class, new Intent());
        View pane2 = noCalendar.findViewById(R.id.contentSchedule);
        waitFor(() -> text(pane2, R.id.txtStartDate).length() > 0);
        type(pane2, R.id.editTitle, "점심");
        pane2.findViewById(R.id.btnSave).performClick();
        // The missing calendar is caught at once, without a server round trip, and the editor
        // stays open.
        assertEquals("캘린더를 선택하세요.", ShadowToast.getTextOfLatestToast());
        assertFalse(noCalendar.isFinishing());
    }

    /** J44 meeting mode (REQUEST_CODE 16): invitee drawer and its "more" list, "invited" share, save and send the invitations. */
    @Test
    public void meetingWithInvitees() throws Exception {
        JSONObject[] friends = new JSONObject[4];
        UserModel me = login("organizer");
        for (int i = 0; i < 4; i++) {
            friends[i] = register("pal" + i);
            // Each friend sends a request to the logged-in user.
            post("/friend/request", friends[i].getString("session_id"), new JSONObject().put("receiver_seq", me.getSeq()));
            // Takes notice 0 as the request this pass just made, so the list must put the newest
            // notice first.
            String notice = post("/notice/list", Session.getInstance().getSessionId(), new JSONObject()).getJSONArray("notice").getJSONObject(0).getString("seq");
            post("/friend/response", Session.getInstance().getSessionId(), new JSONObject().put("notice_seq", notice).put("response_type", "accept"));
        }
        GenewMainActivity main = openMain();

        // The extra `REQUEST_CODE` 16 opens the editor in meeting mode. The right drawer of
        // friends is open, the meeting box is checked, and the invite button and quota row show.
        ScheduleDiaryActivity editor = editor(main, ScheduleDiaryActivity.class, new Intent().putExtra("REQUEST_CODE", 16));
        View pane = editor.findViewById(R.id.contentSchedule);
        ListView list = editor.findViewById(R.id.listFriend);
        // Waits for both the four-friend drawer and the default calendar before acting.
        waitFor(() -> list.getAdapter().getCount() == 4 && text(pane, R.id.txtCalendar).length() > 0);
        assertTrue(((DrawerLayout) editor.findViewById(R.id.drawerlayout)).isDrawerOpen(Gravity.RIGHT));
        assertEquals(editor.getString(R.string.fa_check_square), text(pane, R.id.txtMeeting));
        assertEquals(View.VISIBLE, pane.findViewById(R.id.btnInvite).getVisibility());
        assertEquals(View.VISIBLE, pane.findViewById(R.id.itemQuota).getVisibility());

        for (int i = 0; i < 4; i++) {
            // Selecting each of the four friends in order makes them invitees pal0 to pal3.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        assertEquals("pal0", text(pane, R.id.txtName1));
        // The third name slot shows pal2. With four invitees the count reads "(4)" and the "more"
        // link shows.
        assertEquals("pal2", text(pane, R.id.txtName3));
        assertEquals("(4)", text(pane, R.id.txtInvitedCount));
        assertEquals(View.VISIBLE, pane.findViewById(R.id.txtViewMoreFriend).getVisibility());
        pane.findViewById(R.id.txtViewMoreFriend).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        ListView invited = more.findViewById(R.id.listCalendarColor);
        // Deletes the fourth invitee, pal3, in the "more" dialog. The count drops to "(3)" and the
        // "more" link hides, so three invitees fit without it.
        invited.getAdapter().getView(3, null, invited).findViewById(R.id.txtDelete).performClick();
        assertEquals("(3)", text(pane, R.id.txtInvitedCount));
        assertEquals(View.GONE, pane.findViewById(R.id.txtViewMoreFriend).getVisibility());
        more.findViewById(R.id.txtConfirm).performClick();

        pane.findViewById(R.id.itemShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtShareInvited).performClick();
        assertEquals("초대자", text(pane, R.id.txtShare));
        type(pane, R.id.editTitle, "스터디");
        type(pane, R.id.editQuota, "5");
        // The invite button first saves the schedule (the add toast), then shows the dialog for
        // sending the invitations.
        pane.findViewById(R.id.btnInvite).performClick();
        waitFor(() -> "일정을 추가했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("초대장 보내기", text(confirm, R.id.txtTitle));
        confirm.findViewById(R.id.txtPositive).performClick();
        // Sending the invitations finishes the editor with result 2.
        finished(editor, "초대장을 보냈습니다.", 2);

        // pal0's newest notice is the invitation, titled with the schedule.
        JSONObject invite = post("/notice/list", friends[0].getString("session_id"), new JSONObject()).getJSONArray("notice").getJSONObject(0);
        assertEquals("schedule_invite", invite.getString("type"));
        assertEquals("스터디", invite.getString("related_title"));
        // pal3 was removed before saving, so its newest notice is still the accepted friend
        // request.
        assertEquals("friend_accept", post("/notice/list", friends[3].getString("session_id"), new JSONObject())
                .getJSONArray("notice").getJSONObject(0).getString("type"));
        // Lists the host's meetings for today, the day a new schedule starts on by default.
        JSONObject saved = list("/schedule/host/list", "schedule", Calendar.getInstance());
        assertEquals("invited", saved.getString("share_type"));
        assertEquals("5", saved.getString("quota"));
    }

    /** J44 edit a schedule: the form shows it (alarm name, "수정") and saves by update. */
    @Test
    public void editSchedule() throws Exception {
        login("editor");
        String sid = Session.getInstance().getSessionId();
        JSONObject s = ScheduleDetailTest.schedule(sid, "원래 제목", "private", false);
        // Copies the created schedule through its string form and sets an alarm of 60, with
        // meeting and all-day off.
        post("/schedule/update", sid, new JSONObject(s.toString()).put("alarm", "60").put("meeting", false).put("allday", false));
        JSONObject stored = post("/schedule/select", sid, new JSONObject().put("seq", s.getString("seq"))).getJSONObject("schedule");
        GenewMainActivity main = openMain();
        ScheduleDiaryActivity editor = editor(main, ScheduleDiaryActivity.class,
                new Intent().putExtra("MODEL", ScheduleModel.parseJsonObject(stored)));
        View pane = editor.findViewById(R.id.contentSchedule);
        waitFor(() -> text(pane, R.id.editTitle).equals("원래 제목"));
        // In edit mode only the matching pane shows, so the diary pane is gone.
        assertEquals(View.GONE, editor.findViewById(R.id.contentDiary).getVisibility());
        // The stored alarm of 60 shows as "1시간 전", and the save button reads "수정".
        assertEquals("1시간 전", text(pane, R.id.txtAlarm));
        assertEquals("수정", text(pane, R.id.btnSave));

        type(pane, R.id.editTitle, "바뀐 제목");
        pane.findViewById(R.id.btnSave).performClick();
        // Saving an edit gives the update toast and result 2.
        finished(editor, "일정을 수정했습니다.", 2);
        JSONObject saved = post("/schedule/select", sid, new JSONObject().put("seq", s.getString("seq"))).getJSONObject("schedule");
        assertEquals("바뀐 제목", saved.getString("title"));
        // Fields left untouched keep their stored values, here the alarm.
        assertEquals("60", saved.getString("alarm"));
    }

    /** Issue 19 find 15: an invitee deselected while editing a meeting is taken off it on save. */
    @Test
    public void editMeetingDropsInvitee() throws Exception {
        UserModel me = login("host");
        String sid = Session.getInstance().getSessionId();
        JSONObject pal = register("pal");
        post("/friend/request", pal.getString("session_id"), new JSONObject().put("receiver_seq", me.getSeq()));
        String notice = post("/notice/list", sid, new JSONObject()).getJSONArray("notice").getJSONObject(0).getString("seq");
        post("/friend/response", sid, new JSONObject().put("notice_seq", notice).put("response_type", "accept"));
        JSONObject s = ScheduleDetailTest.schedule(sid, "모임", "private", true);
        // Makes the schedule a meeting shared with pal, so the editor opens with pal already
        // invited.
        post("/schedule/update", sid, new JSONObject(s.toString()).put("meeting", true).put("allday", false)
                .put("share_user", new JSONArray().put(pal.getJSONObject("user").getString("seq"))));
        JSONObject stored = post("/schedule/select", sid, new JSONObject().put("seq", s.getString("seq"))).getJSONObject("schedule");
        GenewMainActivity main = openMain();
        ScheduleDiaryActivity editor = editor(main, ScheduleDiaryActivity.class,
                new Intent().putExtra("MODEL", ScheduleModel.parseJsonObject(stored)));
        View pane = editor.findViewById(R.id.contentSchedule);
        ListView list = editor.findViewById(R.id.listFriend);
        // The invitee slot is filled once the friend list loads, so the test waits for it.
        waitFor(() -> text(pane, R.id.txtName1).equals("pal"));
        // Clicking pal's row in the drawer removes pal from the invitees.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        pane.findViewById(R.id.btnSave).performClick();
        finished(editor, "일정을 수정했습니다.", 2);
        // After the update, the stored schedule has no `share_user` field at all.
        assertFalse(post("/schedule/select", sid, new JSONObject().put("seq", s.getString("seq"))).getJSONObject("schedule").has("share_user"));
    }

    /** J45 write a diary on another date with friend share, then edit it. */
    @Test
    public void diaryCreateAndEdit() throws Exception {
        login("diarist");
        // Creates a second calendar with public sharing. It becomes row 1 of the calendar list,
        // after the default calendar.
        String cal = post("/calendar/create", Session.getInstance().getSessionId(), new JSONObject().put("title", "여행")
                .put("share_type", "public")).getJSONObject("calendar").getString("seq");
        GenewMainActivity main = openMain();
        ScheduleDiaryActivity editor = editor(main, ScheduleDiaryActivity.class, new Intent());
        ((TabHost) editor.findViewById(R.id.tabhostScheduleDiary)).setCurrentTabByTag(ScheduleDiaryActivity.TAG_DIARY);
        View pane = editor.findViewById(R.id.contentDiary);
        assertEquals("기본 캘린더", text(pane, R.id.txtCalendar));
        assertEquals("비공개", text(pane, R.id.txtShare));
        pane.findViewById(R.id.inputCalendar).performClick();
        ListView calendars = ShadowDialog.getLatestDialog().findViewById(R.id.listCalendar);
        assertEquals("여행", ((TextView) calendars.getAdapter().getView(1, null, calendars)).getText().toString());
        // Selects row 1 with no view. Choosing a public calendar switches the share label to "전체".
        calendars.performItemClick(null, 1, 1);
        assertEquals("여행", text(pane, R.id.txtCalendar));
        assertEquals("전체", text(pane, R.id.txtShare));
        // Takes the date at index 3 so the diary is saved on a day other than the default.
        Calendar day = Session.getInstance().getCalendarManager().getDate(3);
        pane.findViewById(R.id.txtDate).performClick();
        date(day);
        assertEquals(new SimpleDateFormat("yyyy년 MM월 dd일 E요일").format(day.getTime()), text(pane, R.id.txtDate));
        pane.findViewById(R.id.itemShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtShareFriend).performClick();
        assertEquals("친구", text(pane, R.id.txtShare));
        pane.findViewById(R.id.btnSave).performClick();
        // A diary needs a title too, and the check comes before any server call.
        assertEquals("제목을 입력하세요.", ShadowToast.getTextOfLatestToast());
        type(pane, R.id.editTitle, "일기");
        type(pane, R.id.editLocation, "집");
        pane.findViewById(R.id.btnSave).performClick();
        // A new diary gives its own add toast and result 1.
        finished(editor, "글쓰기를 추가했습니다.", 1);
        JSONObject saved = list("/diary/list", "diary", day);
        assertEquals("일기", saved.getString("title"));
        // The stored diary belongs to the chosen calendar, while its share type is the one picked
        // last, not the calendar's.
        assertEquals(cal, saved.getString("calendar_seq"));
        assertEquals("friend", saved.getString("share_type"));

        // Reopens the stored diary as a model, which shows only the diary pane with its location
        // filled.
        ScheduleDiaryActivity edit = editor(main, ScheduleDiaryActivity.class, new Intent().putExtra("MODEL", DiaryModel.parseJsonObject(saved)));
        View pane2 = edit.findViewById(R.id.contentDiary);
        assertEquals(View.GONE, edit.findViewById(R.id.contentSchedule).getVisibility());
        assertEquals("집", text(pane2, R.id.editLocation));
        assertEquals("수정", text(pane2, R.id.btnSave));
        type(pane2, R.id.editTitle, "고친 일기");
        pane2.findViewById(R.id.btnSave).performClick();
        finished(edit, "글쓰기를 수정했습니다.", 2);
        // `list` returns the day's last diary, which is the one just edited.
        assertEquals("고친 일기", list("/diary/list", "diary", day).getString("title"));
    }

    /** J46, J49 cancel editing: "계속 작성" stays, Back or cancel then "작성 취소"/"수정 취소" closes with result 6. */
    @Test
    public void cancelEditing() throws Exception {
        login("quitter");
        GenewMainActivity main = openMain();
        ScheduleDiaryActivity editor = editor(main, ScheduleDiaryActivity.class, new Intent());
        editor.findViewById(R.id.contentSchedule).findViewById(R.id.btnCancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("작성 취소", text(dialog, R.id.txtPositive));
        // "계속 작성" only closes the dialog. The editor stays open.
        dialog.findViewById(R.id.txtNegative).performClick();
        assertEquals("계속 작성", text(dialog, R.id.txtNegative));
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());
        // Back shows the same dialog. Its positive choice finishes the editor with result 6.
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtPositive).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(6, shadowOf(editor).getResultCode());

        DiaryModel diary = new DiaryModel();
        // A model with a seq puts the editor in edit mode, which changes the cancel label to "수정
        // 취소". No server data is read for it.
        diary.setSeq("7");
        ScheduleDiaryActivity edit = editor(main, ScheduleDiaryActivity.class, new Intent().putExtra("MODEL", diary));
        edit.findViewById(R.id.contentDiary).findViewById(R.id.btnCancel).performClick();
        assertEquals("수정 취소", text(ShadowDialog.getLatestDialog(), R.id.txtPositive));

        // Uses request code 2, the code the `editor` helper picks for this class.
        TodoGoalActivity todo = editor(main, TodoGoalActivity.class, new Intent());
        todo.onBackPressed();
        assertEquals("작성 취소", text(ShadowDialog.getLatestDialog(), R.id.txtPositive));
        ShadowDialog.getLatestDialog().findViewById(R.id.txtPositive).performClick();
        assertEquals(6, shadowOf(todo).getResultCode());

        GoalModel goal = new GoalModel();
        goal.setSeq("9");
        // A goal with a seq opens the goal pane in edit mode, with the same edit label on cancel.
        TodoGoalActivity goalEdit = editor(main, TodoGoalActivity.class, new Intent().putExtra("MODEL", goal));
        goalEdit.findViewById(R.id.contentGoal).findViewById(R.id.btnCancel).performClick();
        assertEquals("수정 취소", text(ShadowDialog.getLatestDialog(), R.id.txtPositive));
    }

    /** Opens the to-do/goal panel of the main screen. */
    static View panel(GenewMainActivity main) {
        main.findViewById(R.id.btnMenu).performClick();
        // Runs the posted work so the panel's fragment has its view before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Reads the panel through the fragment's static instance.
        return TodoGoalFragment.getInstance().getView();
    }

    /** The panel list's row of the item with the given title, or null. */
    static View row(ListView list, String title) {
        // Builds each row fresh from the adapter, so the result reflects the list's data now. This
        // lets the tests poll it until a reload shows a title.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows without a check mark are skipped, so only item rows match. An item that is not
            // found gives null.
            if (row.findViewById(R.id.txtCheck) != null && text(row, R.id.txtTitle).equals(title)) {
                return row;
            }
        }
        return null;
    }

    /** Builds the editor the panel started, acts, and hands its result back to the panel. */
    static TodoGoalActivity fromPanel(GenewMainActivity main, ShadowActivity.IntentForResult[] started) {
        // Keeps the intent the panel started in `started[0]`, so the test can return a result to
        // the main screen for that same intent.
        started[0] = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(TodoGoalActivity.class, started[0].intent).setup().get();
    }

    /** J47 create a to-do from the to-do/goal panel, then edit it from its row. */
    @Test
    public void todoCreateAndEdit() throws Exception {
        login("doer");
        GenewMainActivity main = openMain();
        CalendarManager manager = Session.getInstance().getCalendarManager();
        // Rounds the selected index down to a multiple of 7 to get the first day of its week row.
        // For example, index 17 gives index 14.
        Calendar sunday = manager.getDate(manager.getSelectedIndex() / 7 * 7);
        View panel = panel(main);
        ListView todos = panel.findViewById(R.id.listTodo);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];

        panel.findViewById(R.id.btnCreateTodoGoal).performClick();
        TodoGoalActivity editor = fromPanel(main, started);
        View pane = editor.findViewById(R.id.contentTodo);
        pane.findViewById(R.id.btnSave).performClick();
        assertEquals("제목을 입력하세요.", ShadowToast.getTextOfLatestToast());
        type(pane, R.id.editTitle, "장보기");
        pane.findViewById(R.id.txtDate).performClick();
        // Dates the to-do on that first day, the day later read back with `list`.
        date(sunday);
        pane.findViewById(R.id.btnSave).performClick();
        finished(editor, "할일을 추가했습니다.", 1);
        assertEquals("장보기", list("/todo/list", "todo", sunday).getString("title"));
        // Hands result 1 back so the panel reloads and the new row appears.
        shadowOf(main).receiveResult(started[0].intent, 1, null);
        waitFor(() -> row(todos, "장보기") != null);

        // Clicking a row's title opens its editor for editing.
        row(todos, "장보기").findViewById(R.id.txtTitle).performClick();
        TodoGoalActivity edit = fromPanel(main, started);
        View pane2 = edit.findViewById(R.id.contentTodo);
        assertEquals(View.GONE, edit.findViewById(R.id.contentGoal).getVisibility());
        assertEquals("수정", text(pane2, R.id.btnSave));
        type(pane2, R.id.editTitle, "장보기 2");
        pane2.findViewById(R.id.btnSave).performClick();
        finished(edit, "할일을 수정했습니다.", 2);
        // Hands back result 2 for the edit, so the panel reloads and shows the new title.
        shadowOf(main).receiveResult(started[0].intent, 2, null);
        waitFor(() -> row(todos, "장보기 2") != null);
    }

    /** J48 and issue 8: a goal created and edited from the panel shows on the lists and the grid with its percent. */
    @Test
    public void goalCreateAndEdit() throws Exception {
        login("achiever");
        GenewMainActivity main = openMain();
        CalendarManager manager = Session.getInstance().getCalendarManager();
        Calendar sunday = manager.getDate(manager.getSelectedIndex() / 7 * 7);
        // Selects the first day of the week, so the goal's dates count from it.
        manager.setSelectedDate(sunday);
        View panel = panel(main);
        ((TabHost) panel.findViewById(R.id.tabhostTodoGoal)).setCurrentTabByTag(TodoGoalFragment.TAG_GOAL);
        ListView goals = panel.findViewById(R.id.listGoal);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];

        panel.findViewById(R.id.btnCreateTodoGoal).performClick();
        TodoGoalActivity editor = fromPanel(main, started);
        ((TabHost) editor.findViewById(R.id.tabhostTodoGoal)).setCurrentTabByTag(TodoGoalActivity.TAG_GOAL);
        View pane = editor.findViewById(R.id.contentGoal);
        pane.findViewById(R.id.btnSave).performClick();
        assertEquals("제목을 입력하세요.", ShadowToast.getTextOfLatestToast());
        type(pane, R.id.editTitle, "운동");
        pane.findViewById(R.id.txtEndDate).performClick();
        // Sets the end date three days after the selected day, so the goal spans four days, that
        // day through the third day after it.
        date(manager.getDate(manager.getSelectedIndex() + 3));
        pane.findViewById(R.id.txtRepeat).performClick();
        // The first repeat option shows "매일".
        pick(0);
        assertEquals("매일", text(pane, R.id.txtRepeat));
        pane.findViewById(R.id.btnSave).performClick();
        finished(editor, "목표를 추가했습니다.", 1);
        shadowOf(main).receiveResult(started[0].intent, 1, null);
        waitFor(() -> row(goals, "운동") != null);
        View first = row(goals, "운동");
        assertEquals("0%", text(first, R.id.txtPercentage));
        // A new goal starts at 0%, and its end three days ahead shows as "D-3".
        assertEquals("D-3", text(first, R.id.txtDDay));
        GoalModel onGrid = (GoalModel) manager.getDailyItem(manager.getDate(manager.getSelectedIndex() + 3), false, false, false, true).getAll().get(0);
        // On the end day the grid's goal has a total of 4, one for each day from the start through
        // the end.
        assertEquals(4, onGrid.getTotal());

        first.findViewById(R.id.txtTitle).performClick();
        TodoGoalActivity edit = fromPanel(main, started);
        View pane2 = edit.findViewById(R.id.contentGoal);
        assertEquals("매일", text(pane2, R.id.txtRepeat));
        assertEquals("수정", text(pane2, R.id.btnSave));
        type(pane2, R.id.editTitle, "매일 운동");
        pane2.findViewById(R.id.btnSave).performClick();
        finished(edit, "목표를 수정했습니다.", 2);
        shadowOf(main).receiveResult(started[0].intent, 2, null);
        waitFor(() -> row(goals, "매일 운동") != null);
        // Counts the goals from the start day on, far past the end. The count is 4, the goal's
        // total, and editing it leaves the count the same.
        assertEquals(4, post("/goal/list", Session.getInstance().getSessionId(), new JSONObject()
                .put("start_date", DAY.format(sunday.getTime())).put("end_date", "2100-01-01")).getJSONArray("goal").length());
    }
}
