/*
 * Shows one goal passed in by the caller and reports back how the screen was left. onCreate reads
 * the GoalModel from the "MODEL" intent extra, renders it through showModel, then wires the three
 * buttons in setEventHandler. Close and modify finish at once with a result code, and modify also
 * returns the model. Delete first asks for confirmation, then posts the goal's parent_seq to the
 * server. It finishes with the delete result only when the server answers with the success code.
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
import com.solbelix.genew.model.GoalModel;
import com.solbelix.genew.util.DateUtil;
import com.solbelix.genew.util.RequestHelper;
import com.solbelix.genew.view.dialog.ConfirmDialog;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class GoalActivity extends Activity {
    private GoalModel mModel;

    /**
     * Pattern letters yyyy, MM, dd and E give the four-digit year, the zero-padded month and day
     * and the weekday name, each followed by a literal Korean unit word; no Locale is passed, so
     * the weekday text follows the device default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy년 MM월 dd일 E요일");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal);
        // The model must arrive under the "MODEL" key; showModel dereferences it right away, so
        // starting this screen without that extra fails inside onCreate.
        mModel = getIntent().getParcelableExtra("MODEL");
        showModel();
        setEventHandler();
    }

    /**
     * The D-day counter is "D-" followed by whatever DateUtil.daysBetween returns for the goal's
     * date and end date, so a result of 12 shows "D-12".
     */
    private void showModel() {
        ((TextView) findViewById(R.id.txtTitle)).setText(mModel.getTitle());
        ((TextView) findViewById(R.id.txtDate)).setText(dateFormat.format(mModel.getDate().getTime()));
        ((TextView) findViewById(R.id.txtDescription)).setText(mModel.getDescription());
        ((TextView) findViewById(R.id.txtDDay))
                .setText("D-"+ DateUtil.daysBetween(mModel.getDate(), mModel.getEndDate()));
    }

    private void setEventHandler() {
        findViewById(R.id.layoutClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // result code 4: closed without changes
                setResult(ActivityConfig.RESULT_CLOSE);
                finish();
            }
        });

        findViewById(R.id.btnModify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // result code 5: caller opens the goal for modification
                Intent intent = new Intent();
                // The model goes back under the same key it arrived with, so the caller can read
                // it the same way it built the launch intent.
                intent.putExtra("MODEL", mModel);
                setResult(ActivityConfig.RESULT_MODIFY, intent);
                finish();
            }
        });
        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(GoalActivity.this);
                confirmDialog.setTitle("목표 삭제");
                confirmDialog.setContent("목표를 삭제하시겠습니까?");
                confirmDialog.setPositive("삭제", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request body carries only parent_seq; if put throws, the exception
                        // is only printed and an empty object is still sent.
                        JSONObject condition = new JSONObject();
                        try {
                            condition.put("parent_seq", mModel.getParentSeq());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        RequestHelper.request(GoalActivity.this, ServerConfig.DELETE_GOAL_URI, condition, new RequestHelper.RequestCallback() {
                            @Override
                            public void onResponse(JSONObject response, VolleyError error) {
                                // A null response stands for any failed request reported through
                                // the callback; the VolleyError argument is not inspected.
                                if(response == null) {
                                    Toast.makeText(GoalActivity.this, "목표 삭제 실패했습니다.", Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        // A reply without an integer "code" throws JSONException,
                                        // which is only printed, so the user sees no toast and the
                                        // goal screen stays open.
                                        switch (response.getInt("code")) {
                                            case ServerConfig.RET_SUCCESS:
                                                Toast.makeText(GoalActivity.this, "목표를 삭제했습니다.", Toast.LENGTH_SHORT).show();
                                                // result code 3: goal deleted
                                                setResult(ActivityConfig.RESULT_DELETE);
                                                // finish runs only on the success branch and after
                                                // setResult, so the caller receives the delete
                                                // result; every other outcome leaves this activity
                                                // open.
                                                finish();
                                                break;
                                            default:
                                                Toast.makeText(GoalActivity.this, "목표 삭제 실패했습니다.", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                        // The dialog is dismissed as soon as the request is handed to
                        // RequestHelper, before any reply arrives, so the outcome reaches the user
                        // only through toasts or by the activity finishing.
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        });
    }

}
