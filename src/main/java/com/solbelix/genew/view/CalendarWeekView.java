/*
 * Draws a horizontally scrollable strip of day cells whose leftmost date follows from how far
 * mCurrentOrigin has been dragged away from initStartDateOfWeek. Touches go through a gesture
 * detector that locks each drag to one axis and moves the origin, and flings go to an OverScroller
 * whose positions computeScroll copies back into the origin. When a horizontal drag or a fling
 * ends, moveToNearestDate animates the origin to a whole-week offset and reports that week's start
 * date to the week listener. Each onDraw recomputes the column width, clamps the vertical origin
 * and rebuilds the cell layout for dayCount + 2 columns. It then draws the items fetched from the
 * session's calendar manager, and taps are hit-tested against those cell bounds.
 */
package com.solbelix.genew.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.OverScroller;

import com.solbelix.genew.model.CalendarManager;
import com.solbelix.genew.model.DailyItem;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.util.DateUtil;

import java.util.Calendar;

public class CalendarWeekView extends View {
    /**
     * Duration in milliseconds handed to OverScroller.startScroll for the snap-to-week animation.
     */
    private static final int ANIM_TIME = 500;   // 애니메이션 시간

    private Mode mode = Mode.CALENDAR;

    // Attributes and sizes
    CalendarMetrixManager calendarMetrixManager;
    /**
     * Number of fully visible columns, set to 7 in the constructor; drawing and data fetching use
     * dayCount + 2 so that one partly visible day shows on each side while scrolling.
     */
    private int dayCount;

    private Paint       mLinePaint;
    /**
     * Content height that bounds vertical scrolling: origin.y is kept within [getHeight() -
     * mCalendarHeight, 0], e.g. 100dp at density 2 is 200px, so a 150px tall view allows y from
     * -50 to 0.
     */
    private float mCalendarHeight;    // pixels
    /**
     * Set in onDraw by integer division of the view width, e.g. 1080 / 7 gives 154 and the 2px
     * remainder is dropped; it stays 0 until the first draw.
     */
    private float mDayColumnWidth;

    private Calendar initStartDateOfWeek = Calendar.getInstance();  // 최초에 설정된 현재 주의 시작일
    private Calendar currentStartDateOfWeek = Calendar.getInstance();   // 화면에 그려지는 첫 날짜
    private Calendar startDateOfMonth = Calendar.getInstance();
    private Calendar currentDate = Calendar.getInstance();  // 월 비교 기준 날짜

    private boolean showDayOfWeek = true;
    /**
     * x is the horizontal content offset in pixels, and a negative x shows later dates (days shown
     * = -x / column width); y is the vertical offset clamped in onDraw.
     */
    private PointF mCurrentOrigin = new PointF(0f, 0f);
    /**
     * When false, onScroll ignores drag distances so the origin does not follow the finger.
     */
    private boolean scrollable = false;

    // Interfaces
    private OnWeekChangeListener onWeekChangeListener;
    private OnDayClickListener onDayClickListener;

    // Fling
    private GestureDetectorCompat mGestureDetector;
    private OverScroller mScroller;
    private Direction mCurrentScrollDirection = Direction.NONE;   // 방향 정하기
    /**
     * Copied from the scroll axis when a fling starts; while it is not NONE, ACTION_UP skips
     * snapping and computeScroll snaps instead once the scroller finishes.
     */
    private Direction mCurrentFlingDirection = Direction.NONE;
    /**
     * Multiplier on horizontal drag distance and fling velocity; 1 means the content moves exactly
     * with the finger.
     */
    private float mXScrollingSpeed = 1f;


    // Constructor
    public CalendarWeekView(Context context) {
        this(context, null);
    }

    public CalendarWeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        float density = context.getResources().getDisplayMetrics().density;

        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        // Half a density-independent pixel, so the grid lines stay thin on every screen density.
        mLinePaint.setStrokeWidth(.5f * density);
        mLinePaint.setColor(Color.rgb(233, 233, 233));

        mCalendarHeight = 100 * density;

        dayCount = 7;

