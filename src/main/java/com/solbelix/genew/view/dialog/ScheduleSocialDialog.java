/*
 * Shows one schedule's likes, attendees and comments in a dialog with three tabs that share a
 * single ListView, and selectTab swaps which adapter that list shows. The constructor creates the
 * three adapters and then sends three server requests keyed by the schedule's seq. Each response
 * callback clears and refills its adapter and writes the item count into the header. Liking,
 * unliking, posting a comment and deleting one each send their own request. On a success code,
 * each reloads or trims the affected list and calls the optional UpdateCallback so the owner can
 * refresh its own data.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solbelix.genew.R;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.CommentModel;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.UserModel;
import com.solbelix.genew.util.RequestHelper;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleSocialDialog extends Dialog {
    /**
     * Selects the active tab; selectTab maps each value to one adapter and one pattern of
     * highlighted header views.
     */
    enum MODE {
        LIKE,
        ATTEND,
        COMMENT
    }
    private ListView listView;
    /**
     * Filled by showLikeList and shown while the LIKE tab is active; it is cleared and refilled
     * after every like or unlike.
     */
    private UserAdapter likeAdapter;
    /**
     * Filled by showAttendUserList once, when the dialog is built; nothing in this dialog reloads
     * it afterwards.
     */
    private UserAdapter attendAdapter;
    /**
     * Filled by showComment; a delete removes one item locally instead of reloading the list.
     */
    private CommentAdapter commentAdapter;
    /**
     * Supplies the seq sent with every request and the quota shown in the header.
     */
    private ScheduleModel scheduleModel;
    /**
     * Optional listener; while it is null, successful changes are not reported outward.
     */
    private UpdateCallback updateCallback;

    public ScheduleSocialDialog(Context context, ScheduleModel scheduleModel) {
        super(context);
        // A transparent window background lets the layout's own background and edges show instead
        // of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_schedule_social);
        // Widens the window to the screen width after the content is set, replacing the default
        // dialog width.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        this.scheduleModel = scheduleModel;
        // The like and attend tabs get separate adapters of the same row type, so switching tabs
        // swaps lists without reloading either one.
        likeAdapter = new UserAdapter(getContext(), R.layout.row_friend_dialog);
        attendAdapter = new UserAdapter(getContext(), R.layout.row_friend_dialog);
        commentAdapter = new CommentAdapter(getContext(), R.layout.row_comment);

        // The listView lookup and setEventHandler both depend on setContentView having already
        // inflated the layout.
        listView = (ListView) findViewById(R.id.listView);
        setEventHandler();
        // An empty quota or a quota of "0" hides both quota views; any other value is shown as is,
        // so a quota of "10" puts 10 beside the attendee count.
        if ("".equals(scheduleModel.getQuota()) || "0".equals(scheduleModel.getQuota())) {
            findViewById(R.id.txtQuotaSeparator).setVisibility(View.GONE);
            findViewById(R.id.txtQuotaCount).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.txtQuotaCount)).setText("" + scheduleModel.getQuota());
        }
        // All three loads are started before any tab is chosen; each list fills in whenever its
        // response arrives, whichever tab is visible at that moment.
        showAttendUserList();
        showLikeList();
        showComment();
        // The comments tab is the one shown first when the dialog opens.
        selectTab(MODE.COMMENT);
    }

    /**
     * Wires the static header controls once; the like icon is not wired here because its action
     * depends on a state that showLikeList only learns from the server.
     */
    private void setEventHandler() {
        findViewById(R.id.txtConfirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ScheduleSocialDialog.this.dismiss();
            }
        });
        findViewById(R.id.layoutLike).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                selectTab(MODE.LIKE);
            }
        });
        findViewById(R.id.layoutAttend).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                selectTab(MODE.ATTEND);
            }
        });
        findViewById(R.id.layoutComment).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                selectTab(MODE.COMMENT);
            }
        });
        // Hides the keyboard and then posts the typed text for this schedule; empty text is not
        // checked here and is sent as is.
        findViewById(R.id.txtCommentIcon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findViewById(R.id.editComment).getWindowToken(), 0);

                JSONObject data = new JSONObject();

                try {
                    data.put("schedule_seq", scheduleModel.getSeq());
                    data.put("comment", ((EditText)findViewById(R.id.editComment)).getText());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Null responses and non-success codes are ignored, so a failed post leaves the
                // text in the field.
                RequestHelper.request(getContext(), ServerConfig.SCHEDULE_COMMENT_CREATE_URI, data , new RequestHelper.RequestCallback() {

                    public void onResponse(JSONObject response, VolleyError error) {
                        if (response != null){
                            try {
                                switch (response.getInt("code")){
                                    case ServerConfig.RET_SUCCESS:
                                        ((EditText)findViewById(R.id.editComment)).setText("");
                                        // Reloads the whole comment list rather than appending, so
                                        // the new row carries the server's own seq, date and
                                        // author data.
                                        showComment();
                                        if(updateCallback != null){
                                            updateCallback.onUpdate();
                                        }
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }
    /**
     * Replaces any earlier listener; passing null turns reporting off.
     */
    public void setUpdateCallback(UpdateCallback listener){
        updateCallback = listener;
    }

    /**
     * A call with a String argument resolves to this overload and writes into the layout's own
     * title view, since the constructor removed the window title bar.
     */
    public void setTitle(String title){
        ((TextView)findViewById(R.id.txtTitle)).setText(title);
    }
    /**
     * Loads the users who liked the schedule, then sets the heart icon and binds its click action
     * according to whether the session user is among them.
     */
    private void showLikeList(){
        JSONObject condition = new JSONObject();
        try {
            condition.put("schedule_seq", scheduleModel.getSeq());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestHelper.request(getContext(), ServerConfig.SCHEDULE_LIKE_LIST_URI, condition, new RequestHelper.RequestCallback(){

            public void onResponse(JSONObject response, VolleyError error) {
                if (response != null){
                    try {
                        switch (response.getInt("code")){
                            case ServerConfig.RET_SUCCESS:
                                JSONArray jsonArray = response.getJSONArray("users");
                                // Records whether the session user's seq appears in the returned
                                // list; this decides whether the next tap likes or unlikes.
                                Boolean checked = false;
                                ((TextView)findViewById(R.id.txtLikeIcon)).setText(R.string.fa_heart_o);
                                likeAdapter.clear();
                                for(int i = 0; i < jsonArray.length(); i++){
                                    UserModel userModel = UserModel.parseJsonObject(jsonArray.getJSONObject(i));

                                    likeAdapter.add(userModel);
                                    // Compares seqs with equals, so the session user's model and
                                    // seq must not be null here.
                                    if(userModel.getSeq().equals(Session.getInstance().getUserModel().getSeq())){
                                        ((TextView)findViewById(R.id.txtLikeIcon)).setText(R.string.fa_heart);
                                        checked = true;
                                    }
                                }
                                ((TextView)findViewById(R.id.txtLikeCount)).setText(""+jsonArray.length());
                                // The count shown is the length of the server list, not a value
                                // kept on the client.
                                likeAdapter.notifyDataSetChanged();

                                // Captures the liked state from this response only; each reload
                                // registers a new listener, so a tap always acts on the state from
                                // the latest load.
                                final Boolean finalChecked = checked;
                                findViewById(R.id.txtLikeIcon).setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        JSONObject data = new JSONObject();
                                        try {
                                            data.put("schedule_seq", scheduleModel.getSeq());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Liked means the tap sends a cancel request; not liked
                                        // means it sends a like request, each with the same
                                        // schedule_seq payload.
                                        if(finalChecked){
                                            RequestHelper.request(getContext(), ServerConfig.SCHEDULE_LIKE_CANCEL_URI, data, new RequestHelper.RequestCallback(){
                                                public void onResponse(JSONObject response, VolleyError error) {
                                                    if (response != null){
                                                        try {
                                                            switch (response.getInt("code")){
                                                                case ServerConfig.RET_SUCCESS:
                                                                    // Reloading after success refreshes the count and
                                                                    // icon and rebinds this listener with the new state;
                                                                    // a failed request leaves everything unchanged.
                                                                    showLikeList();
                                                                    if(updateCallback != null) {
                                                                        updateCallback.onUpdate();
                                                                    }
                                                                    break;
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            });
                                        } else {
                                            RequestHelper.request(getContext(), ServerConfig.SCHEDULE_LIKE_URI, data, new RequestHelper.RequestCallback(){
                                                public void onResponse(JSONObject response, VolleyError error) {
                                                    if (response != null){
                                                        try {
                                                            switch (response.getInt("code")){
                                                                case ServerConfig.RET_SUCCESS:
                                                                    showLikeList();
                                                                    if(updateCallback != null){
                                                                        updateCallback.onUpdate();
                                                                    }
                                                                    break;
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Queries the invite-user list filtered to status "attend" and fills the attendee tab and
     * count from the result.
     */
    private void showAttendUserList(){
        JSONObject condition = new JSONObject();
        try {
            condition.put("schedule_seq", scheduleModel.getSeq());
            condition.put("status", "attend");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestHelper.request(getContext(), ServerConfig.SCHEDULE_INVITE_USER_LIST_URI, condition, new RequestHelper.RequestCallback(){

            public void onResponse(JSONObject response, VolleyError error) {
                if (response != null){
                    try {
                        switch (response.getInt("code")){
                            case ServerConfig.RET_SUCCESS:
                                JSONArray jsonArray = response.getJSONArray("users");
                                attendAdapter.clear();
                                for(int i = 0; i < jsonArray.length(); i++){
                                    attendAdapter.add(UserModel.parseJsonObject(jsonArray.getJSONObject(i)));
                                }
                                ((TextView)findViewById(R.id.txtAttendCount)).setText(""+jsonArray.length());
                                attendAdapter.notifyDataSetChanged();

                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Called after a successful like, like cancel, comment creation or comment deletion, so the
     * owner can refresh its own view of the schedule.
     */
    public interface UpdateCallback {
        public void onUpdate();
    }

    /**
     * Also loads the session user's photo into the comment input row, then fetches and lists all
     * comments for the schedule; it runs on open and after each successful post.
     */
    private void showComment(){
        RequestHelper.imageRequest(getContext(), ServerConfig.USER_PHOTO_URI + Session.getInstance().getUserModel().getPhotoUrl(), (ImageView) findViewById(R.id.imgWriterPhoto));

        JSONObject condition = new JSONObject();
        try {
            condition.put("schedule_seq", scheduleModel.getSeq());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.request(getContext(), ServerConfig.SCHEDULE_COMMENT_LIST_URI, condition, new RequestHelper.RequestCallback(){

            public void onResponse(JSONObject response, VolleyError error) {
                if (response != null){
                    try {
                        switch (response.getInt("code")){
                            case ServerConfig.RET_SUCCESS:
                                // Clearing before adding keeps repeated reloads from duplicating
                                // rows.
                                commentAdapter.clear();
                                JSONArray jsonArray = response.getJSONArray("comment");
                                for(int i = 0; i < jsonArray.length(); i++){
                                    commentAdapter.add(CommentModel.parseJsonObject(jsonArray.getJSONObject(i)));
                                }
                                ((TextView)findViewById(R.id.txtCommentCount)).setText(""+jsonArray.length());
                                commentAdapter.notifyDataSetChanged();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Builds comment rows showing the author, text and relative age, with a delete action only on
     * the session user's own comments.
     */
    class CommentAdapter extends ArrayAdapter<CommentModel> {
        public CommentAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * Inflates a fresh row on each call and does not use convertView, so every listener set
         * below belongs to this row only.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final CommentModel commentModel = getItem(position);
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View rowView = inflater.inflate(R.layout.row_comment, parent, false);

            TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
            TextView txtComment = (TextView) rowView.findViewById(R.id.txtComment);
            TextView txtDate = (TextView) rowView.findViewById(R.id.txtDate);
            txtName.setText(commentModel.getUserName());
            txtComment.setText(commentModel.getComment());

            // Whole minutes since the comment was created, using integer division. For example, 90
            // minutes shows as 1 hour, and 3000 minutes gives 3000/60/24 = 2 days; the hour and
            // day cut-offs are 60 and 1440 minutes.
            long diffMinute = (Calendar.getInstance().getTimeInMillis() - commentModel.getCreateDate().getTimeInMillis()) / 60000;
            if(diffMinute < 1){
                txtDate.setText("방금전");
            } else if(diffMinute < 60){
                txtDate.setText(diffMinute+"분전");
            } else if(diffMinute < 1440){
                txtDate.setText((diffMinute/60)+"시간전");
            } else {
                txtDate.setText((diffMinute/60/24)+"일전");
            }
            // The delete icon is made visible and wired only when the comment's author seq matches
            // the session user.
            if(commentModel.getUserSeq().equals(Session.getInstance().getUserModel().getSeq())){
                rowView.findViewById(R.id.txtDeleteIcon).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.txtDeleteIcon).setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("seq", commentModel.getSeq());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Unlike the other requests, a null response or a non-success code here
                        // shows a failure toast to the user.
                        RequestHelper.request(CommentAdapter.this.getContext(), ServerConfig.SCHEDULE_COMMENT_DELETE_URI, data, new RequestHelper.RequestCallback(){
                            public void onResponse(JSONObject response, VolleyError error) {
                                if(response == null) {
                                    Toast.makeText(CommentAdapter.this.getContext(), "댓글 삭제 실패했습니다.", Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        switch (response.getInt("code")){
                                            case ServerConfig.RET_SUCCESS:
                                                Toast.makeText(CommentAdapter.this.getContext(), "댓글을 삭제했습니다.", Toast.LENGTH_SHORT).show();
                                                // Removes the item from the adapter and recounts it
                                                // locally instead of refetching. The count update
                                                // that follows goes through the enclosing dialog's
                                                // findViewById, since the adapter has no such
                                                // method.
                                                CommentAdapter.this.remove(commentModel);
                                                CommentAdapter.this.notifyDataSetChanged();
                                                ((TextView)findViewById(R.id.txtCommentCount)).setText(""+CommentAdapter.this.getCount());
                                                if(updateCallback != null){
                                                    updateCallback.onUpdate();
                                                }
                                                break;
                                            default:
                                                Toast.makeText(CommentAdapter.this.getContext(), "댓글 삭제 실패했습니다.", Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                });
            }
            // The photo URL is the fixed base path plus the relative photo path stored on the
            // comment.
            RequestHelper.imageRequest(getContext(), ServerConfig.USER_PHOTO_URI + commentModel.getUserPhotoUrl(), (ImageView) rowView.findViewById(R.id.imgPhoto));
            txtName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    UserModel userModel = new UserModel();
                    userModel.setSeq(commentModel.getUserSeq());
                    userModel.setName(commentModel.getUserName());

                }
            });

            return rowView;
        }
    }
    /**
     * Highlights the chosen tab's header views, dims the others and points the shared list at that
     * tab's adapter. The quota separator and quota count are highlighted together with the
     * attendee views.
     */
    private void selectTab(MODE mode){
        switch (mode){
            case LIKE:
                ((TextView)findViewById(R.id.txtLikeIcon)).setTextColor(Color.parseColor("#4e7ab9"));
                ((TextView)findViewById(R.id.txtLikeCount)).setTextColor(Color.parseColor("#4e7ab9"));
                ((TextView)findViewById(R.id.txtAttendCountIcon)).setTextColor(Color.parseColor("#a7cdf0"));
                ((TextView)findViewById(R.id.txtAttendCount)).setTextColor(Color.parseColor("#a7cdf0"));
                ((TextView)findViewById(R.id.txtQuotaSeparator)).setTextColor(Color.parseColor("#a7cdf0"));
                ((TextView)findViewById(R.id.txtQuotaCount)).setTextColor(Color.parseColor("#a7cdf0"));
                ((TextView)findViewById(R.id.txtCommentCount)).setTextColor(Color.parseColor("#a7cdf0"));
                ((TextView)findViewById(R.id.txtCommentCountIcon)).setTextColor(Color.parseColor("#a7cdf0"));
                // Swapping adapters keeps each tab's items in memory, so changing tabs shows the
                // last loaded data without a request.
                listView.setAdapter(likeAdapter);
                break;
            case ATTEND:
                ((TextView)findViewById(R.id.txtLikeIcon)).setTextColor(Color.parseColor("#a7cdf0"));
                ((TextView)findViewById(R.id.txtLikeCount)).setTextColor(Color.parseColor("#a7cdf0"));
                ((TextView)findViewById(R.id.txtAttendCountIcon)).setTextColor(Color.parseColor("#4e7ab9"));
                ((TextView)findViewById(R.id.txtAttendCount)).setTextColor(Color.parseColor("#4e7ab9"));
                ((TextView)findViewById(R.id.txtQuotaSeparator)).setTextColor(Color.parseColor("#4e7ab9"));
                ((TextView)findViewById(R.id.txtQuotaCount)).setTextColor(Color.parseColor("#4e7ab9"));
                ((TextView)findViewById(R.id.txtCommentCount)).setTextColor(Color.parseColor("#a7cdf0"));
                ((TextView)findViewById(R.id.txtCommentCountIcon)).setTextColor(Color.parseColor("#a7cdf0"));
                listView.setAdapter(attendAdapter);
                break;
            case COMMENT:
                ((TextView)findViewById(R.id.txtLikeIcon)).setTextColor(Color.parseColor("#a7cdf0"));
                ((TextView)findViewById(R.id.txtLikeCount)).setTextColor(Color.parseColor("#a7cdf0"));
                ((TextView)findViewById(R.id.txtAttendCountIcon)).setTextColor(Color.parseColor("#a7cdf0"));
                ((TextView)findViewById(R.id.txtAttendCount)).setTextColor(Color.parseColor("#a7cdf0"));
                ((TextView)findViewById(R.id.txtQuotaSeparator)).setTextColor(Color.parseColor("#a7cdf0"));
                ((TextView)findViewById(R.id.txtQuotaCount)).setTextColor(Color.parseColor("#a7cdf0"));
                ((TextView)findViewById(R.id.txtCommentCount)).setTextColor(Color.parseColor("#4e7ab9"));
                ((TextView)findViewById(R.id.txtCommentCountIcon)).setTextColor(Color.parseColor("#4e7ab9"));
                listView.setAdapter(commentAdapter);
                break;
        }
    }
    /**
     * Builds a row for each liking or attending user with a photo and a name; rows are read-only,
     * so the layout's delete control is hidden.
     */
    class UserAdapter extends ArrayAdapter<UserModel> {
        private final Context mContext;

        public UserAdapter(Context context, int resource) {
            super(context, resource);
            mContext = context;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
                 LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            UserModel userModel = getItem(position);
            View rowView = inflater.inflate(R.layout.row_friend_dialog, parent, false);
            // This row layout has a delete control that this dialog never uses, so it is hidden on
            // every row.
            rowView.findViewById(R.id.txtDelete).setVisibility(View.GONE);

            // The photo URL is the base user-photo path plus the user's relative photo path.
            RequestHelper.imageRequest(getContext(), ServerConfig.USER_PHOTO_URI+userModel.getPhotoUrl(), (ImageView) rowView.findViewById(R.id.imgPhoto));
            ((TextView)rowView.findViewById(R.id.txtName)).setText(userModel.getName());

            return rowView;
        }
    }
}
