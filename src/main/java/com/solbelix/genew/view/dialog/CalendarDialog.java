/*
 * Shows a full-width dialog for creating or editing a calendar: title, description, color, share
 * type, the basic flag and a set of friends to share with. The constructor builds the views,
 * starts the asynchronous friend load and wires the click handlers. When the friends arrive,
 * showModel() copies the working model into the views and matches shared user seqs against the
 * loaded friends. The color and share pickers write straight into mModel, while the text fields
 * and the share list are copied back only by storeModel(), which getModel() runs before handing
 * out a clone. Deletion goes through a confirm dialog and a server request, and
 * DeleteRequestCallback reports success through CalendarDeleteCallback.
 */
package com.solbelix.genew.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solbelix.genew.R;
import com.solbelix.genew.activity.LoginActivity;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.CalendarColor;
import com.solbelix.genew.model.CalendarModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.UserModel;
import com.solbelix.genew.model.adapter.FriendAdapter;
import com.solbelix.genew.model.dao.UserDao;
import com.solbelix.genew.util.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarDialog extends Dialog {

    /**
     * Working model the dialog edits: a new model when creating, otherwise the result of cloning
     * the model passed in.
     */
    private CalendarModel mModel;

    /**
     * All loaded friends, shown in the drawer list; its count also tells storeModel() whether the
     * friend load produced any friends.
     */
    private FriendAdapter mFriendAdapter;

    /**
     * Friends chosen for sharing; storeModel() copies this list into the model, and
     * SelectedFriendAdapter checks it to highlight rows.
     */
    private CalendarFriendAdapter mShareFriendAdapter;

    /**
     * Called after the server confirms a deletion; it must be set before a deletion can succeed,
     * because DeleteRequestCallback calls it without a null check.
     */
    private CalendarDeleteCallback calendarDeleteCallback;

    /**
     * 캘린더 생성/수정 다이얼로그
     *
     * @param context
     * @param model 수정할 캘린더 (null이면 새 캘린더)
     */
    public CalendarDialog(Context context, CalendarModel model) {
        super(context);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must come before setContentView(), because requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_calendar);

        findViewById(R.id.menuSearchFriend).setVisibility(View.GONE);

        // Stretches the dialog to the screen width; the height keeps the window default.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(params);

        if (model == null) {
            mModel = new CalendarModel();
            // A new calendar starts with the share type stored in the session.
            mModel.setShareType(Session.getInstance().getCalendarShareType());
        } else {
            ((TextView) findViewById(R.id.txtTitle)).setText("캘린더 수정하기");
            try {
                mModel = (CalendarModel) model.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            // 삭제버튼 노출
            int px = 5;
            float density = getContext().getResources().getDisplayMetrics().density;

            RelativeLayout layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            // Reserves room to the right of the title for the delete icon: 5 * (int) density * 9
            // pixels, so density 3.0 gives 135 px, while density 1.5 truncates to 1 and gives 45
            // px.
            layoutParams.setMargins(0, 0, px * (int) density * 9, 0);

            layoutTitle.setLayoutParams(layoutParams);

            // The delete icon is shown only when an existing calendar is being edited.
            findViewById(R.id.txtDeleteIcon).setVisibility(View.VISIBLE);
        }

        ListView friendListView = (ListView) findViewById(R.id.listFriend);
        // Friend rows are drawn by SelectedFriendAdapter so that friends already in the share list
        // stay highlighted when rows are redrawn.
        mFriendAdapter = new SelectedFriendAdapter(getContext(), R.layout.row_friend);
        friendListView.setAdapter(mFriendAdapter);

        ListView shareFriendListView = (ListView) findViewById(R.id.listShareFriend);
        mShareFriendAdapter = new CalendarFriendAdapter(getContext(), R.layout.row_calendar_friend);
        shareFriendListView.setAdapter(mShareFriendAdapter);

        // Asynchronous. showModel() runs once the friend list answers, because shared users are
        // matched against loaded friends. If loading fails, the fields are shown with no shared
        // friends.
        showFriendList();

        setEventHandler();
    }


    /**
     * Replaces any click handler on the confirm button; the constructor sets none, so confirm does
     * nothing until this is called.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        findViewById(R.id.txtConfirm).setOnClickListener(listener);
    }

    public void setCalendarDeleteCallback(CalendarDeleteCallback calendarDeleteCallback) {
        this.calendarDeleteCallback = calendarDeleteCallback;
    }

    private void setEventHandler() {
        findViewById(R.id.txtColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the picker on the current background color; Color.parseColor throws
                // IllegalArgumentException if the stored string cannot be parsed as a color.
                final CalendarColorPickerDialog dialog = new CalendarColorPickerDialog(getContext(), Color.parseColor(mModel.getCalendarColor().background));

                dialog.setConfirmListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        CalendarColor calendarColor = (CalendarColor) parent.getItemAtPosition(position);
                        // Copies the picked color into the model's existing CalendarColor field by
                        // field rather than replacing the object.
                        mModel.getCalendarColor().background = calendarColor.background;
                        mModel.getCalendarColor().font = calendarColor.font;
                        mModel.getCalendarColor().name = calendarColor.name;

                        // Repaints the color swatch right away, because showModel() does not run
                        // again after a pick.
                        findViewById(R.id.txtColor).setBackgroundColor(Color.parseColor(calendarColor.background));

                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        findViewById(R.id.itemShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ShareDialog dialog = new ShareDialog(getContext());
                // Each share choice writes the model's share type and its label directly, so
                // storeModel() does not need to run for it.
                dialog.setPublic("전체 공개", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mModel.setShareType("public");
                        ((TextView) findViewById(R.id.txtShare)).setText("전체");
                        dialog.dismiss();
                    }
                });
                dialog.setPrivate("참여 친구만 공개", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mModel.setShareType("private");
                        ((TextView) findViewById(R.id.txtShare)).setText("비공개");
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        findViewById(R.id.txtBasic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the basic flag: #444444 marks it on and #aaaaaa marks it off, the same
                // colors showModel() uses.
                if (mModel.isBasic()) {
                    ((TextView) findViewById(R.id.txtBasicIcon)).setTextColor(Color.parseColor("#aaaaaa"));
                    ((TextView) findViewById(R.id.txtBasic)).setTextColor(Color.parseColor("#aaaaaa"));

                    mModel.setBasic(false);
                } else {
                    ((TextView) findViewById(R.id.txtBasicIcon)).setTextColor(Color.parseColor("#444444"));
                    ((TextView) findViewById(R.id.txtBasic)).setTextColor(Color.parseColor("#444444"));

                    mModel.setBasic(true);
                }
            }
        });

        findViewById(R.id.txtShareFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DrawerLayout drawLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
                // Opens the friend drawer from the right edge, but only if it is not already open.
                if (!drawLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });

        final ListView friendListView = (ListView) findViewById(R.id.listFriend);
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserModel userModel = (UserModel) parent.getItemAtPosition(position);
                // A click toggles membership. A friend that the share adapter finds through
                // getPosition (which compares with equals) is removed and its row reset to
                // #2F3D4C; any other friend is added and highlighted #333333.
                if (mShareFriendAdapter.getPosition(userModel) >= 0) {
                    view.setBackgroundColor(Color.parseColor("#2F3D4C"));
                    mShareFriendAdapter.remove(userModel);
                    mShareFriendAdapter.notifyDataSetChanged();

                    ((TextView) findViewById(R.id.txtShareFriendCount)).setText(String.format("(%d)", mShareFriendAdapter.getCount()));
                    if (mShareFriendAdapter.getCount() > 0) {
                        ((TextView) findViewById(R.id.txtShareFriendCount)).setTextColor(Color.parseColor("#444444"));
                        ((TextView) findViewById(R.id.txtShareFriend)).setTextColor(Color.parseColor("#444444"));
                    } else {
                        ((TextView) findViewById(R.id.txtShareFriendCount)).setTextColor(Color.parseColor("#aaaaaa"));
                        ((TextView) findViewById(R.id.txtShareFriend)).setTextColor(Color.parseColor("#aaaaaa"));
                    }
                } else {
                    view.setBackgroundColor(Color.parseColor("#333333"));
                    mShareFriendAdapter.add(userModel);
                    mShareFriendAdapter.notifyDataSetChanged();

                    ((TextView) findViewById(R.id.txtShareFriendCount)).setText(String.format("(%d)", mShareFriendAdapter.getCount()));
                    if (mShareFriendAdapter.getCount() > 0) {
                        ((TextView) findViewById(R.id.txtShareFriendCount)).setTextColor(Color.parseColor("#444444"));
                        ((TextView) findViewById(R.id.txtShareFriend)).setTextColor(Color.parseColor("#444444"));
                    } else {
                        ((TextView) findViewById(R.id.txtShareFriendCount)).setTextColor(Color.parseColor("#aaaaaa"));
                        ((TextView) findViewById(R.id.txtShareFriend)).setTextColor(Color.parseColor("#aaaaaa"));
                    }
                }
            }
        });

        findViewById(R.id.txtDeleteIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Basic calendars cannot be deleted; the user only gets a toast.
                if (mModel.isBasic()) {
                    Toast.makeText(getContext(), "기본 캘린더는 삭제할 수 없습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    //삭제 확인 다이얼로그
                    final ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                    confirmDialog.setTitle("캘린더 삭제");
                    confirmDialog.setContent("캘린더를 삭제하시겠습니까?");
                    confirmDialog.setPositive("삭제", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The request body identifies the calendar by its seq alone.
                            JSONObject condition = new JSONObject();
                            try {
                                condition.put("seq", mModel.getSeq());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The result goes to DeleteRequestCallback, which closes this dialog only
                            // when the server answers code 0.
                            RequestHelper.request(getContext(), ServerConfig.CALENDAR_DELETE_URI, condition, new DeleteRequestCallback());

                            // The confirm dialog closes at once, before the server answers; the
                            // outcome is reported later by toast.
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                }
            }
        });
    }

    public CalendarModel getModel() {
        // Text fields and the share list stay in the views until storeModel() copies them into
        // mModel, so it has to run before cloning.
        storeModel();

        CalendarModel model = null;
        try {
            // Hands out a clone rather than mModel itself; if cloning fails, the caller receives
            // null.
            model = (CalendarModel) mModel.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Copies the model into the views. It needs the friend list loaded: a shared seq that matches
     * no loaded friend is not shown. storeModel() would then drop it, unless no friend is loaded.
     */
    private void showModel() {
        ((EditText) findViewById(R.id.editTitle)).setText(mModel.getTitle());

        // Paints the swatch from the stored background color string.
        findViewById(R.id.txtColor).setBackgroundColor(Color.parseColor(mModel.getCalendarColor().background));
        ((EditText) findViewById(R.id.editDescription)).setText(mModel.getDescription());

        ((TextView) findViewById(R.id.txtShare)).setText(mModel.getShareTypeName());

        // For each shared seq, scans every loaded friend and adds the matches. For example, a
        // share list ["3","7"] with friends 1 to 5 adds only friend 3, and the count shows "(1)".
        if (mModel.getShareUser() != null && mModel.getShareUser().size() >= 0) {
            for (String seq : mModel.getShareUser()) {
                for (int i = 0; i < mFriendAdapter.getCount(); i++) {
                    if (seq.equals(mFriendAdapter.getItem(i).getSeq())) {
                        mShareFriendAdapter.add(mFriendAdapter.getItem(i));
                    }
                }
            }

            ((TextView) findViewById(R.id.txtShareFriendCount)).setText(String.format("(%d)", mShareFriendAdapter.getCount()));
            if (mShareFriendAdapter.getCount() > 0) {
                ((TextView) findViewById(R.id.txtShareFriendCount)).setTextColor(Color.parseColor("#444444"));
                ((TextView) findViewById(R.id.txtShareFriend)).setTextColor(Color.parseColor("#444444"));
            } else {
                ((TextView) findViewById(R.id.txtShareFriendCount)).setTextColor(Color.parseColor("#aaaaaa"));
                ((TextView) findViewById(R.id.txtShareFriend)).setTextColor(Color.parseColor("#aaaaaa"));
            }

            // Refreshes once, after all additions, so the share list redraws a single time.
            mShareFriendAdapter.notifyDataSetChanged();
        }

        // The basic flag colors match the txtBasic toggle: dark when set, grey when not.
        if (mModel.isBasic()) {
            ((TextView) findViewById(R.id.txtBasicIcon)).setTextColor(Color.parseColor("#444444"));
            ((TextView) findViewById(R.id.txtBasic)).setTextColor(Color.parseColor("#444444"));
        } else {
            ((TextView) findViewById(R.id.txtBasicIcon)).setTextColor(Color.parseColor("#aaaaaa"));
            ((TextView) findViewById(R.id.txtBasic)).setTextColor(Color.parseColor("#aaaaaa"));
        }
    }


    /**
     * Replaces the model's share list with the contents of the share adapter. With no friends
     * loaded (a failed load) the share list is kept as it was. Assumes getShareUser() is not null.
     */
    private void storeModel() {
        mModel.setTitle(((TextView) findViewById(R.id.editTitle)).getText().toString());
        mModel.setDescription(((TextView) findViewById(R.id.editDescription)).getText().toString());

        if (mFriendAdapter.getCount() > 0) {
            // Clears and then rebuilds the list from the share adapter in its order, so removals
            // made in the drawer take effect.
            mModel.getShareUser().clear();
            for (int i = 0; i < mShareFriendAdapter.getCount(); i++) {
                mModel.getShareUser().add(mShareFriendAdapter.getItem(i).getSeq());
            }
        }
    }

    public void showFriendList(){
        // Loads the friends of the signed-in user, whose seq comes from the session.
        UserDao.getFriendList(getContext(), Session.getInstance().getUserModel().getSeq(), new UserDao.FriendListCallback() {
            @Override
            public void onFriendList(UserModel[] friendList, final int returnCode) {

                // A null list means the request failed; the return code decides between sending
                // the user to log in and showing the form without friends.
                if (friendList == null){
                    switch (returnCode){
                        // Expired session: opens the login screen and closes this dialog without
                        // filling the fields.
                        case ServerConfig.RET_LOGIN_REQUIRED: // 세션만료
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            getContext().startActivity(intent);
                            CalendarDialog.this.dismiss();
                            break;
                        default:

                            Toast.makeText(getContext(),"친구 목록이 없습니다.", Toast.LENGTH_SHORT).show();
                            showModel();

                    }
                }else {
                    // Clears the adapter before adding, so a repeated call does not list friends
                    // twice.
                    mFriendAdapter.clear();
                    mFriendAdapter.addAll(friendList);
                    mFriendAdapter.notifyDataSetChanged();

                    showModel();
                }
            }
        });
    }

    /**
     * Rows of the share list, showing the name and photo of each chosen friend.
     */
    private class CalendarFriendAdapter extends ArrayAdapter<UserModel> {

        public CalendarFriendAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserModel userModel = getItem(position);

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a new row on every call instead of reusing convertView.
            View rowView = inflater.inflate(R.layout.row_calendar_friend, parent, false);

            TextView name = (TextView) rowView.findViewById(R.id.txtName);
            name.setText(userModel.getName());

            // The photo URL is USER_PHOTO_URI followed by the user's photo path; RequestHelper
            // loads it into the row's image view.
            RequestHelper.imageRequest(getContext(), ServerConfig.USER_PHOTO_URI + userModel.getPhotoUrl(), (ImageView) rowView.findViewById(R.id.imgPhoto));

            return rowView;
        }
    }

    /**
     * Friend list rows that add a highlight for friends already in the share list.
     */
    private class SelectedFriendAdapter extends FriendAdapter {

        public SelectedFriendAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            UserModel userModel = getItem(position);
            // Rows not in the share list keep the background FriendAdapter gives them; the click
            // handler sets #2F3D4C itself when a friend is deselected.
            if (mShareFriendAdapter.getPosition(userModel) >= 0) {
                view.setBackgroundColor(Color.parseColor("#333333"));
            }

            return view;
        }


    }

    /**
     * 캘린더 삭제 결과 이벤트 핸들러
     */
    private class DeleteRequestCallback implements RequestHelper.RequestCallback {


        @Override
        public void onResponse(JSONObject response, VolleyError error) {

            // A null response covers both network and server failure; the dialog stays open.
            if (response == null) { // 응답없음(네트워크 장애 또는 서버장애)
                Toast.makeText(getContext(), "캘린더 삭제 실패했습니다.", Toast.LENGTH_SHORT).show();
            } else {

                try {
                    // Only RET_SUCCESS closes the dialog, and it notifies the owner first and then
                    // dismisses.
                    switch (response.getInt("code")) {
                        case ServerConfig.RET_SUCCESS:
                            Toast.makeText(getContext(), "캘린더를 삭제했습니다.", Toast.LENGTH_SHORT).show();

                            calendarDeleteCallback.onCalendarDelete();
                            CalendarDialog.this.dismiss();

                            break;
                        default:
                            Toast.makeText(getContext(), "캘린더 삭제 실패했습니다.", Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    // A response without an integer code is only logged, and no message is shown
                    // to the user.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Implemented by the owner to react after a calendar has been deleted on the server.
     */
    public interface CalendarDeleteCallback {
        void onCalendarDelete();
    }
}
