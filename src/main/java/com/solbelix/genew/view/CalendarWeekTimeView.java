/*
 * Draws a horizontally and vertically scrollable day-column timetable: an optional calendar strip
 * at the top, an all-day row below it, and a 24-row hour grid with hour labels in a fixed left
 * column. Each frame fetches the shown days' items from the Session calendar manager. Each frame
 * also lays out timed single-day schedules as tinted blocks and records their rectangles, so taps
 * can be matched back to a ScheduleModel. Gestures move mCurrentOrigin, OverScroller animates
 * flings, and computeScroll feeds the scroller back into the origin. Horizontal motion always ends
 * by snapping to a whole day column. init should be called before the first draw, since it sets
 * the column count, the calendar strip and horizontal scrolling.
 */
package com.solbelix.genew.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.OverScroller;

import com.solbelix.genew.model.DailyItem;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.util.CalendarTextPaint;
import com.solbelix.genew.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * view of week first page
 */
public class CalendarWeekTimeView extends View {
    /**
     * Height in pixels of the top calendar strip: 100dp when init enables the calendar, otherwise
     * 0, and 0 until init runs.
     */
    private float mCalendarHeight;

    private float mHourHeight; //hour height
    private float mHourColumnWidth;// left hour width
    private float mAlldayHeight;//ALLDAY height

    /**
     * Defaults to 3 until init replaces it; onDraw divides the width by it and draws dayCount + 2
     * columns so a partly scrolled column is filled on both edges.
     */
    private int dayCount;// 보여지는 날 수

    //text
    private TextPaint mEventTextPaint;
    /**
     * Used for the hour labels and the all-day label, switched to its HOUR style before drawing
     * them.
     */
    CalendarTextPaint calendarTextPaint;

    private Paint mLinePaint;
    //Paint used to draw background
    private Paint mBackgroundPaint;

    //scroll
    private OverScroller mScroller;

    /**
     * Recomputed in every onDraw from the view width, so the snapping code in computeScroll and
     * moveToNearestDate works with the width from the last frame.
     */
    private float mDayColumnWidth;

    //first day of screen
    private Calendar mStartDate = Calendar.getInstance();

    /**
     * Cleared and refilled on every draw with the rectangle of each schedule block;
     * onSingleTapConfirmed hit-tests taps against these keys.
     */
    private Map<RectF, ScheduleModel> rectOnTimeView = new HashMap<>();

    private GestureDetectorCompat mGestureDetector;

    /**
     * Taps are ignored while this is null.
     */
    private OnScheduleClickListener mOnScheduleClickListener;

    //current origin
    private PointF mCurrentOrigin = new PointF(0f, 0f);

    /**
     * Locked on the first onScroll of a gesture and reset to NONE on ACTION_UP or after a snap, so
     * one drag never moves both axes.
     */
    private Direction mCurrentScrollDirection = Direction.NONE;
    /**
     * Copied from the scroll direction when a fling starts; while it is not NONE, onTouchEvent
     * leaves snapping to computeScroll, which snaps once the fling ends.
     */
    private Direction mCurrentFlingDirection = Direction.NONE;

    //scroll horizontal speed
    private float mXScrollingSpeed = 1f;

    /**
     * Lays out the top calendar strip; created on the first draw with the calendar shown and
     * re-initialised every frame, because its rectangle moves with the horizontal origin.
     */
    CalendarMetrixManager calendarMetrixManager;
    /**
     * Same as above but for the all-day row, which is laid out on every draw whether or not the
     * calendar strip is shown.
     */
    CalendarMetrixManager calendarMetrixManagerForAllDay;


    boolean showCalendar;
    /**
     * When false, a drag that starts mostly sideways leaves the scroll direction NONE, so it moves
     * nothing.
     */
    boolean scrollHorizontal;

    public CalendarWeekTimeView(Context context) {
        this(context, null);
    }

    public CalendarWeekTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarWeekTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        float density = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        // Day shown at horizontal origin 0; every column date is this day plus a whole-column
        // offset.
        mStartDate = Session.getInstance().getCalendarManager().getDate();

        //init view
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(0.5f * density);
        mLinePaint.setColor(Color.rgb(214, 198, 168));


        //init paint of background
        mBackgroundPaint = new Paint();

