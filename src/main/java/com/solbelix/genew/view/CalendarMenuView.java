/*
 * Builds and drives the calendar section of the main activity's side menu. toggleCalendarList
 * either empties the dynamicAreaCalendar container or fills it with a fixed meeting-calendar row
 * followed by one row per calendar from the session's CalendarManager, each preceded by a thin
 * separator. Each row's checkbox adds or removes a key in the session's selected-calendar set,
 * saves the session and asks the activity to redraw. createCalendar and updateCalendar open a
 * CalendarDialog, send its model through CalendarDao, and on success reload the calendars and
 * toggle the list twice so it is rebuilt from the new data.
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
import com.solbelix.genew.activity.GenewMainActivity;
import com.solbelix.genew.activity.LoginActivity;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.CalendarManager;
import com.solbelix.genew.model.CalendarModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.dao.CalendarDao;
import com.solbelix.genew.view.dialog.CalendarDialog;

import java.util.List;
import java.util.Set;

public class CalendarMenuView {
	
	private GenewMainActivity mActivity;
	
	// 메뉴 오픈 여부 체크 변수
	private boolean mMenuCalendarOpened = false;
	
	public CalendarMenuView(GenewMainActivity activity) {
		this.mActivity = activity;
	}
	
	public void createCalendar() {
		// A null model opens the dialog for a new calendar. The dialog is dismissed as soon as
		// createCalendar is called, not when its callback arrives.
		final CalendarDialog dialog = new CalendarDialog(mActivity, null);
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarModel calendar = dialog.getModel();
				CalendarDao.createCalendar(mActivity, calendar, new CalendarDao.CreateCalendarCallback() {
					@Override
					public void onCreateCalendar(CalendarModel calendar, int resultCode) {
						// A null calendar means the request failed: RET_LOGIN_REQUIRED sends the
						// user to LoginActivity and finishes this activity, and any other code
						// shows a failure toast.
						if(calendar == null) {
							switch(resultCode) {
							case ServerConfig.RET_LOGIN_REQUIRED:
								Intent intent = new Intent(mActivity, LoginActivity.class);
								mActivity.startActivity(intent);
								mActivity.finish();
								break;
							default:
								Toast.makeText(mActivity, "캘린더를 추가하지 못했습니다.", Toast.LENGTH_SHORT).show();
								break;
							}
						} else {
							Toast.makeText(mActivity, "캘린더를 추가했습니다.", Toast.LENGTH_SHORT).show();
							// Toggling twice keeps the open or closed state: an open list is
							// closed and then rebuilt from the reloaded calendars, while a closed
							// list is built and then removed again.
							Session.getInstance().getCalendarManager().loadCalendar(mActivity, new CalendarManager.CalendarCallback() {
								@Override
								public void onCalendarLoad(CalendarManager calendarManager, int resultCode) {
									// 캘린더 메뉴 Toggle
									toggleCalendarList();
									// 캘린더 메뉴 Toggle
									toggleCalendarList();
								}
							});
						}
					}
				});
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public void updateCalendar(final CalendarModel calendar) {
		// The existing calendar pre-fills the dialog, which also offers deletion through the
		// callback set below.
		final CalendarDialog dialog = new CalendarDialog(mActivity, calendar);
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarModel calendar = dialog.getModel();
				CalendarDao.updateCalendar(mActivity, calendar, new CalendarDao.UpdateCalendarCallback() {
					@Override
					public void onUpdateCalendar(CalendarModel calendar, int resultCode) {
						if(calendar == null) {
							switch(resultCode) {
								case ServerConfig.RET_LOGIN_REQUIRED:
									Intent intent = new Intent(mActivity, LoginActivity.class);
									mActivity.startActivity(intent);
									mActivity.finish();
									break;
								default:
									Toast.makeText(mActivity, "캘린더를 수정하지 못했습니다.", Toast.LENGTH_SHORT).show();
									break;
							}
						} else {
							Toast.makeText(mActivity, "캘린더를 수정했습니다.", Toast.LENGTH_SHORT).show();
							Session.getInstance().getCalendarManager().loadCalendar(mActivity, new CalendarManager.CalendarCallback() {
								@Override
								public void onCalendarLoad(CalendarManager calendarManager, int resultCode) {
									// 캘린더 메뉴 Toggle
									toggleCalendarList();
									// 캘린더 메뉴 Toggle
									toggleCalendarList();
									
									// Unlike createCalendar, the activity's calendar is redrawn
									// here once the reload finishes.
									mActivity.showCalendar();
								}
							});
						}
					}
				});
				dialog.dismiss();
			}
		});
		// After a delete the list is reloaded, but showCalendar runs at once rather than waiting
		// for that reload.
		dialog.setCalendarDeleteCallback(new CalendarDialog.CalendarDeleteCallback() {
			@Override
			public void onCalendarDelete() {
				Session.getInstance().getCalendarManager().loadCalendar(mActivity, new CalendarManager.CalendarCallback() {
					@Override
					public void onCalendarLoad(CalendarManager calendarManager, int resultCode) {
						// 캘린더 메뉴 Toggle
						toggleCalendarList();
						// 캘린더 메뉴 Toggle
						toggleCalendarList();
					}
				});
				mActivity.showCalendar();
			}
		});
		dialog.show();
	}
	
	public void toggleCalendarList() {
		if(mMenuCalendarOpened) {
			LinearLayout dynamicLayout = (LinearLayout)mActivity.findViewById(R.id.dynamicAreaCalendar);
			// Removes the meeting row, separators and calendar rows together, since all were added
			// to this one container.
			dynamicLayout.removeAllViews();
			((TextView)mActivity.findViewById(R.id.txtAngleCalendar)).setText(R.string.fa_angle_right);
			mMenuCalendarOpened = false;
		} else {
			// The flag and arrow are set before the rows are built, so the meeting row appears
			// even when the calendar list is null or empty.
			mMenuCalendarOpened = true;
			((TextView)mActivity.findViewById(R.id.txtAngleCalendar)).setText(R.string.fa_angle_down);
			
			// 모임 캘린더
			addMeetingCalendar();
			
			List<CalendarModel> calendarList = Session.getInstance().getCalendarManager().getCalendarList();
			if(calendarList != null && calendarList.size() > 0) {
				LinearLayout dynamicLayout = (LinearLayout)mActivity.findViewById(R.id.dynamicAreaCalendar);
				
				float density = mActivity.getResources().getDisplayMetrics().density;
				for(final CalendarModel calendar : calendarList) {
					// 구분선
					View separator = new View(mActivity);
					// The separator is 0.5 dp tall, cast down to whole pixels: density 2.0 gives 1
					// px, while density 1.0 gives (int) 0.5 = 0 px.
					separator.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)(0.5 * density)));
			    	separator.setBackgroundColor(Color.parseColor("#17202b"));
					dynamicLayout.addView(separator);
					
					// Calendar
					addCalendar(calendar);
				}
			}
		}
	}
	
	private void addMeetingCalendar() {
		LinearLayout dynamicLayout = (LinearLayout)mActivity.findViewById(R.id.dynamicAreaCalendar);
		float density = mActivity.getResources().getDisplayMetrics().density;
		
		final View meetingCalendarView = View.inflate(mActivity, R.layout.row_calendar_on_side_menu, null);
		
		Set<String> selectedCalendarList = Session.getInstance().getSelectedCalendarList();
		// The meeting calendar is tracked in the selected set under the key "-1", alongside the
		// sequence keys of ordinary calendars.
		if(selectedCalendarList.contains("-1")) {
			((TextView)meetingCalendarView.findViewById(R.id.txtCheck)).setText(R.string.fa_check_square);
		} else {
			((TextView)meetingCalendarView.findViewById(R.id.txtCheck)).setText(R.string.fa_square_o);
		}
		((TextView)meetingCalendarView.findViewById(R.id.txtTitle)).setText("모임 캘린더");
		
		meetingCalendarView.findViewById(R.id.layoutCalendar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Set<String> selectedCalendarList = Session.getInstance().getSelectedCalendarList();
				
				if(selectedCalendarList.contains("-1")) {
					((TextView)meetingCalendarView.findViewById(R.id.txtCheck)).setText(R.string.fa_square_o);
					selectedCalendarList.remove("-1");
				} else {
					((TextView)meetingCalendarView.findViewById(R.id.txtCheck)).setText(R.string.fa_check_square);
					selectedCalendarList.add("-1");
				}
				
				// The set is edited in place, so saving the session persists the change before the
				// activity redraws.
				Session.getInstance().saveSession(mActivity);
				mActivity.showCalendar();
			}
		});
		meetingCalendarView.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)(40 * density)));
		
		dynamicLayout.addView(meetingCalendarView);
	}
	
	private void addCalendar(final CalendarModel calendar) {
		LinearLayout dynamicLayout = (LinearLayout)mActivity.findViewById(R.id.dynamicAreaCalendar);
		float density = mActivity.getResources().getDisplayMetrics().density;
		
		final View calendarView = View.inflate(mActivity, R.layout.row_calendar_on_side_menu, null);
		
		Set<String> selectedCalendarList = Session.getInstance().getSelectedCalendarList();
		// Ordinary calendars are selected by their getSeq value, the same key the click handler
		// below adds and removes.
		if(selectedCalendarList.contains(calendar.getSeq())) {
			((TextView)calendarView.findViewById(R.id.txtCheck)).setText(R.string.fa_check_square);
		} else {
			((TextView)calendarView.findViewById(R.id.txtCheck)).setText(R.string.fa_square_o);
		}
		((TextView)calendarView.findViewById(R.id.txtTitle)).setText(calendar.getTitle());
		
		calendarView.findViewById(R.id.layoutCalendar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Set<String> selectedCalendarList = Session.getInstance().getSelectedCalendarList();
				
				if(selectedCalendarList.contains(calendar.getSeq())) {
					((TextView)calendarView.findViewById(R.id.txtCheck)).setText(R.string.fa_square_o);
					selectedCalendarList.remove(calendar.getSeq());
				} else {
					((TextView)calendarView.findViewById(R.id.txtCheck)).setText(R.string.fa_check_square);
					selectedCalendarList.add(calendar.getSeq());
				}
				
				Session.getInstance().saveSession(mActivity);
				mActivity.showCalendar();
			}
		});
		
		// Only the calendar's owner, whose user seq matches its userSeq, gets the gear icon wired
		// to updateCalendar.
		if(Session.getInstance().getUserModel().getSeq().equals(calendar.getUserSeq())) {
			calendarView.findViewById(R.id.txtSetting).setVisibility(View.VISIBLE);
			((TextView)calendarView.findViewById(R.id.txtSetting)).setText(R.string.fa_gear);
			calendarView.findViewById(R.id.txtSetting).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateCalendar(calendar);
				}
			});
		} else {
			// Other users' calendars show the fa_users icon with no click listener, so they cannot
			// be edited from here.
			calendarView.findViewById(R.id.txtSetting).setVisibility(View.VISIBLE);
			((TextView)calendarView.findViewById(R.id.txtSetting)).setText(R.string.fa_users);
		}
		
		((TextView)calendarView.findViewById(R.id.txtCheck)).setTextColor(Color.parseColor(calendar.getCalendarColor().background));
		((TextView)calendarView.findViewById(R.id.txtSetting)).setTextColor(Color.parseColor(calendar.getCalendarColor().background));
		
		// Each row is 40 dp tall in pixels; e.g. density 3.0 gives 120 px.
		calendarView.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)(40 * density)));
		
		dynamicLayout.addView(calendarView);
	}
}
