/*
 * Binds one day cell of a month calendar grid to its data. The constructor takes a LinearLayout
 * whose first child holds the day number, diary marker and weekday label, and whose other children
 * are item rows, each an icon and a title. showSchedule places schedules at fixed slot indices,
 * while showTodo and showGoal take the first row whose title is not visible. That search needs
 * clearItems to have hidden every title first. All three share invisibleItemCount, so the "+N"
 * overflow label written into the last row counts items left out across the calls.
 */
package com.solbelix.genew.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbelix.genew.R;
import com.solbelix.genew.model.DiaryModel;
import com.solbelix.genew.model.GoalModel;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.TodoModel;
import com.solbelix.genew.util.DateUtil;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 날의 뷰
 */
public class CalendarDayView {
	
	private TextView week;
	
	private TextView day;
	
	private TextView diary;
	
	/**
	 * One entry per item row, parallel to titles; index k holds the icon of child k + 1 of
	 * dayLayout.
	 */
	private TextView[] icons;
	
	private TextView[] titles;
	
	private LinearLayout dayLayout;
	
	/**
	 * Weekday labels indexed 0 for Sunday through 6 for Saturday, matching the colors chosen in
	 * showWeekDay.
	 */
	private String[] weeks = {"일", "월", "화", "수", "목", "금", "토"};
	
	/**
	 * Number of item rows and the length of icons and titles, so every slot index used below must
	 * stay under it.
	 */
	private int itemViewCount;
	
	/**
	 * Shared by showSchedule, showTodo and showGoal, so overflow counted in one call adds to the
	 * "+N" written by the next. clearItems sets it back to 0.
	 */
	private int invisibleItemCount = 0;
	
	public CalendarDayView(LinearLayout dayLayout) {
		this.dayLayout = dayLayout;
		// 첫 번째 자식(날짜/요일 영역)은 아이템 수에서 제외
		this.itemViewCount = dayLayout.getChildCount() - 1;
		
		// The title row's children are read by position: 0 is the day number, 1 the diary marker,
		// 2 the weekday; reordering that layout breaks these casts.
		ViewGroup titleLayout = (ViewGroup)dayLayout.getChildAt(0);
		this.day = (TextView)titleLayout.getChildAt(0);
		this.diary = (TextView)titleLayout.getChildAt(1);
		this.week = (TextView)titleLayout.getChildAt(2);
		this.icons = new TextView[itemViewCount];
		this.titles = new TextView[itemViewCount];
		// Starts at 1 to skip the title row, so row i of the layout becomes slot i - 1.
		for(int i = 1; i <= itemViewCount; i++) {
			ViewGroup itemLayout = (ViewGroup)dayLayout.getChildAt(i);
			icons[i - 1] = (TextView)itemLayout.getChildAt(0);
			titles[i - 1] = (TextView)itemLayout.getChildAt(1);
		}
	}
	
