/*
 * Shows a dialog listing a fixed palette of eleven calendar colors and shows the check mark on
 * each row whose background equals the int color passed in. The dialog does not record a choice.
 * The caller handles row clicks through setConfirmListener, and the confirm text only dismisses
 * the dialog.
 */
package com.solbelix.genew.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solbelix.genew.R;
import com.solbelix.genew.model.CalendarColor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CalendarColorPickerDialog extends Dialog {
    /**
     * List order sets the row position, and that position is what the item-click listener
     * receives.
     */
    private ArrayList<CalendarColor> CALENDAR_COLOR = new ArrayList<CalendarColor>(Arrays.asList(
            new CalendarColor("#9a9cff", "#000000", "라이트 퍼플"),
            new CalendarColor("#327aed", "#000000", "플라워 블루"),
            new CalendarColor("#ff7e00", "#000000", "오렌지"),
            new CalendarColor("#ef1e0f", "#000000", "레드"),
            new CalendarColor("#fddb00", "#ffffff", "옐로우"),
            new CalendarColor("#009e0f", "#000000", "그린"),
            new CalendarColor("#0012ff", "#000000", "블루"),
            new CalendarColor("#ff0090", "#000000", "마젠타"),
            new CalendarColor("#a200ff", "#000000", "퍼플"),
            new CalendarColor("#4dccff", "#ffffff", "라이트 블루"),
            new CalendarColor("#777777", "#000000", "그레이")
    ));
    /**
     * An ARGB int. Each row compares it with Color.parseColor of a "#rrggbb" string, which always
     * has full alpha, so only an opaque value can match a row.
     */
    private int color;

    private ListView mListView;
    private CalendarColorAdapter mAdapter;

    public CalendarColorPickerDialog(Context context, int color) {
        super(context);
        this.color = color;

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature must come before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_calendar_color_picker);

        WindowManager.LayoutParams lp  = this.getWindow().getAttributes();
        // The width is changed on the window's attributes and only takes effect once setAttributes
        // writes them back.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        this.getWindow().setAttributes(lp);

        mAdapter = new CalendarColorAdapter(getContext(), R.layout.row_calendar_color, CALENDAR_COLOR);
        mListView = (ListView) findViewById(R.id.listCalendarColor);
        mListView.setAdapter(mAdapter);

        findViewById(R.id.txtConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the dialog passes back no selection; picking a color is left to the
                // row-click listener.
                dismiss();
            }
        });
    }

    /**
     * Must be called after construction, since mListView is created in the constructor. A later
     * call replaces the listener.
     */
    public void setConfirmListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    /**
     * Writes into the layout's txtTitle view, because the window title bar is removed with
     * FEATURE_NO_TITLE.
     */
    public void setTitle(String title) {
        ((TextView) this.findViewById(R.id.txtTitle)).setText(title);
    }

    /**
     * Non-static, so getView can read the enclosing dialog's color field.
     */
    class CalendarColorAdapter extends ArrayAdapter<CalendarColor> {
        private final Context mContext;
        private final List<CalendarColor> mCalendarColorList;

        public CalendarColorAdapter(Context context, int resource, List<CalendarColor> calendarColorList) {
            super(context, resource, calendarColorList);
            mContext = context;
            mCalendarColorList = calendarColorList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            CalendarColor calendarColor = mCalendarColorList.get(position);

            // Each call inflates a new row, so the check starts in the layout's default state and
            // is shown only for a matching color.
            View view = inflater.inflate(R.layout.row_calendar_color, parent, false);
            ((TextView) view.findViewById(R.id.txtColorName)).setText(calendarColor.name);
            view.findViewById(R.id.txtBackgroundColor).setBackgroundColor(Color.parseColor(calendarColor.background));

            // mark the currently selected color
            if (color == Color.parseColor(calendarColor.background)) {
                view.findViewById(R.id.txtCalendarColorCheck).setVisibility(View.VISIBLE);
            }

            return view;
        }
    }
}
