/*
 * Performs the diary round trips to the server. Create and update send an encoded DiaryModel,
 * while the list call forwards a request body the caller prepared. Each response handler reads the
 * integer "code" and parses the "diary" field into DiaryModel objects only on RET_SUCCESS. Any
 * other code reaches the caller with a null result, and a null response or unparseable JSON
 * becomes RET_FAILED. No state is kept between calls and the Session is not touched.
 */
package com.solbelix.genew.model.dao;

import android.content.Context;

import com.android.volley.VolleyError;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.DiaryModel;
import com.solbelix.genew.util.RequestHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaryDao {

    public interface CreateDiaryCallback {
        void onCreateDiary(DiaryModel diaryModel, int resultCode);
    }

    public interface UpdateDiaryCallback {
        void onUpdateDiary(DiaryModel diaryModel, int resultCode);
    }

    public interface DiaryListCallback {
        void onDiaryList(DiaryModel[] diaryList, int resultCode);
    }

    /**
     * The result arrives asynchronously through the callback; this method returns as soon as the
     * request is handed to RequestHelper.
     */
    public static void createDiary(final Context context, DiaryModel diaryModel, final CreateDiaryCallback callback) {
        JSONObject requestData = new JSONObject();
        try {
            // If encoding throws, the stack trace is printed and the empty JSONObject from above
            // is sent, so the server still receives a request.
            requestData = DiaryModel.encodeJsonObject(diaryModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.request(context, ServerConfig.CREATE_DIARY_URI, requestData, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject responseData, VolleyError error) {
                // A null response means the request failed; the VolleyError is ignored and the
                // caller only learns RET_FAILED.
                if (responseData == null) {
                    callback.onCreateDiary(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        switch (responseData.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                // On success the reply must contain a "diary" object; if it is
                                // missing, getJSONObject throws and the catch below reports
                                // RET_FAILED instead of RET_SUCCESS.
                                DiaryModel diaryModel = DiaryModel.parseJsonObject(responseData.getJSONObject("diary"));
                                // The code is read a second time here; inside this case it always
                                // equals RET_SUCCESS.
                                callback.onCreateDiary(diaryModel, responseData.getInt("code"));
                                break;
                            default:
                                callback.onCreateDiary(null, responseData.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onCreateDiary(null, ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }

    public static void updateDiary(final Context context, DiaryModel diaryModel, final UpdateDiaryCallback callback) {
        JSONObject requestData = new JSONObject();
        try {
            requestData = DiaryModel.encodeJsonObject(diaryModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.request(context, ServerConfig.UPDATE_DIARY_URI, requestData, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject responseData, VolleyError error) {
                if (responseData == null) {
                    callback.onUpdateDiary(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        switch (responseData.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                // The caller receives a new model parsed from the reply, not the
                                // DiaryModel instance it passed in.
                                DiaryModel diaryModel = DiaryModel.parseJsonObject(responseData.getJSONObject("diary"));
                                callback.onUpdateDiary(diaryModel, responseData.getInt("code"));
                                break;
                            default:
                                callback.onUpdateDiary(null, responseData.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onUpdateDiary(null, ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }

    /**
     * The request body is sent as given, so the caller chooses the filter fields; nothing here
     * adds to or checks it.
     */
    public static void getDiaryList(final Context context, JSONObject requestData, final DiaryListCallback callback) {
        RequestHelper.request(context, ServerConfig.DIARY_LIST_URI, requestData, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject responseData, VolleyError error) {
                if (responseData == null) {
                    callback.onDiaryList(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        switch (responseData.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                JSONArray jsonArray = responseData.getJSONArray("diary");
                                // An empty "diary" array gives a zero-length array with
                                // RET_SUCCESS, which callers can tell apart from the null
                                // delivered on failure.
                                DiaryModel[] diaryList = new DiaryModel[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // One malformed element throws out of the loop, dropping the
                                    // elements already parsed and reporting RET_FAILED for the
                                    // whole list.
                                    diaryList[i] = DiaryModel.parseJsonObject(jsonArray.getJSONObject(i));
                                }
                                callback.onDiaryList(diaryList, responseData.getInt("code"));
                                break;
                            default:
                                callback.onDiaryList(null, responseData.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onDiaryList(null, ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }
}
