/*
 * Binds the goal form to a GoalModel, used both to create a goal and to edit one. The constructor
 * takes the given model when it is a GoalModel, or else makes a new one dated on the calendar
 * manager's current day. The date pickers and the repeat dialog write straight into the model and
 * refresh their labels. Title and description are copied from the fields only when Save is
 * pressed. Save calls update when the model has a seq and create otherwise. On success the
 * activity's result is set and the activity finishes; on login-required the login screen opens.
 */
package com.solbelix.genew.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solbelix.genew.R;
import com.solbelix.genew.activity.LoginActivity;
import com.solbelix.genew.config.ActivityConfig;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.GoalModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.dao.GoalDao;
import com.solbelix.genew.view.dialog.SelectionDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 목표 작성 화면
 */
public class GoalView {
    private View mView;
    private Activity mActivity;
    private GoalModel mModel;
    /**
     * Used for both date labels, so what the pickers write is shown in one format.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy년 MM월 dd일 E요일");

    /**
     * Parallel to repeatValueList: the title at index i is shown, and the value at the same index
     * is stored in the model, so both arrays must keep the same length and order.
     */
    String[] repeatTitleList = {"매일", "매주", "매달", "매년"};
    String[] repeatValueList = {"day", "week", "month", "year"};

    /**
     * object may be anything; null or a non-GoalModel starts a new goal.
     */
    public GoalView(View view, Activity activity, Object object) {
        mView = view;
        mActivity = activity;

        if (object != null && object instanceof GoalModel) {
            mModel = (GoalModel) object;
        } else {
            mModel = new GoalModel();
            // Copies the millis so the new goal does not share the calendar manager's Calendar.
            Calendar calendar = Session.getInstance().getCalendarManager().getDate();
            // Start, end and date all begin at the same instant, the day the calendar manager
            // shows.
            mModel.getStartDate().setTimeInMillis(calendar.getTimeInMillis());
            mModel.getEndDate().setTimeInMillis(calendar.getTimeInMillis());
            mModel.getDate().setTimeInMillis(calendar.getTimeInMillis());
        }

        // Fields are filled from the model before the handlers that change it are attached.
        showModel();
        setEventHandler();
    }

    /**
     * The repeat label comes from the model's getRepeatName, not from repeatTitleList.
     */
    private void showModel() {
        ((EditText) mView.findViewById(R.id.editTitle)).setText(mModel.getTitle());
        ((EditText) mView.findViewById(R.id.editDescription)).setText(mModel.getDescription());
        ((TextView) mView.findViewById(R.id.txtDate)).setText(dateFormat.format(mModel.getStartDate().getTime()));
        ((TextView) mView.findViewById(R.id.txtEndDate)).setText(dateFormat.format(mModel.getEndDate().getTime()));
        ((TextView) mView.findViewById(R.id.txtRepeat)).setText(mModel.getRepeatName());
    }

    /**
     * Only title and description are read from the form here; the dates and the repeat value are
     * already in the model when chosen.
     */
    private void storeModel() {
        mModel.setTitle(((EditText) mView.findViewById(R.id.editTitle)).getText().toString().trim());
        mModel.setDescription(((EditText) mView.findViewById(R.id.editDescription)).getText().toString().trim());
    }

    /**
     * The title is checked after trimming, so a title of only spaces is rejected with a toast and
     * no request is made.
     */
    public void createGoal() {
        storeModel();

        if (mModel.getTitle() != null && !"".equals(mModel.getTitle())) {
            GoalDao.createGoal(mView.getContext(), mModel, new GoalDao.CreateGoalCallback() {
                @Override
                public void onCreateGoal(GoalModel goalModel, int code) {
                    // createGoal never returns a model, so success is code 0.
                    switch (code) {
                        case ServerConfig.RET_SUCCESS:
                            Toast.makeText(mView.getContext(), "목표를 추가했습니다.", Toast.LENGTH_SHORT).show();
                            // The result code tells the calling activity that a goal was created.
                            mActivity.setResult(ActivityConfig.RESULT_CREATE);
                            mActivity.finish();
                            break;
                        case ServerConfig.RET_LOGIN_REQUIRED:
                            // The form is not finished, so it stays under the login screen with
                            // its input intact.
                            Intent i = new Intent(mView.getContext(), LoginActivity.class);
                            mView.getContext().startActivity(i);
                            break;
                        default:
                            Toast.makeText(mView.getContext(), "목표를 추가하지 못했습니다.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(mView.getContext(), "제목을 입력하세요.", Toast.LENGTH_SHORT).show();
        }
    }

    public void updateGoal() {
        storeModel();

        if (mModel.getTitle() != null && !"".equals(mModel.getTitle())) {
            GoalDao.updateGoal(mView.getContext(), mModel, new GoalDao.UpdateGoalCallback() {
                @Override
                public void onUpdateGoal(GoalModel goalModel, int code) {
                    // Unlike create, success here means a non-null returned model, whatever the
                    // code.
                    if (goalModel == null) {
                        switch (code) {
                            case ServerConfig.RET_LOGIN_REQUIRED:
                                Intent i = new Intent(mView.getContext(), LoginActivity.class);
                                mView.getContext().startActivity(i);
                                break;
                            default:
                                Toast.makeText(mView.getContext(), "목표를 수정하지 못했습니다.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mView.getContext(), "목표를 수정했습니다.", Toast.LENGTH_SHORT).show();
                        mActivity.setResult(ActivityConfig.RESULT_UPDATE);
                        mActivity.finish();
                    }
                }
            });
        } else {
            Toast.makeText(mView.getContext(), "제목을 입력하세요.", Toast.LENGTH_SHORT).show();
        }
    }

    private void setEventHandler() {
        // A non-empty seq marks an existing goal: the button is relabeled and Save updates instead
        // of creating.
        if (mModel.getSeq() != null && !"".equals(mModel.getSeq())) {
            ((Button) mView.findViewById(R.id.btnSave)).setText("수정");
            mView.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateGoal();
                }
            });
        } else {
            mView.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createGoal();
                }
            });
        }

        mView.findViewById(R.id.txtDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(mView.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // set(year, month, day) keeps the start's time of day; DatePicker months
                        // are 0-based, like Calendar's, so they pass through unchanged.
                        mModel.getStartDate().set(year, month, day);
                        ((TextView) mView.findViewById(R.id.txtDate)).setText(dateFormat.format(mModel.getStartDate().getTime()));
                    }
                }, mModel.getStartDate().get(Calendar.YEAR), mModel.getStartDate().get(Calendar.MONTH), mModel.getStartDate().get(Calendar.DATE)).show();
            }
        });

        mView.findViewById(R.id.txtEndDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(mView.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The end date is set on its own Calendar, and the picker opens on the
                        // current end date.
                        mModel.getEndDate().set(year, month, day);
                        ((TextView) mView.findViewById(R.id.txtEndDate)).setText(dateFormat.format(mModel.getEndDate().getTime()));
                    }
                }, mModel.getEndDate().get(Calendar.YEAR), mModel.getEndDate().get(Calendar.MONTH), mModel.getEndDate().get(Calendar.DATE)).show();
            }
        });

        mView.findViewById(R.id.txtRepeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SelectionDialog dialog = new SelectionDialog(mActivity, repeatTitleList, repeatValueList);
                dialog.setOnItemSelectListener(new SelectionDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(String title, Object value) {
                        // The value comes from repeatValueList, so the cast to String holds.
                        mModel.setRepeat((String) value);
                        ((TextView) mView.findViewById(R.id.txtRepeat)).setText(title);
                        // The dialog is closed here once a choice is made.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }
}
