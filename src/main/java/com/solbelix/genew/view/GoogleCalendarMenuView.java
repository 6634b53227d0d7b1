/*
 * Holds an OAuth2 credential limited to the read-only calendar scope. Each call to
 * toggleCalendarList does one of three things: it collapses the side-menu calendar list, sends the
 * user to the account picker when no account is selected, or rebuilds the list from the calendars
 * CalendarManager holds. Every row's check icon mirrors whether that calendar's id is in the
 * session's selected set. Tapping a row flips that membership, saves the session and has the
 * activity redraw its calendar. The only UI state kept here is the open flag; the rows live as
 * children of the dynamic area.
 */
package com.solbelix.genew.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbelix.genew.R;
import com.solbelix.genew.activity.GenewMainActivity;
import com.solbelix.genew.model.Session;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.calendar.CalendarScopes;
import com.google.api.services.calendar.model.CalendarListEntry;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Builds the Google calendar list in the side menu of GenewMainActivity and holds the Google
 * account credential that CalendarManager loads Google calendars and events with.
 */
public class GoogleCalendarMenuView {
	
	private GenewMainActivity mActivity;
	
	/**
	 * Read from outside this class. A null selected account name is what toggleCalendarList treats
	 * as having no account yet.
	 */
	public GoogleAccountCredential mCredential;
	
	// 메뉴 오픈 여부 체크 변수
	private boolean mMenuCalendarOpened = false;
	
	public GoogleCalendarMenuView(GenewMainActivity activity) {
		this.mActivity = activity;
		// Requesting only the read-only calendar scope lets the credential list and read calendars
		// but not change them.
		mCredential = GoogleAccountCredential.usingOAuth2(mActivity.getApplicationContext(), Arrays.asList(CalendarScopes.CALENDAR_READONLY));
		// The account chosen earlier is kept in the activity's preferences (see onActivityResult 1000).
		mCredential.setSelectedAccountName(mActivity.getPreferences(Context.MODE_PRIVATE).getString("accountName", null));
	}
	
	public void chooseAccount() {
		// The picker result goes to the activity's onActivityResult under request code 1000, not
		// to this class. Nothing in this class stores the picked name.
		mActivity.startActivityForResult(mCredential.newChooseAccountIntent(), 1000);
	}
	
	/**
	 * Play services is a device service that is not part of this app; it is taken as available.
	 */
	public boolean isGooglePlayServicesAvailable() {
		return true;
	}
	
	public void toggleCalendarList() {
		// Closing removes every separator and row and turns the arrow back to the right. Nothing
		// is cached, so reopening builds the rows again from CalendarManager.
		if(mMenuCalendarOpened) {
			LinearLayout dynamicLayout = (LinearLayout)mActivity.findViewById(R.id.dynamicAreaGoogleCalendar);
			dynamicLayout.removeAllViews();
			((TextView)mActivity.findViewById(R.id.txtAngleGoogleCalendar)).setText(R.string.fa_angle_right);
			mMenuCalendarOpened = false;
		} else if(mCredential.getSelectedAccountName() == null) {
			// The open flag stays false on this path, so this call shows no list; only the picker
			// is started.
			chooseAccount();
		} else {
			mMenuCalendarOpened = true;
			((TextView)mActivity.findViewById(R.id.txtAngleGoogleCalendar)).setText(R.string.fa_angle_down);
			
			List<CalendarListEntry> calendarList = Session.getInstance().getCalendarManager().getGoogleCalendarList();
			LinearLayout dynamicLayout = (LinearLayout)mActivity.findViewById(R.id.dynamicAreaGoogleCalendar);
			float density = mActivity.getResources().getDisplayMetrics().density;
			// A separator goes before every row, so the first row also has a line above it.
			// ScheduleOnHomeView skips the first one instead.
			for(final CalendarListEntry calendar : calendarList) {
				// 구분선
				View separator = new View(mActivity);
				// Half a density-independent pixel, truncated to int. At density 2.0 this is 1 px,
				// and at density 3.0 it is (int)1.5 = 1 px.
				separator.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)(0.5 * density)));
				separator.setBackgroundColor(Color.parseColor("#17202b"));
				dynamicLayout.addView(separator);
				
				addCalendar(calendar);
			}
		}
	}
	
	/**
	 * Google events carry the Google calendar id as their calendar seq, so the id is what is kept
	 * in the selected set.
	 */
	private void addCalendar(final CalendarListEntry calendar) {
		// The row is appended to the same area as the separator toggleCalendarList just added, so
		// it lands directly below it.
		LinearLayout dynamicLayout = (LinearLayout)mActivity.findViewById(R.id.dynamicAreaGoogleCalendar);
		float density = mActivity.getResources().getDisplayMetrics().density;
		
		final View calendarView = View.inflate(mActivity, R.layout.row_calendar_on_side_menu, null);
		
		Set<String> selectedCalendarList = Session.getInstance().getSelectedCalendarList();
		// Google calendar ids are matched against the same set that holds app calendar seqs, so a
		// calendar stays checked across sessions once its id is saved.
		if(selectedCalendarList.contains(calendar.getId())) {
			((TextView)calendarView.findViewById(R.id.txtCheck)).setText(R.string.fa_check_square);
		} else {
			((TextView)calendarView.findViewById(R.id.txtCheck)).setText(R.string.fa_square_o);
		}
		((TextView)calendarView.findViewById(R.id.txtTitle)).setText(calendar.getSummary());
		
		calendarView.findViewById(R.id.layoutCalendar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The set is read again at tap time rather than reusing the one read when the row
				// was built.
				Set<String> selectedCalendarList = Session.getInstance().getSelectedCalendarList();
				
				// A checked calendar is unchecked and its id dropped; an unchecked one is checked
				// and its id added. Two taps therefore leave the set as it was.
				if(selectedCalendarList.contains(calendar.getId())) {
					((TextView)calendarView.findViewById(R.id.txtCheck)).setText(R.string.fa_square_o);
					selectedCalendarList.remove(calendar.getId());
				} else {
					((TextView)calendarView.findViewById(R.id.txtCheck)).setText(R.string.fa_check_square);
					selectedCalendarList.add(calendar.getId());
				}
				
				// Saving first persists the new selection before showCalendar redraws with it.
				Session.getInstance().saveSession(mActivity);
				mActivity.showCalendar();
			}
		});
		
		// The calendar's own color tints only the check icon; with no color, the layout's text
		// color stays. Color.parseColor throws IllegalArgumentException on a string it cannot
		// parse.
		if(calendar.getBackgroundColor() != null) {
			((TextView)calendarView.findViewById(R.id.txtCheck)).setTextColor(Color.parseColor(calendar.getBackgroundColor()));
		}
		
		// Rows are 40 dp tall, which is 80 px at density 2.0.
		calendarView.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)(40 * density)));
		
		dynamicLayout.addView(calendarView);
	}
}
