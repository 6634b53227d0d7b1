package com.solbelix.genew.model.dao;

import android.content.Context;

import com.android.volley.VolleyError;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.TodoModel;
import com.solbelix.genew.util.RequestHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state; each call is independent of earlier ones.
 */
public class TodoDao {
    public interface CreateTodoCallback {
        void onCreateTodo(TodoModel todo, int code);
    }

    public static void createTodo(Context context, TodoModel todo, final CreateTodoCallback callback) {
        JSONObject reqJson = new JSONObject();
        try {
            // An encoding failure leaves the empty object in reqJson, and that is what is sent.
            reqJson = TodoModel.encodeJsonObject(todo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.request(context, ServerConfig.CREATE_TODO_URI, reqJson, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject response, VolleyError error) {
                // The error argument is ignored; any null response becomes RET_FAILED.
                if (response == null) {
                    callback.onCreateTodo(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        // A reply with no integer code throws and ends in the catch block with
                        // RET_FAILED.
                        switch (response.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                TodoModel todo = TodoModel.parseJsonObject(response.getJSONObject("todo"));
                                callback.onCreateTodo(todo, response.getInt("code"));
                                break;

                            default:
                                callback.onCreateTodo(null, response.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onCreateTodo(null, ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }

    public interface UpdateTodoCallback {
        void onUpdateTodo(TodoModel todo, int code);
    }

    public static void updateTodo(Context context, TodoModel todo, final UpdateTodoCallback callback) {
        JSONObject reqJson = new JSONObject();
        try {
            reqJson = TodoModel.encodeJsonObject(todo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.request(context, ServerConfig.UPDATE_TODO_URI, reqJson, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject response, VolleyError error) {
                if (response == null) {
                    callback.onUpdateTodo(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        switch (response.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                TodoModel todo = TodoModel.parseJsonObject(response.getJSONObject("todo"));
                                callback.onUpdateTodo(todo, response.getInt("code"));
                                break;

                            default:
                                callback.onUpdateTodo(null, response.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onUpdateTodo(null, ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }

    public interface TodoListCallback {
        void onTodoList(TodoModel[] todos, int code);
    }

    /**
     * condition goes to the server as is; the caller builds the filter fields.
     */
    public static void getTodoList(Context context, JSONObject condition, final TodoListCallback callback) {
        RequestHelper.request(context, ServerConfig.TODO_LIST_URI, condition, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject response, VolleyError error) {
                if (response == null) {
                    callback.onTodoList(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        switch (response.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                JSONArray todosJson = response.getJSONArray("todo");
                                TodoModel[] todos = new TodoModel[todosJson.length()];
                                for (int i = 0; i < todosJson.length(); ++i) {
                                    // Any entry that fails to parse aborts the whole list, leaving
                                    // the caller with RET_FAILED and no partial result.
                                    todos[i] = TodoModel.parseJsonObject(todosJson.getJSONObject(i));
                                }
                                callback.onTodoList(todos, response.getInt("code"));
                                break;

                            default:
                                callback.onTodoList(null, response.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onTodoList(null, ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }

    public interface CheckTodoCallback {
        void onCheckTodo(TodoModel todo, int code);
    }

    public static void checkTodo(Context context, TodoModel todo, final CheckTodoCallback callback) {
        JSONObject reqJson = new JSONObject();
        try {
            reqJson = TodoModel.encodeJsonObject(todo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.request(context, ServerConfig.CHECK_TODO_URI, reqJson, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject response, VolleyError error) {
                if (response == null) {
                    callback.onCheckTodo(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        switch (response.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                callback.onCheckTodo(null, response.getInt("code"));
                                break;

                            default:
                                callback.onCheckTodo(null, response.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onCheckTodo(null, ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }

    public interface DeleteTodoCallback {
        void onDeleteTodo(TodoModel todo, int code);
    }

    public static void deleteTodo(Context context, final TodoModel todo, final DeleteTodoCallback callback) {
        JSONObject reqJson = new JSONObject();
        try {
            reqJson = TodoModel.encodeJsonObject(todo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.request(context, ServerConfig.DELETE_TODO_URI, reqJson, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject response, VolleyError error) {
                if (response == null) {
                    callback.onDeleteTodo(null, ServerConfig.RET_FAILED);
                } else {
                    try {
                        switch (response.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                // On success the caller gets back its own instance; nothing in the
                                // reply beyond code is read.
                                callback.onDeleteTodo(todo, response.getInt("code"));
                                break;

                            default:
                                callback.onDeleteTodo(null, response.getInt("code"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onDeleteTodo(null, ServerConfig.RET_FAILED);
                    }
                }
            }
        });
    }
}
