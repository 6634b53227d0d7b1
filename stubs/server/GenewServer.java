// Stand-in for the app's backend server (SERVER_URL, which can't be had) and the Google Calendar API: a small in-memory replacement, in stubs/.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Serves the app's endpoints under /app_server (JSON, always HTTP 200 with an integer "code": 0 ok,
 * 1 failure, 3 unreadable body, 10 no valid Session-Id header), user photos under /app_server/user/photo,
 * and the two Google Calendar v3 calls under /calendar/v3. All data lives in {@link Store}.
 */
public class GenewServer {
    private static final String BASE = "/app_server";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store = new Store();
    private final Map<String, Integer> sessions = new HashMap<>();
    /** account name -> calendar id -> calendar list entry; account name + "\n" + calendar id -> events. */
    private final Map<String, Map<String, JSONObject>> googleCalendars = new HashMap<>();
    private final Map<String, List<JSONObject>> googleEvents = new HashMap<>();
    private byte[] placeholder;

    private GenewServer(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "genew-server");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server; port 0 takes a free port. */
    public static GenewServer start(String host, int port) {
        // Answers go out at once (no Nagle delay against the client's delayed ACKs); read when the JDK's first server starts.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        try {
            return new GenewServer(host, port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Adds a calendar to the Google account's calendar list (colours as "#rrggbb"). */
    public synchronized void addGoogleCalendar(String accountName, String id, String summary, String backgroundColor, String foregroundColor) {
        try {
            googleCalendars.computeIfAbsent(accountName, k -> new LinkedHashMap<>()).put(id, new JSONObject()
                    .put("kind", "calendar#calendarListEntry").put("id", id).put("summary", summary)
                    .put("backgroundColor", backgroundColor).put("foregroundColor", foregroundColor));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Adds a timed event (RFC 3339 start and end) to a calendar of the Google account. */
    public synchronized void addGoogleEvent(String accountName, String calendarId, String id, String summary,
                                            String startDateTimeRfc3339, String endDateTimeRfc3339) {
        OffsetDateTime.parse(startDateTimeRfc3339);
        OffsetDateTime.parse(endDateTimeRfc3339);
        try {
            googleEvents.computeIfAbsent(accountName + "\n" + calendarId, k -> new ArrayList<>()).add(new JSONObject()
                    .put("kind", "calendar#event").put("id", id).put("summary", summary)
                    .put("start", new JSONObject().put("dateTime", startDateTimeRfc3339))
                    .put("end", new JSONObject().put("dateTime", endDateTimeRfc3339)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith(BASE + "/user/photo")) {
                byte[] image = photo(path.substring((BASE + "/user/photo").length()));
                boolean png = image.length > 1 && image[1] == 'P';
                send(ex, 200, png ? "image/png" : "image/jpeg", image);
            } else if (path.startsWith(BASE + "/")) {
                String answer = api(path.substring(BASE.length()), ex.getRequestHeaders().getFirst("Session-Id"),
                        new String(body, StandardCharsets.UTF_8).trim()).toString();
                send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/calendar/v3/")) {
                google(ex, path.substring("/calendar/v3".length()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private synchronized JSONObject api(String path, String sessionId, String text) {
        try {
            JSONObject req = text.isEmpty() || text.equals("null") ? new JSONObject() : new JSONObject(text);
            switch (path) {
                case "/register": return register(req);
                case "/login": return login(req);
                case "/login/google": return loginGoogle(req);
                default:
                    Integer me = sessionId == null ? null : sessions.get(sessionId);
                    if (me == null || !store.users.containsKey(me)) return code(10);
                    if (path.equals("/unregister")) {
                        sessions.values().removeIf(me::equals);
                        store.removeUser(me);
                        return code(0);
                    }
                    JSONObject answer = store.handle(me, path, req);
                    return answer == null ? code(1) : answer;
            }
        } catch (JSONException e) {
            return code(3);
        } catch (RuntimeException e) {
            return code(1);
        }
    }

    static JSONObject code(int code) {
        try {
            return new JSONObject().put("code", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject register(JSONObject req) throws JSONException {
        String email = Store.str(req, "email").trim(), password = Store.str(req, "password"), name = Store.str(req, "name").trim();
        if (email.isEmpty() || password.isEmpty() || name.isEmpty() || store.userByEmail(email) != null) return code(1);
        return loggedIn(store.addUser(email, password, name, "email"));
    }

    private JSONObject login(JSONObject req) throws JSONException {
        Store.User u = store.userByEmail(Store.str(req, "email").trim());
        if (u == null || u.password == null || !u.password.equals(Store.str(req, "password"))) return code(1);
        return loggedIn(u);
    }

    /** Google login by account name: creates the user (type "google") on first use. */
    private JSONObject loginGoogle(JSONObject req) throws JSONException {
        String email = Store.str(req, "email").trim();
        if (email.isEmpty()) return code(1);
        Store.User u = store.userByEmail(email);
        return loggedIn(u != null ? u : store.addUser(email, null, email.split("@")[0], "google"));
    }

    private JSONObject loggedIn(Store.User u) throws JSONException {
        String id = UUID.randomUUID().toString();
        sessions.put(id, u.seq);
        return code(0).put("session_id", id).put("user", store.userJson(u));
    }

    /** The user's uploaded photo for "/<seq>[?v=n]", else a plain grey square. */
    private synchronized byte[] photo(String suffix) throws IOException {
        String digits = suffix.startsWith("/") ? suffix.substring(1) : "";
        if (digits.matches("\\d{1,9}")) {
            Store.User u = store.users.get(Integer.parseInt(digits));
            if (u != null && u.photo != null) return u.photo;
        }
        if (placeholder == null) {
            BufferedImage image = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 80; y++) for (int x = 0; x < 80; x++) image.setRGB(x, y, 0xBDBDBD);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            placeholder = out.toByteArray();
        }
        return placeholder;
    }

    static byte[] decodePhoto(String base64) {
        int comma = base64.indexOf(',');
        if (base64.startsWith("data:") && comma > 0) base64 = base64.substring(comma + 1);
        return Base64.getMimeDecoder().decode(base64);
    }

    /** GET users/me/calendarList and GET calendars/{id}/events for the account in the Google-Account header. */
    private void google(HttpExchange ex, String path) throws IOException {
        // The real Calendar API finds the user from the OAuth access token in the Authorization
        // header. Here the account is only the Google-Account header, and a missing header becomes
        // the account name "null".
        String account = String.valueOf(ex.getRequestHeaders().getFirst("Google-Account"));
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        // Only timeMin and timeMax are read. Other query parameters that the real API honours,
        // such as maxResults, pageToken or q, are ignored.
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        String calendarId = path.startsWith("/calendars/") && path.endsWith("/events") ? path.substring(11, path.length() - 7) : null;
        JSONObject answer;
        int status = 200;
        synchronized (this) {
            try {
                if (path.equals("/users/me/calendarList")) {
                    // The whole calendar list comes back at once with no nextPageToken, unlike the
                    // real API, which pages its results.
                    answer = new JSONObject().put("kind", "calendar#calendarList")
                            .put("items", new JSONArray(googleCalendars.getOrDefault(account, Map.of()).values()));
                } else if (calendarId != null && googleCalendars.getOrDefault(account, Map.of()).containsKey(calendarId)) {
                    OffsetDateTime min = query.containsKey("timeMin") ? OffsetDateTime.parse(query.get("timeMin")) : null;
                    OffsetDateTime max = query.containsKey("timeMax") ? OffsetDateTime.parse(query.get("timeMax")) : null;
                    List<JSONObject> items = new ArrayList<>();
                    for (JSONObject e : googleEvents.getOrDefault(account + "\n" + calendarId, List.of())) {
                        OffsetDateTime start = OffsetDateTime.parse(e.getJSONObject("start").getString("dateTime"));
                        OffsetDateTime end = OffsetDateTime.parse(e.getJSONObject("end").getString("dateTime"));
                        if ((min == null || end.isAfter(min)) && (max == null || start.isBefore(max))) items.add(e);
                    }
                    // Events here are always sorted by start time, while the real API returns an
                    // unspecified order unless orderBy is requested.
                    items.sort(Comparator.comparing(e -> OffsetDateTime.parse(e.optJSONObject("start").optString("dateTime")).toInstant()));
                    answer = new JSONObject().put("kind", "calendar#events").put("items", new JSONArray(items));
                } else {
                    status = 404;
                    answer = new JSONObject().put("error", new JSONObject().put("code", 404).put("message", "Not Found"));
                }
            } catch (JSONException | RuntimeException e) {
                // An unparsable time answers HTTP 400 with a body of {"code":400}, not the "error"
                // object that the real API returns.
                status = 400;
                answer = code(400);
            }
        }
        send(ex, status, "application/json; charset=utf-8",
                answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static String now() {
        return LocalDateTime.now().format(DT);
    }

    /** "yyyy-MM-dd HH:mm" normalised, or null when it does not parse. */
    static String dateTime(String s) {
        try {
            return LocalDateTime.parse(s.trim(), DT).format(DT);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "yyyy-MM-dd" normalised, or null when it does not parse. */
    static String date(String s) {
        try {
            return LocalDate.parse(s.trim()).toString();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