	public void clearDiary() {
		diary.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 해당 날의 아이템들을 클리어한다.
	 * */
	public void clearItems() {
		// Resetting here keeps overflow counts from one fill of the cell out of the next.
		invisibleItemCount = 0;
		for(int i = 0; i < itemViewCount; i++) {
			icons[i].setVisibility(View.GONE);
			titles[i].setVisibility(View.INVISIBLE);
			// Setting the strike-through bit with OR and then flipping it with XOR always leaves
			// it cleared, whatever its previous state, so a checked item's line does not carry
			// over to the next item drawn in this row.
			titles[i].setPaintFlags(titles[i].getPaintFlags() 
                | Paint.STRIKE_THRU_TEXT_FLAG);
			titles[i].setPaintFlags(titles[i].getPaintFlags() 
                ^ Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}
	
	/**
	 * i runs from 0 (Sunday) to 6 (Saturday); any other value throws
	 * ArrayIndexOutOfBoundsException from weeks.
	 */
	public void showWeekDay(int i) {
		week.setVisibility(View.VISIBLE);
		week.setText(weeks[i]);
		
		if(i == 0) {
			week.setTextColor(Color.rgb(241, 116, 116)); // 일요일
		} else if(i == 6) {
			week.setTextColor(Color.rgb(62, 146, 218)); // 토요일
		} else {
			week.setTextColor(Color.rgb(98, 99, 101));
		}
	}
	
	/**
	 * i is the cell's position in a seven-column grid, so i % 7 is the weekday column and i / 7
	 * the row. A day above 7 in the first row, or below 14 in row 4 or later, belongs to a
	 * neighbouring month and gets a paler shade; e.g. i = 0 with day = 30 gives row 0 and day > 7,
	 * so pale red instead of red.
	 */
	public void showDay(int day, int i) {
		this.day.setVisibility(View.VISIBLE);
		this.day.setText(day + "");
		
		if(i % 7 == 0) {
			// 일요일
			this.day.setTextColor(Color.rgb(245, 83, 83));
			if((i / 7 == 0 && day > 7) 
					|| i / 7 >= 4 && day < 14) {
				this.day.setTextColor(Color.rgb(250, 169, 169));
			}
		} else if(i % 7 == 6) {
			// 토요일
			this.day.setTextColor(Color.rgb(62, 146, 218));
			if((i / 7 == 0 && day > 7) 
					|| i / 7 >= 4 && day < 14) {
				this.day.setTextColor(Color.rgb(134, 188, 232));
			}
		} else {
			// 일반 평일
			this.day.setTextColor(Color.rgb(0, 0, 0));
			if((i / 7 == 0 && day > 7) 
					|| i / 7 >= 4 && day < 14) {
				this.day.setTextColor(Color.rgb(146, 146, 146));
			}
		}
	}

	/**
	 * Highlights the cell background when selected and restores white otherwise.
	 */
	public void setSelected(boolean isSelected) {
		String bgColorFormat = isSelected ? "#fefada" : "#ffffff";
		dayLayout.setBackgroundColor(Color.parseColor(bgColorFormat));
	}

	/**
	 * Map keys are slot indices, and keys at or past itemViewCount are only counted. cellDate is the
	 * date this cell shows.
	 */
	public void showSchedule(Map<Integer, ScheduleModel> scheduleModelMap, Calendar cellDate) {
		if(scheduleModelMap == null || scheduleModelMap.size() <= 0) {
			return;
		}
		
		Iterator<Integer> iter = scheduleModelMap.keySet().iterator();
		while(iter.hasNext()) {
			int relativeIndex = iter.next();
			// Keys below the row count are drawn in their own row; larger keys only add to the
			// overflow count.
			if(relativeIndex < itemViewCount) {
				ScheduleModel scheduleModel = scheduleModelMap.get(relativeIndex);
				TextView icon = icons[relativeIndex];
				TextView title = titles[relativeIndex];
				
				if(scheduleModel != null && title != null) {
					icon.setVisibility(View.GONE);
					title.setVisibility(View.VISIBLE);
					title.setText(scheduleModel.getTitle());
					title.setTextColor(Color.parseColor(scheduleModel.getCalendarColor().font));
					title.setBackgroundColor(Color.parseColor(scheduleModel.getCalendarColor().background));
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					// A schedule that starts and ends on one day is inset by 5 px on each side; a
					// multi-day one fills the cell edge to edge so its colored bar meets the
					// neighbouring cells, and only the cell for its start date shows the title
					// text.
					if(DateUtil.isSameDay(scheduleModel.getStartDate(), scheduleModel.getEndDate())) {
						params.setMargins(5, 0, 5, 0);
					} else {
						params.setMargins(0, 0, 0, 0);
						
						if(!DateUtil.isSameDay(scheduleModel.getStartDate(), cellDate)) {
							title.setText("");
						}
					}
					title.setLayoutParams(params);
				}
			} else {
				invisibleItemCount++;
			}
			
			// Checked after every key, so once any key overflows, the last row becomes a
			// transparent label and replaces whatever schedule was drawn there. The number adds 1
			// for that row's own item; e.g. 3 rows and keys 0 to 4 give count 2 and label "+3",
			// covering keys 2, 3 and 4.
			if(invisibleItemCount > 0) {
				TextView icon = icons[itemViewCount - 1];
				TextView title = titles[itemViewCount - 1];
				
				icon.setVisibility(View.GONE);
				title.setVisibility(View.VISIBLE);
				title.setBackgroundColor(Color.parseColor("#00ff0000"));
				title.setText("+" + (invisibleItemCount + 1));
			}
		}
	}
	
	/**
	 * Shows the diary marker only when the list has at least one entry; null or empty hides it.
	 */
	public void showDiary(List<DiaryModel> diaryModelList) {
		diary.setVisibility(View.INVISIBLE);
		if(diaryModelList != null && diaryModelList.size() > 0) {
			diary.setVisibility(View.VISIBLE);
		}
	}
	
	public void showTodo(List<TodoModel> todoModelList) {
		if(todoModelList != null && todoModelList.size() > 0) {
			Iterator<TodoModel> iter = todoModelList.iterator();
			while(iter.hasNext()) {
				TodoModel todoModel = iter.next();
				
				int relativeIndex = 0;
				for(; relativeIndex < itemViewCount; relativeIndex++) {
					TextView icon = icons[relativeIndex];
					TextView title = titles[relativeIndex];
					
					if(title.getVisibility() == View.VISIBLE) {
						continue;
					} else {
						icon.setVisibility(View.VISIBLE);
						title.setVisibility(View.VISIBLE);
						icon.setText(R.string.fa_check_square);
						icon.setTextColor(Color.parseColor("#f28727"));
						title.setTextColor(Color.parseColor("#666666"));
						title.setText(todoModel.getTitle());
						title.setBackgroundColor(Color.parseColor("#00ff0000"));
						// Only a status of exactly "checked" strikes the title through; clearItems
						// is what removes the line again.
						if("checked".equals(todoModel.getStatus())) {
							title.setPaintFlags(title.getPaintFlags() 
			                    | Paint.STRIKE_THRU_TEXT_FLAG);
						}
						
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
						params.setMargins(5, 0, 5, 0);
						title.setLayoutParams(params);
						break;
					}
				}
				
				// The loop ended without a break, meaning every row was already taken.
				if(relativeIndex == itemViewCount) {
					invisibleItemCount++;
				}
			}
			
			
			// invisibleItemCount may already include overflow from showSchedule, so the label
			// counts both.
			if(invisibleItemCount > 0) {
				TextView icon = icons[itemViewCount - 1];
				TextView title = titles[itemViewCount - 1];
				
				icon.setVisibility(View.GONE);
				title.setVisibility(View.VISIBLE);
				title.setBackgroundColor(Color.parseColor("#00ff0000"));
				title.setText("+" + (invisibleItemCount + 1));
			}
		}
	}
	
	/**
	 * Same placement and overflow rules as showTodo; only the icon color differs.
	 */
	public void showGoal(List<GoalModel> goalModelList) {
		if(goalModelList != null && goalModelList.size() > 0) {
			Iterator<GoalModel> iter = goalModelList.iterator();
			while(iter.hasNext()) {
				GoalModel goalModel = iter.next();
				
				int relativeIndex = 0;
				for(; relativeIndex < itemViewCount; relativeIndex++) {
					TextView icon = icons[relativeIndex];
					TextView title = titles[relativeIndex];
					
					if(title.getVisibility() == View.VISIBLE) {
						continue;
					} else {
						icon.setVisibility(View.VISIBLE);
						title.setVisibility(View.VISIBLE);
						icon.setText(R.string.fa_check_square);
						icon.setTextColor(Color.parseColor("#37b300"));
						title.setTextColor(Color.parseColor("#666666"));
						title.setText(goalModel.getTitle());
						title.setBackgroundColor(Color.parseColor("#00ff0000"));
						if("checked".equals(goalModel.getStatus())) {
							title.setPaintFlags(title.getPaintFlags() 
			                    | Paint.STRIKE_THRU_TEXT_FLAG);
						}
						
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
						params.setMargins(5, 0, 5, 0);
						title.setLayoutParams(params);
						break;
					}
				}
				
				if(relativeIndex == itemViewCount) {
					invisibleItemCount++;
				}
			}
			
			if(invisibleItemCount > 0) {
				TextView icon = icons[itemViewCount - 1];
				TextView title = titles[itemViewCount - 1];
				
				icon.setVisibility(View.GONE);
				title.setVisibility(View.VISIBLE);
				title.setBackgroundColor(Color.parseColor("#00ff0000"));
				title.setText("+" + (invisibleItemCount + 1));
			}
		}
	}
	
	public TextView getWeek() {
		return week;
	}

	public void setWeek(TextView week) {
		this.week = week;
	}

	public TextView getDay() {
		return day;
	}

	public void setDay(TextView day) {
		this.day = day;
	}

	public TextView getDiary() {
		return diary;
	}

	public void setDiary(TextView diary) {
		this.diary = diary;
	}

	public TextView[] getIcons() {
		return icons;
	}

	/**
	 * Replacing icons or titles leaves itemViewCount at the row count found in the constructor,
	 * and every loop in this class relies on it.
	 */
	public void setIcons(TextView[] icons) {
		this.icons = icons;
	}

	public TextView[] getTitles() {
		return titles;
	}

	public void setTitles(TextView[] titles) {
		this.titles = titles;
	}
}