        //init paint of event
        mEventTextPaint = new TextPaint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mEventTextPaint.setStyle(Paint.Style.FILL);
        mEventTextPaint.setColor(Color.rgb(255, 255, 255));
        mEventTextPaint.setTextSize(16f * scaledDensity);

        //init paint of calendar text
        calendarTextPaint = new CalendarTextPaint(context);

        // Sizes are given in dp and multiplied by density to get pixels.
        mAlldayHeight = 50 * density;
        mHourHeight = 50 * density;
        dayCount = 3;
        mHourColumnWidth = 50 * density;

        // Routes touch events to mGestureListener, which updates the origin and the direction
        // state.
        mGestureDetector = new GestureDetectorCompat(context, mGestureListener);
        mScroller = new OverScroller(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so an onFling triggered by this ACTION_UP has already set the
        // fling direction before the check below.
        boolean handled = mGestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mCurrentFlingDirection == Direction.NONE) {
                // A horizontal drag released without a fling is snapped to the nearest day here;
                // after a fling, computeScroll does it when the scroller finishes.
                if (mCurrentScrollDirection == Direction.HORIZONTAL) {
                    moveToNearestDate();
                }
                // Cleared so the next gesture picks its axis afresh.
                mCurrentScrollDirection = Direction.NONE;
            }
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Rectangles depend on the current origin, so those from an earlier frame would match taps
        // at the wrong places.
        rectOnTimeView.clear();

        // With a 400 px wide view, a 100 px hour column and 3 days, each column is 100 px.
        mDayColumnWidth = (getWidth() - mHourColumnWidth) / (float) dayCount;

        //check current origin is right with bounds
        if (mCurrentOrigin.y < getHeight() - mHourHeight * 24 - mCalendarHeight - mAlldayHeight) {
            // Keeps the vertical origin between the grid bottom aligned with the view bottom and
            // 0; with an 800 px view, 50 px hours, no calendar and a 50 px all-day row the range
            // is -450 to 0.
            mCurrentOrigin.y = getHeight() - mHourHeight * 24 - mCalendarHeight - mAlldayHeight;
        }
        if (mCurrentOrigin.y > 0) {
            mCurrentOrigin.y = 0;
        }

        //compute current position of first day
        int scrolledDays = (int) (mCurrentOrigin.x / mDayColumnWidth * -1);
        // scrolledDays above counts whole columns scrolled left, truncated toward zero: x = -250
        // with 100 px columns gives 2, x = 150 gives -1. The clone keeps mStartDate unchanged.
        Calendar firstDate = (Calendar) mStartDate.clone();
        firstDate.add(Calendar.DATE, scrolledDays);

        Rect textRect = new Rect();
        //Draw Column of Previous Day
        firstDate.add(Calendar.DATE, -1);
        // Left edge of the extra column for the day before scrolledDays. With x = -250, 100 px
        // columns and a 100 px hour column, it is -250 + 100 + 100 = -50.
        float firstColumnX = mCurrentOrigin.x + mDayColumnWidth * (scrolledDays - 1) + mHourColumnWidth;

        // The strip spans all dayCount + 2 columns from firstColumnX, so it scrolls together with
        // the day columns.
        if (showCalendar) {
            RectF calendarRect = new RectF(firstColumnX,
                    0,
                    firstColumnX + mDayColumnWidth * (dayCount + 2),
                    mCalendarHeight);

            //init CalendarMetrixManager
            if (calendarMetrixManager == null) {
                calendarMetrixManager = new CalendarMetrixManager(dayCount + 2, calendarRect, getContext());
            } else {
                calendarMetrixManager.init(dayCount + 2, calendarRect, getContext());
            }
        }

        RectF alldayRect = new RectF(firstColumnX,
                mCalendarHeight,
                firstColumnX + mDayColumnWidth * (dayCount + 2),
                mCalendarHeight + mAlldayHeight);

        float density = getContext().getResources().getDisplayMetrics().density;
        // Moves the all-day manager's area up by 18dp, so it starts above the all-day row's top
        // border.
        alldayRect.top = (alldayRect.top - 18.0f * density);

        if (calendarMetrixManagerForAllDay == null) {
            calendarMetrixManagerForAllDay = new CalendarMetrixManager(dayCount + 2, alldayRect, getContext());
        } else {
            calendarMetrixManagerForAllDay.init(dayCount + 2, alldayRect, getContext());
        }

