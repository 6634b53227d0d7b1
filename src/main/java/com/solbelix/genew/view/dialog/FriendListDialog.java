/*
 * Shows a list of users in a full-width, untitled dialog with a transparent window background,
 * each row showing the user's photo and name. The constructor sets up the window and hands the
 * given list to an inner ArrayAdapter, and that same list object is edited in place when a row is
 * deleted. Delete buttons appear only if a FriendDeleteCallback is set, and the callback is read
 * each time a row is drawn, so it should be set before the dialog is shown. The confirm button
 * only dismisses the dialog.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solbelix.genew.R;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.UserModel;
import com.solbelix.genew.util.RequestHelper;

import java.util.List;

public class FriendListDialog extends Dialog {

    public interface FriendDeleteCallback {
        void onDelete(UserModel userModel);
    }

    private ListView mListView;
    private FriendAdapter mAdapter;
    private FriendDeleteCallback friendDeleteCallback;

    public FriendListDialog(Context context, List<UserModel> userList) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features must be requested before setContentView, which is why this step comes
        // before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_calendar_color_picker);

        // The width is widened to fill the screen once the content is set, and the height keeps
        // the window's default.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        mAdapter = new FriendAdapter(getContext(), R.layout.row_friend_dialog, userList);

        mListView = (ListView) findViewById(R.id.listCalendarColor);
        mListView.setAdapter(mAdapter);

        findViewById(R.id.txtConfirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setFriendDeleteCallback(FriendDeleteCallback listener) {
        friendDeleteCallback = listener;
    }

    class FriendAdapter extends ArrayAdapter<UserModel> {

        private final Context mContext;
        private final List<UserModel> userList;

        public FriendAdapter(Context context, int textViewResourceId, List<UserModel> objects) {
            super(context, textViewResourceId, objects);
            mContext = context;
            userList = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so each row gets its own click listener bound
            // to its own UserModel.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final UserModel userModel = userList.get(position);
            View rowView = inflater.inflate(R.layout.row_friend_dialog, parent, false);

            // The row image URL is the server's photo base URI with the user's photo path
            // appended.
            RequestHelper.imageRequest(getContext(), ServerConfig.USER_PHOTO_URI + userModel.getPhotoUrl(), (ImageView) rowView.findViewById(R.id.imgPhoto));
            ((TextView) rowView.findViewById(R.id.txtName)).setText(userModel.getName());

            // The callback is checked when the row is drawn: with none set, the delete view is
            // hidden, so rows drawn before setFriendDeleteCallback offer no delete until the list
            // redraws.
            if (friendDeleteCallback != null) {
                rowView.findViewById(R.id.txtDelete).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.txtDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removing from the list the adapter was built on and then notifying drops
                        // the row at once. The list the caller passed to the constructor shrinks
                        // too, and only after that is the callback told which user was removed.
                        userList.remove(userModel);
                        notifyDataSetChanged();
                        friendDeleteCallback.onDelete(userModel);
                    }
                });
            }
            else {
                rowView.findViewById(R.id.txtDelete).setVisibility(View.GONE);
            }

            return rowView;
        }
    }

    /**
     * Overloads Dialog.setTitle with a String and writes into the layout's own title text, since
     * the window's title bar is turned off.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.txtTitle)).setText(title);
    }
}
