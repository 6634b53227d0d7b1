/*
 * Binds a diary-entry form inside the given View to a DiaryModel, which is either the model passed
 * in or a new one dated to the session calendar manager's date and set to a basic calendar. The
 * constructor fills the widgets from the model and then wires handlers. The save button calls
 * updateDiary when the model has a non-empty seq and createDiary otherwise, while the calendar,
 * share and date rows open dialogs that write into the model and refresh their labels. Saving
 * copies the trimmed text fields into the model, checks the title and calendar, and passes the
 * model to DiaryDao, whose callback shows a toast and either opens login or sets the activity
 * result and finishes.
 */
package com.solbelix.genew.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solbelix.genew.R;
import com.solbelix.genew.activity.LoginActivity;
import com.solbelix.genew.config.ActivityConfig;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.CalendarModel;
import com.solbelix.genew.model.DiaryModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.dao.DiaryDao;
import com.solbelix.genew.view.dialog.CalendarSelectionDialog;
import com.solbelix.genew.view.dialog.ShareDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 글 쓰는 화면
 */
public class DiaryView {
    /**
     * Root of the form; every widget lookup goes through it.
     */
    private View mView;
    /**
     * Used to set the result, finish the screen and host the share dialog.
     */
    private Activity mActivity;
    /**
     * Shared state that every dialog handler and save method reads or writes.
     */
    private DiaryModel mModel;

    /**
     * Formats the txtDate label as year, zero-padded month and day, and the default locale's short
     * weekday name; used by showModel and after a date is picked.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy년 MM월 dd일 E요일");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("a hh시 mm분");
    
    /**
     * Anything that is not a DiaryModel, null included, starts a new entry.
     */
    public DiaryView(View view, Activity activity, Object model){
        mView = view;
        mActivity = activity;
        if(model != null && model instanceof DiaryModel){
            mModel = (DiaryModel) model;
        }else{
            mModel = new DiaryModel();
            Calendar calendar = Session.getInstance().getCalendarManager().getDate();
            // The date is copied by millis, so later changes to the entry's date leave the
            // calendar manager's Calendar untouched.
            mModel.getDate().setTimeInMillis(calendar.getTimeInMillis());

            List<CalendarModel> calendarList = Session.getInstance().getCalendarManager().getCalendarList();
            if(calendarList != null && calendarList.size()>0){
                // The loop does not stop at the first match, so if several calendars are basic the
                // last one wins; with none or an empty list the calendar fields keep their
                // defaults, and save shows the select-calendar toast if the seq is null or empty.
                for( CalendarModel calendarModel : calendarList){
                    if(calendarModel.isBasic()){
                        // 기본 캘린더
                        mModel.setCalendarSeq(calendarModel.getSeq());
                        mModel.setCalendarTitle(calendarModel.getTitle());
                        mModel.setShareType(calendarModel.getShareType());
                    }
                }
            }
        }


        // View에 Model에 보여준다.
        showModel();

        // Runs after showModel, because the save button mode depends on the model's seq.
        setEventHandler();
    }
    
    /**
     * The share label comes from getShareTypeName, so it reflects whatever share type the model
     * already holds.
     */
    private void showModel(){
        ((EditText) mView.findViewById(R.id.editTitle)).setText(mModel.getTitle());
        ((EditText) mView.findViewById(R.id.editDescription)).setText(mModel.getDescription());
        ((EditText) mView.findViewById(R.id.editLocation)).setText(mModel.getLocation());
        ((TextView) mView.findViewById(R.id.txtCalendar)).setText(mModel.getCalendarTitle());

        ((TextView) mView.findViewById(R.id.txtShare)).setText(mModel.getShareTypeName());
        ((TextView) mView.findViewById(R.id.txtDate)).setText(dateFormat.format(mModel.getDate().getTime()));
    }

    /**
     * Only the text fields are read here; the calendar, share type and date are written into the
     * model directly by their dialog handlers.
     */
    private void storeModel(){
        // View의 Model을 업데이트 한다. ( Date는 DiaryView에서 )
        mModel.setTitle( ((EditText)mView.findViewById(R.id.editTitle)).getText().toString().trim() );
        mModel.setDescription( ((EditText)mView.findViewById(R.id.editDescription)).getText().toString().trim() );
        mModel.setLocation( ((EditText)mView.findViewById(R.id.editLocation)).getText().toString().trim() );
    }

