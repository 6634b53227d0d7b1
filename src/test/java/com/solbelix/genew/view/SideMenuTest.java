/*
 * Exercises the main screen's side menu: both drawers, the calendar list with its tick marks, the
 * calendar create, edit and delete dialogs, logout and unregister. Each test logs in, opens the
 * main screen with startMain so that no calendar is selected, and then clicks through the UI.
 * Outcomes are checked both on screen and by posting to the server with the session id. The
 * calendar helper at the end reads server-side state by looking a calendar up by title.
 * Asynchronous results are awaited with waitFor before toasts or rows are checked.
 */
package com.solbelix.genew.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solbelix.genew.R;
import com.solbelix.genew.activity.GenewMainActivity;
import com.solbelix.genew.activity.LoginActivity;
import com.solbelix.genew.model.CalendarModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@Config(qualifiers = "w360dp-h640dp")
public class SideMenuTest extends MainScreen {

    /** J15: the menu logo opens and closes the left drawer, the users label the right one. */
    @Test
    public void drawersOpenAndClose() throws Exception {
        login("Kim");
        GenewMainActivity main = startMain();
        main.findViewById(R.id.menuLogo).performClick();
        // Drawer opening is animated. settle draws frames and advances the main looper so that
        // isDrawerOpen reports the end state.
        settle(main);
        assertTrue(drawerOpen(main, Gravity.LEFT));
        // Tapping the users label while the left drawer is open is expected to close it and open
        // the right one.
        main.findViewById(R.id.txtUsers).performClick();
        settle(main);
        assertFalse(drawerOpen(main, Gravity.LEFT));
        assertTrue(drawerOpen(main, Gravity.RIGHT));
        // The label's text colour follows the right drawer: blue while it is open, grey after it
        // closes.
        assertEquals(Color.parseColor("#00a8ff"), ((TextView) main.findViewById(R.id.txtUsers)).getCurrentTextColor());
        main.findViewById(R.id.txtUsers).performClick();
        settle(main);
        assertFalse(drawerOpen(main, Gravity.RIGHT));
        assertEquals(Color.parseColor("#8d8e8e"), ((TextView) main.findViewById(R.id.txtUsers)).getCurrentTextColor());
    }

    /** J19: ticking my calendar in the side menu shows its schedules on the month grid, unticking hides them. */
    @Test
    public void calendarShownAndHidden() throws Exception {
        UserModel me = login("Kim");
        // The first calendar in the server list is taken as the basic calendar.
        String basic = post("/calendar/list", Session.getInstance().getSessionId(), new JSONObject().put("user_seq", me.getSeq()))
                .getJSONArray("calendar").getJSONObject(0).getString("seq");
        // Uses the 15th of the current month so that the schedule lands on the month page the main
        // screen opens on.
        String day = new SimpleDateFormat("yyyy-MM-").format(Calendar.getInstance().getTime()) + "15";
        post("/schedule/create", Session.getInstance().getSessionId(), new JSONObject().put("calendar_seq", basic).put("title", "Dentist")
                .put("start_dt", day + " 10:00").put("end_dt", day + " 11:00").put("share_type", "private").put("status", "progress"));
        GenewMainActivity main = startMain();
        // startMain cleared the selected calendars, so the schedule is not yet drawn.
        assertFalse(monthText(main).contains("Dentist"));

        main.findViewById(R.id.menuCalendar).performClick();
        // The list's first row is expected to be a heading, so rows are found by title instead of
        // by position.
        assertEquals("모임 캘린더", text(((ViewGroup) main.findViewById(R.id.dynamicAreaCalendar)).getChildAt(0), R.id.txtTitle));
        View row = row(main, R.id.dynamicAreaCalendar, "기본 캘린더");
        assertEquals(main.getString(R.string.fa_square_o), text(row, R.id.txtCheck));
        row.findViewById(R.id.layoutCalendar).performClick();
        assertEquals(main.getString(R.string.fa_check_square), text(row, R.id.txtCheck));
        assertTrue(monthText(main).contains("Dentist"));
        row.findViewById(R.id.layoutCalendar).performClick();
        assertFalse(monthText(main).contains("Dentist"));
        main.findViewById(R.id.menuCalendar).performClick();
        // Tapping the calendar menu a second time closes the list, so the row is no longer found.
        assertNull(row(main, R.id.dynamicAreaCalendar, "기본 캘린더"));
    }

