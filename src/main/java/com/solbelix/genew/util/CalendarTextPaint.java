/*
 * Builds an anti-aliased Paint for calendar text, with named presets that set colour, alignment
 * and size in one call. The constructor caches the display's scaledDensity and swaps the typeface
 * for a font loaded from the app's assets, and no preset changes the typeface afterwards. Each
 * setPaintStyle overload changes this same Paint and returns it, so a caller can pick a preset and
 * draw in one chained expression. Because the object holds its settings, the last preset applied
 * stays in effect for later draws.
 */
package com.solbelix.genew.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class CalendarTextPaint extends Paint{

	public final static int HOUR_FONT_SP = 13;
    public final static int TITLE_FONT_SP = 13;
    /**
     * Multiplier from sp to pixels: at a scaledDensity of 3.0, a 13 sp size becomes 39 px.
     */
    private float scaledDensity = 0.0f;

    Typeface awesomeTypeface;
    /**
     * Keeps the typeface the Paint had before the constructor swapped in the asset font.
     */
    Typeface originTypeface;

    /**
     * Each SUNDAY, WEEKDAYS and SATURDAY group has a day-number style, a lighter-coloured variant
     * and a day-of-week style.
     */
    public enum Style {
        DAY_SUNDAY,
        DAY_SUNDAY_LIGHT,
        DAY_OF_WEEK_SUNDAY,

        DAY_WEEKDAYS,
        DAY_WEEKDAYS_LIGHT,
        DAY_OF_WEEK_WEEKDAYS,

        DAY_SATURDAY,
        DAY_SATURDAY_LIGHT,
        DAY_OF_WEEK_SATURDAY,

        HOUR,

        DAY_SELECTED,

        DIARY_ICON,

        ALL_DAY_TEXT,

        ALL_DAY_TITLE
    }

	public CalendarTextPaint(Context context) {
		super(Paint.ANTI_ALIAS_FLAG);
        // Read once at construction; every preset that sets a size multiplies by this cached
        // value.
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        originTypeface = getTypeface();
        awesomeTypeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        setTypeface(awesomeTypeface);
	}

    /**
     * Day numbers are left-aligned and day-of-week styles are right-aligned; HOUR, DIARY_ICON and
     * ALL_DAY_TEXT are centred. Every preset that sets a size uses 13 sp.
     */
    public CalendarTextPaint setPaintStyle(Style style) {
        switch(style) {
            case DAY_SUNDAY:        			    setColor(Color.rgb(245, 83, 83));         		setTextAlign(Align.LEFT);          	setTextSize(13f * scaledDensity); 			        break;
            case DAY_WEEKDAYS:      	    		setColor(Color.rgb(0, 0, 0));         		    setTextAlign(Align.LEFT);          	setTextSize(13f * scaledDensity);                      break;
            case DAY_SATURDAY:    			        setColor(Color.rgb(62, 146, 218));    		    setTextAlign(Align.LEFT);          	setTextSize(13f * scaledDensity);                      break;

            case DAY_OF_WEEK_SUNDAY:		    setColor(Color.rgb(241,116,116));	     	    setTextAlign(Align.RIGHT);         	setTextSize(13f * scaledDensity);   		    break;
            case DAY_OF_WEEK_WEEKDAYS:		    setColor(Color.rgb(98, 99, 101));	            setTextAlign(Align.RIGHT);          setTextSize(13f * scaledDensity);                      break;
            case DAY_OF_WEEK_SATURDAY:	        setColor(Color.rgb(62, 146, 218));	            setTextAlign(Align.RIGHT);          setTextSize(13f * scaledDensity);   		    break;

            case DAY_SUNDAY_LIGHT:        			    setColor(Color.rgb(250, 169, 169));         		setTextAlign(Align.LEFT);          	setTextSize(13f * scaledDensity); 			        break;
            case DAY_WEEKDAYS_LIGHT:      	    		setColor(Color.rgb(146, 146, 146));         		    setTextAlign(Align.LEFT);          	setTextSize(13f * scaledDensity);                      break;
            case DAY_SATURDAY_LIGHT:    			        setColor(Color.rgb(134, 188, 232));    		    setTextAlign(Align.LEFT);          	setTextSize(13f * scaledDensity);                      break;

            // HOUR_FONT_SP equals 13, the same as the literal the other presets use, so changing
            // the constant affects only HOUR.
            case HOUR:      			                setColor(Color.rgb(35, 45, 52));         	setTextAlign(Align.CENTER);       	setTextSize(HOUR_FONT_SP * scaledDensity); 		        break;

            // Sets only the colour, so the alignment and text size keep whatever the previous
            // preset set.
            case DAY_SELECTED:      			        setColor(Color.parseColor("#fcf5ef"));      break;

            case DIARY_ICON:      			            setColor(Color.parseColor("#426987"));      setTextAlign(Align.CENTER);          setTextSize(13f * scaledDensity); 			        break;

            case ALL_DAY_TEXT:      			        setColor(Color.parseColor("#ffffff"));      setTextAlign(Align.CENTER);          setTextSize(13f * scaledDensity); 			        break;
            case ALL_DAY_TITLE:      			        setColor(Color.parseColor("#000000"));      setTextAlign(Align.LEFT);          setTextSize(13f * scaledDensity); 			        break;
        }

        return this;
    }

    /**
     * Takes the size in raw pixels, without applying scaledDensity as the presets do: 13f gives 13
     * px, not 39 px at a density of 3.0.
     */
    public CalendarTextPaint setPaintStyle(int color, Align align, float size) {
        setColor(color);
        setTextAlign(align);
        setTextSize(size);

        return this;
    }

    /**
     * Sets only the colour; the alignment and size keep their last values.
     */
    public CalendarTextPaint setPaintStyle(int color) {
        setColor(color);

        return this;
    }
}
