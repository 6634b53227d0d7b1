/*
 * Sends calendar create, update and list requests to the server through RequestHelper and turns
 * each JSON reply into CalendarModel objects handed to a caller-supplied callback. Each method
 * builds a request body, posts it to a ServerConfig URI, and reads the integer "code" from the
 * reply. RET_SUCCESS leads to parsing, any other code is passed on with a null result, and a null
 * response or malformed JSON is reported as RET_FAILED. Only creation writes to the shared
 * Session: it records the new calendar as selected and saves the session.
 */
package com.solbelix.genew.model.dao;

import android.content.Context;

import com.android.volley.VolleyError;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.CalendarModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.util.RequestHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no state, so each call is independent and answers through its
 * callback rather than a return value.
 */
public class CalendarDao {

    /**
     * Receives the calendar parsed from the server's reply on success, or null together with the
     * server's code or RET_FAILED otherwise.
     */
    public interface CreateCalendarCallback {
        void onCreateCalendar(CalendarModel calendarModel, int resultCode);
    }

    public interface UpdateCalendarCallback {
        void onUpdateCalendar(CalendarModel calendarModel, int resultCode);
    }

    /**
     * The array holds one parsed model per element of the reply's "calendar" array, in the
     * server's order, and is null on any failure.
     */
    public interface CalendarListCallback {
        void onCalendarList(CalendarModel[] calendarList, int resultCode);
    }

    public static void createCalendar(final Context context, CalendarModel calendarModel, final CreateCalendarCallback callback) {
        JSONObject requestData = new JSONObject();
        try {
            // If encoding throws, the exception is only printed and the empty JSONObject built
            // above is sent instead, so the request still goes out.
            requestData = CalendarModel.encodeJsonObject(calendarModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.request(context, ServerConfig.CREATE_CALENDAR_URI, requestData, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject responseData, VolleyError error) {
                // A null response stands for a failed request. The VolleyError argument is never
                // examined, so every transport failure becomes RET_FAILED.
                if (responseData == null) {
                    callback.onCreateCalendar(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        switch (responseData.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                CalendarModel calendarModel = CalendarModel.parseJsonObject(responseData.getJSONObject("calendar"));
                                // The callback runs before the Session is updated, so code inside
                                // it still sees the selection list without the new calendar's seq.
                                callback.onCreateCalendar(calendarModel, responseData.getInt("code"));
                                // Marks the new calendar as selected and adopts its share type,
                                // then persists the session so both survive a restart.
                                Session.getInstance().getSelectedCalendarList().add(calendarModel.getSeq());
                                Session.getInstance().setCalendarShareType(calendarModel.getShareType());
                                Session.getInstance().saveSession(context);
                                break;
                            default:
                                callback.onCreateCalendar(null, responseData.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        // Reached when "code" is missing or not an integer, or when the "calendar"
                        // object is absent; the caller then sees RET_FAILED even though the server
                        // answered.
                        e.printStackTrace();
                        callback.onCreateCalendar(null, ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }

    public static void updateCalendar(final Context context, CalendarModel calendarModel, final UpdateCalendarCallback callback) {
        JSONObject requestData = new JSONObject();
        try {
            requestData = CalendarModel.encodeJsonObject(calendarModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.request(context, ServerConfig.UPDATE_CALENDAR_URI, requestData, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject responseData, VolleyError error) {
                if (responseData == null) {
                    callback.onUpdateCalendar(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        switch (responseData.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                // Update hands back a model parsed from the reply but, unlike
                                // creation, leaves the Session untouched.
                                CalendarModel calendarModel = CalendarModel.parseJsonObject(responseData.getJSONObject("calendar"));
                                callback.onUpdateCalendar(calendarModel, responseData.getInt("code"));
                                break;
                            default:
                                callback.onUpdateCalendar(null, responseData.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onUpdateCalendar(null, ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }

    public static void getCalendarList(final Context context, String userSeq, final CalendarListCallback callback) {
        JSONObject requestData = new JSONObject();
        try {
            // Only the user's seq is sent; which calendars come back is decided by the server.
            requestData.put("user_seq", userSeq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.request(context, ServerConfig.CALENDAR_LIST_URI, requestData, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject responseData, VolleyError error) {
                if (responseData == null) {
                    callback.onCalendarList(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        switch (responseData.getInt("code")) {
                           case ServerConfig.RET_SUCCESS:
                                JSONArray jsonArray = responseData.getJSONArray("calendar");
                                // Sized from the reply, so an empty "calendar" array yields a
                                // zero-length array with RET_SUCCESS rather than null.
                                CalendarModel[] calendarList = new CalendarModel[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // A JSONException on any single element abandons the whole
                                    // list and reports RET_FAILED; no partial list is delivered.
                                    calendarList[i] = CalendarModel.parseJsonObject(jsonArray.getJSONObject(i));
                                }
                                callback.onCalendarList(calendarList, responseData.getInt("code"));
                                break;
                           default:
                               callback.onCalendarList(null, responseData.getInt("code"));
                               break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onCalendarList(null, ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }
}
