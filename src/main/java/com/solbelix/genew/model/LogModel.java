/*
 * Turns one server JSON object into an activity-log record and carries it between Android
 * components as a Parcelable. parseJsonObject fills the string fields with optString, then writes
 * parsed timestamps into the two Calendar objects the no-argument constructor creates, reaching
 * them through their getters. writeToParcel and the Parcel constructor must stay in step field for
 * field, and CREATOR is what Android uses to rebuild instances.
 */
package com.solbelix.genew.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log entry built from a server JSON object.
 */
public class LogModel implements Parcelable {
    private String userSeq, target, action, relatedSeq, relatedTitle;
    private Calendar createDate;
    private Calendar relatedCreateDate;
    private String relatedLocation;
    private String relatedShareType;

    /**
     * Both calendars start at the current moment, so a date that fails to parse keeps the time the
     * object was built instead of being null.
     */
    public LogModel(){
        createDate = Calendar.getInstance();
        relatedCreateDate = Calendar.getInstance();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * shifts every field.
     */
    protected LogModel(Parcel in) {
        userSeq = in.readString();
        target = in.readString();
        action = in.readString();
        relatedSeq = in.readString();
        relatedTitle = in.readString();
        // Calendar has no typed Parcel method, so it travels through writeValue/readValue and must
        // be cast back; the class loader lets readValue resolve the stored object's class.
        createDate = (Calendar) in.readValue(Calendar.class.getClassLoader());
        relatedCreateDate = (Calendar) in.readValue(Calendar.class.getClassLoader());
        relatedLocation = in.readString();
        relatedShareType = in.readString();
    }

    /**
     * Returns null for a null argument. Absent string keys become empty strings through optString,
     * but a missing create_dt or related_create_dt makes getString throw JSONException out to the
     * caller.
     */
    public static LogModel parseJsonObject(JSONObject jsonObject) throws JSONException {
        LogModel logModel = null;

        if(jsonObject != null) {
            // Timestamps are read as year-month-day plus 24-hour hours and minutes, interpreted in
            // the device's default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            logModel = new LogModel();
            logModel.setUserSeq(jsonObject.optString("userSeq"));
            logModel.setTarget(jsonObject.optString("target"));
            logModel.setAction(jsonObject.optString("action"));
            logModel.setRelatedSeq(jsonObject.optString("related_seq"));
            logModel.setRelatedTitle(jsonObject.optString("related_title"));
            logModel.setRelatedLocation(jsonObject.optString("related_location"));
            logModel.setRelatedShareType(jsonObject.optString("related_share_type"));

            try {
                // Both dates share one try block, so if create_dt fails to parse,
                // related_create_dt is never tried and keeps its construction time; setTime works
                // here because the getter returns the model's own Calendar.
                logModel.getCreateDate().setTime(dateFormat.parse(jsonObject.getString("create_dt")));
                logModel.getRelatedCreateDate().setTime(dateFormat.parse(jsonObject.getString("related_create_dt")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return logModel;
    }

    public String getUserSeq() {
        return userSeq;
    }

    public void setUserSeq(String userSeq) {
        this.userSeq = userSeq;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getRelatedSeq() {
        return relatedSeq;
    }

    public void setRelatedSeq(String relatedSeq) {
        this.relatedSeq = relatedSeq;
    }

    public String getRelatedTitle() {
        return relatedTitle;
    }

    public void setRelatedTitle(String relatedTitle) {
        this.relatedTitle = relatedTitle;
    }

    /**
     * Android calls createFromParcel to rebuild a LogModel from what writeToParcel wrote, and
     * newArray when unmarshalling arrays of them.
     */
    public static final Creator<LogModel> CREATOR = new Creator<LogModel>() {
        @Override
        public LogModel createFromParcel(Parcel in) {
            return new LogModel(in);
        }

        @Override
        public LogModel[] newArray(int size) {
            return new LogModel[size];
        }
    };

    public Calendar getCreateDate() {
        return createDate;
    }

    public Calendar getRelatedCreateDate() {
        return relatedCreateDate;
    }

    public String getRelatedShareType() {
        return relatedShareType;
    }

    public void setRelatedShareType(String relatedShareType) {
        this.relatedShareType = relatedShareType;
    }

    public String getRelatedLocation() {
        return relatedLocation;
    }

    public void setRelatedLocation(String relatedLocation) {
        this.relatedLocation = relatedLocation;
    }

    @Override
    public int describeContents() {
        // Zero says no file descriptors are among the written fields.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userSeq);
        dest.writeString(target);
        dest.writeString(action);
        dest.writeString(relatedSeq);
        dest.writeString(relatedTitle);
        dest.writeValue(createDate);
        dest.writeValue(relatedCreateDate);
        dest.writeString(relatedLocation);
        dest.writeString(relatedShareType);
    }
}