        // Both arrays are indexed by column, starting with the extra day before the first visible
        // one, and are fetched before the loop moves firstDate forward.
        DailyItem[] dailyItemList = Session.getInstance().getCalendarManager().getDailyItemList(firstDate, dayCount + 2, true, true, true, true);
        DailyItem[] alldayItemList = Session.getInstance().getCalendarManager().getAllDayList(firstDate, dayCount + 2);

        // firstDate advances one day at the end of each pass, so every call in the loop body sees
        // that column's date.
        for (int day = 0; day < dayCount + 2; day++) {
            float currentX = (firstColumnX + mDayColumnWidth * day);

            //draw calendar rects
            drawScheduleRect(currentX, firstDate, canvas);

            //draw background of days
            mBackgroundPaint.setColor(Color.rgb(255, 255, 255));
            // Painted after the schedule blocks, so blocks scrolled above the hour grid are hidden
            // under the header area.
            canvas.drawRect(
                    currentX,
                    0,
                    currentX + mDayColumnWidth,
                    mCalendarHeight + mAlldayHeight,
                    mBackgroundPaint);

            canvas.drawLine(currentX,
                    0,
                    currentX,
                    getHeight(),
                    mLinePaint);


            if (showCalendar) {
                // The manager may return null for a column index, and days without items have null
                // array entries; both skip drawing.
                CalendarMetrixDay calendarMetrixDay = calendarMetrixManager.getCalendarMetrixDay(day);
                if (calendarMetrixDay != null) {
                    if (showCalendar) {
                        calendarMetrixDay.showDay(firstDate, canvas, false);
                        calendarMetrixDay.showDayOfWeek(firstDate, canvas);
                    }

                    if (dailyItemList[day] != null) {
                        calendarMetrixDay.showSchedule(dailyItemList[day], firstDate, canvas);
                        calendarMetrixDay.showDiary(dailyItemList[day], canvas);
                    }
                }
            }

            //draw allday
            CalendarMetrixDay calendarMetrixDayForAllday = calendarMetrixManagerForAllDay.getCalendarMetrixDay(day);
            if (calendarMetrixDayForAllday != null) {
                if (alldayItemList[day] != null) {
                    calendarMetrixDayForAllday.showSchedule(alldayItemList[day], firstDate, canvas);
                    calendarMetrixDayForAllday.showDiary(alldayItemList[day], canvas);
                }
            }
            //iterate
            firstDate.add(Calendar.DATE, 1);
        }

        //Draw Background of hours
        mBackgroundPaint.setColor(Color.rgb(255, 255, 255));
        // Painted after every day column, so columns that start left of the hour column
        // (firstColumnX can be negative) are hidden behind it.
        canvas.drawRect(
                0,
                0,
                mHourColumnWidth,
                getHeight(),
                mBackgroundPaint);

        //Draw Border
        canvas.drawLine(
                mHourColumnWidth,
                0,
                mHourColumnWidth,
                getHeight(),
                mLinePaint);
        canvas.drawLine(
                0,
                mCalendarHeight,
                getWidth(),
                mCalendarHeight,
                mLinePaint);
        canvas.drawLine(
                0,
                mCalendarHeight + mAlldayHeight,
                getWidth(),
                mCalendarHeight + mAlldayHeight,
                mLinePaint);

        //Draw "All Day"
        calendarTextPaint.setPaintStyle(CalendarTextPaint.Style.HOUR);
        String label = "종일";
        calendarTextPaint.getTextBounds(label, 0, label.length(), textRect);
        // The baseline sits in an mHourHeight band starting at mCalendarHeight; both heights are
        // 50dp, so the label is centred in the all-day row.
        canvas.drawText(
                label,
                mHourColumnWidth / 2,
                mCalendarHeight + (mHourHeight - textRect.height()) / 2 + textRect.height(),
                calendarTextPaint);


