/*
 * Shows one diary entry passed in under the "MODEL" extra and reports to the caller how the screen
 * was left. Closing returns RESULT_CLOSE with no data. Modifying hands the same model back with
 * RESULT_MODIFY. Deleting asks for confirmation, sends the entry's seq to the delete URI, and
 * returns RESULT_DELETE only after the server reports success.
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
import com.solbelix.genew.model.DiaryModel;
import com.solbelix.genew.util.RequestHelper;
import com.solbelix.genew.view.dialog.ConfirmDialog;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class DiaryActivity extends Activity {
    private DiaryModel mModel;
    /**
     * Characters that are not pattern letters are copied as literal text; E gives the weekday name
     * in the default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy년 MM월 dd일 E요일");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary);

        // The extra must be present, because showModel reads mModel immediately after and a
        // missing model fails on its first getter.
        mModel = getIntent().getParcelableExtra("MODEL");

        showModel();
        setEventHandler();
    }

    /**
     * Binds the fields once from the passed model; nothing on this screen reloads them.
     */
    private void showModel() {
        ((TextView) findViewById(R.id.txtTitle)).setText(mModel.getTitle());
        ((TextView) findViewById(R.id.txtDate)).setText(dateFormat.format(mModel.getDate().getTime()));
        ((TextView) findViewById(R.id.txtDescription)).setText(mModel.getDescription());
        ((TextView) findViewById(R.id.txtLocation)).setText(mModel.getLocation());
    }

    private void setEventHandler() {
        findViewById(R.id.layoutClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the result code is returned, with no intent.
                setResult(ActivityConfig.RESULT_CLOSE);
                finish();
            }
        });

        findViewById(R.id.btnModify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The unchanged model goes back to the caller; this screen starts no editor
                // itself.
                intent.putExtra("MODEL", mModel);
                setResult(ActivityConfig.RESULT_MODIFY, intent);
                finish();
            }
        });

        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog confirmDialog = new ConfirmDialog(DiaryActivity.this);
                confirmDialog.setTitle("글쓰기 삭제");
                confirmDialog.setContent("글쓰기를 삭제하시겠습니까?");
                confirmDialog.setPositive("삭제", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JSONObject condition = new JSONObject();
                        try {
                            // Only the entry's seq identifies what to delete.
                            condition.put("seq", mModel.getSeq());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        RequestHelper.request(DiaryActivity.this, ServerConfig.DIARY_DELETE_URI, condition, new RequestHelper.RequestCallback() {
                            @Override
                            public void onResponse(JSONObject response, VolleyError error) {
                                if(response == null) {
                                    Toast.makeText(DiaryActivity.this, "글쓰기 삭제 실패했습니다.", Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        switch(response.getInt("code")) {
                                            case ServerConfig.RET_SUCCESS:
                                                Toast.makeText(DiaryActivity.this, "글쓰기를 삭제했습니다.", Toast.LENGTH_SHORT).show();
                                                // The result is set and the screen finishes only on
                                                // success. On failure the screen stays open with a
                                                // toast, so the user can try again.
                                                setResult(ActivityConfig.RESULT_DELETE);
                                                finish();
                                                break;

                                            default:
                                                Toast.makeText(DiaryActivity.this, "글쓰기 삭제 실패했습니다.", Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                        // The dialog is dismissed right after the request is queued; the outcome
                        // arrives later as a toast, and on success the screen finishes.
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        });
    }
}