    /**
     * 글 생성
     **/
    public void createDiary(){
        // Copies the form first so the title check sees the current text; trimming means a title
        // of only spaces counts as empty.
        storeModel();

        if(mModel.getTitle() != null && ! "".equals(mModel.getTitle())){
            if(mModel.getCalendarSeq() == null || "".equals(mModel.getCalendarSeq())){
                // 글 쓸 달력이 없을 경우
                Toast.makeText(mView.getContext(), "캘린더를 선택하세요.", Toast.LENGTH_SHORT).show();
            }else{
                // The result arrives in a callback, and a null diary means the create failed, with
                // returnCode giving the reason.
                DiaryDao.createDiary(mView.getContext(), mModel, new DiaryDao.CreateDiaryCallback() {
                    @Override
                    public void onCreateDiary(DiaryModel diary, int returnCode) {
                        if(diary == null){
                            // diary 추가 실패
                            switch (returnCode){
                                // A login-required code opens the login screen but leaves this
                                // screen open.
                                case ServerConfig.RET_LOGIN_REQUIRED:
                                    // 로그인 화면으로 이동
                                    Intent intent = new Intent(mView.getContext(), LoginActivity.class);
                                    mView.getContext().startActivity(intent);
                                    break;
                                default:
                                    Toast.makeText(mView.getContext(), "글쓰기를 추가하지 못했습니다.", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            // diary 추가 성공

                            Toast.makeText(mView.getContext(), "글쓰기를 추가했습니다.", Toast.LENGTH_SHORT).show();

                            // 부모 Activity에 데이터 전달
                            mActivity.setResult(ActivityConfig.RESULT_CREATE);
                            // RESULT_CREATE marks a created entry and RESULT_UPDATE an updated one;
                            // setResult has to come before finish for the parent to receive it.
                            mActivity.finish();
                        }
                    }
                });
            }
        }else{
            // 제목을 입력하지 않았을 경우
            Toast.makeText(mView.getContext(), "제목을 입력하세요.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 글 수정
     **/
    public void updateDiary(){
        // Same flow as createDiary, except that it calls DiaryDao.updateDiary and reports
        // RESULT_UPDATE.
        storeModel();

        if(mModel.getTitle() != null && ! "".equals(mModel.getTitle())){
            if(mModel.getCalendarSeq() == null || "".equals(mModel.getCalendarSeq())){
                // 글 쓸 달력이 없을 경우
                Toast.makeText(mView.getContext(), "캘린더를 선택하세요.", Toast.LENGTH_SHORT).show();
            }else{
                DiaryDao.updateDiary(mView.getContext(), mModel, new DiaryDao.UpdateDiaryCallback() {
                    @Override
                    public void onUpdateDiary(DiaryModel diary, int returnCode) {
                        // A null diary means the update failed; returnCode chooses between the
                        // login redirect and the failure toast.
                        if(diary == null){
                            // diary 수정 실패
                            switch (returnCode){
                                case ServerConfig.RET_LOGIN_REQUIRED:
                                    // 로그인 화면으로 이동
                                    Intent intent = new Intent(mView.getContext(), LoginActivity.class);
                                    mView.getContext().startActivity(intent);
                                    break;
                                default:
                                    Toast.makeText(mView.getContext(), "글쓰기를 수정하지 못했습니다.", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            // diary 수정 성공

                            Toast.makeText(mView.getContext(), "글쓰기를 수정했습니다.", Toast.LENGTH_SHORT).show();

                            // 부모 Activity에 데이터 전달
                            mActivity.setResult(ActivityConfig.RESULT_UPDATE);
                            // Called after setResult, so the parent receives RESULT_UPDATE when
                            // this screen closes.
                            mActivity.finish();
                        }
                    }
                });
            }
        }else{
            // 제목을 입력하지 않았을 경우
            Toast.makeText(mView.getContext(), "제목을 입력하세요.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Edit or create mode is chosen once, from whether the model has a non-empty seq; edit mode
     * also relabels the save button.
     */
    private void setEventHandler(){
        // 공통 이벤트 처리
        if(mModel.getSeq() != null && ! "".equals(mModel.getSeq())){
            // 수정의 경우
            ((TextView)mView.findViewById(R.id.btnSave)).setText("수정");
            mView.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateDiary();
                }
            });
        } else{
            // 글쓰기의 경우
            mView.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createDiary();
                }
            });
        }


        // Picking a calendar copies its seq, title and share type into the model, so any share
        // choice made earlier is replaced by that calendar's share type.
        mView.findViewById(R.id.inputCalendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CalendarSelectionDialog dialog = new CalendarSelectionDialog(mView.getContext());
                dialog.setConfirmListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The cast expects the dialog's adapter to hold CalendarModel items.
                        CalendarModel calendarModel = (CalendarModel) parent.getItemAtPosition(position);
                        mModel.setCalendarSeq(calendarModel.getSeq());
                        mModel.setCalendarTitle(calendarModel.getTitle());
                        mModel.setShareType(calendarModel.getShareType());

                        ((TextView)mView.findViewById(R.id.txtShare)).setText(mModel.getShareTypeName());
                        ((TextView) mView.findViewById(R.id.txtCalendar)).setText(calendarModel.getTitle());
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        mView.findViewById(R.id.itemShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option stores a fixed share-type key in the model and sets the matching
                // short label, then closes the dialog.
                final ShareDialog dialog = new ShareDialog(mActivity);

                dialog.setPublic("전체 공개", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the raw share type key; the label is set here directly rather
                        // than from getShareTypeName.
                        mModel.setShareType("public");
                        ((TextView)mView.findViewById(R.id.txtShare)).setText("전체");
                        dialog.dismiss();
                    }
                });
                dialog.setFriend("친구 공개", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mModel.setShareType("friend");
                        ((TextView)mView.findViewById(R.id.txtShare)).setText("친구");
                        dialog.dismiss();
                    }
                });
                dialog.setPrivate("비공개", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mModel.setShareType("private");
                        ((TextView)mView.findViewById(R.id.txtShare)).setText("비공개");
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        // The picker opens on the model's current date.
        mView.findViewById(R.id.txtDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(mView.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Calendar.set(year, month, day) keeps the existing time of day, and
                        // monthOfYear is 0-based like Calendar.MONTH, so it passes through
                        // unchanged.
                        mModel.getDate().set(year, monthOfYear, dayOfMonth);
                        ((TextView)mView.findViewById(R.id.txtDate)).setText(dateFormat.format(mModel.getDate().getTime()));
                    }
                }, mModel.getDate().get(Calendar.YEAR), mModel.getDate().get(Calendar.MONTH), mModel.getDate().get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
    }
}