        // mGestureListener is already set here because instance field initializers run right after
        // super(...), before the rest of this constructor body.
        mGestureDetector = new GestureDetectorCompat(context, mGestureListener);
        mScroller = new OverScroller(context);
    }


    // Touch Handling

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Each touch-down runs the snap step, which stops an unaligned animation and restarts
            // it from the current origin; returning true is needed for GestureDetector to deliver
            // the later scroll and fling callbacks.
            moveToNearestDate();

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (scrollable) {
                // The axis is fixed by the first scroll event of a gesture and kept until
                // ACTION_UP or moveToNearestDate resets it, e.g. distanceX 12 and distanceY -5
                // choose HORIZONTAL.
                if (mCurrentScrollDirection == Direction.NONE) {
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        mCurrentScrollDirection = Direction.HORIZONTAL;
                    } else {
                        mCurrentScrollDirection = Direction.VERTICAL;
                    }
                }

                switch (mCurrentScrollDirection) {
                    case HORIZONTAL:
                        // distanceX is the previous position minus the current one, so dragging
                        // right by 30px gives -30 and x grows by 30, which shows earlier days.
                        mCurrentOrigin.x -= mXScrollingSpeed * distanceX;
                        ViewCompat.postInvalidateOnAnimation(CalendarWeekView.this);
                        break;
                    case VERTICAL:
                        // No bound is applied here; onDraw clamps y into the allowed range before
                        // drawing.
                        mCurrentOrigin.y -= distanceY;
                        ViewCompat.postInvalidateOnAnimation(CalendarWeekView.this);
                        break;
                    case NONE:
                }
            }
            return true;
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Stops any running snap animation so the fling starts from the current origin.
            mScroller.forceFinished(true);

            mCurrentFlingDirection = mCurrentScrollDirection;
            if (mCurrentFlingDirection == Direction.HORIZONTAL) {
                // Horizontal flings are unbounded in x, and the y bounds from -(mCalendarHeight -
                // getHeight()) to 0 match the clamp in onDraw.
                mScroller.fling((int) mCurrentOrigin.x, (int) mCurrentOrigin.y, (int) (mXScrollingSpeed * velocityX), 0, Integer.MIN_VALUE, Integer.MAX_VALUE, (int) -(mCalendarHeight - getHeight()), 0);
            } else if (mCurrentFlingDirection == Direction.VERTICAL) {
                mScroller.fling((int) mCurrentOrigin.x, (int) mCurrentOrigin.y, 0, (int) velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, (int) -(mCalendarHeight - getHeight()), 0);
            }

            // The invalidate makes the framework call computeScroll, which steps the fling.
            ViewCompat.postInvalidateOnAnimation(CalendarWeekView.this);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Hit-tests against the bounds built by the last onDraw; cell i maps to
            // currentStartDateOfWeek plus i days, and the strict comparisons mean a tap exactly on
            // a border matches no cell.
            if (calendarMetrixManager != null && onDayClickListener != null) {
                for (int i = 0; i < calendarMetrixManager.getCount(); i++) {
                    CalendarMetrixDay calendarMetrixDay = calendarMetrixManager.getCalendarMetrixDay(i);
                    RectF rectF = calendarMetrixDay.getBounds();
                    if (rectF != null) {
                        if (e.getX() > rectF.left && e.getX() < rectF.right && e.getY() > rectF.top && e.getY() < rectF.bottom) {
                            Calendar date = (Calendar) currentStartDateOfWeek.clone();
                            date.add(Calendar.DATE, i);

                            // A copy of the rect is passed, so a listener that changes it does not
                            // alter the stored cell bounds.
                            onDayClickListener.onDayClick(date, new RectF(rectF));

                            CalendarWeekView.this.playSoundEffect(SoundEffectConstants.CLICK);
                            // Returns at the first matching cell, so one tap reports at most one
                            // day.
                            return super.onSingleTapConfirmed(e);
                        }
                    }
                }
            }
            return super.onSingleTapConfirmed(e);
        }
    };


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first because it calls onFling while handling ACTION_UP, so a fling
        // has already set mCurrentFlingDirection by the time the check below runs.
        boolean handled = mGestureDetector.onTouchEvent(event);

        // 터치를 stop할 때ACTION_UP 이벤트가 필수적이다
        if (event.getAction() == MotionEvent.ACTION_UP && mCurrentFlingDirection == Direction.NONE) {
            // Vertical drags end where they stop; only horizontal drags are snapped to a week
            // boundary.
            if (mCurrentScrollDirection == Direction.HORIZONTAL) {
                // 현재 위치를 가장 가까운 주 시작일로 이동한다.
                moveToNearestDate();
            }
            mCurrentScrollDirection = Direction.NONE;
        }
        return handled;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Division happens in int before widening to float, so the column width is a whole number
        // of pixels.
        mDayColumnWidth = (this.getWidth() / dayCount);

        if (mCurrentOrigin.y < getHeight() - mCalendarHeight) {
            mCurrentOrigin.y = getHeight() - mCalendarHeight;
        }
        if (mCurrentOrigin.y > 0f) {
            mCurrentOrigin.y = 0f;
        }

        // 화면 달력 구하기
        int days = (int) ((mCurrentOrigin.x / mDayColumnWidth) * -1);
        // days is the truncated count of columns scrolled, e.g. width 154 and x -400 give 400/154
        // = 2.59, so days is 2 and the date moves to start + 2, then back one day to start + 1.
        Calendar date = (Calendar) initStartDateOfWeek.clone();
        date.add(Calendar.DATE, days);

        // 양 옆으로 하루씩 더 가져오기
        date.add(Calendar.DATE, -1);  // 왼쪽 날짜를 하루 전 날짜로 설정

        // With x -400, width 154 and days 2, left is -400 + 154 = -246, so the extra day spans
        // -246 to -92 and start + 2 begins at -92.
        float left = mCurrentOrigin.x + mDayColumnWidth * (days - 1); // 하루 전 날짜의 왼쪽 X

        // Saved so that tap handling can turn a cell index back into a date.
        currentStartDateOfWeek.setTimeInMillis(date.getTimeInMillis());
        // The strip is dayCount + 2 columns wide starting at left and fills the full view height.
        RectF calendarBounds = new RectF(left, 0, left+(mDayColumnWidth*(dayCount+2)), getHeight());

        // Metrix
        if (calendarMetrixManager == null) {
            // The layout object is created on the first draw and reinitialized with the new bounds
            // on every later frame.
            calendarMetrixManager = new CalendarMetrixManager(dayCount + 2, calendarBounds, getContext());
        } else {
            calendarMetrixManager.init(dayCount + 2, calendarBounds, getContext());
        }

        DailyItem[] dailyItemList = null;
        switch (mode){
            case TODO_GOAL:
                dailyItemList = Session.getInstance().getCalendarManager().getDailyItemList(date, dayCount + 2, false, false, true, true);
                break;
            case CALENDAR:
            default:
                dailyItemList = Session.getInstance().getCalendarManager().getDailyItemList(date, dayCount + 2, true, true, true, true);
                break;
        }

        for(int i = 0; i < dayCount + 2; i++){
            float x = left + mDayColumnWidth * i;

            // Each column draws its left divider and a bottom line from its left edge across one
            // view width.
            canvas.drawLine(x, 0, x, getHeight(), mLinePaint);
            canvas.drawLine(x, getHeight()-1, x + getWidth(), getHeight()-1, mLinePaint);

            CalendarMetrixDay calendarMetrixDay = calendarMetrixManager.getCalendarMetrixDay(i);
            if(calendarMetrixDay != null){
                CalendarManager calendarManager = Session.getInstance().getCalendarManager();
                // Highlights the cell whose date matches the calendar manager's currently selected
                // date.
                if(DateUtil.isSameDay(calendarManager.getDate(), date)){
                    calendarMetrixDay.showSelected(canvas);
                }

                if(showDayOfWeek) {
                    calendarMetrixDay.showDayOfWeek(date, canvas);
                }

                // Only the month field is compared, so days outside currentDate's month are drawn
                // with the true flag.
                if(date.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)){
                    calendarMetrixDay.showDay(date, canvas, false);
                }else{
                    calendarMetrixDay.showDay(date, canvas, true);
                }

                if(dailyItemList[i] != null) {
                    calendarMetrixDay.showSchedule(dailyItemList[i], date, canvas);
                    calendarMetrixDay.showDiary(dailyItemList[i], canvas);
                }
            }

            // date is mutated in place, so each pass of the loop draws the next day.
            date.add(Calendar.DATE, 1);
        }
        super.onDraw(canvas);
    }


    /**
     * Inner class: 방향
     */
    private enum Direction {
        NONE, HORIZONTAL, VERTICAL
    }


    /**
     * 새로운 위치 계산
     */
    @Override
    public void computeScroll() {
        // The framework calls this during drawing, so each invalidate above advances the scroller
        // one frame.
        super.computeScroll();

        if (mScroller.isFinished()) {
            // Once a fling finishes, it snaps to a week; moveToNearestDate resets the fling
            // direction, so this runs once per fling and not again after the snap animation ends.
            if (mCurrentFlingDirection != Direction.NONE) {
                // 가장 가까운 날짜로 이동한다.
                moveToNearestDate();
            }
        } else {
            // Copies the scroller position into the origin and keeps requesting frames until it
            // reports it is done.
            if (mScroller.computeScrollOffset()) {
                mCurrentOrigin.y = mScroller.getCurrY();
                mCurrentOrigin.x = mScroller.getCurrX();
                ViewCompat.postInvalidateOnAnimation(CalendarWeekView.this);
            }
        }


    }


    /**
     * 가장 가까운 주의 시작일로 이동
     */
    private void moveToNearestDate() {
        // leftWeeks is the nearest whole-week offset and nearestOrigin is how far x is past it,
        // e.g. width 154 (week 1078) and x -700 give round(-0.65) = -1 and nearestOrigin 378, so
        // the scroll of -378 ends at -1078.
        int leftWeeks = Math.round(mCurrentOrigin.x / (mDayColumnWidth * 7));
        int nearestOrigin = (int) (mCurrentOrigin.x - leftWeeks * mDayColumnWidth * 7);

        // An origin already on a week boundary starts no animation.
        if (nearestOrigin != 0) {
            // 가장 가까운 주 시작일로 맞추기 위해 애니메이션을 시작한다.
            mScroller.forceFinished(true);
            mScroller.startScroll((int) mCurrentOrigin.x, (int) mCurrentOrigin.y, -nearestOrigin, 0, ANIM_TIME);
            ViewCompat.postInvalidateOnAnimation(CalendarWeekView.this);
        }

        // 리셋
        mCurrentScrollDirection = mCurrentFlingDirection = Direction.NONE;

        // The reported date is the snap target, e.g. (-700 - 378) / 154 * -1 = 7 gives start + 7;
        // the listener fires even when no movement was needed, including on every touch-down.
        if(onWeekChangeListener != null){
            int days = (int) ((mCurrentOrigin.x - nearestOrigin) / mDayColumnWidth * -1);
            Calendar date = (Calendar) initStartDateOfWeek.clone();
            date.add(Calendar.DATE, days);

            onWeekChangeListener.onWeekChangeClick(date);
        }
    }


    /**
     * OnDayClickListener
     */
    public interface OnDayClickListener {
        /**
         * Receives the clicked date and a copy of that cell's bounds in view coordinates.
         */
        void onDayClick(Calendar date, RectF bounds);
    }

    public OnDayClickListener getOnDayClickListener() {
        return onDayClickListener;
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.onDayClickListener = onDayClickListener;
    }

    /**
     * OnWeekChangeListener
     */
    public interface OnWeekChangeListener{
        /**
         * Receives the start date of the week the strip is snapping to.
         */
        void onWeekChangeClick(Calendar date);
    }
    public void setOnWeekChangeListener(OnWeekChangeListener onWeekChangeListener){
        this.onWeekChangeListener = onWeekChangeListener;
    }

    /**
     * Init
     */
    public void init(Calendar startDate, Calendar startDateOfMonth, Calendar currentDate, boolean showDayOfWeek, boolean scrollable, Mode mode){
        // Values are copied through setTimeInMillis into the view's own Calendar instances, so the
        // caller's objects are not kept.
        this.initStartDateOfWeek.setTimeInMillis(startDate.getTimeInMillis());
        this.startDateOfMonth.setTimeInMillis(startDateOfMonth.getTimeInMillis());
        this.currentDate.setTimeInMillis(currentDate.getTimeInMillis());

        this.showDayOfWeek = showDayOfWeek;
        this.scrollable = scrollable;
        this.mode = mode;
    }

    /**
     * Inner class : CalendarWeekView의 종류를 정한다.
     */
    public enum Mode{
        CALENDAR, // Calendar activity
        TODO_GOAL // Todo, Goal Activity
    }

}
