/*
 * Shows one to-do item from the "MODEL" extra and reports the user's choice back to the caller as
 * a result code. Close returns RESULT_CLOSE. Modify hands the unchanged model back with
 * RESULT_MODIFY so the caller can edit it. Delete asks for confirmation, posts the item's seq to
 * the delete endpoint and returns RESULT_DELETE only when the server answers with the success
 * code. No editing happens in this activity.
 */
package com.solbelix.genew.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solbelix.genew.R;
import com.solbelix.genew.config.ActivityConfig;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.TodoModel;
import com.solbelix.genew.util.RequestHelper;
import com.solbelix.genew.view.dialog.ConfirmDialog;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class TodoActivity extends Activity {
    private TodoModel mModel;
    /**
     * Date pattern with literal suffixes after year, month, day and weekday; the weekday name
     * follows the device's default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy년 MM월 dd일 E요일");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo);

        mModel = getIntent().getParcelableExtra("MODEL");

        showModel();
        setEventHandler();
    }

    /**
     * Fills the three text views synchronously from the model, so mModel must already be set; the
     * date shown is the formatted result of the model date's getTime().
     */
    private void showModel() {
        ((TextView)findViewById(R.id.txtTitle)).setText(mModel.getTitle());
        ((TextView)findViewById(R.id.txtDate)).setText(dateFormat.format(mModel.getDate().getTime()));
        ((TextView)findViewById(R.id.txtDescription)).setText(mModel.getDescription());
    }

    private void setEventHandler() {
        findViewById(R.id.layoutClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(ActivityConfig.RESULT_CLOSE);
                finish();
            }
        });

        findViewById(R.id.btnModify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The model goes back under the same "MODEL" key it arrived with, so the caller
                // reads it the same way it passed it in.
                data.putExtra("MODEL", mModel);

                setResult(ActivityConfig.RESULT_MODIFY, data);
                finish();
            }
        });

        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(TodoActivity.this);
                confirmDialog.setTitle("할일 삭제");
                confirmDialog.setContent("할일을 삭제하시겠습니까?");
                confirmDialog.setPositive("삭제", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the seq identifies the item to delete.
                        JSONObject condition = new JSONObject();
                        try {
                            condition.put("seq", mModel.getSeq());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        RequestHelper.request(TodoActivity.this, ServerConfig.DELETE_TODO_URI, condition, new RequestHelper.RequestCallback() {
                            @Override
                            public void onResponse(JSONObject response, VolleyError error) {
                                // A null response or a non-success code shows a failure toast and
                                // leaves the screen open for another try; a response without an
                                // integer "code" is only printed.
                                if (response == null) {
                                    Toast.makeText(TodoActivity.this, "할일 삭제 실패했습니다.", Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        switch (response.getInt("code")) {
                                            case ServerConfig.RET_SUCCESS: {
                                                Toast.makeText(TodoActivity.this, "할일을 삭제했습니다.", Toast.LENGTH_SHORT).show();
                                                // Set before finish() so the caller receives
                                                // RESULT_DELETE.
                                                setResult(ActivityConfig.RESULT_DELETE);
                                                finish();
                                            } break;
                                            default: {
                                                Toast.makeText(TodoActivity.this, "할일 삭제 실패했습니다.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        // The dialog closes once the request is queued; the result arrives later
                        // as a toast and, on success, also closes the activity.
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        });
    }
}
