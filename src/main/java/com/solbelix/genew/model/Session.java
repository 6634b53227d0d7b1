/*
 * Keeps the app-wide login state in one instance created when the class loads: the session id, the
 * current user, the selected calendars, two share settings and a calendar manager reference.
 * saveSession writes this state to a private SharedPreferences file. It always writes the calendar
 * selection, but writes the login fields only when keepLogin is true. loadSession reads every key
 * back with defaults, and logoutSession blanks the user fields both in memory and on disk.
 * keepLogin itself is never stored, so it must be set before saveSession for the login fields to
 * be written.
 */
package com.solbelix.genew.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class Session {
    /**
     * All three persistence methods open the preference file by this name, so renaming it leaves
     * previously saved values unreachable.
     */
    public final static String PREF_NAME = "genew.in";
    public final static String MEETING_CALENDAR_SEQ = "-1";

    /**
     * Created eagerly, so getInstance never returns null and needs no lazy initialisation.
     */
    private static Session ourInstance = new Session();

    private String sessionId;
    private UserModel userModel;
    private boolean keepLogin;
    /**
     * getSelectedCalendarList returns this live set, so callers that add or remove entries change
     * what saveSession writes next.
     */
    private Set<String> selectedCalendarList;
    private CalendarManager calendarManager;
    private String calendarShareType;
    private String scheduleShareType;

    private Session() {
        // Starts as null, but becomes "" after loadSession finds no stored id or after
        // logoutSession, so a missing session can show up as either value.
        sessionId = null;
        userModel = new UserModel();
        selectedCalendarList = new HashSet();
        keepLogin = false;
        calendarShareType = "private";
        scheduleShareType = "private";
    }

    public static Session getInstance() {
        return ourInstance;
    }

    public void saveSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The calendar selection is written whether or not keepLogin is set.
        editor.putStringSet("selected_calendar_list", this.selectedCalendarList);

        // When keepLogin is false, nothing is removed, so login fields saved by an earlier call
        // stay in the file.
        if(isKeepLogin()) {
            editor.putString("session_id", this.sessionId);
            editor.putString("seq", this.userModel.getSeq());
            editor.putString("email", this.userModel.getEmail());
            editor.putString("name", this.userModel.getName());
            editor.putString("photo_url", this.userModel.getPhotoUrl());
            editor.putString("tagline", this.userModel.getTagline());
            editor.putString("type", this.userModel.getType());
            editor.putString("calendar_share_type", this.calendarShareType);
            editor.putString("schedule_share_type", this.scheduleShareType);
        }

        // commit writes synchronously before returning.
        editor.commit();
    }

    public void loadSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            // Copied into a new HashSet because the set from getStringSet must not be modified; if
            // the key holds a value of another type, the list falls back to empty.
            this.selectedCalendarList = new HashSet(prefs.getStringSet("selected_calendar_list", new HashSet()));
        } catch(ClassCastException ce) {
            this.selectedCalendarList = new HashSet();
        }
        // Missing keys load as "", not null, and they load regardless of keepLogin.
        this.sessionId = prefs.getString("session_id", "");
        this.userModel.setSeq(prefs.getString("seq", ""));
        this.userModel.setEmail(prefs.getString("email", ""));
        this.userModel.setName(prefs.getString("name", ""));
        this.userModel.setPhotoUrl(prefs.getString("photo_url", ""));
        this.userModel.setTagline(prefs.getString("tagline", ""));
        this.userModel.setType(prefs.getString("type", ""));
        calendarShareType = prefs.getString("calendar_share_type", "private");
        scheduleShareType = prefs.getString("schedule_share_type", "private");
    }

    public void logoutSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The new UserModel has null fields while the stored values become "", so getters return
        // null until the next loadSession.
        this.sessionId = "";
        this.userModel = new UserModel();
        editor.putString("session_id", this.sessionId);
        // Only the user fields are cleared; the selected calendars and share types stay in the
        // file.
        editor.putString("seq", "");
        editor.putString("name", "");
        editor.putString("email", "");
        editor.putString("photo_url", "");
        editor.putString("tagline", "");
        editor.putString("type", "");
        editor.commit();
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Returns the live object, unlike setUserModel, which stores a copy.
     */
    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        try {
            // A clone is stored so later edits to the caller's object don't change the session; if
            // cloning fails, the previous user is kept.
            this.userModel = (UserModel) userModel.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public Set<String> getSelectedCalendarList() {
        return selectedCalendarList;
    }

    public boolean isKeepLogin() {
        return keepLogin;
    }

    public void setKeepLogin(boolean keepLogin) {
        this.keepLogin = keepLogin;
    }

    /**
     * Never persisted; it stays null until set.
     */
    public CalendarManager getCalendarManager() {
        return calendarManager;
    }

    public void setCalendarManager(CalendarManager calendarManager) {
        this.calendarManager = calendarManager;
    }

    public String getCalendarShareType() {
        return calendarShareType;
    }

    public void setCalendarShareType(String calendarShareType) {
        this.calendarShareType = calendarShareType;
    }

    public String getScheduleShareType() {
        return scheduleShareType;
    }

    public void setScheduleShareType(String scheduleShareType) {
        this.scheduleShareType = scheduleShareType;
    }
}
