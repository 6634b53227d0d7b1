/*
 * Robolectric tests that drive the main activity's schedule search, notice list, friend search and
 * user home screens against the server that the inherited post helper calls. Each test creates its
 * own users and data by posting JSON with a session id, opens the main activity and clicks a menu
 * entry. It then polls with waitFor until the list, badge or toast that loads asynchronously
 * reaches the expected state. Words and names end with System.nanoTime, so only the data made by
 * the current test can match a search. The list and click helpers, together with row from
 * MeetingsTest, are how every list assertion reaches its rows.
 */
package com.solbelix.genew.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solbelix.genew.AppTest;
import com.solbelix.genew.R;
import com.solbelix.genew.activity.GenewMainActivity;
import com.solbelix.genew.activity.HomeActivity;
import com.solbelix.genew.activity.LoginActivity;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.NoticeModel;
import com.solbelix.genew.model.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static com.solbelix.genew.activity.MeetingsTest.me;
import static com.solbelix.genew.activity.MeetingsTest.meeting;
import static com.solbelix.genew.activity.MeetingsTest.row;
import static com.solbelix.genew.activity.MeetingsTest.sid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class NoticeSearchTest extends AppTest {
    /**
     * Polls until findViewById stops returning null, because the panel holding the list is
     * attached only after the click that opens it, then looks the view up again and returns it.
     */
    private static ListView list(GenewMainActivity activity, int id) {
        waitFor(() -> activity.findViewById(id) != null);
        return activity.findViewById(id);
    }

    /** A schedule of the user in the given calendar (default: his basic one), starting now; returns its seq. */
    private static String schedule(JSONObject user, String cal, String title, String share) throws Exception {
        // A null calendar means the first entry of the user's /calendar/list answer, which is
        // taken as the basic calendar.
        if (cal == null) {
            cal = post("/calendar/list", sid(user), new JSONObject()).getJSONArray("calendar").getJSONObject(0).getString("seq");
        }
        // Start and end are both the current minute in yyyy-MM-dd HH:mm, so the schedule falls on
        // today; findFriendAndHome relies on this for its MM.dd title prefix.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime());
        return post("/schedule/create", sid(user), new JSONObject().put("calendar_seq", cal).put("title", title)
                .put("start_dt", now).put("end_dt", now).put("share_type", share)).getJSONObject("schedule").getString("seq");
    }

    /**
     * The receiver seq is read from the "user" object of the target's JSON, so the target must be
     * a register or me result that has that shape.
     */
    private static void requestFriend(JSONObject from, JSONObject to) throws Exception {
        post("/friend/request", sid(from), new JSONObject().put("receiver_seq", to.getJSONObject("user").getString("seq")));
    }

    /** J25: the search screen lists the schedules whose title holds the typed word. */
    @Test
    public void search() throws Exception {
        JSONObject me = me("Searcher");
        // The nanoTime suffix keeps the word unique, so schedules left by other runs cannot raise
        // the result count above one.
        String word = "zq" + System.nanoTime();
        schedule(me, null, "Picnic " + word, "private");
        // This title lacks the word, so it must stay out of the results.
        schedule(me, null, "Other", "private");

        GenewMainActivity activity = openMain();
        activity.findViewById(R.id.txtSearch).performClick();
        ListView list = list(activity, R.id.listSchedule);
        ((EditText) activity.findViewById(R.id.editSearchText)).setText(word.toUpperCase());
        TextView count = activity.findViewById(R.id.txtSearchCount);
        // The box holds the word in upper case while the stored title has it in lower case, so a
        // single result shows that the search ignores case; waitFor is needed because the count
        // label updates only when the server answers.
        waitFor(() -> "검색결과 : 일정 1개".equals(count.getText().toString()));
        assertEquals(1, list.getCount());
        assertEquals("Picnic " + word, text(row(list, 0), R.id.txtTitle));
    }

    /** Issue 17 find 30: the search lists in the order chosen: popular (the start) puts the liked schedule first, the other order the latest. */
    @Test
    public void searchOrder() throws Exception {
        JSONObject me = me("Sorter");
        String word = "zo" + System.nanoTime();
        // The liked schedule starts now, while the plain one below starts in 2999, so the two
        // orders must put different rows first.
        post("/schedule/like", sid(me), new JSONObject().put("schedule_seq", schedule(me, null, "Liked " + word, "private")));
        String cal = post("/calendar/list", sid(me), new JSONObject()).getJSONArray("calendar").getJSONObject(0).getString("seq");
        post("/schedule/create", sid(me), new JSONObject().put("calendar_seq", cal).put("title", "Plain " + word)
                .put("start_dt", "2999-01-01 10:00").put("end_dt", "2999-01-01 11:00").put("share_type", "private"));

        GenewMainActivity activity = openMain();
        activity.findViewById(R.id.txtSearch).performClick();
        ListView list = list(activity, R.id.listSchedule);
        ((EditText) activity.findViewById(R.id.editSearchText)).setText(word);
        // The default order is the popular one, so its like puts the liked schedule at row 0.
        waitFor(() -> list.getCount() == 2);
        assertEquals("Liked " + word, text(row(list, 0), R.id.txtTitle));
        ((android.widget.RadioGroup) activity.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        // The second radio child selects the latest order, and the schedule starting in 2999 must
        // then move to row 0.
        waitFor(() -> list.getCount() == 2 && ("Plain " + word).equals(text(row(list, 0), R.id.txtTitle)));
    }

    /** J26: notices of a friend request, an accepted request and two invitations; accept, check, cart one, refuse one. */
    @Test
    public void notices() throws Exception {
        JSONObject me = me("Me");
        JSONObject ann = register("Ann"), bob = register("Bob"), host = register("Host");
        // Bob's only notice is this request, so index 0 of his list is its seq, and his acceptance
        // sends Me an "accepted" notice.
        requestFriend(me, bob);
        String request = post("/notice/list", sid(bob), new JSONObject()).getJSONArray("notice").getJSONObject(0).getString("seq");
        post("/friend/response", sid(bob), new JSONObject().put("notice_seq", request).put("response_type", "accept"));
        // Me ends with four notices: Bob's acceptance, Ann's request and the Lunch and Dinner
        // invitations; the row indexes below imply the newest come first, as Dinner, Lunch, Ann,
        // Bob.
        requestFriend(ann, me);
        meeting(host, "Lunch", 1, "", me);
        meeting(host, "Dinner", 1, "", me);

        GenewMainActivity activity = openMain();
        activity.findViewById(R.id.layoutBell).performClick();
        ListView list = list(activity, R.id.listNotice);
        waitFor(() -> list.getCount() == 4);
        TextView badge = activity.findViewById(R.id.txtNoticeCount);
        // The badge counts the same four unread notices that the list shows.
        assertEquals("4", badge.getText().toString());
        assertEquals("Ann님이 친구 요청하였습니다.", text(row(list, 2), R.id.txtMessage));

        // Row 2 is Ann's request; its dialog's positive button accepts it, which removes the
        // notice and makes Ann Me's second friend after Bob.
        click(list, 2);
        assertEquals("요청 수락", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtTitle));
        ShadowDialog.getLatestDialog().findViewById(R.id.txtPositive).performClick();
        waitToast("Ann님이 친구 리스트에 추가되었습니다.");
        waitFor(() -> list.getCount() == 3);
        assertEquals(2, post("/friend/list", sid(me), new JSONObject()).getJSONArray("friend").length());

        // After Ann's row is removed, Bob's acceptance moves up to index 2, and confirming it only
        // removes the notice.
        assertEquals("Bob님이 친구 요청을 수락하였습니다.", text(row(list, 2), R.id.txtMessage));
        click(list, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtPositive).performClick();
        waitFor(() -> list.getCount() == 2);

        // With two notices left, Lunch is at row 1; accepting the invitation puts it in the
        // schedule cart, so the cart badge becomes 1.
        assertEquals("Lunch에 초대되었습니다.", text(row(list, 1), R.id.txtMessage));
        click(list, 1);
        Dialog invite = ShadowDialog.getLatestDialog();
        assertEquals("From. Host", text(invite.getWindow().getDecorView(), R.id.txtFrom));
        invite.findViewById(R.id.txtPositive).performClick();
        waitToast("일정 바구니에 담았습니다.");
        TextView cart = activity.findViewById(R.id.txtCartCount);
        waitFor(() -> list.getCount() == 1 && "1".equals(cart.getText().toString()));

        // Only Dinner remains at row 0; the dialog's right title button refuses it, which empties
        // the list, hides the badge and leaves Lunch as the only carted schedule.
        click(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtTitleRight).performClick();
        waitToast("모임에 참석하지 않습니다.");
        waitFor(() -> activity.findViewById(R.id.txtEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, badge.getVisibility());
        JSONArray carted = post("/schedule/cart/list", sid(me), new JSONObject()).getJSONArray("schedule");
        assertEquals(1, carted.length());
        assertEquals("Lunch", carted.getJSONObject(0).getString("title"));
    }

    /**
     * Passes the position as both the position and the id to performItemClick.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    /** J30/J55/J56/J57: find a user, open his home, send a friend request, list his calendars and schedules; own home, expired session. */
    @Test
    public void findFriendAndHome() throws Exception {
        JSONObject me = me("Me");
        String name = "Zed" + System.nanoTime();
        // Zed gets a public calendar holding one public and one private schedule, so his home must
        // show only the public calendar and the public schedule.
        JSONObject zed = register(name);
        String cal = post("/calendar/create", sid(zed), new JSONObject().put("title", "Open cal").put("share_type", "public"))
                .getJSONObject("calendar").getString("seq");
        schedule(zed, cal, "Concert", "public");
        schedule(zed, cal, "Secret", "private");

        GenewMainActivity activity = openMain();
        activity.findViewById(R.id.menuSearchFriend).performClick();
        ListView list = list(activity, R.id.listSearchFriend);
        ((EditText) activity.findViewById(R.id.editSearchText)).setText(name);
        waitFor(() -> list.getCount() == 1);
        assertEquals(name, text(row(list, 0), R.id.txtName));
        list.performItemClick(row(list, 0), 0, 0);
        // next returns the activity that the tap on the search row started, which must be the
        // found user's home.
        HomeActivity home = next(activity);
        assertEquals(name, text(home.getWindow().getDecorView(), R.id.txtName));

        home.findViewById(R.id.txtRequestFriend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtPositive).performClick();
        waitToast(name + "님에게 친구 요청하였습니다.");
        NoticeModel notice = NoticeModel.parseJsonObject(post("/notice/list", sid(zed), new JSONObject()).getJSONArray("notice").getJSONObject(0));
        assertEquals("Me님이 친구 요청하였습니다.", notice.getMessage());
        // A second request to the same user is expected to be refused by the server, and the
        // screen reports it as a failed request.
        home.findViewById(R.id.txtRequestFriend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtPositive).performClick();
        waitToast("친구 요청이 실패했습니다.");

        home.findViewById(R.id.menuCalendar).performClick();
        LinearLayout calendars = home.findViewById(R.id.dynamicAreaCalendar);
        waitFor(() -> calendars.getChildCount() > 0);
        // Zed's basic calendar also exists, yet only the public one he created is expected on his
        // home.
        assertEquals(1, calendars.getChildCount());
        assertEquals("Open cal", text(calendars.getChildAt(0), R.id.txtTitle));
        home.findViewById(R.id.menuSchedule).performClick();
        LinearLayout schedules = home.findViewById(R.id.dynamicAreaSchedule);
        waitFor(() -> schedules.getChildCount() > 0);
        assertEquals(1, schedules.getChildCount());
        // The row's title starts with the schedule's day as MM.dd, which matches today because
        // schedule starts every schedule now.
        assertEquals(new SimpleDateFormat("MM.dd").format(Calendar.getInstance().getTime()) + " Concert",
                text(schedules.getChildAt(0), R.id.txtTitle));

        // Opened with the logged-in user's own model, the home hides the friend request button.
        Intent own = new Intent().putExtra("MODEL", Session.getInstance().getUserModel());
        HomeActivity mine = Robolectric.buildActivity(HomeActivity.class, own).setup().get();
        assertEquals(View.GONE, mine.findViewById(R.id.txtRequestFriend).getVisibility());
        mine.findViewById(R.id.menuSchedule).performClick();
        waitToast("일정이 없습니다.");
        // After the session id is replaced by a value the server does not know, the next call is
        // expected to finish the home and start LoginActivity.
        Session.getInstance().setSessionId("expired");
        mine.findViewById(R.id.menuCalendar).performClick();
        waitFor(mine::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    /** Issue 17 find 5: a box cleared before the search for its last name answers stays empty. */
    @Test
    public void clearedFriendSearchStaysEmpty() throws Exception {
        me("Me");
        String name = "Yan" + System.nanoTime();
        register(name);
        GenewMainActivity activity = openMain();
        activity.findViewById(R.id.menuSearchFriend).performClick();
        ListView list = list(activity, R.id.listSearchFriend);
        ((EditText) activity.findViewById(R.id.editSearchText)).setText(name);
        ((EditText) activity.findViewById(R.id.editSearchText)).setText("");
        // The pause gives the search for the typed name time to answer; the list must stay empty
        // because the box was cleared before that answer arrived.
        quiet(500);
        assertEquals(0, list.getCount());
    }

    /** Issue 17 find 20: a friend search that fails after its screen was closed shows nothing and breaks nothing. */
    @Test
    public void friendSearchFailingAfterClose() throws Exception {
        me("Me");
        GenewMainActivity activity = openMain();
        activity.findViewById(R.id.menuSearchFriend).performClick();
        list(activity, R.id.listSearchFriend);
        // The static URI is saved so that the finally block can restore it, since other tests
        // share ServerConfig.
        String search = ServerConfig.FRIEND_SEARCH_URI;
        // Port 1 on the loopback address refuses connections, so the search that the typed text
        // starts is certain to fail.
        ServerConfig.FRIEND_SEARCH_URI = "http://127.0.0.1:1/friend/search";
        try {
            ((EditText) activity.findViewById(R.id.editSearchText)).setText("kim");
            activity.onBackPressed();
            // Runs the removal started by back at once, so the screen is gone before the failure
            // can arrive.
            activity.getFragmentManager().executePendingTransactions();
            quiet(500);
        } finally {
            ServerConfig.FRIEND_SEARCH_URI = search;
        }
        // No error toast may appear for a search whose screen was already closed.
        assertNotEquals("친구 리스트를 조회하지 못했습니다.", ShadowToast.getTextOfLatestToast());
    }

    /** J35: the bell badge started with the main screen shows the unread notices after its first poll. */
    @Test
    public void bellBadge() throws Exception {
        JSONObject me = me("Me");
        // Two requests give Me two unread notices before the main screen opens.
        requestFriend(register("Ann"), me);
        requestFriend(register("Bob"), me);

        GenewMainActivity activity = openMain();
        TextView badge = activity.findViewById(R.id.txtNoticeCount);
        // The badge fills itself without the bell being opened, so the test waits for its first
        // poll to make it visible.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
    }
}
