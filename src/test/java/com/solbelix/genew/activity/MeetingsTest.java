/*
 * Robolectric tests of the meeting screens, checked against server state: hosted meetings with
 * their expanded details, cancelling an attendance, the cart, invitations opened from notices, and
 * a hosted meeting's name lists after an Intent. Static helpers build the data through the server
 * API first. They make users, create a meeting with invitees and send the invitees' answers, and
 * only then does a test open a screen. After each action the tests rebuild the row views from the
 * adapters, so what they read follows the list's current data, and they also query the server to
 * confirm the change was stored.
 */
package com.solbelix.genew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solbelix.genew.AppTest;
import com.solbelix.genew.R;
import com.solbelix.genew.model.NoticeModel;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.UserModel;
import com.solbelix.genew.view.dialog.FriendListDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeetingsTest extends AppTest {
    /** Logs in a new user; returns its session_id and user.seq in the shape of a register answer. */
    public static JSONObject me(String name) throws Exception {
        UserModel user = login(name);
        return new JSONObject().put("session_id", Session.getInstance().getSessionId()).put("user", new JSONObject().put("seq", user.getSeq()));
    }

    public static String sid(JSONObject user) throws Exception {
        return user.getString("session_id");
    }

    /** A meeting of the host starting in the given days (quota 5), with the invitees invited; returns its seq. */
    public static String meeting(JSONObject host, String title, int days, String price, JSONObject... invitees) throws Exception {
        String cal = post("/calendar/list", sid(host), new JSONObject()).getJSONArray("calendar").getJSONObject(0).getString("seq");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        String start = format.format(c.getTime());
        c.add(Calendar.HOUR, 2);
        String seq = post("/schedule/create", sid(host), new JSONObject().put("calendar_seq", cal).put("title", title)
                .put("start_dt", start).put("end_dt", format.format(c.getTime())).put("meeting", true)
                .put("share_type", "invited").put("price", price).put("quota", "5")).getJSONObject("schedule").getString("seq");
        JSONArray to = new JSONArray();
        for (JSONObject u : invitees) {
            to.put(u.getJSONObject("user").getString("seq"));
        }
        // Invites every given invitee by user seq in one request.
        post("/schedule/invite", sid(host), new JSONObject().put("schedule_seq", seq).put("receiver_user", to));
        return seq;
    }

    private static void answer(JSONObject invitee, String seq, String status) throws Exception {
        // The tests send "attend", "cancel" and "cart" as the status.
        post("/schedule/invite/response", sid(invitee), new JSONObject().put("schedule_seq", seq).put("status", status));
    }

    public static View row(ListView list, int position) {
        // Builds a fresh row view, so after a click the tests must call it again to see the new
        // state.
        return list.getAdapter().getView(position, null, list);
    }

    private static void confirm() {
        // Confirms the most recent dialog, so call it right after the click that opens it.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtPositive).performClick();
    }

    /** J28/J53: hosted meetings by tab, expanded details and invitee list, cancel; issue 9 item 6: no stale expanded row; modify from the detail. */
    @Test
    public void hostedMeetings() throws Exception {
        JSONObject host = me("Host");
        JSONObject kim = register("Kim"), lee = register("Lee"), park = register("Park");
        // Invites three users to the paid meeting. Only Kim attends, so it shows three invited and
        // one attending.
        String paid = meeting(host, "Paid", 1, "10000", kim, lee, park);
        meeting(host, "Free", 2, "", kim);
        // Starts a day ago, so it lands in the finished list. That gives two meetings in progress
        // and one finished.
        meeting(host, "Past", -1, "", kim);
        answer(kim, paid, "attend");

        GenewMainActivity activity = openMain();
        activity.findViewById(R.id.layoutHost).performClick();
        HostActivity hostActivity = next(activity);
        ListView progress = hostActivity.findViewById(R.id.listProgress);
        ListView finish = hostActivity.findViewById(R.id.listFinish);
        waitFor(() -> progress.getCount() == 2 && finish.getCount() == 1);
        assertEquals(View.GONE, row(progress, 0).findViewById(R.id.layoutContent).getVisibility());
        // Finished meetings have no cancel button.
        assertEquals(View.GONE, row(finish, 0).findViewById(R.id.btnCancel).getVisibility());

        row(progress, 0).findViewById(R.id.layoutTitle).performClick();
        View open = row(progress, 0);
        assertEquals(View.VISIBLE, open.findViewById(R.id.layoutContent).getVisibility());
        assertEquals("모임 정원 5명 / 초대 인원 3명", text(open, R.id.txtQuota));
        assertEquals("현재 참석자 1명", text(open, R.id.txtAttend));
        assertEquals("Kim", text(open, R.id.txtAttendName1));
        // One attendee at 10,000 gives a total of 10,000, and the expected settlement shown is
        // 9,000.
        assertEquals("유료 10,000원 * 1명 = 총 10,000원", text(open, R.id.txtPrice));
        assertEquals("정산 예정 금액 : 9,000원", text(open, R.id.txtTotal));
        assertEquals("Lee", text(open, R.id.txtInviteName2));
        open.findViewById(R.id.txtViewMoreInvite).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FriendListDialog);
        Dialog invited = ShadowDialog.getLatestDialog();
        // The "more" dialog lists all three invitees.
        assertEquals(3, ((ListView) invited.findViewById(R.id.listCalendarColor)).getCount());
        invited.dismiss();

        open.findViewById(R.id.btnCancel).performClick();
        confirm();
        waitToast("모임 취소하였습니다.");
        // The cancelled meeting moves from the in-progress list to the finished list.
        waitFor(() -> progress.getCount() == 1 && finish.getCount() == 2);
        assertTrue(text(row(progress, 0), R.id.txtTitle).startsWith("Free"));
        // The row now at position 0 shows collapsed, so the earlier expansion does not carry over
        // to it.
        assertEquals(View.GONE, row(progress, 0).findViewById(R.id.layoutContent).getVisibility());
        assertEquals(1, post("/schedule/host/count", sid(host), new JSONObject()).getInt("count"));

        row(progress, 0).findViewById(R.id.btnDetail).performClick();
        ShadowActivity.IntentForResult started = shadowOf(hostActivity).getNextStartedActivityForResult();
        ScheduleActivity detail = Robolectric.buildActivity(ScheduleActivity.class, started.intent).setup().get();
        detail.findViewById(R.id.btnDetailModify).performClick();
        // Passes the detail screen's own result and intent back to the host screen. The host
        // screen then starts the editor with the meeting's model.
        shadowOf(hostActivity).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        ShadowActivity.IntentForResult editor = shadowOf(hostActivity).getNextStartedActivityForResult();
        assertEquals(ScheduleDiaryActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals("Free", ((ScheduleModel) editor.intent.getParcelableExtra("MODEL")).getTitle());
    }

    /** J29/J54: attended meetings, cancel an attendance; issue 9 item 6: no stale expanded row. */
    @Test
    public void attendedMeetings() throws Exception {
        JSONObject host = register("Host");
        JSONObject guest = me("Guest");
        // The guest attends two meetings. The first is cancelled below.
        String first = meeting(host, "First", 1, "", guest);
        answer(guest, first, "attend");
        answer(guest, meeting(host, "Second", 2, "", guest), "attend");

        GenewMainActivity activity = openMain();
        activity.findViewById(R.id.layoutAttend).performClick();
        AttendActivity attend = next(activity);
        ListView progress = attend.findViewById(R.id.listProgress);
        waitFor(() -> progress.getCount() == 2);
        row(progress, 0).findViewById(R.id.layoutTitle).performClick();
        View open = row(progress, 0);
        assertEquals(View.VISIBLE, open.findViewById(R.id.layoutContent).getVisibility());
        open.findViewById(R.id.btnCancel).performClick();
        confirm();
        waitToast("참석 취소하였습니다.");
        waitFor(() -> progress.getCount() == 1);
        assertTrue(text(row(progress, 0), R.id.txtTitle).startsWith("Second"));
        // The remaining row is collapsed, and the server still lists one attended meeting.
        assertEquals(View.GONE, row(progress, 0).findViewById(R.id.layoutContent).getVisibility());
        assertEquals(1, post("/schedule/attend/list", sid(guest), new JSONObject()).getJSONArray("schedule").length());
    }

    /** J27: the cart lists invitations put in it; attend a free one, pay a paid one. */
    @Test
    public void cart() throws Exception {
        JSONObject host = register("Host");
        JSONObject guest = me("Guest");
        // Putting both invitations in the cart leaves one free and one paid.
        answer(guest, meeting(host, "Free", 1, "", guest), "cart");
        answer(guest, meeting(host, "Paid", 2, "5000", guest), "cart");

        GenewMainActivity activity = openMain();
        activity.findViewById(R.id.layoutCart).performClick();
        TextView badge = activity.findViewById(R.id.txtCartCount);
        // The cart list appears only after its view loads, so the check also waits for it to
        // exist.
        waitFor(() -> activity.findViewById(R.id.listCart) != null && ((ListView) activity.findViewById(R.id.listCart)).getCount() == 2);
        ListView list = activity.findViewById(R.id.listCart);
        assertEquals("2", badge.getText().toString());
        View free = row(list, 0);
        assertEquals("Free", text(free, R.id.txtTitle));
        // A free meeting offers "참석", and a paid one offers "결제".
        assertEquals("참석", text(free, R.id.txtButton));
        free.findViewById(R.id.txtButton).performClick();
        waitToast("모임에 참석합니다.");
        waitFor(() -> list.getCount() == 1);

        View paid = row(list, 0);
        assertEquals("결제", text(paid, R.id.txtButton));
        paid.findViewById(R.id.txtButton).performClick();
        assertEquals("결제하기", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtTitle));
        confirm();
        waitToast("결제했습니다.");
        // Once both are handled the cart badge hides, the empty view shows, and both meetings
        // count as attended.
        waitFor(() -> badge.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtEmpty).getVisibility());
        assertEquals(2, post("/schedule/attend/list", sid(guest), new JSONObject()).getJSONArray("schedule").length());
    }

    /** J58: InvitationActivity shows the invitation of its notice; cart it, or pay for it. */
    @Test
    public void invitation() throws Exception {
        JSONObject host = register("Host");
        JSONObject guest = me("Guest");
        meeting(host, "Carted", 1, "", guest);
        meeting(host, "Paid", 2, "3000", guest);
        // Notices come newest first, so index 0 is the paid invitation and index 1 is the carted
        // one.
        JSONArray notices = post("/notice/list", sid(guest), new JSONObject()).getJSONArray("notice");

        InvitationActivity cart = open(notices.getJSONObject(1));
        waitFor(() -> "Carted".equals(text(cart.getWindow().getDecorView(), R.id.txtTitle)));
        assertEquals("Host", text(cart.getWindow().getDecorView(), R.id.txtInvitationName));
        cart.findViewById(R.id.btnCart).performClick();
        waitToast("일정 바구니에 담았습니다.");
        assertTrue(cart.isFinishing());
        // Carting finishes the screen with result 2 and adds one item to the server's cart count.
        assertEquals(2, shadowOf(cart).getResultCode());
        assertEquals(1, post("/schedule/cart/count", sid(guest), new JSONObject()).getInt("count"));

        InvitationActivity pay = open(notices.getJSONObject(0));
        // The price text shows the raw amount, without digit grouping.
        waitFor(() -> "3000".equals(text(pay.getWindow().getDecorView(), R.id.txtPrice)));
        pay.findViewById(R.id.btnAttend).performClick();
        confirm();
        waitToast("결제했습니다.");
        assertTrue(pay.isFinishing());
        assertEquals(1, post("/schedule/attend/list", sid(guest), new JSONObject()).getJSONArray("schedule").length());
    }

    private static InvitationActivity open(JSONObject notice) throws Exception {
        // Builds the invitation screen directly with the notice as its `MODEL` extra, without a
        // parent activity.
        Intent intent = new Intent().putExtra("MODEL", NoticeModel.parseJsonObject(notice));
        return Robolectric.buildActivity(InvitationActivity.class, intent).setup().get();
    }

    /** Issue 18: a hosted meeting passed on in an Intent keeps its invitee, attendee and cancel names. */
    @Test
    public void namesThroughIntent() throws Exception {
        JSONObject host = me("Host");
        JSONObject kim = register("Kim"), lee = register("Lee");
        String seq = meeting(host, "Names", 1, "", kim, lee);
        answer(kim, seq, "attend");
        answer(lee, seq, "attend");
        // Lee attends and then cancels, so Lee appears among the cancelled, not the attending,
        // while both stay invited.
        answer(lee, seq, "cancel");
        ScheduleModel hosted = ScheduleModel.parseJsonObject(post("/schedule/host/list", sid(host), new JSONObject()).getJSONArray("schedule").getJSONObject(0));
        ScheduleModel model = passed(hosted);
        assertEquals(2, model.getInviteUserNames().size());
        assertEquals(List.of("Kim"), model.getAttendUserNames());
        assertEquals(List.of("Lee"), model.getCancelUserNames());
    }
}
