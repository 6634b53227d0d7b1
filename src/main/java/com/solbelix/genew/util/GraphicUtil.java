/*
 * Draws a string inside a rectangle on a Canvas, dropping characters from the end until the
 * measured text fits the width. The text can be centred on either axis, and shortened text gets a
 * ".." suffix only when it is not centred horizontally.
 */
package com.solbelix.genew.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class GraphicUtil {
    public static void drawTextAtCenter(String text, RectF rect, boolean isXCenter, boolean isYCenter, Paint paint, Canvas canvas) {
        if(text == null || paint == null || canvas == null) {
            return;
        }

        float textXPos = rect.left;
        float textYPos = rect.top;
        Rect textBound = new Rect();

        int droppedChars = 0;
        paint.getTextBounds(text, 0, text.length(), textBound);

        // Drop trailing characters until the measured text fits the rect width
        while(textBound.width() > rect.width()) {
            droppedChars++;
            paint.getTextBounds(text, 0, text.length() - droppedChars, textBound);
        }

        if(isXCenter){
            // Text sits centred on this x only if the paint uses Align.CENTER.
            textXPos = rect.centerX();
        }

        if(isYCenter){
            // textBound.top is negative above the baseline, so its absolute value is the ascent;
            // with top 0, height 40 and ascent 10, the baseline is 0+10+15=25.
            float fontHeight = Math.abs(textBound.top);
            textYPos = rect.top + fontHeight + ((rect.height() - fontHeight) / 2);
        }

        if(droppedChars > 0 && !isXCenter) {
            canvas.drawText(text.substring(0,text.length()-droppedChars) + "..", textXPos, textYPos, paint);

        } else {
            canvas.drawText(text.substring(0, text.length() - droppedChars), textXPos, textYPos, paint);
        }


    }
}
