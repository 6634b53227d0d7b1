/*
 * Places each visible child in a grid of fixed cells sized by setCellWidth and setCellHeight, and
 * measures every child to at most one cell. onMeasure and onLayout both get the column count from
 * a width through getColumnCount, so measuring and layout agree on each child's row. Gone children
 * take no cell, while invisible ones still do.
 */
package com.solbelix.genew.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children in cells of a fixed size, left to right, starting a new row when the next
 * cell would not fit the width. Each child sits at the top left of its cell.
 */
public class JGridLayout extends ViewGroup {
    private int mCellWidth;
    private int mCellHeight;

    public JGridLayout(Context context) {
        super(context);
    }

    public JGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each setter requests a new measure and layout pass so the grid reflows with the new cell
     * size.
     */
    public void setCellWidth(int px) {
        mCellWidth = px;
        requestLayout();
    }

    public void setCellHeight(int px) {
        mCellHeight = px;
        requestLayout();
    }

    private int getColumnCount(int width) {
        // With no cell width set yet, every child goes into a single column.
        if (mCellWidth <= 0) {
            return 1;
        }
        // Padding is removed before dividing. For example, 1000 px with 20 px padding on each side
        // and 240 px cells gives 960 / 240 = 4 columns. A width narrower than one cell still gives
        // 1.
        return Math.max(1, (width - getPaddingLeft() - getPaddingRight()) / mCellWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = 0;
        // AT_MOST lets a child be smaller than its cell but never larger, so it cannot spill into
        // the next cell.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
                count++;
            }
        }

        // Asks for one row holding every child. Seven 100 px cells with no padding ask for 700 px;
        // a parent allowing at most 450 px gets 450.
        int width = resolveSize(count * mCellWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int columns = getColumnCount(width);
        // Ceiling division: 7 children in 4 columns make (7 + 3) / 4 = 2 rows.
        int rows = (count + columns - 1) / columns;
        int height = resolveSize(rows * mCellHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = getColumnCount(r - l);
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // index counts only children that are not gone. With 4 columns, the sixth such
                // child (index 5) sits in column 1 of row 1.
                int left = getPaddingLeft() + (index % columns) * mCellWidth;
                int top = getPaddingTop() + (index / columns) * mCellHeight;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                index++;
            }
        }
    }
}
