/*
 * Builds a comment record from a JSON object through parseJsonObject; there is no encoder back to
 * JSON. The creation time is kept as a Calendar that starts at construction time and is
 * overwritten when create_dt parses.
 */
package com.solbelix.genew.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentModel {

    public static CommentModel parseJsonObject(JSONObject jobj) throws JSONException {
        if(jobj == null)
            return null;

        // The pattern has minutes but no seconds; parse(String) ignores trailing text, so a value
        // that includes seconds still parses and the seconds are dropped.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        CommentModel m = new CommentModel();
        m.setSeq(jobj.optString("seq"));
        m.setScheduleSeq(jobj.optString("schedule_seq"));
        m.setUserSeq(jobj.optString("user_seq"));
        m.setComment(jobj.optString("comment"));
        m.setUserName(jobj.optString("user_name"));
        m.setUserPhotoUrl(jobj.optString("user_photo_url"));

        try {
            // getString throws a JSONException when create_dt is missing, and that exception
            // reaches the caller; a ParseException is only printed, so the creation time keeps its
            // construction-time value.
            m.getCreateDate().setTime(sf.parse(jobj.getString("create_dt")));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return m;
    }

    private String seq;
    private String scheduleSeq;
    private String userSeq;
    private String comment;
    private String userName;
    private String userPhotoUrl;
    /**
     * getCreateDate returns this instance itself, so changes made through it change the model.
     */
    private Calendar createDate = Calendar.getInstance();

    public String getSeq() {
        return this.seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getScheduleSeq() {
        return this.scheduleSeq;
    }

    public void setScheduleSeq(String scheduleSeq) {
        this.scheduleSeq = scheduleSeq;
    }

    public String getUserSeq() {
        return this.userSeq;
    }

    public void setUserSeq(String userSeq) {
        this.userSeq = userSeq;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhotoUrl() {
        return this.userPhotoUrl;
    }

    public void setUserPhotoUrl(String userPhotoUrl) {
        this.userPhotoUrl = userPhotoUrl;
    }

    public Calendar getCreateDate() {
        return this.createDate;
    }
}