    /** J20-J22: create a calendar (colour, share type, a friend), edit it, delete it; the basic calendar can't be deleted. */
    @Test
    public void calendarCreateEditDelete() throws Exception {
        UserModel me = login("Kim");
        String friend = befriend("Lee").getJSONObject("user").getString("seq");
        GenewMainActivity main = startMain();
        main.findViewById(R.id.menuCalendar).performClick();

        main.findViewById(R.id.menuNewCalendar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView friends = (ListView) dialog.findViewById(R.id.listFriend);
        // The dialog's friend list loads asynchronously and must hold the one friend before it is
        // tapped.
        waitFor(() -> friends.getAdapter().getCount() == 1);
        ((EditText) dialog.findViewById(R.id.editTitle)).setText("Work");
        dialog.findViewById(R.id.txtColor).performClick();
        ListView colours = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listCalendarColor);
        // Position 3 of the colour list is expected to store the colour checked below.
        colours.performItemClick(colours.getAdapter().getView(3, null, colours), 3, 3);
        dialog.findViewById(R.id.itemShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSharePublic).performClick();
        assertEquals("전체", text(dialog, R.id.txtShare));
        // The share type stays public while one friend is also added as a shared user; both are
        // checked on the server below.
        dialog.findViewById(R.id.txtShareFriend).performClick();
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        assertEquals("(1)", text(dialog, R.id.txtShareFriendCount));
        dialog.findViewById(R.id.txtConfirm).performClick();
        waitFor(() -> row(main, R.id.dynamicAreaCalendar, "Work") != null);
        assertEquals("캘린더를 추가했습니다.", ShadowToast.getTextOfLatestToast());
        // A newly created calendar is expected to appear already ticked.
        assertEquals(main.getString(R.string.fa_check_square), text(row(main, R.id.dynamicAreaCalendar, "Work"), R.id.txtCheck));
        JSONObject work = calendar(me, "Work");
        assertEquals("#ef1e0f", work.getString("background_color"));
        assertEquals("public", work.getString("share_type"));
        assertEquals(friend, work.getString("share_user"));
        // Each cached calendar is round-tripped through encodeJsonObject and parseJsonObject. The
        // basic flag and the shared users must survive the trip.
        for (CalendarModel model : Session.getInstance().getCalendarManager().getCalendarList()) {
            CalendarModel back = CalendarModel.parseJsonObject(CalendarModel.encodeJsonObject(model));
            assertEquals(model.isBasic(), back.isBasic());
            assertEquals(model.getShareUser(), back.getShareUser());
        }

        row(main, R.id.dynamicAreaCalendar, "Work").findViewById(R.id.txtSetting).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("캘린더 수정하기", text(edit, R.id.txtTitle));
        waitFor(() -> text(edit, R.id.editTitle).equals("Work"));
        assertEquals("(1)", text(edit, R.id.txtShareFriendCount));
        ((EditText) edit.findViewById(R.id.editTitle)).setText("Office");
        edit.findViewById(R.id.txtConfirm).performClick();
        waitFor(() -> row(main, R.id.dynamicAreaCalendar, "Office") != null);
        assertEquals("캘린더를 수정했습니다.", ShadowToast.getTextOfLatestToast());
        // Editing renames the same calendar, so its seq is unchanged.
        assertEquals(work.getString("seq"), calendar(me, "Office").getString("seq"));

        row(main, R.id.dynamicAreaCalendar, "Office").findViewById(R.id.txtSetting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDeleteIcon).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("캘린더 삭제", text(confirm, R.id.txtTitle));
        // Deletion only goes ahead once the confirmation dialog's positive button is tapped.
        confirm.findViewById(R.id.txtPositive).performClick();
        waitFor(() -> row(main, R.id.dynamicAreaCalendar, "Office") == null);
        assertEquals("캘린더를 삭제했습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(calendar(me, "Office"));

        // Deleting the basic calendar is refused with a toast, and the calendar stays on the
        // server.
        row(main, R.id.dynamicAreaCalendar, "기본 캘린더").findViewById(R.id.txtSetting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDeleteIcon).performClick();
        assertEquals("기본 캘린더는 삭제할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(calendar(me, "기본 캘린더") != null);
    }

    /** J17: log out clears the session and opens the login screen. */
    @Test
    public void logout() throws Exception {
        login("Kim");
        Session.getInstance().setKeepLogin(true);
        GenewMainActivity main = startMain();
        // With keep-login on, saveSession writes the session id into the preferences. The logout
        // checks below therefore see it cleared in both places.
        Session.getInstance().saveSession(main);
        main.findViewById(R.id.txtLogout).performClick();
        assertTrue(main.isFinishing());
        assertTrue(next(main) instanceof LoginActivity);
        assertEquals("", Session.getInstance().getSessionId());
        assertEquals("", main.getSharedPreferences(Session.PREF_NAME, Context.MODE_PRIVATE).getString("session_id", null));
    }

    /** J18: unregister after two confirmations; the login screen opens and the server no longer knows the user. */
    @Test
    public void unregister() throws Exception {
        String email = login("Kim").getEmail();
        GenewMainActivity main = startMain();
        main.findViewById(R.id.txtUnregister).performClick();
        assertEquals("회원 탈퇴", text(ShadowDialog.getLatestDialog(), R.id.txtTitle));
        ShadowDialog.getLatestDialog().findViewById(R.id.txtPositive).performClick();
        assertEquals("탈퇴 확인", text(ShadowDialog.getLatestDialog(), R.id.txtTitle));
        ShadowDialog.getLatestDialog().findViewById(R.id.txtPositive).performClick();
        waitFor(main::isFinishing);
        assertEquals("탈퇴처리되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(next(main) instanceof LoginActivity);
        assertEquals("", Session.getInstance().getSessionId());
        // After unregistering, a login with the old email is expected to answer code 1.
        assertEquals(1, post("/login", null, new JSONObject().put("email", email).put("password", "pw")).getInt("code"));
    }

    /**
     * Fetches the list from the server on every call and returns the first calendar whose title
     * matches, or null when none does.
     */
    private static JSONObject calendar(UserModel me, String title) throws Exception {
        JSONArray list = post("/calendar/list", Session.getInstance().getSessionId(), new JSONObject().put("user_seq", me.getSeq())).getJSONArray("calendar");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("title").equals(title)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }
}
