/*
 * Draws a single-day timeline: all-day schedules and diaries are stacked at the top, then 24 hour
 * rows hold timed schedules placed by their start and end times, beside a left time column one
 * seventh of the width wide. Each onDraw reloads the day's items from the session's calendar
 * manager, rebuilds the layout, clamps the vertical offset and records each drawn item rectangle
 * in a hit map. Touches go through a gesture detector. Scrolls move mCurrentOrigin directly,
 * flings go to an OverScroller whose position computeScroll copies back, and a confirmed tap
 * reports the item whose recorded rectangle contains the point.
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
import com.solbelix.genew.model.DiaryModel;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.util.CalendarTextPaint;
import com.solbelix.genew.util.DateUtil;
import com.solbelix.genew.util.GraphicUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * All drawing is offset by mCurrentOrigin, which the gesture listener, computeScroll and
 * moveToNearestDate share and change between frames.
 */
public class CalendarDayTimeView extends View {


    //실제 좌표를 절대좌표라 했을때, mCurrentOrigin을 변경시켜가며 그림을 그린다. 그 변화되는 정도는 스크롤과정에서 변화가 된다.
    private PointF mCurrentOrigin = new PointF(0f, 0f);

    //Horizontal, Vertical Scroll 값
    private Direction mCurrentScrollDirection = Direction.NONE;
    /**
     * Copied from the scroll direction when a fling starts. A non-NONE value tells computeScroll
     * that a fling has just ended and should snap, and makes onTouchEvent skip its own reset.
     */
    private Direction mCurrentFlingDirection = Direction.NONE;

    /**
     * Recomputed on every draw and used as the snap unit for horizontal offsets. For example, a
     * 720 px view gets a 102 px hour column (integer 720/7) and a 618 px day column.
     */
    private float mDayColumnWidth; //남은 6/7의 길이
    /**
     * 48 dp per hour, so the full day spans 24 times this plus the all-day block; both the draw
     * clamp and the fling bounds use that total.
     */
    private float mHourHeight; //Hour View의 높이

    private float mHourColumnWidth; //Hour View의 가로길이
    /**
     * Multiplier applied to horizontal scroll distance and to horizontal fling velocity.
     */
    private float mXScrollingSpeed = 1f;
    /**
     * Recomputed each draw as 48 dp per diary plus 24 dp per all-day schedule: two diaries and one
     * all-day schedule at density 2 give 192 + 48 = 240 px.
     */
    private float mAlldayHeight; //종일 스케쥴과 다이어리 영역의 Height

    private Paint mBackgroundPaint;
    private Paint mLinePaint;
    /**
     * Used only for timed schedule titles; its color is overwritten per schedule before each
     * layout.
     */
    private TextPaint mEventTextPaint;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Drives fling and snap animations; computeScroll copies its current position into
     * mCurrentOrigin.
     */
    private OverScroller mScroller;
    private GestureDetectorCompat mGestureDetector;
    CalendarTextPaint calendarTextPaint;


    /**
     * All three lists are cleared and refilled at the start of every onDraw, so their contents
     * only reflect the latest frame.
     */
    ArrayList<ScheduleModel> allDayScheduleList = new ArrayList<ScheduleModel>();
    ArrayList<ScheduleModel> scheduleList = new ArrayList<ScheduleModel>();
    ArrayList<DiaryModel> diaryList = new ArrayList<DiaryModel>();

    /**
     * Keys are copies of drawn rectangles in view coordinates from the last draw. RectF equality
     * is by coordinates, so two items drawn into identical rectangles keep only the later one.
     */
    private Map<RectF, Object> rectOnTimeView = new HashMap<RectF, Object>(); //좌표와 클래스를 같이 저장하기 위해 사용

    /**
     * Receives the tapped model object, a ScheduleModel or DiaryModel, together with the rectangle
     * it was drawn in.
     */
    public interface OnItemClickListener {
        void onItemClick(Object object, RectF rectF);
    }

