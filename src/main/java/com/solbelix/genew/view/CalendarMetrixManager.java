/*
 * Splits a bounds rect into equal-width side-by-side columns, one CalendarMetrixDay per column,
 * and re-lays them out in place when the column count is unchanged.
 */
package com.solbelix.genew.view;

import android.content.Context;
import android.graphics.RectF;

public class CalendarMetrixManager {
	CalendarMetrixDay[] calendarMetrixDay;
	
	public CalendarMetrixManager(int days, RectF bounds, Context context) {
		super();
		init(days, bounds, context);
	}
	
	public void init(int days, RectF bounds, Context context) {
		if (calendarMetrixDay == null || days != calendarMetrixDay.length) {
			calendarMetrixDay = new CalendarMetrixDay[days];
			
			float height = bounds.height();
			// Each column gets width / days; 700 px across 7 days gives 100 px columns, the i-th
			// starting at left + 100·i.
			float width = bounds.width() / days;
			RectF rect = new RectF(bounds.left, bounds.top, bounds.left + width, bounds.top + height);
			
			for (int i = 0; i < days; i++) {
				// One rect is offset and reused for every column, and each day copies it into its
				// own bounds.
				calendarMetrixDay[i] = new CalendarMetrixDay(rect, context);
				
				rect.offset(width, 0);
			}
		} else {
			// 사이즈만 조정
			float height = bounds.height();
			float width = bounds.width() / days;
			RectF rect = new RectF(bounds.left, bounds.top, bounds.left + width, bounds.top + height);
			
			for (int i = 0; i < days; i++) {
				calendarMetrixDay[i].init(rect, context);
				
				rect.offset(width, 0);
			}
		}
	}
	
	public CalendarMetrixDay getCalendarMetrixDay(int index) {
		if (index >= 0 && index < calendarMetrixDay.length) {
			return calendarMetrixDay[index];
		} else {
			return null;
		}
	}
	
	public int getCount() {
		return calendarMetrixDay == null ? 0 : calendarMetrixDay.length;
	}
}