        //Draw Hours
        for (int hour = 0; hour < 24; ++hour) {
            // Hour rows move with the vertical origin; row 0 starts at the bottom of the all-day
            // row when the origin is 0.
            float currentY = mCalendarHeight + mAlldayHeight + mHourHeight * hour + mCurrentOrigin.y;
            //Draw line
            if (currentY < getHeight() &&
                    currentY > mCalendarHeight + mAlldayHeight + mLinePaint.getStrokeWidth()) {
                // Only drawn below the all-day border plus one stroke width, so hour lines never
                // cross the header.
                canvas.drawLine(
                        0,
                        currentY,
                        getWidth(),
                        currentY,
                        mLinePaint);
            }
            //Draw Text
            label = "" + hour;
            calendarTextPaint.getTextBounds(label, 0, label.length(), textRect);
            //Check Text is in region
            currentY += textRect.height() + (mHourHeight - textRect.height()) / 2;
            // The baseline is centred in the hour row, and the label is drawn only when its full
            // height lies below the header and its baseline is inside the view.
            if (currentY < getHeight() &&
                    currentY > mCalendarHeight + mAlldayHeight + textRect.height()) {
                canvas.drawText(
                        label,
                        mHourColumnWidth / 2,
                        currentY,
                        calendarTextPaint);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Draw rectangles which show schedules
     */
    private void drawScheduleRect(float x, Calendar date, Canvas canvas) {
        // Timed blocks of the day at date are drawn left to right from x, and each block's
        // rectangle is stored for tap handling.
        float scheduleWidth = mDayColumnWidth;

        //Get Schedule list
        DailyItem dailyItem = Session.getInstance().getCalendarManager().getDailyItem(date, true, false, false, false);
        // A day without items draws nothing and registers no rectangles.
        if (dailyItem == null) {
            return;
        }

        ArrayList<Object> scheduleList = dailyItem.getAll();

        //Erase all-day and multi-day schedules
        for (Iterator<Object> itr = scheduleList.iterator(); itr.hasNext(); ) {
            ScheduleModel model = (ScheduleModel) itr.next();
            // Only timed schedules that start and end on the same day stay; the rest belong to the
            // all-day row.
            if (model.isAllday() || !DateUtil.isSameDay(model.getStartDate(), model.getEndDate())) {
                itr.remove();
            }
        }
        // Blocks share the column evenly whether or not their times overlap: a 120 px column with
        // 3 schedules gives three 40 px blocks in list order.
        if (scheduleList.size() <= 1) {
            scheduleWidth = mDayColumnWidth;
        } else {
            scheduleWidth = mDayColumnWidth / scheduleList.size();
        }

        // Block top and bottom come from the start and end time, offset by the header and the
        // vertical origin.
        for (Object o : scheduleList) {
            ScheduleModel model = (ScheduleModel) o;
            // Minutes count as a share of the hour row, so 9:30–11:15 runs from the middle of the
            // 9 row to a quarter into the 11 row.
            float top = mCalendarHeight + mAlldayHeight + mCurrentOrigin.y + (model.getStartDate().get(Calendar.HOUR_OF_DAY) + model.getStartDate().get(Calendar.MINUTE) / 60f) * mHourHeight;
            float bottom = mCalendarHeight + mAlldayHeight + mCurrentOrigin.y + (model.getEndDate().get(Calendar.HOUR_OF_DAY) + model.getEndDate().get(Calendar.MINUTE) / 60f) * mHourHeight;
            float density = getResources().getDisplayMetrics().density;
            //Draw background of schedule
            mBackgroundPaint.setColor(Color.parseColor("#fcf5ef"));
            canvas.drawRect(
                    x,
                    top,
                    x + scheduleWidth,
                    bottom,
                    mBackgroundPaint);

            //draw indicator
            mBackgroundPaint.setColor(Color.parseColor("#F28727"));
            // A 4dp strip along the block's left edge.
            canvas.drawRect(
                    x,
                    top,
                    x + 4 * density,
                    bottom,
                    mBackgroundPaint);

            RectF rectF = new RectF(x, top, x + scheduleWidth, bottom);
            // Registered even when the block lies partly outside the view or under the header.
            rectOnTimeView.put(rectF, model);

            //draw title of event
            drawScheduleTitle(model, rectF, canvas);
            // The next schedule of the day is placed in the next slice to the right.
            x += scheduleWidth;
        }
    }

    //draw title of schedule

    private void drawScheduleTitle(ScheduleModel schedule, RectF rect, Canvas canvas) {
        // Padding is in pixels on every side, so rectangles under 16 px in either dimension (two
        // paddings) get no title.
        int padding = 8;
        if (rect.right - rect.left - 16 < 0) return;
        if (rect.bottom - rect.top - 16 < 0) return;

        //make schedule text
        SpannableStringBuilder bob = new SpannableStringBuilder();
        // A title is framed by spaces; a null title leaves the text empty.
        if (schedule.getTitle() != null) {
            bob.append(' ');
            bob.append(schedule.getTitle());
            bob.append(' ');
        }

        //calculate available size for title of schedule
        int availableHeight = (int) (rect.bottom - rect.top - 2 * padding);
        int availableWidth = (int) (rect.right - rect.left - 2 * padding);


        // Get text dimensions to get count of lines
        mEventTextPaint.setColor(Color.parseColor(schedule.getCalendarColor().font));
        StaticLayout textLayout = new StaticLayout(
                bob,
                mEventTextPaint,
                availableWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        // This first layout only measures: its average line height decides how many lines fit in
        // the padded height.
        int lineHeight = textLayout.getHeight() / textLayout.getLineCount();

        // If not even one line fits, no title is drawn.
        if (availableHeight >= lineHeight) {
            // A 60 px padded height with 20 px lines allows 3 lines to start with.
            int availableLineCount = availableHeight / lineHeight;
            // Each pass ellipsizes the text to the width of availableLineCount full lines, lays it
            // out, and tries one line fewer when the result is still taller than the space.
            do {
                // 레이아웃을 가져와서 텍스트를 표시한다.
                textLayout = new StaticLayout(
                        TextUtils.ellipsize(
                                bob,
                                mEventTextPaint,
                                availableLineCount * availableWidth,
                                TextUtils.TruncateAt.END),
                        mEventTextPaint,
                        (int) (rect.right - rect.left - 2 * padding),
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                // 행의 넓이를 줄인다.
                availableLineCount--;

                //if text is too big, downsize again
                if (textLayout.getHeight() <= availableHeight) {
                    canvas.save();
                    // Layouts draw from their own origin, so the canvas is moved to the padded
                    // corner and restored afterwards.
                    canvas.translate(rect.left + padding, rect.top + padding);
                    textLayout.draw(canvas);
                    canvas.restore();
                    break;
                }
            } while (true);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // When a fling has just ended, the columns snap to a whole day.
        if (mScroller.isFinished()) {
            if (mCurrentFlingDirection != Direction.NONE) {
                // Snap to day after fling is finished
                moveToNearestDate();
            } else {
                int scrolledDays = (int) (mCurrentOrigin.x / mDayColumnWidth * -1);
                Calendar firstDate = (Calendar) mStartDate.clone();
                firstDate.add(Calendar.DATE, scrolledDays);
            }
        } else {
            // While the scroller runs, its position becomes the origin and another frame is
            // requested; onDraw clamps the vertical part.
            if (mScroller.computeScrollOffset()) {
                mCurrentOrigin.y = mScroller.getCurrY();
                mCurrentOrigin.x = mScroller.getCurrX();
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    /**
     * If the first day of screen is not exactly at the beginning of a day column, scroll it so.
     */
    private void moveToNearestDate() {
        // Rounds the horizontal origin to a whole number of columns: x = -260 with 100 px columns
        // gives -3, leaving an offset of 40 px, so the scroll moves by -40 to -300.
        int leftDays = Math.round(
                mCurrentOrigin.x / mDayColumnWidth);
        int nearestOrigin = (int) (mCurrentOrigin.x - leftDays * mDayColumnWidth);


        // When the origin is already aligned nothing animates, but both directions are still reset
        // below.
        if (nearestOrigin != 0) {
            // Stop current animation.
            mScroller.forceFinished(true);
            // Snap to date.
            mScroller.startScroll(
                    (int) mCurrentOrigin.x,
                    (int) mCurrentOrigin.y,
                    -nearestOrigin, 0,
                    500);
            // Starts the frames in which computeScroll runs the 500 ms snap scroll.
            ViewCompat.postInvalidateOnAnimation(this);
        }
        // Reset scrolling and fling direction.
        mCurrentScrollDirection =
                mCurrentFlingDirection =
                        Direction.NONE;
    }

    private final GestureDetector.SimpleOnGestureListener mGestureListener
            = new GestureDetector.SimpleOnGestureListener() {


        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch snaps to the nearest day and resets the direction state; returning true
            // keeps the gesture's later events coming to this detector.
            moveToNearestDate();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The axis is chosen from the first movement, with ties going vertical.
            if (mCurrentScrollDirection == Direction.NONE) {
                // Check if scroll is horizontally, vertically or diagonal.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    // With horizontal scrolling off, the direction stays NONE and is checked again
                    // on the next scroll event.
                    if (scrollHorizontal) {
                        mCurrentScrollDirection = Direction.HORIZONTAL;
                    }
                } else {
                    mCurrentScrollDirection = Direction.VERTICAL;
                }
            }

            //Calculate the new origin after scroll.
            switch (mCurrentScrollDirection) {
                case HORIZONTAL:
                    // distanceX is positive when the finger moves left, so the origin decreases
                    // and later days come in from the right.
                    mCurrentOrigin.x -= mXScrollingSpeed * distanceX;
                    ViewCompat.postInvalidateOnAnimation(CalendarWeekTimeView.this);
                    break;
                case VERTICAL:
                    // Not clamped here; onDraw clamps the vertical origin when it draws.
                    mCurrentOrigin.y -= distanceY;
                    ViewCompat.postInvalidateOnAnimation(CalendarWeekTimeView.this);
                    break;
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            mScroller.forceFinished(true);
            // A fling follows the axis locked by the drag; with direction NONE no fling starts and
            // the scroller is simply stopped.
            mCurrentFlingDirection = mCurrentScrollDirection;
            if (mCurrentFlingDirection == Direction.HORIZONTAL) {
                // The horizontal range is unbounded and the vertical velocity is 0, so only x
                // moves; the y range from -(content height - view height) to 0 matches onDraw's
                // clamp.
                mScroller.fling((int) mCurrentOrigin.x, (int) mCurrentOrigin.y,
                        (int) (velocityX * mXScrollingSpeed), 0,
                        Integer.MIN_VALUE, Integer.MAX_VALUE,
                        (int) -(mHourHeight * 24 + mCalendarHeight + mAlldayHeight - getHeight()), 0);
            } else if (mCurrentFlingDirection == Direction.VERTICAL) {
                mScroller.fling((int) mCurrentOrigin.x, (int) mCurrentOrigin.y,
                        0, (int) velocityY,
                        Integer.MIN_VALUE, Integer.MAX_VALUE,
                        (int) -(mHourHeight * 24 + mCalendarHeight + mAlldayHeight - getHeight()), 0);
            }
            ViewCompat.postInvalidateOnAnimation(CalendarWeekTimeView.this);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            //judge whether you click any schedule and invoke clicked listener
            if (rectOnTimeView != null && mOnScheduleClickListener != null) {
                // The first rectangle that strictly contains the tap, in map order, gets the
                // click; points on an edge miss.
                for (Iterator<RectF> it = rectOnTimeView.keySet().iterator(); it.hasNext(); ) {
                    RectF rect = it.next();
                    if (rect != null) {
                        if (e.getX() > rect.left && e.getX() < rect.right &&
                                e.getY() > rect.top && e.getY() < rect.bottom) {
                            mOnScheduleClickListener.onScheduleClick(rectOnTimeView.get(rect), rect);
                            playSoundEffect(SoundEffectConstants.CLICK);
                            break;
                        }
                    }

                }
            }
            // Runs even after a match; the detector's return value does not affect handling here.
            return super.onSingleTapConfirmed(e);
        }
    };

    public OnScheduleClickListener getScheduleClickListener() {
        return mOnScheduleClickListener;
    }

    public void setScheduleClickListener(OnScheduleClickListener onScheduleClickListener) {
        mOnScheduleClickListener = onScheduleClickListener;
    }

    private enum Direction {
        NONE, HORIZONTAL, VERTICAL
    }

    /**
     * Sets the columns, the calendar strip and horizontal scrolling; it does not trigger a redraw,
     * so the new values take effect on the next draw.
     */
    public void init(int dayCount, boolean showCalendar, boolean scrollHorizontal) {
        this.showCalendar = showCalendar;

        float density = getContext().getResources().getDisplayMetrics().density;
        this.dayCount = dayCount;
        this.scrollHorizontal = scrollHorizontal;
        // Together with the all-day row, this height pushes the hour grid down and changes the
        // vertical scroll range.
        mCalendarHeight = (showCalendar) ? 100 * density : 0;
    }

    /**
     * Receives the tapped schedule and the rectangle its block was drawn in during the last frame.
     */
    public interface OnScheduleClickListener {
        void onScheduleClick(ScheduleModel scheduleModel, RectF rect);
    }
}
