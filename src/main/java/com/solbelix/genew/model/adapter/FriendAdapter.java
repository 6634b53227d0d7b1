/*
 * Fills a list with one row per UserModel, showing the user's name and loading the photo into the
 * row's image view. getView inflates a fresh row on every call and ignores convertView, so rows
 * are never recycled.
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
import com.solbelix.genew.model.UserModel;
import com.solbelix.genew.util.RequestHelper;

public class FriendAdapter extends ArrayAdapter<UserModel> {
    public FriendAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserModel user = getItem(position);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_friend, parent, false);

        TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
        txtName.setText(user.getName());

        // The image address is the concatenation of ServerConfig.USER_PHOTO_URI and the user's
        // stored photo value; RequestHelper loads it into imgPhoto.
        RequestHelper.imageRequest(getContext(),
                ServerConfig.USER_PHOTO_URI + user.getPhotoUrl(),
                (ImageView) rowView.findViewById(R.id.imgPhoto));

        return rowView;
    }
}
