/*
 * Wraps the schedule endpoints of the server: each static method sends one JSON request through
 * RequestHelper and turns the JSON reply into ScheduleModel objects for a callback interface the
 * caller supplies. Create and update encode a ScheduleModel as the body, while list and select
 * take a request object the caller has already built. Each reply handler follows the same rule: a
 * null response or a JSONException reports ServerConfig.RET_FAILED with a null result, a
 * RET_SUCCESS code reports the parsed model, and any other code is passed through with a null
 * result. Only createSchedule touches shared state, copying the new schedule's share type into the
 * Session and saving it.
 */
package com.solbelix.genew.model.dao;

import android.content.Context;

import com.android.volley.VolleyError;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.util.RequestHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and callback types and keeps no state of its own.
 */
public class ScheduleDao {
    /**
     * Receives the created schedule and the server code; the schedule is null on every outcome
     * except RET_SUCCESS.
     */
    public interface CreateScheduleCallback {
        void onCreateSchedule(ScheduleModel schedule, int code);
    }

    /**
     * context is final because the reply handler uses it again to save the Session.
     */
    public static void createSchedule(final Context context, ScheduleModel schedule, final CreateScheduleCallback callback) {
        JSONObject reqJson = new JSONObject();
        try {
            // If encoding throws, reqJson stays the empty object built above and the request is
            // still sent with it.
            reqJson = ScheduleModel.encodeJsonObject(schedule);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.request(context, ServerConfig.CREATE_SCHEDULE_URI, reqJson, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject response, VolleyError error) {
                // Only a null response counts as a transport failure; the VolleyError argument is
                // not read, so its details never reach the caller.
                if (response == null) {
                    callback.onCreateSchedule(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        // A reply without an integer code field throws here and falls to the
                        // catch, so the caller gets RET_FAILED rather than a server code.
                        switch (response.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                ScheduleModel schedule = ScheduleModel.parseJsonObject(response.getJSONObject("schedule"));
                                callback.onCreateSchedule(schedule, response.getInt("code"));
                                // The session is updated after the callback returns, so code
                                // inside onCreateSchedule still sees the share type from before
                                // this schedule was created.
                                Session.getInstance().setScheduleShareType(schedule.getShareType());
                                Session.getInstance().saveSession(context);
                                break;

                            default:
                                // Non-success codes are handed on unchanged, so the caller can
                                // tell a server-side refusal apart from RET_FAILED.
                                callback.onCreateSchedule(null, response.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Also reached when the schedule object in a success reply is missing or
                        // malformed.
                        callback.onCreateSchedule(null, ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }

    public interface UpdateScheduleCallback {
        void onUpdateSchedule(ScheduleModel schedule, int code);
    }

    public static void updateSchedule(Context context, ScheduleModel schedule, final UpdateScheduleCallback callback) {
        JSONObject reqJson = new JSONObject();
        try {
            // Same fallback as in createSchedule: an encoding failure sends an empty object.
            reqJson = ScheduleModel.encodeJsonObject(schedule);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.request(context, ServerConfig.UPDATE_SCHEDULE_URI, reqJson, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject response, VolleyError error) {
                if (response == null) {
                    callback.onUpdateSchedule(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        switch (response.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                ScheduleModel schedule = ScheduleModel.parseJsonObject(response.getJSONObject("schedule"));
                                // Unlike createSchedule, a successful update leaves the Session
                                // untouched.
                                callback.onUpdateSchedule(schedule, response.getInt("code"));
                                break;

                            default:
                                callback.onUpdateSchedule(null, response.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onUpdateSchedule(null, ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }

    public interface ScheduleListCallback {
        void onScheduleList(ScheduleModel[] schedules, int code);
    }

    /**
     * reqJson is sent as given; this method neither builds nor checks the query fields.
     */
    public static void getScheduleList(Context context, JSONObject reqJson, final ScheduleListCallback callback) {
        RequestHelper.request(context, ServerConfig.SCHEDULE_LIST_URI, reqJson, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject response, VolleyError error) {
                if (response == null) {
                    callback.onScheduleList(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        switch (response.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                // Here the success reply carries an array under the same schedule
                                // key that create and update read as a single object.
                                JSONArray schedulesJson = response.getJSONArray("schedule");
                                // The result array matches the reply length, e.g. three entries
                                // give a ScheduleModel[3]; an empty JSON array yields a
                                // zero-length array, not null.
                                ScheduleModel[] schedules = new ScheduleModel[schedulesJson.length()];
                                for (int i = 0; i < schedulesJson.length(); ++i) {
                                    // One unparseable entry throws out of the loop, so the caller
                                    // gets RET_FAILED and none of the entries already parsed.
                                    schedules[i] = ScheduleModel.parseJsonObject(schedulesJson.getJSONObject(i));
                                }
                                callback.onScheduleList(schedules, response.getInt("code"));
                                break;

                            default:
                                callback.onScheduleList(null, response.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onScheduleList(null, ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }

    public interface SelectScheduleCallback {
        void onSelectSchedule(ScheduleModel schedule, int code);
    }

    /**
     * Same request pattern as getScheduleList, but the reply's schedule field is read as a single
     * object.
     */
    public static void getSelectSchedule(Context context, JSONObject reqJson, final SelectScheduleCallback callback) {
        RequestHelper.request(context, ServerConfig.SELECT_SCHEDULE_URI, reqJson, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject response, VolleyError error) {
                if (response == null) {
                    callback.onSelectSchedule(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        switch (response.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                ScheduleModel scheduleModel = ScheduleModel.parseJsonObject(response.getJSONObject("schedule"));
                                callback.onSelectSchedule(scheduleModel, response.getInt("code"));
                                break;

                            default:
                                callback.onSelectSchedule(null, response.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onSelectSchedule(null, ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }


}
