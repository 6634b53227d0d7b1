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
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.TodoModel;
import com.solbelix.genew.model.dao.TodoDao;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TodoView {
    private View mView;
    private Activity mActivity;
    private TodoModel mModel;
    /**
     * Used both when the model is first shown and after a date is picked, so txtDate always shows
     * the model's date in this one pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy년 MM월 dd일 E요일");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("a hh시 mm분");

    public TodoView(View view, Activity activity, Object object) {
        mView = view;
        mActivity = activity;

        if (object != null && object instanceof TodoModel) {
            mModel = (TodoModel) object;
        } else {
            mModel = new TodoModel();
            Calendar calendar = Session.getInstance().getCalendarManager().getDate();
            // Copies the session date's time value into the model's own calendar rather than
            // keeping a reference to the session calendar.
            mModel.getDate().setTimeInMillis(calendar.getTimeInMillis());
        }

        // setEventHandler reads mModel.getSeq(), so the model must be assigned before this point.
        showModel();
        setEventHandler();
    }

    /**
     * Shows only the title, the description and the formatted date; the time of day is not shown.
     */
    private void showModel() {
        ((EditText) mView.findViewById(R.id.editTitle)).setText(mModel.getTitle());
        ((EditText) mView.findViewById(R.id.editDescription)).setText(mModel.getDescription());

        ((TextView) mView.findViewById(R.id.txtDate)).setText(dateFormat.format(mModel.getDate().getTime()));
    }

    /**
     * Trimming means a title of only spaces, such as "   ", becomes "" and is rejected by the
     * checks in createTodo and updateTodo.
     */
    private void storeModel() {
        mModel.setTitle(((EditText) mView.findViewById(R.id.editTitle)).getText().toString().trim());
        mModel.setDescription(((EditText) mView.findViewById(R.id.editDescription)).getText().toString().trim());
    }

    public void createTodo() {
        storeModel();

        if (mModel.getTitle() != null && !"".equals(mModel.getTitle())) {
            TodoDao.createTodo(mView.getContext(), mModel, new TodoDao.CreateTodoCallback() {
                @Override
                public void onCreateTodo(TodoModel todoModel, int code) {
                    if (todoModel == null) {
                        switch (code) {
                            // authentication failed: send the user to log in again
                            case ServerConfig.RET_LOGIN_REQUIRED:
                                // This screen is not finished here, so it stays on the back stack
                                // beneath the login screen.
                                Intent i = new Intent(mView.getContext(), LoginActivity.class);
                                mView.getContext().startActivity(i);
                                break;

                            default:
                                Toast.makeText(mView.getContext(), "할일을 추가하지 못했습니다.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mView.getContext(), "할일을 추가했습니다.", Toast.LENGTH_SHORT).show();
                        // setResult must come before finish so the calling activity receives
                        // RESULT_CREATE.
                        mActivity.setResult(ActivityConfig.RESULT_CREATE);
                        mActivity.finish();
                    }
                }
            });
        } else {
            Toast.makeText(mView.getContext(), "제목을 입력하세요.", Toast.LENGTH_SHORT).show();
        }
    }

    public void updateTodo() {
        storeModel();

        if (mModel.getTitle() != null && !"".equals(mModel.getTitle())) {
            TodoDao.updateTodo(mView.getContext(), mModel, new TodoDao.UpdateTodoCallback() {
                @Override
                public void onUpdateTodo(TodoModel todoModel, int code) {
                    if (todoModel == null) {
                        switch (code) {
                            // authentication failed: send the user to log in again
                            case ServerConfig.RET_LOGIN_REQUIRED:
                                Intent i = new Intent(mView.getContext(), LoginActivity.class);
                                mView.getContext().startActivity(i);
                                break;

                            default:
                                Toast.makeText(mView.getContext(), "할일을 수정하지 못했습니다.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(mView.getContext(), "할일을 수정했습니다.", Toast.LENGTH_SHORT).show();
                        // RESULT_UPDATE marks an update, distinct from RESULT_CREATE for a create.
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
        if (mModel.getSeq() != null && !"".equals(mModel.getSeq())) {
            ((Button) mView.findViewById(R.id.btnSave)).setText("수정");
            mView.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateTodo();
                }
            });
        } else {
            mView.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createTodo();
                }
            });
        }

        mView.findViewById(R.id.txtDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the model's current date. Calendar.MONTH is zero-based,
                // which matches the month value DatePicker uses.
                DatePickerDialog dateDialog = new DatePickerDialog(mView.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // set(year, month, day) changes only the date fields and keeps the time of
                        // day. For example, 14:30 on March 3 becomes 14:30 on March 10 when March
                        // 10 is picked. The change stays in memory until save sends it.
                        mModel.getDate().set(year, month, day);
                        ((TextView) mView.findViewById(R.id.txtDate)).setText(dateFormat.format(mModel.getDate().getTime()));
                    }
                }, mModel.getDate().get(Calendar.YEAR), mModel.getDate().get(Calendar.MONTH), mModel.getDate().get(Calendar.DATE));
                dateDialog.show();
            }
        });

    }
}
