package com.solbelix.genew.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solbelix.genew.model.DailyItem;
import com.solbelix.genew.model.GoalModel;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.TodoModel;
import com.solbelix.genew.util.CalendarTextPaint;
import com.solbelix.genew.util.CalendarTextPaint.Style;
import com.solbelix.genew.util.DateUtil;
import com.solbelix.genew.util.GraphicUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarMetrixDay {
    /**
     * Rows stacked directly under titleRect; their count is how many items fit, and the last one
     * doubles as the "+N" overflow row.
     */
    private RectF[] itemRectList;
    private RectF bounds, titleRect;

    public static final float ITEM_FONT_SP = 10f;
    public static final float ITEM_HEIGHT_DIP = 16;
    public static final float ITEM_TEXT_MARGIN_HORIZONTAL_DIP = 5f;
    public static final float ITEM_MARGIN_VERTICAL_DIP = 1f;

    public static final float TITLE_HEIGHT_DIP = 18f;
    public static final float TITLE_TEXT_MARGIN_HORIZONTAL_DIP = 5f;
    public static final float TITLE_MARGIN_VERTICAL_DIP = 1f;

    public static final float BOTTOM_MARGIN_DIP = 5f;

    /**
     * Scratch objects shared by all instances and overwritten on each draw.
     */
    private static Rect rect = new Rect();
    private static RectF rectF = new RectF();
    private static RectF rectF2 = new RectF();
    private static CalendarTextPaint calendarTextPaint;
    private static float density = 3f, scaledDensity = 3f;

    /**
     * Shared SimpleDateFormat giving the short weekday name in the default locale;
     * SimpleDateFormat is not thread-safe.
     */
    private static SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("E");

    public CalendarMetrixDay(RectF bounds, Context context) {
        super();
        // Only the first construction sets the shared paint and densities. Until then density and
        // scaledDensity stay at 3, and later Contexts do not change them.
        if (calendarTextPaint == null) {
            calendarTextPaint = new CalendarTextPaint(context);
            density = context.getResources().getDisplayMetrics().density;
            scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        }

        init(bounds, context);
    }

    /**
     * Reuses the existing RectF objects when the row count is unchanged and allocates new ones
     * otherwise, so a reference from getBounds() stays live only in the first case.
     */
    public void init(RectF bounds, Context context) {
        float titleHeight = TITLE_HEIGHT_DIP * density;
        float itemHeight = ITEM_HEIGHT_DIP * density;
        float bottomMargin = BOTTOM_MARGIN_DIP * density;

        // Counts the rows that fit below the title and bottom margin, truncated: at density 3 and
        // 300 px tall, (300 - 54 - 15) / 48 = 4.8 gives 4 rows. A quotient of -1 or less makes the
        // array allocation throw.
        int itemCount = (int) ((bounds.height() - titleHeight - bottomMargin) / itemHeight);

        // 이미 존재하면, 크기와 개수만 조정
        if (itemRectList != null && itemRectList.length == itemCount) {
            this.bounds.set(bounds);
            titleRect.set(bounds.left, bounds.top, bounds.right,
                    bounds.top + titleHeight);

            for (int i = 0; i < itemCount; i++) {
                // Row i spans titleRect.bottom + i·itemHeight to the next multiple; with a 54 px
                // title and 48 px rows, row 1 sits 102 to 150 px below the top.
                itemRectList[i].set(titleRect.left, titleRect.bottom + i
                                * itemHeight, titleRect.right,
                        titleRect.bottom + (i + 1) * itemHeight);
            }
        } else {
            // 새로 생성
            this.bounds = new RectF(bounds);

            titleRect = new RectF(bounds.left, bounds.top, bounds.right,
                    bounds.top + titleHeight);

            itemRectList = new RectF[itemCount];
            for (int i = 0; i < itemCount; i++) {
                itemRectList[i] = new RectF(titleRect.left, titleRect.bottom
                        + i * itemHeight, titleRect.right, titleRect.bottom
                        + (i + 1) * itemHeight);
            }
        }
    }

    public void showDay(Calendar cal, Canvas c, boolean dateLight) {
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SATURDAY:
                if (dateLight) {
                    calendarTextPaint.setPaintStyle(Style.DAY_SATURDAY_LIGHT);
                } else {
                    calendarTextPaint.setPaintStyle(Style.DAY_SATURDAY);
                }
                break;
            case Calendar.SUNDAY:
                if (dateLight) {
                    calendarTextPaint.setPaintStyle(Style.DAY_SUNDAY_LIGHT);
                } else {
                    calendarTextPaint.setPaintStyle(Style.DAY_SUNDAY);
                }
                break;
            default:
                if (dateLight) {
                    calendarTextPaint.setPaintStyle(Style.DAY_WEEKDAYS_LIGHT);
                } else {
                    calendarTextPaint.setPaintStyle(Style.DAY_WEEKDAYS);
                }
                break;
        }

        // Narrows titleRect itself, not a copy, so later showDayOfWeek and showDiary calls work
        // from the narrowed strip.
        titleRect.inset(TITLE_TEXT_MARGIN_HORIZONTAL_DIP * density, 0);
        GraphicUtil.drawTextAtCenter("" + cal.get(Calendar.DAY_OF_MONTH), titleRect,
                false, true, calendarTextPaint, c);
    }

    public void showDayOfWeek(Calendar cal, Canvas c) {

        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SATURDAY:
                calendarTextPaint.setPaintStyle(Style.DAY_OF_WEEK_SATURDAY);
                break;
            case Calendar.SUNDAY:
                calendarTextPaint.setPaintStyle(Style.DAY_OF_WEEK_SUNDAY);
                break;
            default:
                calendarTextPaint.setPaintStyle(Style.DAY_OF_WEEK_WEEKDAYS);
                break;
        }
        String dayOfWeekTxt = dayOfWeekFormat.format(cal.getTime());
        calendarTextPaint.getTextBounds(dayOfWeekTxt, 0, dayOfWeekTxt.length(), rect);

        // rect.top is negative because the text sits above the baseline, so its absolute value is
        // the text height above the baseline.
        float textHeight = Math.abs(rect.top);
        float textMargin = TITLE_TEXT_MARGIN_HORIZONTAL_DIP * density;

        // Picks a baseline that centres the text vertically: for a 54 px strip and 30 px text
        // height it lands 30 + 12 = 42 px below the top, while x is the right edge less the
        // margin.
        float left = titleRect.right - textMargin;
        float top = titleRect.top + textHeight + (titleRect.height() - textHeight) / 2f;

        c.drawText(dayOfWeekTxt, left, top, calendarTextPaint);
    }

    /**
     * Fills rows in order from getItemAt(i), stopping at the first null; objects of other types
     * leave their row blank.
     */
    public void showSchedule(DailyItem dailyItem, Calendar cal, Canvas c) {
        if (dailyItem == null || c == null) {
            return;
        }
        for (int i = 0; i < itemRectList.length; i++) {
            Object item = dailyItem.getItemAt(i);
            if (item == null) {
                return;
            }
            // 마지막 줄에서 표시할 수 없는 항목이 남으면 남은 개수를 표시
            if (i == itemRectList.length - 1
                    && dailyItem.getLastItemIndex() >= itemRectList.length) {
                // N counts non-null items from this row's index through getLastItemIndex, so it
                // includes the item this row would have shown: 4 rows and items 0 to 6 give "+4".
                int hiddenCount = 0;
                for (int j = i; j <= dailyItem.getLastItemIndex(); j++) {
                    if (dailyItem.getItemAt(j) != null) {
                        hiddenCount++;
                    }
                }
                if (hiddenCount > 0) {
                    showItem(i, "+" + hiddenCount, -1, Color.parseColor("#4e7ab9"), false, false, false, c);
                    return;
                }
            }
            if (item instanceof ScheduleModel) {
                ScheduleModel schedule = (ScheduleModel) item;
                // Timed events within one day are drawn as text with no fill: another user's
                // meeting gets an icon prefix in orange, and others get grey text with the side
                // bar.
                if (DateUtil.isSameDay(schedule.getStartDate(), schedule.getEndDate()) && !schedule.isAllday()) {
                    if (schedule.isMeeting() && !Session.getInstance().getUserModel().getSeq().equals(schedule.getUserSeq())) {
                        showItem(i, "\uf145 " + schedule.getTitle(), Color.TRANSPARENT, Color.parseColor("#ff6600"), false, false, false, c);
                    } else {
                        showItem(i, schedule.getTitle(), Color.TRANSPARENT, Color.parseColor("#666666"), true, false, false, c);
                    }
                } else if (DateUtil.isSameDay(schedule.getStartDate(), cal)) {
                    // All-day or multi-day entries fill the row with their calendar's colours, but
                    // only the start day carries the title.
                    showItem(i, schedule.getTitle(), Color.parseColor(schedule.getCalendarColor().background),
                            Color.parseColor(schedule.getCalendarColor().font), false, true, false, c);
                } else {
                    showItem(i, "", Color.parseColor(schedule.getCalendarColor().background),
                            Color.parseColor(schedule.getCalendarColor().font), false, true, false, c);
                }
            } else if (item instanceof TodoModel) {
                TodoModel todo = (TodoModel) item;
                boolean strikeThroughText = "checked".equals(todo.getStatus());
                showItem(i, "\uf14a " + todo.getTitle(), Color.TRANSPARENT, Color.parseColor("#F28727"), false, true, strikeThroughText, c);
            } else if (item instanceof GoalModel) {
                GoalModel goal = (GoalModel) item;
                boolean strikeThroughText = "checked".equals(goal.getStatus());
                showItem(i, "\uf14a " + goal.getTitle(), Color.TRANSPARENT, Color.rgb(55, 179, 0), false, true, strikeThroughText, c);
            }
        }
    }

    private void showItem(int itemIndex, String title,
                          int backgroundColor, int textColor, boolean showBar, boolean isBackground, boolean isChecked, Canvas c) {
        rectF.set(itemRectList[itemIndex]);
        // Trims 1 dp off the top and bottom so neighbouring rows are separated; a 48 px row at
        // density 3 becomes 42 px.
        rectF.inset(0, ITEM_MARGIN_VERTICAL_DIP * density);

        if (isBackground) {
            c.drawRect(rectF, calendarTextPaint.setPaintStyle(backgroundColor));
        }

        if (showBar) {
            rectF2.set(rectF);
            rectF2.right = rectF2.left + 2.7f * density;

            c.drawRect(rectF2, calendarTextPaint.setPaintStyle(Color.parseColor("#F28727")));
        }

        // Text size is in sp and follows scaledDensity, while row heights follow density only.
        calendarTextPaint.setPaintStyle(textColor, Paint.Align.LEFT, ITEM_FONT_SP
                * scaledDensity);
        calendarTextPaint.setStrikeThruText(isChecked);

        rectF.inset(ITEM_TEXT_MARGIN_HORIZONTAL_DIP * density, 0);
        GraphicUtil.drawTextAtCenter(title, rectF, false, true,
                calendarTextPaint, c);

        // Resets strike-through because the paint is shared and the next draw would inherit it.
        calendarTextPaint.setStrikeThruText(false);
    }

    public void showDiary(DailyItem dailyItem, Canvas c) {
        if (dailyItem == null || c == null || dailyItem.isDiaryEmpty()) {
            return;
        }
        calendarTextPaint.setPaintStyle(Style.DIARY_ICON);

        GraphicUtil.drawTextAtCenter("\uf040", titleRect, true, true, calendarTextPaint, c);
    }


    public void showSelected(Canvas c) {
        c.drawRect(bounds, calendarTextPaint.setPaintStyle(Style.DAY_SELECTED));
    }

    /**
     * Returns the held RectF itself, which init updates in place or replaces.
     */
    public RectF getBounds() {
        return bounds;
    }
}
