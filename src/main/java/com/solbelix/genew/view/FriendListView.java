/*
 * Fills the main activity's friend list and opens a friend's home screen when a row is tapped.
 * showFriendList first binds the adapter and the row click, then shows a progress dialog and loads
 * the friends through UserDao. The answer either replaces the adapter's contents, sends the user
 * back to the login screen when a login is required, or shows a toast. The adapter lives as long
 * as this object, so the last loaded friends stay on screen until a later load succeeds.
 */
package com.solbelix.genew.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solbelix.genew.R;
import com.solbelix.genew.activity.GenewMainActivity;
import com.solbelix.genew.activity.HomeActivity;
import com.solbelix.genew.activity.LoginActivity;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.UserModel;
import com.solbelix.genew.model.adapter.FriendAdapter;
import com.solbelix.genew.model.dao.UserDao;

/**
 * Friend list of the right drawer. QuickMenuView uses the same list to pick invitees, so the
 * adapter and click listener are set again each time it is shown.
 */
public class FriendListView {

    private GenewMainActivity mActivity;
    /**
     * Kept across calls, so binding it again on each show does not lose rows that are already
     * loaded.
     */
    private FriendAdapter mFriendAdapter;

    public FriendListView(GenewMainActivity activity) {
        mActivity = activity;
        mFriendAdapter = new FriendAdapter(mActivity, R.layout.row_friend);
    }

    public void showFriendList() {
        mActivity.findViewById(R.id.menuSearchFriend).setVisibility(View.VISIBLE);

        ListView friendListView = (ListView) mActivity.findViewById(R.id.listFriend);

        friendListView.setAdapter(mFriendAdapter);
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the list's current adapter, which is the friend adapter
                // bound above.
                UserModel userModel = (UserModel) parent.getItemAtPosition(position);
                Intent intent = new Intent(mActivity, HomeActivity.class);
                // The selected model travels in the Intent under the key MODEL, which the
                // receiving screen reads.
                intent.putExtra("MODEL", userModel);
                mActivity.startActivity(intent);
            }
        });

        mActivity.showProgressDialog("친구 목록을 가져오고 있습니다.");
        UserDao.getFriendList(mActivity, Session.getInstance().getUserModel().getSeq(), new UserDao.FriendListCallback() {
            @Override
            public void onFriendList(UserModel[] friendList, int ret) {
                // Hidden first, so the dialog closes on every path below.
                mActivity.hideProgressDialog();

                if (friendList == null) {
                    switch (ret) {
                        // The main activity is finished, so after logging in again the user does
                        // not come back to a screen with a stale session.
                        case ServerConfig.RET_LOGIN_REQUIRED:
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            mActivity.startActivity(intent);
                            mActivity.finish();
                            break;
                        default:
                            // Any other failure, including no response at all, shows the same
                            // message.
                            Toast.makeText(mActivity, "친구 목록이 없습니다.", Toast.LENGTH_SHORT).show();
                            break;
                    }
                } else {
                    // Clearing before addAll replaces the old rows instead of appending to them.
                    mFriendAdapter.clear();
                    mFriendAdapter.addAll(friendList);
                    mFriendAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
