/*
 * Renders schedule search results, one row per ScheduleModel, showing the title, the start date
 * and time, and the owner's photo. Each getView call inflates a new row from row_search_schedule,
 * ignoring convertView, and fills it from the item at that position.
 */
package com.solbelix.genew.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbelix.genew.R;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.util.RequestHelper;

import java.text.SimpleDateFormat;

public class ScheduleSearchAdapter extends ArrayAdapter<ScheduleModel> {


    public ScheduleSearchAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ScheduleModel schedule = getItem(position);
        // A new formatter per call with a 24-hour clock; a start at 3:05 in the afternoon shows as
        // the date followed by "15:05".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        View rowView = inflater.inflate(R.layout.row_search_schedule, parent, false);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
        txtTitle.setText(schedule.getTitle());

        TextView txtDate = (TextView) rowView.findViewById(R.id.txtDate);
        txtDate.setText(dateFormat.format(schedule.getStartDate().getTime()));

        TextView txtButton = (TextView) rowView.findViewById(R.id.txtButton);

        // The photo address is ServerConfig.USER_PHOTO_URI followed by the schedule's user photo
        // value.
        RequestHelper.imageRequest(getContext(),
                ServerConfig.USER_PHOTO_URI + schedule.getUserPhotoUrl(),
                (ImageView) rowView.findViewById(R.id.imgPhoto));

        return rowView;
    }
}
