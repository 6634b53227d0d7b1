/*
 * Posts the user seq to the friend-list endpoint through RequestHelper. The answer is turned into
 * an array of UserModel and handed to the caller's callback along with the server code, so the
 * caller can tell an empty list from a refusal.
 */
package com.solbelix.genew.model.dao;

import android.content.Context;

import com.android.volley.VolleyError;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.UserModel;
import com.solbelix.genew.util.RequestHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrappers around the user endpoints. Code 0 is success and the only case with a non-null
 * list. A missing response body is reported as 1.
 */
public class UserDao {

    /**
     * The list is non-null only with code 0; otherwise the code tells the caller why, for example
     * that a login is needed.
     */
    public interface FriendListCallback {
        void onFriendList(UserModel[] friendList, int code);
    }

    /**
     * Only the user seq is sent, under "user_seq". An empty "friend" array gives a zero-length
     * array, not null.
     */
    public static void getFriendList(final Context context, String userSeq, final FriendListCallback callback) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("user_seq", userSeq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.request(context, ServerConfig.FRIEND_LIST_URI, requestData, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject responseData, VolleyError error) {
                // A null body stands for every request failure (network, HTTP status, unreadable
                // JSON); the VolleyError itself is not passed on.
                if (responseData == null) {
                    callback.onFriendList(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        switch (responseData.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                JSONArray jsonArray = responseData.getJSONArray("friend");
                                // The array is sized from the JSON and filled in order; an answer
                                // with three friend objects, for example, gives an array of length
                                // 3.
                                UserModel[] friendList = new UserModel[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    friendList[i] = UserModel.parseJsonObject(jsonArray.getJSONObject(i));
                                }
                                callback.onFriendList(friendList, responseData.getInt("code"));
                                break;
                            default:
                                // Any other code is passed through unchanged, so callers can
                                // branch on values such as login-required.
                                callback.onFriendList(null, responseData.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
