package com.solbelix.genew.view;

/**
 * Holds a fixed number of calendar day views by index; lookups and stores outside 0 to days-1
 * return null or are ignored.
 */
public class CalendarViewManager {
	CalendarDayView[] dayViews;
	private int days = 42;
	
	public CalendarViewManager(int days) {
		this.days = days;
		dayViews = new CalendarDayView[days];
	}
	
	public CalendarDayView getDayView(int index) {
		if (index >= 0 && index < days) {
			return dayViews[index];
		} else {
			return null;
		}
	}
	
	public void setDayView(int index, CalendarDayView dayView) {
		if (index >= 0 && index < days) {
			dayViews[index] = dayView;
		}
	}
	
	public void clearCalendarContent() {
		// Every slot must have been set first, since a null slot throws here.
		for (int i = 0; i < days; i++) {
			dayViews[i].clearDiary();
			dayViews[i].clearItems();
			dayViews[i].setSelected(false);
		}
	}
}
