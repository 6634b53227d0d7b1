/*
 * Runs the in-memory GenewServer on a free local port for each test and drives it over real HTTP
 * connections. App calls are JSON POSTs under /app_server that carry a Session-Id header. The
 * server answers every one with HTTP 200 and puts the outcome in an integer code (0 ok, 1 refused,
 * 10 no valid session), so the tests check that code along with the data returned. The helpers
 * build state in order: register gives a session, basicCalendar finds that user's calendar, and
 * schedule creates an entry in it. The Google Calendar test seeds data through the server's add
 * methods and reads it back with plain GETs that carry the Google-Account header.
 */
package server;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The replacement server's rules that the app's jobs rest on, over HTTP. */
public class GenewServerTest {
    private GenewServer server;

    /**
     * Port 0 lets the server take any free port, which getPort reads back. A new server per test
     * means no users, sessions or schedules carry over from one test to the next.
     */
    @Before
    public void setUp() {
        server = GenewServer.start("127.0.0.1", 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A plain GET with at most one extra header, used for the Google Calendar endpoints.
     * HttpURLConnection's getInputStream throws an IOException on a 4xx or 5xx answer, so a 404 or
     * 400 fails the test instead of returning a body.
     */
    private String get(String path, String header, String value) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        if (header != null) c.setRequestProperty(header, value);
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Setting doOutput turns the request into a POST. The body is always written, and the server
     * reads an empty one as {}. Bodies use single quotes and unquoted keys, which org.json's
     * lenient parser accepts.
     */
    private JSONObject call(String session, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/app_server" + path).openConnection();
        if (session != null) c.setRequestProperty("Session-Id", session);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Every app call, refused or not, comes back as HTTP 200; success or failure shows only in
        // the code field.
        assertEquals(200, c.getResponseCode());
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * The email is built from the name, so each name can be registered only once per test. A
     * second register of the same name gets code 1 and no session_id, and getString then throws.
     */
    private String register(String name) throws Exception {
        return call(null, "/register", "{email:'" + name + "@x.kr',password:'pw',name:'" + name + "'}").getString("session_id");
    }

    /**
     * For a new user the list holds only the basic calendar that the server creates on
     * registration, and calendarList sorts the basic calendar first anyway.
     */
    private String basicCalendar(String session) throws Exception {
        return call(session, "/calendar/list", "{}").getJSONArray("calendar").getJSONObject(0).getString("seq");
    }

    /**
     * extra is pasted inside the braces, so it must begin with a comma. The empty price sent here
     * is stored as "0".
     */
    private String schedule(String session, String start, String end, String extra) throws Exception {
        return call(session, "/schedule/create", "{calendar_seq:'" + basicCalendar(session) + "',title:'t',start_dt:'" + start
                + "',end_dt:'" + end + "',price:'',allday:false" + extra + "}").getJSONObject("schedule").getString("seq");
    }

    /**
     * Joins the key's values in list order with single spaces; for example, items with seqs 5 and
     * 8 give "5 8", and an empty list gives "".
     */
    private String seqs(JSONArray list, String key) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.length(); i++) b.append(list.getJSONObject(i).getString(key)).append(' ');
        return b.toString().trim();
    }

    /**
     * Every call beyond register and login needs a Session-Id that maps to a live user, so a
     * missing session and an unknown one both get code 10.
     */
    @Test
    public void sessionIsRequired() throws Exception {
        assertEquals(10, call(null, "/login/check", "").getInt("code"));
        assertEquals(10, call("nope", "/schedule/memo/list", "{}").getInt("code"));
        String session = register("kim");
        assertEquals(1, call(null, "/login", "{email:'kim@x.kr',password:'bad'}").getInt("code"));
        assertEquals("kim", call(session, "/login/check", "").getJSONObject("user").getString("name"));
        assertEquals(0, call(session, "/unregister", "{}").getInt("code"));
        // Unregister drops the user and every session of that user, so the old session id is
        // answered with 10 from then on.
        assertEquals(10, call(session, "/login/check", "").getInt("code"));
    }

    @Test
    public void onlyTheOwnerChanges() throws Exception {
        String a = register("a"), b = register("b");
        String seq = schedule(a, "2026-03-01 10:00", "2026-03-01 11:00", ",share_type:'public'");
        assertEquals("0", call(a, "/schedule/select", "{seq:'" + seq + "'}").getJSONObject("schedule").getString("price"));
        // b names its own calendar, so the only check that can fail is ownership of a's schedule.
        String body = "{seq:'" + seq + "',calendar_seq:'" + basicCalendar(b) + "',start_dt:'2026-03-01 10:00',end_dt:'2026-03-01 11:00'}";
        assertEquals(1, call(b, "/schedule/update", body).getInt("code"));
        assertEquals(1, call(b, "/schedule/delete", "{seq:'" + seq + "'}").getInt("code"));
        // b is not the owner of a's basic calendar, so the delete is refused (the server also
        // never deletes a basic calendar, even for its owner).
        assertEquals(1, call(b, "/calendar/delete", "{seq:'" + basicCalendar(a) + "'}").getInt("code"));
        // Creating into a's calendar is refused because b is neither its owner nor in its share
        // list.
        assertEquals(1, call(b, "/schedule/create", "{calendar_seq:'" + basicCalendar(a) + "',start_dt:'2026-03-01 10:00',end_dt:'2026-03-01 11:00'}").getInt("code"));
        assertEquals(0, call(a, "/schedule/delete", "{seq:'" + seq + "'}").getInt("code"));
    }

    @Test
    public void listsKeepToTheDateRange() throws Exception {
        String a = register("a"), b = register("b");
        String march = schedule(a, "2026-02-20 10:00", "2026-03-02 11:00", ",share_type:'public'");
        String april = schedule(a, "2026-04-10 10:00", "2026-04-10 11:00", ",share_type:'friend'");
        String range = "{start_date:'2026-03-01',end_date:'2026-04-09'}";
        // The list compares dates only. The March entry runs from 2026-02-20 to 2026-03-02, so it
        // overlaps 03-01..04-09 and is listed; the April entry starts on 04-10 and is not.
        assertEquals(march, seqs(call(a, "/schedule/list", range).getJSONArray("schedule"), "seq"));
        call(b, "/friend/request", "{receiver_seq:'" + call(a, "/login/check", "").getJSONObject("user").getString("seq") + "'}");
        // b's request leaves a single unread notice for a, and that notice carries the seq that
        // friend/response needs.
        JSONObject notice = call(a, "/notice/list", "{}").getJSONArray("notice").getJSONObject(0);
        assertEquals("friend_request", notice.getString("type"));
        assertEquals(0, call(a, "/friend/response", "{notice_seq:'" + notice.getString("seq") + "',response_type:'accept'}").getInt("code"));
        // Unlike the list, the feed takes only items whose start date lies inside the range. The
        // March entry starts on 02-20 and is left out even though a and b are now friends, and the
        // April entry falls after the range.
        assertEquals("", seqs(call(b, "/schedule/feed/list", range).getJSONArray("schedule"), "seq"));
        assertEquals(april, seqs(call(b, "/schedule/feed/list", "{start_date:'2026-04-01',end_date:'2026-04-30'}").getJSONArray("schedule"), "seq"));
        // Log entries are stamped with the time they were made, so a range in the year 2000 finds
        // none.
        assertEquals(0, call(a, "/log/list", "{start_date:'2000-01-01',end_date:'2000-12-31'}").getJSONArray("log").length());
    }

    @Test
    public void invitationsMoveThroughTheirStates() throws Exception {
        String host = register("host"), b = register("b"), c = register("c");
        String bSeq = call(b, "/login/check", "").getJSONObject("user").getString("seq");
        String cSeq = call(c, "/login/check", "").getJSONObject("user").getString("seq");
        // A quota of 1 lets exactly one invitee attend, which is what makes c's attend below fail.
        String seq = schedule(host, "2099-05-01 10:00", "2099-05-01 12:00", ",meeting:true,quota:'1',share_type:'invited'");
        // The string is left open after status:' so that each use appends the status word and the
        // closing characters.
        String meeting = "{schedule_seq:'" + seq + "',status:'";
        // The empty receiver fails to parse and is skipped; b and c each get the "invite" status
        // and a schedule_invite notice.
        assertEquals(0, call(host, "/schedule/invite", "{schedule_seq:'" + seq + "',receiver_user:['" + bSeq + "','" + cSeq + "','']}").getInt("code"));
        JSONObject notice = call(b, "/notice/list", "{}").getJSONArray("notice").getJSONObject(0);
        assertEquals(seq, notice.getString("related_seq"));
        assertEquals(0, call(b, "/schedule/invite/response", "{notice_seq:'" + notice.getString("seq") + "',schedule_seq:'" + seq + "',status:'cart'}").getInt("code"));
        // Answering with the notice's seq marks that notice checked, so b has no unread notice
        // left.
        assertEquals(0, call(b, "/notice/count", "{}").getInt("count"));
        assertEquals(1, call(b, "/schedule/cart/count", "{}").getInt("count"));
        // Moving from cart to attend takes b out of the cart count. No notice_seq is sent, so only
        // the schedule's own invite notices are checked.
        assertEquals(0, call(b, "/schedule/invite/response", meeting + "attend'}").getInt("code"));
        assertEquals(0, call(b, "/schedule/cart/count", "{}").getInt("count"));
        // Refused because b already fills the quota of 1.
        assertEquals(1, call(c, "/schedule/invite/response", meeting + "attend'}").getInt("code"));
        // Cancel only withdraws an attendance, and c's invitation is still in its first "invite"
        // state.
        assertEquals(1, call(c, "/schedule/invite/response", meeting + "cancel'}").getInt("code"));
        assertEquals(bSeq, seqs(call(host, "/schedule/invite/user/list", meeting + "attend'}").getJSONArray("users"), "seq"));
        assertEquals("b", call(host, "/schedule/host/list", "{}").getJSONArray("schedule").getJSONObject(0).getString("attend_user_names"));
        // After b cancels, b's status is "cancel", so b no longer counts as attending.
        assertEquals(0, call(b, "/schedule/invite/response", meeting + "cancel'}").getInt("code"));
        assertEquals(0, call(b, "/schedule/attend/count", "{}").getInt("count"));
        assertEquals(0, call(host, "/schedule/status", "{seq:'" + seq + "',status:'close'}").getInt("code"));
        // Once the host closes the meeting, cart and attend are refused for everyone.
        assertEquals(1, call(c, "/schedule/invite/response", meeting + "cart'}").getInt("code"));
    }

    @Test
    public void googleEventsKeepToTheTimeRange() throws Exception {
        server.addGoogleCalendar("me@gmail.com", "cal1", "Work", "#ff0000", "#ffffff");
        server.addGoogleEvent("me@gmail.com", "cal1", "e1", "in", "2026-03-02T10:00:00+09:00", "2026-03-02T11:00:00+09:00");
        server.addGoogleEvent("me@gmail.com", "cal1", "e2", "out", "2026-05-02T10:00:00+09:00", "2026-05-02T11:00:00+09:00");
        assertEquals("cal1", seqs(new JSONObject(get("/calendar/v3/users/me/calendarList", "Google-Account", "me@gmail.com")).getJSONArray("items"), "id"));
        // The + of timeMin's offset is sent as %2B. e1 on 2026-03-02 ends after timeMin and starts
        // before timeMax; e2 in May starts after timeMax and is dropped.
        String events = get("/calendar/v3/calendars/cal1/events?timeMin=2026-03-01T00:00:00.000%2B09:00&timeMax=2026-04-01T00:00:00Z", "Google-Account", "me@gmail.com");
        assertEquals("e1", seqs(new JSONObject(events).getJSONArray("items"), "id"));
    }
}