    public CalendarDayTimeView(Context context) {
        this(context, null);
    }

    public CalendarDayTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the paints in density-independent units: 0.5 dp grid lines, 16 sp white event text
     * and 48 dp hour rows. mGestureListener is a field initializer, so it is already assigned when
     * the detector is created here.
     */
    public CalendarDayTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        float density = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(0.5f * density);
        mLinePaint.setColor(Color.rgb(214,198,168));

        mBackgroundPaint = new Paint();

        mEventTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG
                | Paint.LINEAR_TEXT_FLAG);
        mEventTextPaint.setStyle(Paint.Style.FILL);
        mEventTextPaint
                .setColor(Color.rgb(255, 255, 255));
        mEventTextPaint.setTextSize(16 * scaledDensity);

        calendarTextPaint = new CalendarTextPaint(context);

        mHourHeight = 48 * density;
        mGestureDetector = new GestureDetectorCompat(context, mGestureListener);
        mScroller = new OverScroller(context);


    }

    /**
     * Axis a gesture has locked onto; NONE means no axis has been chosen yet.
     */
    private enum Direction {
        NONE, HORIZONTAL, VERTICAL;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);  //gesture리스너의 메소드를 실행
        // Check after call.
        if (event.getAction() == MotionEvent.ACTION_UP && mCurrentFlingDirection == Direction.NONE) {
            // The detector runs first so that an onFling triggered by this ACTION_UP has already
            // set the fling direction. Only when no fling follows is the scroll direction reset
            // here, with a horizontal drag snapped to a day boundary.
            if (mCurrentScrollDirection == Direction.HORIZONTAL) {
                moveToNearestDate();
            }
            mCurrentScrollDirection = Direction.NONE;
        }

        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        allDayScheduleList.clear(); //기존 이벤트가 끌려오는 것을 방지~
        scheduleList.clear();
        diaryList.clear();

            // Items are fetched for the manager's current date on every draw, so changing that
            // date and invalidating shows another day; a null result leaves all three lists empty.
            DailyItem dailyItem = Session.getInstance().getCalendarManager().getDailyItem(Session.getInstance().getCalendarManager().getDate(),true,true,false,false);
            if(dailyItem!=null) {
                for (Object object : dailyItem.getAll()) {
                    if(object instanceof ScheduleModel){
                        ScheduleModel eventModel = (ScheduleModel) object;

                        /*같은 날짜면 스케쥴을 보여주고, 다른 날짜이거나 종일이면 종일스케쥴을 보여줍니다.*/
                        if (eventModel.isAllday() || !DateUtil.isSameDay(eventModel.getStartDate(), eventModel.getEndDate())) {
                            // A timed schedule whose start and end fall on different days, such as
                            // 23:00 to 01:00 the next day, is listed with the all-day rows.
                            allDayScheduleList.add(eventModel);
                        } else {
                            scheduleList.add(eventModel);
                        }

                    }else if (object instanceof DiaryModel) {
                            diaryList.add((DiaryModel) object);
                    }
                 }
                }


        // Cleared before drawing so that taps only match rectangles from this frame.
        rectOnTimeView.clear();

        float density = getResources().getDisplayMetrics().density;


        // getWidth() returns an int, so this divides as integers before the result becomes a
        // float.
        mHourColumnWidth = getWidth() / 7;
        mDayColumnWidth = getWidth() - mHourColumnWidth;


        //allDaySchedule 사용 시
        mAlldayHeight =
                48 * density * diaryList.size() + 24 * density * allDayScheduleList.size();

        // Clamps origin.y to [getHeight() - 24 * mHourHeight - mAlldayHeight, 0]. At density 2
        // and an 800 px height with no all-day rows, the hours span 2304 px, so origin.y stays
        // between -1504 and 0.
        if (mCurrentOrigin.y < getHeight() - mHourHeight * 24 - mAlldayHeight) {
            mCurrentOrigin.y = getHeight() - mHourHeight * 24 - mAlldayHeight;
        }

        if (mCurrentOrigin.y > 0) {
            mCurrentOrigin.y = 0;
        }


        // All-day and diary rows are positioned with mCurrentOrigin.y, so they scroll up together
        // with the hour grid.
        drawAllDayScheduleRect(canvas);

        drawDiaryRect(canvas);


        //1.Draw schedule
        float dayColumnLeft = mCurrentOrigin.x + mHourColumnWidth;
        // Timed schedules are drawn before the time column, so the white column background painted
        // next covers any part that moves left into it.
        drawScheduleRect(dayColumnLeft, canvas);

        //2.Draw the time column.
        mBackgroundPaint.setColor(Color.rgb(255,255,255));
        //Hour Background : Time Column
        canvas.drawRect(0, mAlldayHeight, mHourColumnWidth, getHeight(), mBackgroundPaint);
        //Draw the Hour Line Vertical
        canvas.drawLine(mHourColumnWidth, 0 , mHourColumnWidth, getHeight(), mLinePaint);
        //Draw time column and horizontal grid lines.
        calendarTextPaint.setPaintStyle(CalendarTextPaint.Style.HOUR);
        for (int i = 0; i < 24; i++) {
            float margin = mHourColumnWidth / 2f;
            // Row tops follow the scroll offset; when origin.y is 0, row 0 starts right below the
            // all-day block.
            float top = mAlldayHeight + mHourHeight * i + mCurrentOrigin.y;
            //a.Horizontal Line Draw
            canvas.drawLine(0, top, getWidth(), top, mLinePaint);
            // b.Time Text Print
            String time = i + ""; //string형으로 변환
            Rect bounds = new Rect();
            calendarTextPaint.getTextBounds(time, 0, time.length(), bounds);
            // center the hour text vertically inside its row
            top += bounds.height();
            // With a 96 px row and 20 px text height, the baseline lands at row top + 20 + 38 =
            // row top + 58, centering the glyph box in the row.
            top += (mHourHeight - bounds.height()) / 2f;
            canvas.drawText(time, margin, top, calendarTextPaint);
        }
        super.onDraw(canvas);
    }

    /**
     * Stacks each all-day schedule in a 24 dp row starting at the scrolled top. A blue label cell
     * fills the first seventh and the title fills the rest.
     */
    private void drawAllDayScheduleRect(Canvas canvas) {

        float density = getResources().getDisplayMetrics().density;
        float right = getWidth();

        for(ScheduleModel item : allDayScheduleList) {

            // indexOf returns the position of the first equal element, which serves as the row
            // number.
            float top = mCurrentOrigin.y+ 24 * density*allDayScheduleList.indexOf(item);
            float bottom = top + 24 * density;

            //a. draw Event background
            RectF dateRectangle = new RectF(0,top,getWidth()/7,bottom);
            mBackgroundPaint.setColor(Color.parseColor("#2791f2"));
            canvas.drawRect(dateRectangle, mBackgroundPaint);
            calendarTextPaint.setPaintStyle(CalendarTextPaint.Style.ALL_DAY_TEXT);
            GraphicUtil.drawTextAtCenter("종일",dateRectangle,true,true,calendarTextPaint,canvas);

            //c. Draw Schedule content
            RectF rectangle = new RectF(getWidth()/7, top, right, bottom);
            // A copy is stored before the inset below shrinks rectangle, so the tap area covers
            // the full row width.
            rectOnTimeView.put(new RectF(rectangle), item);
            rectangle.inset(7 * density, 0f);
            calendarTextPaint.setPaintStyle(CalendarTextPaint.Style.ALL_DAY_TITLE);
            GraphicUtil.drawTextAtCenter(item.getTitle(), rectangle, false, true, calendarTextPaint, canvas);

            //d. Draw Horizontal Line bottom
            canvas.drawLine(0f,bottom - (0.5f*density),getWidth(),bottom - 0.5f*density,mLinePaint);
        }
    }

    /**
     * Draws 48 dp diary rows placed under all of the 24 dp all-day schedule rows, with an icon
     * glyph in the first seventh and the title beside it.
     */
    private void drawDiaryRect(Canvas canvas) {

        float density = getResources().getDisplayMetrics().density;
        float right = getWidth();

        for(DiaryModel item : diaryList) {
            // At density 2 with one all-day schedule, the second diary starts at origin.y + 48 +
            // 96 = origin.y + 144.
            float top = mCurrentOrigin.y + 24 * density * allDayScheduleList.size() + 48 * density * diaryList.indexOf(item);
            float bottom = top + 48 * density;

            //a. draw diary icon
            RectF dateRectangle = new RectF(0,top,getWidth()/7,bottom);
            calendarTextPaint.setPaintStyle(CalendarTextPaint.Style.DIARY_ICON);
            GraphicUtil.drawTextAtCenter("\uf040",dateRectangle,true,true,calendarTextPaint,canvas);

            //c. Draw Schedule content
            RectF rectangle = new RectF(getWidth()/7, top, right, bottom);
            // Stored at full size before the inset, as with the all-day rows.
            rectOnTimeView.put(new RectF(rectangle), item);
            rectangle.inset(7 * density, 0f);
            calendarTextPaint.setPaintStyle(CalendarTextPaint.Style.ALL_DAY_TITLE);
            GraphicUtil.drawTextAtCenter(item.getTitle(), rectangle, false, true, calendarTextPaint, canvas);

            //d. Draw Horizontal Line bottom
            canvas.drawLine(0f,bottom - (0.5f*density),getWidth(),bottom - 0.5f*density,mLinePaint);
        }
    }

    /**
     * Places each timed schedule in the day column from its start time to its end time. The width
     * is split evenly among all of them, whether or not their times overlap.
     */
    private void drawScheduleRect(float left, Canvas canvas) {
        float scheduleWidth = mDayColumnWidth;//각 스케쥴의 가로길이

        int count = 1;
        //스케쥴이 여러 개면 가로 공간을 나눠서 나란히 그린다.
        if (scheduleList.size() > 1) {
            count = scheduleList.size();
            // Three schedules in a 618 px column get 206 px each, drawn at left, left + 206 and
            // left + 412.
            scheduleWidth = mDayColumnWidth / count;

        }

        for (ScheduleModel item : scheduleList) {
            // Minutes count as a share of the hour row: 9:30 to 10:45 runs from the middle of the
            // 9 row to three quarters of the 10 row.
            float top = mAlldayHeight + mCurrentOrigin.y + (item.getStartDate().get(Calendar.HOUR_OF_DAY) + item.getStartDate().get(Calendar.MINUTE) / 60f) * mHourHeight;
            float bottom = mAlldayHeight + mCurrentOrigin.y + (item.getEndDate().get(Calendar.HOUR_OF_DAY) + item.getEndDate().get(Calendar.MINUTE) / 60f) * mHourHeight;

            float density = getResources().getDisplayMetrics().density;

            //a. Draw the schedule background
            mBackgroundPaint.setColor(Color.parseColor("#fcf5ef"));
            canvas.drawRect(left, top, left + scheduleWidth, bottom, mBackgroundPaint);

            //b. Draw the schedule start col
            mBackgroundPaint.setColor(Color.parseColor("#F28727"));
            // A 4 dp orange strip marks the left edge over the pale background.
            canvas.drawRect(left, top, left + 4 * density, bottom, mBackgroundPaint);

            //c. Draw the schedule information
            RectF rectangle = new RectF(left, top, left + scheduleWidth, bottom);
            // Stored at full width before the title is laid out inside it.
            rectOnTimeView.put(new RectF(rectangle), item);
            drawScheduleTitle(item, rectangle, canvas);
            left += scheduleWidth;
        }
    }

    /**
     * Lays the title out inside rect with 8 px padding on each side and ellipsizes it down to the
     * lines that fit. Nothing is drawn when the rectangle is under 16 px in either dimension or
     * too short for one line.
     */
    private void drawScheduleTitle(ScheduleModel schedule, RectF rect, Canvas canvas) {
        int padding = 8;

        if (rect.right - rect.left - padding*2 < 0) return;
        if (rect.bottom - rect.top - padding*2 < 0) return;

        SpannableStringBuilder bob = new SpannableStringBuilder();
        // A null title leaves the builder empty; otherwise the title is framed by single spaces.
        if (schedule.getTitle() != null) {
            bob.append(' ');
            bob.append(schedule.getTitle());
            bob.append(' ');
        }

        int availableHeight = (int) (rect.bottom - rect.top - padding*2);
        int availableWidth = (int) (rect.right - rect.left - padding*2);

        // The text color comes from the schedule's calendar color string and is parsed on every
        // call.
        mEventTextPaint.setColor(Color.parseColor(schedule.getCalendarColor().font));

        // Get text dimension.
        StaticLayout textLayout = new StaticLayout(bob, mEventTextPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        // Line height is taken as the average over a first, untruncated layout.
        int lineHeight = textLayout.getHeight() / textLayout.getLineCount();

        if (availableHeight >= lineHeight) {
            // For example, 100 px available and 40 px lines allow 2 lines. The text is cut to
            // about twice the width in pixels, and if that still wraps to 3 lines (120 px), the
            // loop retries with 1.
            int availableLineCount = availableHeight / lineHeight;
            do {
                // Ellipsize text to fit into event rect.
                textLayout = new StaticLayout(TextUtils.ellipsize(bob, mEventTextPaint, availableLineCount * availableWidth, TextUtils.TruncateAt.END), mEventTextPaint, (int) (rect.right - rect.left - padding*2), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                // Reduce line count.
                availableLineCount--;

                // Repeat until text is small enough.
            } while (textLayout.getHeight() > availableHeight);


            // Draw StaticLayout
            canvas.save();
            // The layout draws from its own origin, so the canvas is shifted to the padded corner
            // and then restored, keeping later drawing in view coordinates.
            canvas.translate(rect.left+padding, rect.top+padding);
            textLayout.draw(canvas);
            canvas.restore();
            }
    }


    /**
     * While the scroller runs, copies its position into mCurrentOrigin and requests another frame.
     * Once it has finished after a fling, snaps the horizontal offset to a day boundary.
     */
    @Override
    public void computeScroll() {

        // Overridden the computeScroll() method to synchronize the app behavior and the View Animation.
        super.computeScroll();

        // End scrolling when fling done...
        if (mScroller.isFinished()) {
            if (mCurrentFlingDirection != Direction.NONE) {
                // Snap to day after fling is finished
                moveToNearestDate();
            }
        } else {

            // computeScrollOffset returns true if the scroll has not yet finished.
            if (mScroller.computeScrollOffset()) {

                // set currentOrigin to changed scroller position.
                mCurrentOrigin.y = mScroller.getCurrY();
                mCurrentOrigin.x = mScroller.getCurrX();

                // Each requested frame re-enters onDraw, which clamps origin.y into range again.
                ViewCompat.postInvalidateOnAnimation(CalendarDayTimeView.this);
            }
        }
    }

    /**
     * Rounds mCurrentOrigin.x to the nearest multiple of mDayColumnWidth and animates the
     * remainder away over 500 ms. With a 600 px column, x = -250 rounds to 0 and scrolls 250 px
     * right to 0, while x = -350 rounds to -1 and scrolls 250 px left to -600. Both direction
     * flags are reset whether or not a snap starts.
     */
    private void moveToNearestDate() {
        int leftDays = Math.round(mCurrentOrigin.x / mDayColumnWidth);
        int nearestOrigin = (int) (mCurrentOrigin.x - leftDays * mDayColumnWidth);

        // A remainder under one pixel truncates to 0 and starts no animation.
        if (nearestOrigin != 0) {
            // Stop current animation.
            mScroller.forceFinished(true);
            // Snap to date.
            mScroller.startScroll((int) mCurrentOrigin.x, (int) mCurrentOrigin.y, -nearestOrigin, 0, 500);
            ViewCompat.postInvalidateOnAnimation(CalendarDayTimeView.this);
        }
        // Reset scrolling and fling direction.
        mCurrentScrollDirection = mCurrentFlingDirection = Direction.NONE;
    }

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Every new touch runs the snap, which stops a running fling and clears both direction
            // flags before the gesture begins.
            moveToNearestDate();
            // Returning true here lets the detector deliver the later scroll, fling and tap
            // callbacks for this gesture.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Only a mostly vertical gesture starts scrolling.
            if (mCurrentScrollDirection == Direction.NONE) {
                // An event whose movement is mostly horizontal leaves the direction at NONE, so
                // the switch below moves nothing for it. A later event that is vertical or tied
                // can still lock the gesture to VERTICAL.
                if (!(Math.abs(distanceX) > Math.abs(distanceY)))
                    mCurrentScrollDirection = Direction.VERTICAL;
            }

            // Calculate the new origin after scroll.
            switch (mCurrentScrollDirection) {
                case HORIZONTAL:
                    mCurrentOrigin.x -= mXScrollingSpeed * distanceX;
                    ViewCompat.postInvalidateOnAnimation(CalendarDayTimeView.this);
                    break;
                case VERTICAL:
                    // Dragging upward makes origin.y more negative; onDraw clamps it between the
                    // bottom of the day and 0.
                    mCurrentOrigin.y -= distanceY;
                    ViewCompat.postInvalidateOnAnimation(CalendarDayTimeView.this);
                    break;
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Stops any running animation so the fling starts from the current origin.
            mScroller.forceFinished(true);

            mCurrentFlingDirection = mCurrentScrollDirection;
            if (mCurrentFlingDirection == Direction.HORIZONTAL) {
                // The y bounds run from -(24 hours + all-day block - view height) up to 0,
                // matching the clamp in onDraw; x is unbounded.
                mScroller.fling((int) mCurrentOrigin.x, (int) mCurrentOrigin.y, (int) (mXScrollingSpeed * velocityX), 0, Integer.MIN_VALUE, Integer.MAX_VALUE, (int) -(mHourHeight * 24 + mAlldayHeight - getHeight()), 0);
            } else if (mCurrentFlingDirection == Direction.VERTICAL) {
                mScroller.fling((int) mCurrentOrigin.x, (int) mCurrentOrigin.y, 0, (int) velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, (int) -(mHourHeight * 24 + mAlldayHeight - getHeight()), 0);
            }

            ViewCompat.postInvalidateOnAnimation(CalendarDayTimeView.this);
            return true;
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Checks the recorded rectangles with strict bounds, so a tap exactly on an edge
            // misses. When rectangles overlap, HashMap iteration order decides which one is
            // reported.
            if(rectOnTimeView!=null && mOnItemClickListener != null){
                for (RectF rect : rectOnTimeView.keySet()) {
                    if (rect == null) continue;
                    if (e.getX() > rect.left && e.getX() < rect.right && e.getY() > rect.top && e.getY() < rect.bottom) {
                        mOnItemClickListener.onItemClick(rectOnTimeView.get(rect),rect);
                        playSoundEffect(SoundEffectConstants.CLICK);
                        // The listener call and the click sound happen at most once per tap; both
                        // paths return the superclass default.
                        return super.onSingleTapConfirmed(e);
                    }
                }
            }
            return super.onSingleTapConfirmed(e);
        }
    };

    /**
     * The listener is read only when a tap is confirmed; null turns tap reporting off.
     */
    public OnItemClickListener getScheduleClickListener() {
        return mOnItemClickListener;
    }

    public void setScheduleClickListener(OnItemClickListener scheduleClickListener) {
        this.mOnItemClickListener = scheduleClickListener;
    }
}
