/*
 * Toggles a calendar list inside the home activity's menu. Closing clears the rows and points the
 * arrow right. Opening shows a progress dialog and asks CalendarDao for the signed-in user's
 * calendars. The callback then builds one 40 dp row per calendar with thin separators, or, with no
 * result, sends the user to login or shows a toast.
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
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.CalendarModel;
import com.solbelix.genew.model.dao.CalendarDao;

public class CalendarOnHomeView {
	/**
	 * Set true only after a fetch returns calendars, so a failed or empty fetch leaves the menu
	 * closed and the next tap fetches again.
	 */
	private boolean mMenuCalendarOpened = false;
	private HomeActivity mActivity;
	
	public CalendarOnHomeView(HomeActivity activity) {
		mActivity = activity;
	}
	
	public void showCalendarList() {
		if(mMenuCalendarOpened) {
			LinearLayout dynamicArea = (LinearLayout)mActivity.findViewById(R.id.dynamicAreaCalendar);
			dynamicArea.removeAllViews();
			
			TextView txtAngle = (TextView)mActivity.findViewById(R.id.txtAngleCalendar);
			txtAngle.setText(R.string.fa_angle_right);
			
			mMenuCalendarOpened = false;
		} else {
			mActivity.showProgressDialog("캘린더를 가져오고 있습니다.");
			CalendarDao.getCalendarList(mActivity, mActivity.getUserModel().getSeq(), 
					new CalendarDao.CalendarListCallback() {
				@Override
				public void onCalendarList(CalendarModel[] models, int returnCode) {
					mActivity.hideProgressDialog();
					if(models != null && models.length > 0) {
						TextView txtAngle = (TextView)mActivity.findViewById(R.id.txtAngleCalendar);
						txtAngle.setText(R.string.fa_angle_down);

						mMenuCalendarOpened = true;
						
						LinearLayout dynamicArea = (LinearLayout)mActivity.findViewById(R.id.dynamicAreaCalendar);
						for (CalendarModel model : models) {
							// Separators go before every row except those equal to the first
							// model, so a list of n calendars normally gets n - 1 lines.
							if (!model.equals(models[0])) {
								View underline = new View(mActivity);
								// 0.5 dp is truncated to whole pixels: 1 px at density 2 or 3, but
								// 0 px at density 1, where the line does not show.
								LinearLayout.LayoutParams lp 
								= new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5f * mActivity.getResources().getDisplayMetrics().density));
								underline.setLayoutParams(lp);
								underline.setBackgroundColor(Color.parseColor("#aaaaaa"));
								
								dynamicArea.addView(underline);
							}
							View calendarRow = View.inflate(mActivity, R.layout.row_calendar_on_home, null);
							TextView title = (TextView) calendarRow.findViewById(R.id.txtTitle);
							title.setText(model.getTitle());

							float density = mActivity.getResources().getDisplayMetrics().density;
							RelativeLayout.LayoutParams calendarLayoutParam 
							= new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									(int) (40 * density));

							calendarRow.setLayoutParams(calendarLayoutParam);
							
							dynamicArea.addView(calendarRow);
						}
					} else {
						switch(returnCode) {
						case ServerConfig.RET_LOGIN_REQUIRED:
							Intent i = new Intent(mActivity, LoginActivity.class);
							mActivity.startActivity(i);
							// Finishing removes the home activity from the back stack, so pressing
							// back from login does not return to it.
							mActivity.finish();
							break;
						default:
							Toast.makeText(mActivity, "캘린더가 없습니다.", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}
			});
		}
	}
}
