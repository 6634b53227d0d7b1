/*
 * Shows a list of titles in a dialog and reports the tapped title, together with its paired value,
 * to a listener. The constructor pairs titleList[i] with valueList[i] into TitleValue items held
 * by SelectionAdapter. A row click reads that item back by position and passes both fields to
 * OnItemSelectListener if one is set.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solbelix.genew.R;

public class SelectionDialog extends Dialog {
    private SelectionAdapter selectionAdapter;
    private ListView listView;
    private OnItemSelectListener onItemSelectListener;
    public interface OnItemSelectListener{
        public void onItemSelect(String title, Object value);
    }
    /**
     * titleList and valueList are matched by index; the arrays may hold any objects, but only
     * titles are displayed.
     */
    public SelectionDialog(Context context, String[] titleList, Object[] valueList) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_selection);
        listView = (ListView) findViewById(R.id.listSelection);
        selectionAdapter = new SelectionAdapter(context, R.layout.row_selection_dialog);

        // A null array, or more titles than values, leaves the list empty. Extra values are
        // ignored: with 3 titles and 5 values, only the first three pairs are listed.
        if(titleList == null || valueList == null || titleList.length > valueList.length){
            // every title needs a matching value; otherwise the list stays empty
        } else {
            for(int i = 0; i < titleList.length; i++){
                selectionAdapter.add(new TitleValue(titleList[i], valueList[i]));
            }
        }
        listView.setAdapter(selectionAdapter);

        // A selection is only reported; the dialog stays open unless the listener dismisses it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item at a position is the TitleValue the adapter holds there, so the cast
                // matches what the constructor added.
                TitleValue holder = (TitleValue) parent.getItemAtPosition(position);
                if(onItemSelectListener != null){
                    onItemSelectListener.onItemSelect(holder.title, holder.value);
                }
            }
        });

    }
    /**
     * Replaces any earlier listener; while it is null, taps do nothing.
     */
    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener){
        this.onItemSelectListener = onItemSelectListener;
    }

    public class SelectionAdapter extends ArrayAdapter<TitleValue> {

        public SelectionAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * Inflates a new row on each call and shows only the title; the value is never displayed.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final TitleValue titleValue = getItem(position);

            View rowView = inflater.inflate(R.layout.row_selection_dialog, parent, false);
            TextView name = (TextView) rowView.findViewById(R.id.txtTitle);

            name.setText(titleValue.title);

            return rowView;
        }
    }
    /**
     * Pairs a shown title with the caller's value, which the dialog never inspects.
     */
    private class TitleValue {
        public String title;
        public Object value;
        public TitleValue(String title, Object value){
            this.title = title;
            this.value = value;
        }
    }
}
