/*
 * Offers two generic server calls whose URL and request body are chosen by the caller. update only
 * forwards the integer "code" of the reply. getList inspects a successful reply for a non-empty
 * "schedule" array, then a non-empty "users" array, and returns the first one found as parsed
 * models typed as JSONModel[]. Null responses and JSON errors are reported as RET_FAILED, with
 * JSON errors logged through LogUtil.
 */
package com.solbelix.genew.model.dao;

import android.content.Context;

import com.android.volley.VolleyError;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.JSONModel;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.UserModel;
import com.solbelix.genew.util.LogUtil;
import com.solbelix.genew.util.RequestHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONDao {

    public interface UpdateCallback {
        void onUpdate(int resultCode);
    }

    /**
     * The runtime array type is ScheduleModel[] or UserModel[], so callers must know which URL
     * they called before casting the elements.
     */
    public interface ListCallback {
        void onList(JSONModel[] modelList, int resultCode);
    }

    /**
     * The code is not branched on: success and every server error code are passed through
     * unchanged for the caller to interpret.
     */
    public static void update(final Context context, String url, JSONObject requestData, final UpdateCallback callback) {
        RequestHelper.request(context, url, requestData, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject responseData, VolleyError error) {
                // A null response counts as a failed request regardless of the VolleyError, which
                // is not read.
                if (responseData == null) {
                    callback.onUpdate(ServerConfig.RET_FAILED);
                } else {
                    try {
                        callback.onUpdate(responseData.getInt("code"));
                    } catch (JSONException e) {
                        LogUtil.e("JSONException in JSONDAO.update");
                        callback.onUpdate(ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }

    public static void getList(final Context context, String url, JSONObject requestData, final ListCallback callback) {
        RequestHelper.request(context, url, requestData, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject responseData, final VolleyError error) {
                if (responseData == null) {
                    callback.onList(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        switch (responseData.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                // isNull is true for a missing key and for JSON null, so either
                                // one skips to the users check. Example: a reply with an empty
                                // "schedule" array and two users yields a UserModel array of
                                // length 2.
                                if (!responseData.isNull("schedule")) {
                                    JSONArray jsonArray = responseData.getJSONArray("schedule");
                                    if (jsonArray.length() > 0) {
                                        ScheduleModel[] scheduleList = new ScheduleModel[jsonArray.length()];
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            scheduleList[i] = ScheduleModel.parseJsonObject(jsonArray.getJSONObject(i));
                                        }
                                        callback.onList(scheduleList, responseData.getInt("code"));
                                        // This break leaves the switch, so when both arrays are
                                        // non-empty only the schedules are delivered.
                                        break;
                                    }
                                }
                                if (!responseData.isNull("users")) {
                                    JSONArray jsonArray = responseData.getJSONArray("users");
                                    if (jsonArray.length() > 0) {
                                        UserModel[] userList = new UserModel[jsonArray.length()];
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            userList[i] = UserModel.parseJsonObject(jsonArray.getJSONObject(i));
                                        }
                                        callback.onList(userList, responseData.getInt("code"));
                                        break;
                                    }
                                }

                                // Neither array had elements: success is still reported, but with
                                // a null list, the same value used for failures.
                                callback.onList(null, responseData.getInt("code"));
                                break;
                            default:
                                callback.onList(null, responseData.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        // The exception is logged with a fixed message through LogUtil instead of
                        // a printed stack trace, so the cause itself is not recorded.
                        LogUtil.e("JSONException in JSONDAO.getList");
                        callback.onList(null, ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }
}
