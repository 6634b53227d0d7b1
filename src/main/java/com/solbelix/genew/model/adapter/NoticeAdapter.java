/*
 * Shows NoticeModel items in a list, one row each with only the message text; the adapter starts
 * empty and is filled through ArrayAdapter's add methods.
 */
package com.solbelix.genew.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solbelix.genew.R;
import com.solbelix.genew.model.NoticeModel;

public class NoticeAdapter extends ArrayAdapter<NoticeModel> {
    public NoticeAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeModel notice = getItem(position);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a new row from row_notice, not attached to parent.
        View rowView = inflater.inflate(R.layout.row_notice, parent, false);

        TextView txtMessage = (TextView) rowView.findViewById(R.id.txtMessage);
        txtMessage.setText(notice.getMessage());

        return rowView;
    }
}
