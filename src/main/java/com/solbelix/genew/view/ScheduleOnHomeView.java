/*
 * Toggles a schedule list on the home screen. Opening posts the user's seq and the date range
 * CalendarManager currently holds. When ScheduleDao answers, each schedule is listed as its start
 * date and title, with thin lines between rows. Tapping a row opens ScheduleActivity with the
 * model under MODEL for REQUEST_SCHEDULE_DETAIL. Closing only clears the rows. The open flag
 * becomes true only when at least one schedule came back, so an empty or failed answer leaves the
 * list closed.
 */
package com.solbelix.genew.view;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solbelix.genew.R;
import com.solbelix.genew.activity.HomeActivity;
import com.solbelix.genew.activity.LoginActivity;
import com.solbelix.genew.activity.ScheduleActivity;
import com.solbelix.genew.config.ActivityConfig;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.CalendarManager;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.dao.ScheduleDao;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleOnHomeView {
	/**
	 * Set inside the callback, not when the request starts, so it is still false while an answer
	 * is pending.
	 */
	private boolean mMenuScheduleOpened = false;
	private HomeActivity mActivity;
	/**
	 * Row date label: March 5 prints as 03.05.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");
	
	public ScheduleOnHomeView(HomeActivity activity) {
		mActivity = activity;
	}
	
	/**
	 * Acts as a toggle like CalendarOnHomeView: the user's schedules of the month shown on the main
	 * screen are fetched when opening.
	 */
	public void showScheduleList() {
		if(mMenuScheduleOpened) {
			LinearLayout dynamicArea = (LinearLayout)mActivity.findViewById(R.id.dynamicAreaSchedule);
			dynamicArea.removeAllViews();
			
			TextView txtAngle = (TextView)mActivity.findViewById(R.id.txtAngleSchedule);
			txtAngle.setText(R.string.fa_angle_right);
			
			mMenuScheduleOpened = false;
		} else {
			JSONObject params = new JSONObject();
			try {
				CalendarManager calendarManager = Session.getInstance().getCalendarManager();
				// The range is sent as whole days in yyyy-MM-dd, so the times held by
				// CalendarManager are dropped.
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				params.put("user_seq", mActivity.getUserModel().getSeq());
				params.put("start_date", sf.format(calendarManager.getStartDate().getTime()));
				params.put("end_date", sf.format(calendarManager.getEndDate().getTime()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mActivity.showProgressDialog("일정을 가져오고 있습니다.");
			ScheduleDao.getScheduleList(mActivity, params, new ScheduleDao.ScheduleListCallback() {
				@Override
				public void onScheduleList(ScheduleModel[] models, int returnCode) {
					// Hidden before anything else in the callback, so the progress dialog goes
					// away on every outcome.
					mActivity.hideProgressDialog();
					if(models != null && models.length > 0) {
						TextView txtAngle = (TextView)mActivity.findViewById(R.id.txtAngleSchedule);
						txtAngle.setText(R.string.fa_angle_down);
						
						mMenuScheduleOpened = true;
						
						LinearLayout dynamicArea = (LinearLayout)mActivity.findViewById(R.id.dynamicAreaSchedule);
						float density = mActivity.getResources().getDisplayMetrics().density;
						for (final ScheduleModel model : models) {
							// Compares by reference with the first element, so separators are
							// placed only between rows, never above the first one.
							if (model != models[0]) {
								View underline = new View(mActivity);
								underline.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5f * density)));
								underline.setBackgroundColor(Color.parseColor("#aaaaaa"));
								dynamicArea.addView(underline);
							}
							View scheduleRow = View.inflate(mActivity, R.layout.row_calendar_on_home, null);
							TextView title = (TextView) scheduleRow.findViewById(R.id.txtTitle);
							// For example, a schedule titled Meeting that starts on March 5 shows
							// as 03.05 Meeting.
							title.setText(dateFormat.format(model.getStartDate().getTime()) + " " + model.getTitle());
							scheduleRow.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mActivity, ScheduleActivity.class);
									// For putExtra to compile with it, ScheduleModel has to be
									// Serializable or Parcelable.
									intent.putExtra("MODEL", model);
									mActivity.startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_DETAIL);
								}
							});
							scheduleRow.setLayoutParams(new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT, (int) (40 * density)));
							
							dynamicArea.addView(scheduleRow);
						}
					} else {
						// Both empty and failed answers end here. The return code decides between
						// going to login and showing the no-schedules toast.
						switch(returnCode) {
						case ServerConfig.RET_LOGIN_REQUIRED:
							Intent i = new Intent(mActivity, LoginActivity.class);
							mActivity.startActivity(i);
							// Finishing the home activity keeps Back from returning to it once
							// login is required.
							mActivity.finish();
							break;
						default:
							Toast.makeText(mActivity, "일정이 없습니다.", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}
			});
		}
	}
}
