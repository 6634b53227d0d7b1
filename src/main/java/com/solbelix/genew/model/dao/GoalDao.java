/*
 * Wraps the goal requests (create, update, list, check and delete), each sent through
 * RequestHelper to its own ServerConfig URI and answered through its own callback interface.
 * Create, update, check and delete encode a GoalModel as the request body, while the list call
 * sends a body the caller built. The handlers differ in what they return: update and list parse
 * "goal" from the reply, and delete returns the caller's own model. Create and check deliver a
 * null model in every case, so their callers can rely only on the result code. Null responses and
 * JSON errors become RET_FAILED.
 */
package com.solbelix.genew.model.dao;

import android.content.Context;

import com.android.volley.VolleyError;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.GoalModel;
import com.solbelix.genew.util.RequestHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoalDao {

    /**
     * Although the interface carries a model, createGoal passes null here in every path, so only
     * resultCode tells success from failure.
     */
    public interface CreateGoalCallback {
        void onCreateGoal(GoalModel goalModel, int resultCode);
    }

    public interface UpdateGoalCallback {
        void onUpdateGoal(GoalModel goalModel, int resultCode);
    }

    public interface GoalListCallback {
        void onGoalList(GoalModel[] goalList, int resultCode);
    }

    /**
     * The model argument is null in every path of checkGoal; only resultCode carries information.
     */
    public interface CheckGoalCallback {
        void onCheckGoal(GoalModel goalModel, int resultCode);
    }

    /**
     * On success this receives the same GoalModel instance that was passed to deleteGoal, so the
     * caller can match it against its own lists.
     */
    public interface DeleteGoalCallback {
        void onDeleteGoal(GoalModel goalModel, int resultCode);
    }

    public static void createGoal(final Context context, GoalModel goalModel, final CreateGoalCallback callback) {
        JSONObject requestData = new JSONObject();
        try {
            // If encoding throws, the exception is printed and the empty JSONObject created above
            // is posted instead.
            requestData = GoalModel.encodeJsonObject(goalModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.request(context, ServerConfig.CREATE_GOAL_URI, requestData, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject responseData, VolleyError error) {
                // A null response is treated as a failed request; the VolleyError argument is not
                // consulted.
                if (responseData == null) {
                    callback.onCreateGoal(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        switch (responseData.getInt("code")) {
                            // Both branches deliver a null model, so the caller sees only the
                            // code: RET_SUCCESS here, or the server's other value below.
                            case ServerConfig.RET_SUCCESS:
                                callback.onCreateGoal(null, responseData.getInt("code"));
                                break;
                            default:
                                callback.onCreateGoal(null, responseData.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onCreateGoal(null, ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }

    public static void updateGoal(final Context context, GoalModel goalModel, final UpdateGoalCallback callback) {
        JSONObject requestData = new JSONObject();
        try {
            requestData = GoalModel.encodeJsonObject(goalModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.request(context, ServerConfig.UPDATE_GOAL_URI, requestData, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject responseData, VolleyError error) {
                if (responseData == null) {
                    callback.onUpdateGoal(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        switch (responseData.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                // The "goal" object must be present on success; without it the
                                // catch below reports RET_FAILED.
                                GoalModel goalModel = GoalModel.parseJsonObject(responseData.getJSONObject("goal"));
                                callback.onUpdateGoal(goalModel, responseData.getInt("code"));
                                break;
                            default:
                                callback.onUpdateGoal(null, responseData.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onUpdateGoal(null, ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }

    /**
     * The caller builds the request body, so whatever filter fields it contains go to the server
     * unchanged.
     */
    public static void getGoalList(final Context context, JSONObject requestData, final GoalListCallback callback) {
        RequestHelper.request(context, ServerConfig.GOAL_LIST_URI, requestData, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject responseData, VolleyError error) {
                if (responseData == null) {
                    callback.onGoalList(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        switch (responseData.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                JSONArray jsonArray = responseData.getJSONArray("goal");
                                // Example: a reply with an empty "goal" array yields a zero-length
                                // array with RET_SUCCESS, whereas every failure path passes null.
                                GoalModel[] goalList = new GoalModel[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Parsing is all or nothing: a bad element throws to the catch
                                    // and no partial list reaches the caller.
                                    goalList[i] = GoalModel.parseJsonObject(jsonArray.getJSONObject(i));
                                }
                                callback.onGoalList(goalList, responseData.getInt("code"));
                                break;
                            default:
                                callback.onGoalList(null, responseData.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onGoalList(null, ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }

    public static void checkGoal(final Context context, GoalModel goalModel, final CheckGoalCallback callback) {
        JSONObject requestData = new JSONObject();
        try {
            // The whole encoded goal is sent, as for create and update, and nothing from the reply
            // body is passed back.
            requestData = GoalModel.encodeJsonObject(goalModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.request(context, ServerConfig.CHECK_GOAL_URI, requestData, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject responseData, VolleyError error) {
                if (responseData == null) {
                    callback.onCheckGoal(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        switch (responseData.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                callback.onCheckGoal(null, responseData.getInt("code"));
                                break;
                            default:
                                callback.onCheckGoal(null, responseData.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onCheckGoal(null, ServerConfig.RET_FAILED);
                    }            }
            }
        });
    }

    /**
     * goalModel is final so the anonymous handler can capture it and return it on success.
     */
    public static void deleteGoal(final Context context, final GoalModel goalModel, final DeleteGoalCallback callback) {
        JSONObject requestData = new JSONObject();
        try {
            requestData = GoalModel.encodeJsonObject(goalModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.request(context, ServerConfig.DELETE_GOAL_URI, requestData, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject responseData, VolleyError error) {
                if (responseData == null) {
                    callback.onDeleteGoal(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        switch (responseData.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                // The reply is not parsed for a goal; the caller's object is
                                // returned as it was before deletion.
                                callback.onDeleteGoal(goalModel, responseData.getInt("code"));
                                break;
                            default:
                                callback.onDeleteGoal(null, responseData.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        // Also covers a reply without an integer "code"; the caller cannot tell
                        // this from a network failure.
                        e.printStackTrace();
                        callback.onDeleteGoal(null, ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }
}
