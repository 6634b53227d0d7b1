/*
 * Drives the schedule detail screen under Robolectric against the test server, one user journey
 * per test: viewing by model or by seq, liking, commenting, the social dialog, deleting, answering
 * an invitation, and the attendee and liker chip grids. Fixtures are made on the server with post
 * and call, and the screen is opened with open. Many steps are checked both on the views and,
 * where they change data, by asking the server again. Results are read from the shadow activity,
 * and some tests feed them back to the main screen to see which editor it starts. Every test works
 * as the user whose session login or register leaves behind, read through sid.
 */
package com.solbelix.genew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solbelix.genew.AppTest;
import com.solbelix.genew.R;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.UserModel;
import com.solbelix.genew.view.JGridLayout;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleDetailTest extends AppTest {

    /**
     * Reads the session id at call time, so after a later login it returns the new user's id.
     */
    static String sid() {
        return Session.getInstance().getSessionId();
    }

    static JSONObject call(String path, String sid, String... kv) throws Exception {
        JSONObject body = new JSONObject();
        // Pairs kv up as key, value, key, value. For example, call(path, sid, "schedule_seq", "7",
        // "status", "attend") posts {"schedule_seq":"7","status":"attend"}. kv needs an even
        // length, because a lone trailing key makes kv[i + 1] throw
        // ArrayIndexOutOfBoundsException. Every value goes in as a string.
        for (int i = 0; i < kv.length; i += 2) {
            body.put(kv[i], kv[i + 1]);
        }
        return post(path, sid, body);
    }

    /** A schedule of the given user in the basic calendar, today 10:00-11:00. */
    static JSONObject schedule(String sid, String title, String share, boolean meeting) throws Exception {
        // Takes the first calendar in the list as the user's basic calendar. An empty list makes
        // getJSONObject(0) throw.
        String cal = post("/calendar/list", sid, new JSONObject()).getJSONArray("calendar").getJSONObject(0).getString("seq");
        // Today's date in the default time zone, so start and end both fall on the day the test
        // runs.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        // Only meetings get a quota of 10, and others send an empty quota. The created schedule is
        // read from the response's schedule object.
        return post("/schedule/create", sid, new JSONObject().put("calendar_seq", cal).put("title", title)
                .put("description", "설명").put("location", "서울").put("start_dt", day + " 10:00").put("end_dt", day + " 11:00")
                .put("share_type", share).put("meeting", meeting).put("quota", meeting ? "10" : "")).getJSONObject("schedule");
    }

    static ScheduleActivity open(Intent intent) {
        // setup runs create, start, resume and visible, so the screen begins its load right away.
        ScheduleActivity a = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        // A non-empty comment count marks the end of a successful load. isFinishing covers the
        // paths that close the screen instead, such as an unknown seq or a lost session, so open
        // returns in both cases.
        waitFor(() -> text(a, R.id.txtCommentCount).length() > 0 || a.isFinishing());
        return a;
    }

    static Intent byModel(JSONObject schedule) throws Exception {
        // The JSON is parsed into a ScheduleModel first, so the screen gets a parcelable model
        // rather than a seq to look up.
        return new Intent().putExtra("MODEL", ScheduleModel.parseJsonObject(schedule));
    }

    /** J37 view by MODEL, J41 close and modify: result 5 with MODEL makes the main screen open the editor. */
    @Test
    public void viewByModelAndModify() throws Exception {
        login("host");
        JSONObject s = schedule(sid(), "회의", "private", false);
        GenewMainActivity main = Robolectric.buildActivity(GenewMainActivity.class).setup().get();
        // Waits until the main screen's latest dialog is hidden before starting the detail.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Robolectric only records startActivityForResult, so the recorded intent and request code
        // 11 are fetched and the detail is built from that intent.
        main.startActivityForResult(byModel(s).setClass(main, ScheduleActivity.class), 11);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ScheduleActivity detail = open(started.intent);

        assertEquals("회의", text(detail, R.id.txtDetailTitle));
        assertEquals("host", text(detail, R.id.txtDetailName));
        assertEquals("서울", text(detail, R.id.txtLocation));
        assertEquals("설명", text(detail, R.id.txtDescription));
        // The expected date is formatted from today in the default locale, which matches the day
        // schedule used for its start.
        assertEquals(new SimpleDateFormat("yyyy년 MM월 dd일 E요일").format(Calendar.getInstance().getTime()), text(detail, R.id.txtDate));
        // The viewer's own schedule, not reached through an invitation, shows the owner bottom bar
        // and hides the invitation bar. A non-meeting also hides the quota.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutDetailBottom).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layoutInvitationBottom).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.txtQuotaCount).getVisibility());
        assertEquals("0", text(detail, R.id.txtLikeCount));

        // Modify finishes at once with result 5. receiveResult hands that result and its intent to
        // main, which must then start ScheduleDiaryActivity with request code 1.
        detail.findViewById(R.id.btnDetailModify).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(5, shadowOf(detail).getResultCode());
        shadowOf(main).receiveResult(started.intent, 5, shadowOf(detail).getResultIntent());
        ShadowActivity.IntentForResult editor = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScheduleDiaryActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(1, editor.requestCode);
        ScheduleDiaryActivity edit = Robolectric.buildActivity(ScheduleDiaryActivity.class, editor.intent).setup().get();
        // The editor fills its title after opening, so the test waits for it before checking the
        // save button label.
        waitFor(() -> text(edit, R.id.editTitle).equals("회의"));
        assertEquals("수정", text(edit, R.id.btnSave));

        // A fresh detail of the same schedule checks that close returns result 4, unlike modify.
        ScheduleActivity again = open(byModel(s));
        again.findViewById(R.id.layoutDetailClose).performClick();
        assertEquals(4, shadowOf(again).getResultCode());
    }

    /** J37 view by SEQ (from the log or a notice); an unknown seq, a lost session and a Google event. */
    @Test
    public void viewBySeqAndItsBranches() throws Exception {
        // The schedule belongs to another user and is public, so the viewer sees that user's name
        // on it.
        JSONObject other = register("friend");
        JSONObject s = schedule(other.getString("session_id"), "공개 일정", "public", false);
        login("viewer");
        // Opening by SEQ makes the screen fetch the schedule itself, and open waits until the
        // fetch has filled the views.
        ScheduleActivity detail = open(new Intent().putExtra("SEQ", s.getString("seq")));
        assertEquals("공개 일정", text(detail, R.id.txtDetailTitle));
        assertEquals("friend", text(detail, R.id.txtDetailName));

        // A seq that no schedule has closes the screen and shows the toast instead of an empty
        // detail.
        ScheduleActivity missing = open(new Intent().putExtra("SEQ", "999999"));
        assertTrue(missing.isFinishing());
        assertEquals("일정이 없습니다.", ShadowToast.getTextOfLatestToast());

        // Copies s through its string form so that s keeps its own calendar_seq for the last step.
        // Only the copy gets a Google calendar id, and with that id the owner bar is hidden.
        JSONObject google = new JSONObject(s.toString()).put("calendar_seq", "abc@group.calendar.google.com");
        assertEquals(View.GONE, open(byModel(google)).findViewById(R.id.layoutDetailBottom).getVisibility());

        // Replaces the session id with one the server does not know. The seq fetch then closes the
        // screen and starts LoginActivity.
        Session.getInstance().setSessionId("expired");
        ScheduleActivity out = open(new Intent().putExtra("SEQ", s.getString("seq")));
        assertTrue(out.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
    }

    /** J38 like, then unlike: the heart, the count and the liker chip follow the server. */
    @Test
    public void likeAndUnlike() throws Exception {
        login("liker");
        JSONObject s = schedule(sid(), "좋아요", "private", false);
        ScheduleActivity detail = open(byModel(s));
        // The liker chips live in this JGridLayout. After a like, its first child is the current
        // user's chip.
        JGridLayout likers = detail.findViewById(R.id.layoutLikeList);

        // Each click on the heart toggles it: the first click likes and the second unlikes. The
        // test waits on the count changing.
        detail.findViewById(R.id.txtLikeIcon).performClick();
        waitFor(() -> text(detail, R.id.txtLikeCount).equals("1"));
        assertEquals(detail.getString(R.string.fa_heart), text(detail, R.id.txtLikeIcon));
        assertEquals("liker", ((TextView) likers.getChildAt(0)).getText().toString());
        // Asks the server's like list as well, so the screen and the stored state must agree.
        assertEquals(1, call("/schedule/like/list", sid(), "schedule_seq", s.getString("seq")).getJSONArray("users").length());

        detail.findViewById(R.id.txtLikeIcon).performClick();
        waitFor(() -> text(detail, R.id.txtLikeCount).equals("0"));
        assertEquals(detail.getString(R.string.fa_heart_o), text(detail, R.id.txtLikeIcon));
        assertEquals(0, likers.getChildCount());
        assertEquals(0, call("/schedule/like/list", sid(), "schedule_seq", s.getString("seq")).getJSONArray("users").length());
    }

    /** J39 write a comment, then delete it with the row's delete icon. */
    @Test
    public void commentAddAndDelete() throws Exception {
        login("writer");
        JSONObject s = schedule(sid(), "댓글", "private", false);
        ScheduleActivity detail = open(byModel(s));

        ((EditText) detail.findViewById(R.id.editComment)).setText("좋아요!");
        // The comment icon sends the text typed above. Once the request succeeds, the count
        // reaches 1 and the input is cleared.
        detail.findViewById(R.id.txtCommentIcon).performClick();
        waitFor(() -> text(detail, R.id.txtCommentCount).equals("1"));
        assertEquals("", text(detail, R.id.editComment));
        ListView list = detail.findViewById(R.id.listComment);
        // getView with a null convertView builds a fresh row bound to item 0, and its buttons act
        // on that comment.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("좋아요!", ((TextView) row.findViewById(R.id.txtComment)).getText().toString());
        assertEquals("writer", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        // A comment written moments ago shows the just-now label rather than a date.
        assertEquals("방금전", ((TextView) row.findViewById(R.id.txtDate)).getText().toString());

        row.findViewById(R.id.txtDeleteIcon).performClick();
        // A zero adapter count shows the list was refreshed after the delete. The server's comment
        // array is then checked to be empty too.
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("댓글을 삭제했습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, call("/schedule/comment/list", sid(), "schedule_seq", s.getString("seq")).getJSONArray("comment").length());
    }

    /** J40 the social dialog: a like and a comment made there also update the detail screen. */
    @Test
    public void socialDialog() throws Exception {
        login("social");
        // A meeting, so the dialog shows the quota of 10 that schedule sets.
        JSONObject s = schedule(sid(), "소셜", "private", true);
        ScheduleActivity detail = open(byModel(s));
        detail.findViewById(R.id.layoutSocial).performClick();
        // The dialog opened by the social area is the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> text(dialog, R.id.txtCommentCount).equals("0") && text(dialog, R.id.txtLikeCount).equals("0"));
        assertEquals("10", text(dialog, R.id.txtQuotaCount));

        dialog.findViewById(R.id.txtLikeIcon).performClick();
        // Both the dialog and the detail screen behind it must reach 1, which shows that a like
        // made in the dialog updates the detail too.
        waitFor(() -> text(dialog, R.id.txtLikeCount).equals("1") && text(detail, R.id.txtLikeCount).equals("1"));
        // Switching to the like tab fills listView with likers, so row 0 is the current user.
        dialog.findViewById(R.id.layoutLike).performClick();
        ListView list = dialog.findViewById(R.id.listView);
        assertEquals("social", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtName)).getText().toString());

        ((EditText) dialog.findViewById(R.id.editComment)).setText("대화");
        dialog.findViewById(R.id.txtCommentIcon).performClick();
        waitFor(() -> text(dialog, R.id.txtCommentCount).equals("1") && text(detail, R.id.txtCommentCount).equals("1"));
        dialog.findViewById(R.id.txtConfirm).performClick();
        assertTrue(!dialog.isShowing());
    }

    /** J41 delete after the confirm dialog: result 3, and the server no longer has it. */
    @Test
    public void delete() throws Exception {
        login("deleter");
        JSONObject s = schedule(sid(), "지울 일정", "private", false);
        ScheduleActivity detail = open(byModel(s));
        // Delete first asks for confirmation in a dialog, and nothing is removed until its
        // positive button is clicked.
        detail.findViewById(R.id.btnDetailDelete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("일정 삭제", text(confirm, R.id.txtTitle));
        confirm.findViewById(R.id.txtPositive).performClick();
        // The screen finishes only after the server answers, so the test waits for that before
        // reading the toast and result 3.
        waitFor(detail::isFinishing);
        assertEquals("일정을 삭제했습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, shadowOf(detail).getResultCode());
        // A select for the removed seq now answers code 1, which is the check that the server
        // dropped it.
        assertEquals(1, call("/schedule/select", sid(), "seq", s.getString("seq")).getInt("code"));
    }

    /** J42 an invitation: put it in the cart (result 2), then pay (attend). */
    @Test
    public void answerInvitation() throws Exception {
        JSONObject host = register("host");
        JSONObject s = schedule(host.getString("session_id"), "모임", "invited", true);
        // The host acts only through its own session id. Guest is logged in last, so sid() below
        // is the guest's.
        UserModel me = login("guest");
        post("/schedule/invite", host.getString("session_id"), new JSONObject().put("schedule_seq", s.getString("seq"))
                .put("receiver_user", new JSONArray().put(me.getSeq())));
        // The invite puts a notice in the guest's list, and the first notice is taken as this
        // invitation's.
        String notice = post("/notice/list", sid(), new JSONObject()).getJSONArray("notice").getJSONObject(0).getString("seq");
        // SEQ, NOTICE_SEQ and REQUEST_CODE 15 together make the screen show the invitation bar in
        // place of the owner bar. The same intent is reused for the second visit.
        Intent invitation = new Intent().putExtra("SEQ", s.getString("seq")).putExtra("NOTICE_SEQ", notice).putExtra("REQUEST_CODE", 15);

        ScheduleActivity detail = open(invitation);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutInvitationBottom).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layoutDetailBottom).getVisibility());
        assertEquals("모임", text(detail, R.id.txtInvitationTitle));
        // Cart finishes the screen with result 2, and the server's cart count becomes 1.
        detail.findViewById(R.id.btnInvitationCart).performClick();
        waitFor(detail::isFinishing);
        assertEquals("일정 바구니에 담았습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(detail).getResultCode());
        assertEquals(1, post("/schedule/cart/count", sid(), new JSONObject()).getInt("count"));

        ScheduleActivity again = open(invitation);
        // Attend asks for payment confirmation first. After its positive button, the guest's
        // attend list holds this one schedule.
        again.findViewById(R.id.btnInvitationAttend).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("결제하기", text(confirm, R.id.txtTitle));
        confirm.findViewById(R.id.txtPositive).performClick();
        waitFor(again::isFinishing);
        assertEquals("결제했습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, post("/schedule/attend/list", sid(), new JSONObject()).getJSONArray("schedule").length());
    }

    /** J43 and issue 8: attendee and liker chips wrap into rows of the grid; a chip opens that user's home. */
    @Test
    public void chipsWrapAndOpenHome() throws Exception {
        JSONObject host = register("host");
        String hostSid = host.getString("session_id");
        JSONObject s = schedule(hostSid, "큰 모임", "public", true);
        // Five guests are each invited, accept with status attend and like the schedule, so both
        // counts reach 5.
        for (int i = 0; i < 5; i++) {
            JSONObject guest = register("guest" + i);
            post("/schedule/invite", hostSid, new JSONObject().put("schedule_seq", s.getString("seq"))
                    .put("receiver_user", new JSONArray().put(guest.getJSONObject("user").getString("seq"))));
            call("/schedule/invite/response", guest.getString("session_id"), "schedule_seq", s.getString("seq"), "status", "attend");
            call("/schedule/like", guest.getString("session_id"), "schedule_seq", s.getString("seq"));
        }
        // The visitor is neither the host nor a guest, and sees the schedule because it is public.
        login("visitor");
        ScheduleActivity detail = open(byModel(s));
        waitFor(() -> text(detail, R.id.txtAttendCount).equals("5") && text(detail, R.id.txtLikeCount).equals("5"));

        // Cells are 70 by 30 dip. density is cast to int before the multiply, so at density 1
        // cellW is 70 and cellH is 30.
        int cellW = 70 * (int) detail.getResources().getDisplayMetrics().density;
        int cellH = 30 * (int) detail.getResources().getDisplayMetrics().density;
        for (int id : new int[]{R.id.layoutAttendList, R.id.layoutLikeList}) {
            JGridLayout grid = detail.findViewById(id);
            // The grid is measured at two and a half cells wide, 175 px at density 1, so two chips
            // fit per row. Five chips need three rows, hence a height of 90.
            grid.measure(View.MeasureSpec.makeMeasureSpec(cellW * 2 + cellW / 2, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            assertEquals(3 * cellH, grid.getMeasuredHeight());
            grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
            // Chips fill row by row. Chip 4 sits at left (4 % 2) * 70 = 0 and top (4 / 2) * 30 =
            // 60.
            for (int i = 0; i < 5; i++) {
                View chip = grid.getChildAt(i);
                assertEquals((i % 2) * cellW, chip.getLeft());
                assertEquals((i / 2) * cellH, chip.getTop());
            }
        }

        ViewGroup attendees = detail.findViewById(R.id.layoutAttendList);
        // Chip 2 is the first one in the second row. Clicking it must start HomeActivity with that
        // user as MODEL.
        TextView chip = (TextView) attendees.getChildAt(2);
        chip.performClick();
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(chip.getText().toString(), ((UserModel) home.getParcelableExtra("MODEL")).getName());
    }
}
