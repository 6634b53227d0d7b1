// Stand-in for the app's backend server (SERVER_URL, which can't be had): the in-memory data and endpoint rules of the replacement, in stubs/.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Users, friends, calendars, schedules with invitations, likes and comments, diaries, todos, goals,
 * notices and the activity log. "me" is always the session user; every change is owner-only.
 * A handler answers null for a refused request (code 1).
 */
class Store {
    /** Something a user owns. */
    static class Item { int seq, user; }
    static class User { int seq, photoVersion; String email, password, name, tagline = "", type; byte[] photo; }
    static class Cal extends Item { boolean basic; String title, description, bg, font, shareType; Set<Integer> shareUser = new LinkedHashSet<>(); }
    static class Sched extends Item {
        int cal; boolean allday, meeting; Set<Integer> shareUser = new LinkedHashSet<>();
        String title, description, location, start, end, shareType, price, quota, status, alarm;
        Map<Integer, String> invites = new LinkedHashMap<>(); Set<Integer> likes = new LinkedHashSet<>();
    }
    static class Comment extends Item { int sched; String text, created; }
    static class Diary extends Item { int cal; String title, description, location, date, shareType; }
    static class Todo extends Item { String title, description, date, status; }
    static class Goal extends Item { String title, description, repeat, start, end; }
    static class GoalDay { int seq, parent; String date, status; }
    static class Notice { int seq, receiver, sender, related; String type; boolean checked; }
    static class Log extends Item { int related; String target, title, location, shareType, relatedDt, created; }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Set<String> friendships = new LinkedHashSet<>();
    final Map<Integer, Cal> cals = new LinkedHashMap<>();
    final Map<Integer, Sched> scheds = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final Map<Integer, Diary> diaries = new LinkedHashMap<>();
    final Map<Integer, Todo> todos = new LinkedHashMap<>();
    final Map<Integer, Goal> goals = new LinkedHashMap<>();
    final Map<Integer, GoalDay> goalDays = new LinkedHashMap<>();
    final Map<Integer, Notice> notices = new LinkedHashMap<>();
    final Map<Integer, Log> logs = new LinkedHashMap<>();
    private int next = 1;

    JSONObject handle(int me, String path, JSONObject r) throws JSONException {
        switch (path) {
            case "/login/check": return ok().put("user", userJson(users.get(me)));
            case "/user/update": return updateUser(me, r);
            case "/calendar/create": return saveCalendar(me, r, false);
            case "/calendar/update": return saveCalendar(me, r, true);
            case "/calendar/list": return calendarList(me, target(me, r));
            case "/calendar/delete": return deleteCalendar(me, r);
            case "/schedule/create": return saveSchedule(me, r, false);
            case "/schedule/update": return saveSchedule(me, r, true);
            case "/schedule/select": return canSee(me, scheds.get(num(r, "seq"))) ? ok().put("schedule", schedJson(me, scheds.get(num(r, "seq")))) : null;
            case "/schedule/delete": return own(scheds.get(num(r, "seq")), me) == null ? null : remove(scheds.get(num(r, "seq")));
            case "/schedule/status": return setStatus(me, r);
            case "/schedule/list": return scheduleList(me, r);
            case "/schedule/memo/list": return schedules(me, s -> s.user == me && memo(s));
            case "/schedule/memo/delete": return memo(own(scheds.get(num(r, "seq")), me)) ? remove(scheds.get(num(r, "seq"))) : null;
            case "/schedule/search/list": return searchSchedules(me, r, false);
            case "/schedule/popular/list": return searchSchedules(me, r, true);
            case "/schedule/feed/list": return feed(me, r, true);
            case "/schedule/host/list": return schedules(me, s -> hosted(s, me));
            case "/schedule/host/count": return count(scheds.values(), s -> hosted(s, me) && ongoing(s));
            case "/schedule/attend/list": return schedules(me, s -> attending(s, me));
            case "/schedule/attend/count": return count(scheds.values(), s -> attending(s, me) && ongoing(s));
            case "/schedule/cart/list": return schedules(me, s -> carted(s, me));
            case "/schedule/cart/count": return count(scheds.values(), s -> carted(s, me));
            case "/schedule/alarm/list": return alarms(me, r);
            case "/schedule/invite": return invite(me, r);
            case "/schedule/invite/response": return inviteResponse(me, r);
            case "/schedule/invite/user/list": return inviteUsers(me, r);
            case "/schedule/like": case "/schedule/like/cancel": return like(me, r, path.endsWith("like"));
            case "/schedule/like/list": return likeList(me, r);
            case "/schedule/comment/create": return createComment(me, r);
            case "/schedule/comment/delete": return deleteComment(me, r);
            case "/schedule/comment/list": return commentList(me, r);
            case "/diary/create": return saveDiary(me, r, false);
            case "/diary/update": return saveDiary(me, r, true);
            case "/diary/list": return diaryList(me, r);
            case "/diary/delete": return own(diaries.get(num(r, "seq")), me) == null ? null : removed(diaries.remove(num(r, "seq")));
            case "/diary/feed/list": return feed(me, r, false);
            case "/todo/create": return saveTodo(me, r, false);
            case "/todo/update": return saveTodo(me, r, true);
            case "/todo/list": return todoList(me, r);
            case "/todo/check": return checkTodo(me, r);
            case "/todo/delete": return own(todos.get(num(r, "seq")), me) == null ? null : removed(todos.remove(num(r, "seq")));
            case "/goal/create": return saveGoal(me, r, false);
            case "/goal/update": return saveGoal(me, r, true);
            case "/goal/list": return goalList(me, r);
            case "/goal/check": return checkGoal(me, r);
            case "/goal/delete": return deleteGoal(me, r);
            case "/friend/search": return searchFriends(me, r);
            case "/friend/request": return friendRequest(me, r);
            case "/friend/response": return friendResponse(me, r);
            case "/friend/list": return friendList(target(me, r));
            case "/notice/list": return noticeList(me);
            case "/notice/count": return count(notices.values(), n -> n.receiver == me && !n.checked);
            case "/notice/check": return checkNotice(me, num(r, "seq"));
            case "/log/list": return logList(me, r);
            default: return null;
        }
    }

