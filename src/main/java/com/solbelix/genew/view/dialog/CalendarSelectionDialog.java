/*
 * Lists the session's calendars in a plain one-line list so the user can pick one. The list is
 * filled once in the constructor from the session's calendar manager. Picking is handled entirely
 * by the listener passed to setConfirmListener(), and the dialog does not dismiss itself when an
 * item is clicked.
 */
package com.solbelix.genew.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.solbelix.genew.R;
import com.solbelix.genew.model.CalendarModel;
import com.solbelix.genew.model.Session;

import java.util.List;

public class CalendarSelectionDialog extends Dialog{

    private ArrayAdapter<CalendarModel> mAdapter;
    private ListView mListView;

    /**
     * 캘린더 선택
     *
     * @param context
     */
    public CalendarSelectionDialog(Context context) {
        super(context);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must come before setContentView(), because requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_calendar_selection);

        // simple_list_item_1 shows each CalendarModel through its toString().
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        mListView = (ListView) findViewById(R.id.listCalendar);
        mListView.setAdapter(mAdapter);

        // show calendar list
        List<CalendarModel> calendarList = Session.getInstance().getCalendarManager().getCalendarList();

        // A null or empty calendar list leaves the list empty and only shows a toast.
        if (calendarList == null || calendarList.size() <= 0){
            Toast.makeText(getContext(), "캘린더가 없습니다.", Toast.LENGTH_SHORT).show();
        }else {
            for (CalendarModel calendar : calendarList) {
                mAdapter.add(calendar);
            }
        }
    }

    /**
     * 이벤트 핸들러 세팅
     *
     * @param listener
     */
    public void setConfirmListener(AdapterView.OnItemClickListener listener) {
        ((ListView) findViewById(R.id.listCalendar)).setOnItemClickListener(listener);
    }

}