    // ---- helpers

    static JSONObject ok() {
        return GenewServer.code(0);
    }

    /** A string field; absent or JSON null gives "". */
    static String str(JSONObject r, String key) {
        return r.isNull(key) ? "" : r.optString(key);
    }

    /** A seq sent as string or number; 0 when absent or not a number. */
    static int num(JSONObject r, String key) {
        try {
            return Integer.parseInt(str(r, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The user_seq asked for, or me when it is missing or unknown. */
    private int target(int me, JSONObject r) {
        return users.containsKey(num(r, "user_seq")) ? num(r, "user_seq") : me;
    }

    /** The item when it exists and is owned by me, else null. */
    private static <T extends Item> T own(T item, int me) {
        return item != null && item.user == me ? item : null;
    }

    private Set<Integer> userSeqs(JSONObject r, String key, int me) {
        Set<Integer> result = new LinkedHashSet<>();
        JSONArray a = r.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            try {
                int u = Integer.parseInt(a.optString(i).trim());
                if (u != me && users.containsKey(u)) result.add(u);
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    /** Comma-joined, or null (the key is then left out) when empty. */
    private static String joined(Collection<?> values) {
        return values.isEmpty() ? null : values.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    private static <T> JSONObject count(Collection<T> items, Predicate<T> filter) throws JSONException {
        return ok().put("count", (int) items.stream().filter(filter).count());
    }

    private JSONObject removed(Object item) {
        return item == null ? null : ok();
    }

    /** Start and end dates of a range request, or null when either does not parse. */
    private static String[] range(JSONObject r) {
        String start = GenewServer.date(str(r, "start_date")), end = GenewServer.date(str(r, "end_date"));
        return start == null || end == null ? null : new String[]{start, end};
    }

    private static boolean in(String date, String[] range) {
        return date.compareTo(range[0]) >= 0 && date.compareTo(range[1]) <= 0;
    }

    private void log(int user, String target, int related, String title, String location, String shareType, String relatedDt) {
        Log l = new Log();
        l.seq = next++; l.user = user; l.target = target; l.related = related; l.title = title;
        l.location = location; l.shareType = shareType; l.relatedDt = relatedDt; l.created = GenewServer.now();
        logs.put(l.seq, l);
    }

    private void notice(int receiver, int sender, String type, int related) {
        Notice n = new Notice();
        n.seq = next++; n.receiver = receiver; n.sender = sender; n.type = type; n.related = related;
        notices.put(n.seq, n);
    }

    // ---- users and friends

    User userByEmail(String email) {
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    /** A new user with the basic calendar. */
    User addUser(String email, String password, String name, String type) {
        User u = new User();
        u.seq = next++; u.email = email; u.password = password; u.name = name; u.type = type;
        users.put(u.seq, u);
        Cal c = new Cal();
        c.seq = next++; c.user = u.seq; c.basic = true; c.title = "기본 캘린더"; c.description = "";
        c.bg = "#9a9cff"; c.font = "#000000"; c.shareType = "private";
        cals.put(c.seq, c);
        return u;
    }

    JSONObject userJson(User u) throws JSONException {
        return new JSONObject().put("seq", u.seq).put("email", u.email).put("name", u.name).put("tagline", u.tagline)
                .put("photo_url", photoUrl(u)).put("type", u.type);
    }

    private static String photoUrl(User u) {
        return u.photo == null ? "" : "/" + u.seq + "?v=" + u.photoVersion;
    }

    private JSONObject users(Collection<Integer> seqs, String key) throws JSONException {
        JSONArray a = new JSONArray();
        for (int seq : seqs) if (users.containsKey(seq)) a.put(userJson(users.get(seq)));
        return ok().put(key, a);
    }

    /** Name and tagline when given; a base64 "photo" (optionally a data: URL) replaces the photo. */
    private JSONObject updateUser(int me, JSONObject r) throws JSONException {
        User u = users.get(me);
        if (r.has("name") && str(r, "name").trim().isEmpty()) return null;
        if (r.has("name")) u.name = str(r, "name").trim();
        if (r.has("tagline")) u.tagline = str(r, "tagline");
        if (!str(r, "photo").isEmpty()) {
            u.photo = GenewServer.decodePhoto(str(r, "photo"));
            u.photoVersion++;
        }
        return ok().put("user", userJson(u));
    }

    /** Removes the user and everything the user made or took part in. */
    void removeUser(int me) {
        users.remove(me);
        friendships.removeIf(f -> f.startsWith(me + ":") || f.endsWith(":" + me));
        new ArrayList<>(cals.values()).stream().filter(c -> c.user == me).forEach(c -> deleteCalendar(c));
        new ArrayList<>(scheds.values()).stream().filter(s -> s.user == me).forEach(this::remove);
        for (Cal c : cals.values()) c.shareUser.remove(me);
        for (Sched s : scheds.values()) {
            s.shareUser.remove(me); s.invites.remove(me); s.likes.remove(me);
        }
        comments.values().removeIf(c -> c.user == me);
        diaries.values().removeIf(d -> d.user == me);
        todos.values().removeIf(t -> t.user == me);
        goals.values().removeIf(g -> g.user == me);
        goalDays.values().removeIf(d -> !goals.containsKey(d.parent));
        notices.values().removeIf(n -> n.receiver == me || n.sender == me);
        logs.values().removeIf(l -> l.user == me);
    }

    private boolean friends(int a, int b) {
        return friendships.contains(Math.min(a, b) + ":" + Math.max(a, b));
    }

    private List<Integer> friendsOf(int user) {
        List<Integer> result = new ArrayList<>();
        for (int u : users.keySet()) if (friends(user, u)) result.add(u);
        return result;
    }

    private JSONObject friendList(int user) throws JSONException {
        return users(friendsOf(user), "friend");
    }

    private JSONObject searchFriends(int me, JSONObject r) throws JSONException {
        String word = str(r, "name").trim().toLowerCase();
        List<Integer> found = new ArrayList<>();
        for (User u : users.values())
            if (u.seq != me && (u.name.toLowerCase().contains(word) || u.email.toLowerCase().contains(word))) found.add(u.seq);
        return users(page(found, r), "friend");
    }

    private static <T> List<T> page(List<T> list, JSONObject r) {
        int perPage = Math.max(1, num(r, "per_page") > 0 ? num(r, "per_page") : 100), page = Math.max(1, num(r, "page"));
        int from = Math.min(list.size(), (page - 1) * perPage);
        return list.subList(from, Math.min(list.size(), from + perPage));
    }

    private JSONObject friendRequest(int me, JSONObject r) {
        int to = num(r, "receiver_seq");
        if (to == me || !users.containsKey(to) || friends(me, to)) return null;
        for (Notice n : notices.values())
            if (!n.checked && n.type.equals("friend_request") && (n.sender == me && n.receiver == to || n.sender == to && n.receiver == me)) return null;
        notice(to, me, "friend_request", 0);
        return ok();
    }

    private JSONObject friendResponse(int me, JSONObject r) {
        Notice n = notices.get(num(r, "notice_seq"));
        String answer = str(r, "response_type");
        if (n == null || n.receiver != me || n.checked || !n.type.equals("friend_request")
                || !answer.equals("accept") && !answer.equals("refuse")) return null;
        n.checked = true;
        if (answer.equals("accept") && users.containsKey(n.sender)) {
            friendships.add(Math.min(me, n.sender) + ":" + Math.max(me, n.sender));
            notice(n.sender, me, "friend_accept", 0);
        }
        return ok();
    }

    // ---- notices and log

    private JSONObject noticeList(int me) throws JSONException {
        JSONArray a = new JSONArray();
        List<Notice> list = new ArrayList<>(notices.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            Notice n = list.get(i);
            if (n.receiver != me || n.checked) continue;
            Sched s = scheds.get(n.related);
            a.put(new JSONObject().put("seq", n.seq).put("type", n.type).put("sender_seq", n.sender)
                    .put("sender_name", users.containsKey(n.sender) ? users.get(n.sender).name : "")
                    .put("related_seq", n.related).put("related_title", s == null ? "" : s.title));
        }
        return ok().put("notice", a);
    }

    private JSONObject checkNotice(int me, int seq) {
        Notice n = notices.get(seq);
        if (n == null || n.receiver != me) return null;
        n.checked = true;
        return ok();
    }

    private JSONObject logList(int me, JSONObject r) throws JSONException {
        String[] range = range(r);
        if (range == null) return null;
        JSONArray a = new JSONArray();
        for (Log l : logs.values())
            if (l.user == me && in(l.created.substring(0, 10), range))
                a.put(new JSONObject().put("userSeq", l.user).put("target", l.target).put("action", "create")
                        .put("related_seq", l.related).put("related_title", l.title).put("related_location", l.location)
                        .put("related_share_type", l.shareType).put("create_dt", l.created).put("related_create_dt", l.relatedDt));
        return ok().put("log", a);
    }

    // ---- calendars

    private boolean member(Cal c, int user) {
        return c != null && (c.user == user || c.shareUser.contains(user));
    }

    private JSONObject calJson(Cal c) throws JSONException {
        return new JSONObject().put("seq", c.seq).put("user_seq", c.user).put("title", c.title).put("description", c.description)
                .put("basic", c.basic ? 1 : 0).put("background_color", c.bg).put("font_color", c.font)
                .put("share_type", c.shareType).put("share_user", joined(c.shareUser));
    }

    private static String color(JSONObject r, String key, String fallback) {
        return str(r, key).matches("#[0-9a-fA-F]{6}") ? str(r, key) : fallback;
    }

    /** Create, or owner-only update; the basic calendar stays the only basic one. */
    private JSONObject saveCalendar(int me, JSONObject r, boolean update) throws JSONException {
        Cal c = update ? own(cals.get(num(r, "seq")), me) : null;
        boolean create = !update;
        if (update && c == null || create && !str(r, "seq").isEmpty()) return null;
        if (create) {
            c = new Cal();
            c.seq = next++; c.user = me;
        }
        c.title = str(r, "title"); c.description = str(r, "description");
        c.bg = color(r, "background_color", "#9a9cff"); c.font = color(r, "font_color", "#000000");
        c.shareType = str(r, "share_type").equals("public") ? "public" : "private";
        c.shareUser = userSeqs(r, "share_user", me);
        if (r.optBoolean("basic")) for (Cal other : cals.values()) if (other.user == me) other.basic = false;
        if (r.optBoolean("basic") || create && cals.values().stream().noneMatch(o -> o.user == me && o.basic)) c.basic = true;
        cals.put(c.seq, c);
        if (create) log(me, "calendar", c.seq, c.title, "", c.shareType, GenewServer.now());
        return ok().put("calendar", calJson(c));
    }

    /** Mine (basic first) and those shared with me; another user's: public ones or those shared with me. */
    private JSONObject calendarList(int me, int user) throws JSONException {
        JSONArray a = new JSONArray();
        List<Cal> list = new ArrayList<>();
        for (Cal c : cals.values())
            if (user == me ? member(c, me) : c.user == user && (c.shareType.equals("public") || c.shareUser.contains(me))) list.add(c);
        list.sort(Comparator.comparing((Cal c) -> !(c.basic && c.user == user)));
        for (Cal c : list) a.put(calJson(c));
        return ok().put("calendar", a);
    }

    private JSONObject deleteCalendar(int me, JSONObject r) {
        Cal c = own(cals.get(num(r, "seq")), me);
        if (c == null || c.basic) return null;
        deleteCalendar(c);
        return ok();
    }

    private void deleteCalendar(Cal c) {
        cals.remove(c.seq);
        new ArrayList<>(scheds.values()).stream().filter(s -> s.cal == c.seq).forEach(this::remove);
        diaries.values().removeIf(d -> d.cal == c.seq);
    }

    // ---- schedules

    private static boolean memo(Sched s) {
        return s != null && "memo".equals(s.status);
    }

    private boolean canSee(int me, Sched s) {
        if (s == null) return false;
        if (s.user == me) return true;
        return !memo(s) && (member(cals.get(s.cal), me) || s.invites.containsKey(me) || s.shareType.equals("public")
                || s.shareType.equals("friend") && friends(me, s.user));
    }

    private boolean hosted(Sched s, int me) {
        return s.user == me && s.meeting && !memo(s);
    }

    private static boolean attending(Sched s, int me) {
        return "attend".equals(s.invites.get(me)) && !"cancel".equals(s.status);
    }

    private static boolean carted(Sched s, int me) {
        return "cart".equals(s.invites.get(me)) && !"cancel".equals(s.status);
    }

    private static boolean ongoing(Sched s) {
        return s.end.compareTo(GenewServer.now()) > 0 && !"cancel".equals(s.status);
    }

    private List<String> names(Sched s, String status) {
        List<String> result = new ArrayList<>();
        s.invites.forEach((u, st) -> { if ((status == null || status.equals(st)) && users.containsKey(u)) result.add(users.get(u).name); });
        return result;
    }

    private JSONObject schedJson(int me, Sched s) throws JSONException {
        Cal c = cals.get(s.cal);
        User owner = users.get(s.user);
        return new JSONObject().put("seq", s.seq).put("calendar_seq", s.cal).put("calendar_title", c == null ? "" : c.title)
                .put("user_seq", s.user).put("user_name", owner.name).put("user_photo_url", photoUrl(owner))
                .put("title", s.title).put("description", s.description).put("location", s.location)
                .put("start_dt", s.start).put("end_dt", s.end)
                .put("background_color", c == null ? "#9a9cff" : c.bg).put("font_color", c == null ? "#000000" : c.font)
                .put("share_type", s.shareType).put("share_user", joined(s.shareUser))
                .put("allday", s.allday ? 1 : 0).put("meeting", s.meeting ? 1 : 0).put("price", s.price).put("quota", s.quota)
                .put("status", s.status).put("like_count", s.likes.size()).put("check_like", s.likes.contains(me) ? 1 : 0)
                .put("alarm", s.alarm).put("invite_user_names", joined(names(s, null)))
                .put("attend_user_names", joined(names(s, "attend"))).put("cancel_user_names", joined(names(s, "cancel")));
    }

    private JSONObject schedules(int me, Predicate<Sched> filter) throws JSONException {
        return schedules(me, scheds.values().stream().filter(filter).collect(Collectors.toList()));
    }

    private JSONObject schedules(int me, List<Sched> list) throws JSONException {
        JSONArray a = new JSONArray();
        for (Sched s : list) a.put(schedJson(me, s));
        return ok().put("schedule", a);
    }

    /**
     * Create, or owner-only update. The calendar must be mine or shared with me. A memo turned into
     * a schedule comes as a create with "seq":"" and status "memo": it is stored as a schedule.
     */
    private JSONObject saveSchedule(int me, JSONObject r, boolean update) throws JSONException {
        Sched s = update ? own(scheds.get(num(r, "seq")), me) : null;
        boolean create = !update;
        String start = GenewServer.dateTime(str(r, "start_dt")), end = GenewServer.dateTime(str(r, "end_dt"));
        if (update && s == null || create && !str(r, "seq").isEmpty() || !member(cals.get(num(r, "calendar_seq")), me)
                || start == null || end == null || end.compareTo(start) < 0) return null;
        String status = str(r, "status");
        if (create) {
            s = new Sched();
            s.seq = next++; s.user = me;
            s.status = status.equals("memo") && !r.has("seq") ? "memo" : "progress";
        } else if (status.matches("progress|cancel|close")) {
            s.status = status;
        }
        s.cal = num(r, "calendar_seq"); s.title = str(r, "title"); s.description = str(r, "description");
        s.location = str(r, "location"); s.start = start; s.end = end;
        s.shareType = str(r, "share_type").matches("public|friend|invited|private") ? str(r, "share_type") : "private";
        s.shareUser = userSeqs(r, "share_user", me);
        s.allday = r.optBoolean("allday"); s.meeting = r.optBoolean("meeting");
        s.price = str(r, "price").trim().matches("\\d{1,15}") ? String.valueOf(Long.parseLong(str(r, "price").trim())) : "0";
        s.quota = str(r, "quota");
        s.alarm = str(r, "alarm").trim().matches("\\d{1,6}") ? str(r, "alarm").trim() : null;
        scheds.put(s.seq, s);
        if (create && !memo(s)) log(me, "schedule", s.seq, s.title, s.location, s.shareType, s.start);
        return ok().put("schedule", schedJson(me, s));
    }

    /** Deletes the schedule with its comments and notices. */
    private JSONObject remove(Sched s) {
        scheds.remove(s.seq);
        comments.values().removeIf(c -> c.sched == s.seq);
        notices.values().removeIf(n -> n.type.equals("schedule_invite") && n.related == s.seq);
        return ok();
    }

    private JSONObject setStatus(int me, JSONObject r) {
        Sched s = own(scheds.get(num(r, "seq")), me);
        if (s == null || memo(s) || !str(r, "status").matches("progress|cancel|close")) return null;
        s.status = str(r, "status");
        return ok();
    }

    /** Schedules overlapping the range in calendars of (or shared with) user_seq; for another user only those I may see. */
    private JSONObject scheduleList(int me, JSONObject r) throws JSONException {
        String[] range = range(r);
        int user = target(me, r);
        if (range == null) return null;
        return schedules(me, s -> !memo(s) && member(cals.get(s.cal), user) && (user == me || canSee(me, s))
                && s.start.substring(0, 10).compareTo(range[1]) <= 0 && s.end.substring(0, 10).compareTo(range[0]) >= 0);
    }

    private JSONObject searchSchedules(int me, JSONObject r, boolean popular) throws JSONException {
        String word = str(r, "title").trim().toLowerCase();
        List<Sched> found = scheds.values().stream().filter(s -> !memo(s) && canSee(me, s) && s.title.toLowerCase().contains(word))
                .sorted(Comparator.comparing((Sched s) -> s.start).reversed()).collect(Collectors.toList());
        if (popular) found.sort(Comparator.comparing((Sched s) -> s.likes.size()).reversed());
        return schedules(me, page(found, r));
    }

    /** Friends' public and friend-only items (and meetings I'm invited to) dated inside the range. */
    private JSONObject feed(int me, JSONObject r, boolean schedules) throws JSONException {
        String[] range = range(r);
        if (range == null) return null;
        if (schedules)
            return schedules(me, s -> s.user != me && !memo(s) && in(s.start.substring(0, 10), range)
                    && (s.shareType.matches("public|friend") && friends(me, s.user) || s.shareType.equals("invited") && s.invites.containsKey(me)));
        JSONArray a = new JSONArray();
        for (Diary d : diaries.values())
            if (d.user != me && in(d.date, range) && d.shareType.matches("public|friend") && friends(me, d.user)) a.put(diaryJson(d));
        return ok().put("diary", a);
    }

    /** My schedules and meetings I attend whose start minus alarm minutes is the given minute. */
    private JSONObject alarms(int me, JSONObject r) throws JSONException {
        String time = GenewServer.dateTime(str(r, "time"));
        if (time == null) return null;
        return schedules(me, s -> (s.user == me || attending(s, me)) && !memo(s) && !"cancel".equals(s.status) && s.alarm != null
                && LocalDateTime.parse(s.start, GenewServer.DT).minusMinutes(Long.parseLong(s.alarm)).format(GenewServer.DT).equals(time));
    }

    /** Owner only; new invitees get status "invite" and a notice, earlier ones stay as they are. */
    private JSONObject invite(int me, JSONObject r) {
        Sched s = own(scheds.get(num(r, "schedule_seq")), me);
        if (s == null || memo(s)) return null;
        for (int u : userSeqs(r, "receiver_user", me)) {
            if (s.invites.containsKey(u)) continue;
            s.invites.put(u, "invite");
            notice(u, me, "schedule_invite", s.seq);
        }
        return ok();
    }

    /**
     * My answer to my invitation: cart, attend, refuse, or cancel (of an attendance). Cart and attend
     * are refused once the meeting is cancelled or closed, attend also when the quota is full.
     */
    private JSONObject inviteResponse(int me, JSONObject r) {
        Sched s = scheds.get(num(r, "schedule_seq"));
        String status = str(r, "status"), current = s == null ? null : s.invites.get(me);
        if (current == null || !status.matches("cart|attend|refuse|cancel")) return null;
        if (status.equals("cancel") && !"attend".equals(current)) return null;
        if (status.matches("cart|attend") && s.status.matches("cancel|close")) return null;
        int quota = s.quota.trim().matches("\\d{1,9}") ? Integer.parseInt(s.quota.trim()) : 0;
        if (status.equals("attend") && !"attend".equals(current) && quota > 0 && names(s, "attend").size() >= quota) return null;
        s.invites.put(me, status);
        for (Notice n : notices.values())
            if (n.receiver == me && (n.seq == num(r, "notice_seq") || n.type.equals("schedule_invite") && n.related == s.seq)) n.checked = true;
        return ok();
    }

    private JSONObject inviteUsers(int me, JSONObject r) throws JSONException {
        Sched s = scheds.get(num(r, "schedule_seq"));
        if (!canSee(me, s)) return null;
        String status = str(r, "status");
        List<Integer> list = new ArrayList<>();
        s.invites.forEach((u, st) -> { if (status.isEmpty() || status.equals(st)) list.add(u); });
        return users(list, "users");
    }

    private JSONObject like(int me, JSONObject r, boolean like) {
        Sched s = scheds.get(num(r, "schedule_seq"));
        if (!canSee(me, s)) return null;
        if (like) s.likes.add(me); else s.likes.remove(me);
        return ok();
    }

    private JSONObject likeList(int me, JSONObject r) throws JSONException {
        Sched s = scheds.get(num(r, "schedule_seq"));
        return canSee(me, s) ? users(s.likes, "users") : null;
    }

    private JSONObject createComment(int me, JSONObject r) {
        Sched s = scheds.get(num(r, "schedule_seq"));
        if (!canSee(me, s) || str(r, "comment").trim().isEmpty()) return null;
        Comment c = new Comment();
        c.seq = next++; c.sched = s.seq; c.user = me; c.text = str(r, "comment"); c.created = GenewServer.now();
        comments.put(c.seq, c);
        return ok();
    }

    /** By its writer or the schedule's owner. */
    private JSONObject deleteComment(int me, JSONObject r) {
        Comment c = comments.get(num(r, "seq"));
        if (c == null || c.user != me && (!scheds.containsKey(c.sched) || scheds.get(c.sched).user != me)) return null;
        comments.remove(c.seq);
        return ok();
    }

    private JSONObject commentList(int me, JSONObject r) throws JSONException {
        Sched s = scheds.get(num(r, "schedule_seq"));
        if (!canSee(me, s)) return null;
        JSONArray a = new JSONArray();
        for (Comment c : comments.values())
            if (c.sched == s.seq) a.put(new JSONObject().put("seq", c.seq).put("schedule_seq", c.sched).put("user_seq", c.user)
                    .put("comment", c.text).put("user_name", users.get(c.user).name).put("user_photo_url", photoUrl(users.get(c.user)))
                    .put("create_dt", c.created));
        return ok().put("comment", a);
    }

    // ---- diaries

    private JSONObject diaryJson(Diary d) throws JSONException {
        Cal c = cals.get(d.cal);
        User owner = users.get(d.user);
        return new JSONObject().put("seq", d.seq).put("calendar_seq", d.cal).put("calendar_title", c == null ? "" : c.title)
                .put("user_seq", d.user).put("user_name", owner.name).put("user_photo_url", photoUrl(owner))
                .put("title", d.title).put("description", d.description).put("location", d.location)
                .put("background_color", c == null ? "#9a9cff" : c.bg).put("font_color", c == null ? "#000000" : c.font)
                .put("share_type", d.shareType).put("date", d.date);
    }

    private JSONObject saveDiary(int me, JSONObject r, boolean update) throws JSONException {
        Diary d = update ? own(diaries.get(num(r, "seq")), me) : null;
        boolean create = !update;
        String date = GenewServer.date(str(r, "date"));
        if (update && d == null || create && !str(r, "seq").isEmpty() || !member(cals.get(num(r, "calendar_seq")), me) || date == null) return null;
        if (create) {
            d = new Diary();
            d.seq = next++; d.user = me;
        }
        d.cal = num(r, "calendar_seq"); d.title = str(r, "title"); d.description = str(r, "description");
        d.location = str(r, "location"); d.date = date;
        d.shareType = str(r, "share_type").matches("public|friend|private") ? str(r, "share_type") : "private";
        diaries.put(d.seq, d);
        if (create) log(me, "diary", d.seq, d.title, d.location, d.shareType, d.date + " 00:00");
        return ok().put("diary", diaryJson(d));
    }

    private JSONObject diaryList(int me, JSONObject r) throws JSONException {
        String[] range = range(r);
        int user = target(me, r);
        if (range == null) return null;
        JSONArray a = new JSONArray();
        for (Diary d : diaries.values())
            if (in(d.date, range) && member(cals.get(d.cal), user) && (user == me || d.user == me || member(cals.get(d.cal), me)
                    || d.shareType.equals("public") || d.shareType.equals("friend") && friends(me, d.user))) a.put(diaryJson(d));
        return ok().put("diary", a);
    }

    // ---- todos

    private static JSONObject todoJson(Todo t) throws JSONException {
        return new JSONObject().put("seq", t.seq).put("title", t.title).put("description", t.description)
                .put("status", t.status).put("date", t.date);
    }

    private static String status(JSONObject r) {
        return str(r, "status").equals("checked") ? "checked" : "unchecked";
    }

    private JSONObject saveTodo(int me, JSONObject r, boolean update) throws JSONException {
        Todo t = update ? own(todos.get(num(r, "seq")), me) : null;
        boolean create = !update;
        String date = GenewServer.date(str(r, "date"));
        if (update && t == null || create && !str(r, "seq").isEmpty() || date == null) return null;
        if (create) {
            t = new Todo();
            t.seq = next++; t.user = me; t.status = "unchecked";
        } else if (r.has("status")) {
            t.status = status(r);
        }
        t.title = str(r, "title"); t.description = str(r, "description"); t.date = date;
        todos.put(t.seq, t);
        if (create) log(me, "todo", t.seq, t.title, "", "private", GenewServer.now());
        return ok().put("todo", todoJson(t));
    }

    private JSONObject todoList(int me, JSONObject r) throws JSONException {
        String[] range = range(r);
        if (range == null) return null;
        JSONArray a = new JSONArray();
        for (Todo t : todos.values()) if (t.user == me && in(t.date, range)) a.put(todoJson(t));
        return ok().put("todo", a);
    }

    private JSONObject checkTodo(int me, JSONObject r) {
        Todo t = own(todos.get(num(r, "seq")), me);
        if (t == null) return null;
        t.status = status(r);
        return ok();
    }

    // ---- goals: a series (Goal, seq = parent_seq) with one GoalDay per repeat step from start to end

    private JSONObject goalJson(GoalDay d) throws JSONException {
        Goal g = goals.get(d.parent);
        List<GoalDay> series = goalDays.values().stream().filter(o -> o.parent == g.seq).collect(Collectors.toList());
        return new JSONObject().put("seq", d.seq).put("parent_seq", g.seq).put("title", g.title).put("description", g.description)
                .put("status", d.status).put("repeat", g.repeat).put("total", series.size())
                .put("done", (int) series.stream().filter(o -> o.status.equals("checked")).count())
                .put("start_date", g.start).put("end_date", g.end).put("date", d.date);
    }

    /** Create, or owner-only update of the whole series keeping the status of dates that stay. */
    private JSONObject saveGoal(int me, JSONObject r, boolean update) throws JSONException {
        Goal g = update ? own(goals.get(num(r, "parent_seq")), me) : null;
        boolean create = !update;
        String start = GenewServer.date(str(r, "start_date")), end = GenewServer.date(str(r, "end_date"));
        if (update && g == null || create && (!str(r, "seq").isEmpty() || !str(r, "parent_seq").isEmpty())
                || start == null || end == null || end.compareTo(start) < 0) return null;
        if (create) {
            g = new Goal();
            g.seq = next++; g.user = me;
        }
        g.title = str(r, "title"); g.description = str(r, "description"); g.start = start; g.end = end;
        g.repeat = str(r, "repeat").matches("day|week|month|year") ? str(r, "repeat") : "day";
        goals.put(g.seq, g);
        int parent = g.seq;
        Map<String, GoalDay> old = new LinkedHashMap<>();
        for (GoalDay d : goalDays.values()) if (d.parent == parent) old.put(d.date, d);
        goalDays.values().removeIf(d -> d.parent == parent);
        LocalDate first = LocalDate.parse(start);
        for (int i = 0; ; i++) {
            LocalDate day = g.repeat.equals("day") ? first.plusDays(i) : g.repeat.equals("week") ? first.plusWeeks(i)
                    : g.repeat.equals("month") ? first.plusMonths(i) : first.plusYears(i);
            if (day.toString().compareTo(end) > 0) break;
            GoalDay d = old.containsKey(day.toString()) ? old.get(day.toString()) : new GoalDay();
            if (d.seq == 0) {
                d.seq = next++; d.parent = g.seq; d.date = day.toString(); d.status = "unchecked";
            }
            goalDays.put(d.seq, d);
        }
        if (create) {
            log(me, "goal", g.seq, g.title, "", "private", GenewServer.now());
            return ok();
        }
        GoalDay d = goalDays.get(num(r, "seq"));
        if (d == null || d.parent != parent) d = goalDays.values().stream().filter(o -> o.parent == parent).findFirst().get();
        return ok().put("goal", goalJson(d));
    }

    private JSONObject goalList(int me, JSONObject r) throws JSONException {
        String[] range = range(r);
        if (range == null) return null;
        JSONArray a = new JSONArray();
        for (GoalDay d : goalDays.values()) if (goals.get(d.parent).user == me && in(d.date, range)) a.put(goalJson(d));
        return ok().put("goal", a);
    }

    private JSONObject checkGoal(int me, JSONObject r) {
        GoalDay d = goalDays.get(num(r, "seq"));
        if (d == null || goals.get(d.parent).user != me) return null;
        d.status = status(r);
        return ok();
    }

    /** The whole series, by parent_seq (or the series of the occurrence seq). */
    private JSONObject deleteGoal(int me, JSONObject r) {
        int parent = num(r, "parent_seq") != 0 ? num(r, "parent_seq") : goalDays.containsKey(num(r, "seq")) ? goalDays.get(num(r, "seq")).parent : 0;
        Goal g = own(goals.get(parent), me);
        if (g == null) return null;
        goals.remove(g.seq);
        goalDays.values().removeIf(d -> d.parent == g.seq);
        return ok();
    }
}
