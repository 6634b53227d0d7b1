/*
 * Models one calendar schedule entry: reads it from a server JSON object, writes a subset back to
 * JSON, labels its share type for display, and passes it between Android components as a
 * Parcelable. parseJsonObject fills a new instance through setters and through the collections,
 * color and Calendar objects the getters return, which are the model's own state. The Parcel
 * constructor and writeToParcel move every field in one fixed order both must keep.
 * encodeJsonObject and encodeJSONObject build the same keys, one as a static helper, one through
 * JSONModel.
 */
package com.solbelix.genew.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleModel implements Parcelable, JSONModel {
    private String seq, calendarSeq, calendarTitle, userSeq, userName, userPhotoUrl;

    private String title, description, location;
    private Calendar startDate, endDate;
    /**
     * Created eagerly so parseJsonObject can set background and font on it directly.
     */
    private CalendarColor calendarColor = new CalendarColor();
    private String shareType = "private"; //전체, 친추, 초대자

    /**
     * A set, so repeated user ids from the server collapse to one entry.
     */
    private Set<String> shareUser = new HashSet<>();
    private boolean allday = false;
    private boolean meeting = false;
    /**
     * price and quota start empty and status starts as "progress"; parseJsonObject overwrites each
     * with optString.
     */
    private String price = "";
    /**
     * The three name lists start empty and keep server order and duplicates.
     */
    private ArrayList<String> inviteUserNames = new ArrayList<>();
    private ArrayList<String> attendUserNames = new ArrayList<>();
    private ArrayList<String> cancelUserNames = new ArrayList<>();
    private String quota = "";
    private String status = "progress";

    /**
     * likeCount, checkLike and alarm are read from JSON and carried in the Parcel; only alarm is
     * written by the encode methods.
     */
    private int likeCount;
    private boolean checkLike;
    private String alarm;

    /**
     * Both calendars start at the current time, which is what a date that fails to parse keeps.
     */
    public ScheduleModel() {
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
    }

    /**
     * Each read must match writeToParcel in position and type, or every later field is read from
     * the wrong bytes.
     */
    private ScheduleModel(Parcel in) {
        seq = in.readString();
        calendarSeq = in.readString();
        calendarTitle = in.readString();
        userSeq = in.readString();
        userName = in.readString();
        userPhotoUrl = in.readString();
        title = in.readString();
        description = in.readString();
        location = in.readString();
        startDate = (Calendar) in.readValue(Calendar.class.getClassLoader());
        endDate = (Calendar) in.readValue(Calendar.class.getClassLoader());
        // Java evaluates arguments left to right, so the strings are read as background, font,
        // name, the order writeToParcel writes them, and passed to the CalendarColor constructor
        // in that order.
        calendarColor = new CalendarColor(in.readString(), in.readString(), in.readString());
        shareType = in.readString();
        // The set goes through writeValue's general object path and comes back through an
        // unchecked cast to Set<String>.
        shareUser = (Set<String>) in.readValue(Set.class.getClassLoader());
        // Booleans travel as one byte each, 1 for true and 0 for false.
        allday = in.readByte() != 0;
        meeting = in.readByte() != 0;
        price = in.readString();
        quota = in.readString();
        status = in.readString();
        likeCount = in.readInt();
        checkLike = in.readByte() != 0;
        alarm = in.readString();
        inviteUserNames = in.createStringArrayList();
        attendUserNames = in.createStringArrayList();
        cancelUserNames = in.createStringArrayList();
    }

    /**
     * Returns null for null input. A missing start_dt or end_dt makes getString throw
     * JSONException out of the method; other keys fall back through optString and optInt.
     */
    public static ScheduleModel parseJsonObject(JSONObject jsonObject) throws JSONException {
        ScheduleModel sModel = null;

        if(jsonObject != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            sModel = new ScheduleModel();
            sModel.setSeq(jsonObject.optString("seq"));
            sModel.setCalendarSeq(jsonObject.optString("calendar_seq"));
            sModel.setCalendarTitle(jsonObject.optString("calendar_title"));
            sModel.setUserSeq(jsonObject.optString("user_seq"));
            sModel.setUserName(jsonObject.optString("user_name"));
            sModel.setUserPhotoUrl(jsonObject.optString("user_photo_url"));
            sModel.setTitle(jsonObject.optString("title"));
            sModel.setDescription(jsonObject.optString("description"));
            sModel.setLocation(jsonObject.optString("location"));
            sModel.getCalendarColor().background = jsonObject.optString("background_color");
            sModel.getCalendarColor().font = jsonObject.optString("font_color");
            sModel.setShareType(jsonObject.optString("share_type"));
            // allday, meeting and check_like are true only when the value is 1; an absent key
            // gives 0 and so false.
            sModel.setAllday(jsonObject.optInt("allday") == 1);
            sModel.setMeeting(jsonObject.optInt("meeting") == 1);
            sModel.setPrice(jsonObject.optString("price"));
            sModel.setQuota(jsonObject.optString("quota"));
            sModel.setStatus(jsonObject.optString("status"));
            sModel.setLikeCount(jsonObject.optInt("like_count"));
            sModel.setCheckLike(jsonObject.optInt("check_like") == 1);
            // isNull is true for both an absent key and JSON null, and either leaves alarm null
            // rather than a string.
            sModel.setAlarm(jsonObject.isNull("alarm") ? null : jsonObject.optString("alarm"));

            try {
                // A parse failure on start_dt skips end_dt, and both then keep the construction
                // time.
                sModel.getStartDate().setTime(dateFormat.parse(jsonObject.getString("start_dt")));
                sModel.getEndDate().setTime(dateFormat.parse(jsonObject.getString("end_dt")));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The value is a comma-separated string, so "3,7,7" adds "3" and "7", with the set
            // dropping the duplicate. An empty string splits to one empty element, which is
            // skipped. Any exception clears the set so no partial result remains.
            try{
                String[] arr = jsonObject.optString("share_user").split(",");
                if (!jsonObject.isNull("share_user") && !arr[0].isEmpty()) {
                    for(String value : arr) sModel.getShareUser().add(value);
                }
            } catch (Exception e) {
                sModel.getShareUser().clear();
            }

            try {
                // split always returns at least one element, so the length check passes whenever
                // the key is non-null; "a,b,a" adds "a", "b", "a" in order, keeping the duplicate,
                // unlike the share_user set.
                String[] arr = jsonObject.optString("invite_user_names").split(",");
                if (!jsonObject.isNull("invite_user_names") && arr.length > 0) {
                    for(String value : arr) sModel.getInviteUserNames().add(value);
                }
            } catch (Exception e) {
                // Clearing on any exception leaves the list either fully filled or empty.
                sModel.getInviteUserNames().clear();
            }

            try {
                String[] arr = jsonObject.optString("attend_user_names").split(",");
                if (!jsonObject.isNull("attend_user_names") && arr.length > 0) {
                    for(String value : arr) sModel.getAttendUserNames().add(value);
                }
            } catch (Exception e) {
                sModel.getAttendUserNames().clear();
            }

            try {
                String[] arr = jsonObject.optString("cancel_user_names").split(",");
                if (!jsonObject.isNull("cancel_user_names") && arr.length > 0) {
                    for(String value : arr) sModel.getCancelUserNames().add(value);
                }
            } catch (Exception e) {
                sModel.getCancelUserNames().clear();
            }
        }

        return sModel;
    }

    /**
     * Returns null for null input. Writes fifteen keys and leaves out the calendar title, owner
     * fields, colors, like data and name lists.
     */
    public static JSONObject encodeJsonObject(ScheduleModel sModel) throws JSONException {
        JSONObject jsonObject = null;

        if(sModel != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            jsonObject = new JSONObject();
            jsonObject.put("seq", sModel.getSeq());
            jsonObject.put("calendar_seq", sModel.getCalendarSeq());
            jsonObject.put("title", sModel.getTitle());
            jsonObject.put("description", sModel.getDescription());
            jsonObject.put("location", sModel.getLocation());
            // Dates use the same pattern parseJsonObject reads, in the default time zone, so
            // seconds are dropped.
            jsonObject.put("start_dt", dateFormat.format(sModel.getStartDate().getTime()));
            jsonObject.put("end_dt", dateFormat.format(sModel.getEndDate().getTime()));
            jsonObject.put("share_type", sModel.getShareType());
            // share_user goes out as a JSON array of the set's items in its iteration order,
            // whereas parseJsonObject reads this key as a comma-separated string.
            jsonObject.put("share_user", new JSONArray(sModel.getShareUser()));
            // allday and meeting are written as JSON booleans, while parseJsonObject treats them
            // as true only for the integer 1.
            jsonObject.put("allday", sModel.isAllday());
            jsonObject.put("meeting", sModel.isMeeting());
            jsonObject.put("price", sModel.getPrice());
            jsonObject.put("quota", sModel.getQuota());
            jsonObject.put("status", sModel.getStatus());
            // A null alarm removes the key, since JSONObject.put drops the mapping for a null
            // value.
            jsonObject.put("alarm", sModel.getAlarm());
        }

        return jsonObject;
    }

    /**
     * Builds the same fifteen keys as the static encodeJsonObject, from this instance; a change to
     * the key set must be made in both.
     */
    @Override
    public JSONObject encodeJSONObject() throws JSONException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("seq", getSeq());
        jsonObject.put("calendar_seq", getCalendarSeq());
        jsonObject.put("title", getTitle());
        jsonObject.put("description", getDescription());
        jsonObject.put("location", getLocation());
        jsonObject.put("start_dt", dateFormat.format(getStartDate().getTime()));
        jsonObject.put("end_dt", dateFormat.format(getEndDate().getTime()));
        jsonObject.put("share_type", getShareType());
        jsonObject.put("share_user", new JSONArray(getShareUser()));
        jsonObject.put("allday", isAllday());
        jsonObject.put("meeting", isMeeting());
        jsonObject.put("price", getPrice());
        jsonObject.put("quota", getQuota());
        jsonObject.put("status", getStatus());
        jsonObject.put("alarm", getAlarm());

        return jsonObject;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCalendarSeq() {
        return calendarSeq;
    }

    public void setCalendarSeq(String calendarSeq) {
        this.calendarSeq = calendarSeq;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public CalendarColor getCalendarColor() {
        return calendarColor;
    }

    public String getShareType() {
        return shareType;
    }

    /**
     * Maps the code to a Korean label: public to "all", friend to "friend", invited to "invitee",
     * private to "private". Any other value, including null, gives an empty string, since the
     * constant is the receiver of equals.
     */
    public String getShareTypeName() {
        if("public".equals(shareType)) return "전체";
        else if("friend".equals(shareType)) return "친구";
        else if("invited".equals(shareType)) return "초대자";
        else if("private".equals(shareType)) return "비공개";
        else return "";
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    /**
     * Returns the model's own set, not a copy, so adding to it changes the model, as
     * parseJsonObject does.
     */
    public Set<String> getShareUser() {
        return shareUser;
    }

    public String getCalendarTitle() {
        return calendarTitle;
    }

    public void setCalendarTitle(String calendarTitle) {
        this.calendarTitle = calendarTitle;
    }

    public boolean isMeeting() {
        return meeting;
    }

    public void setMeeting(boolean meeting) {
        this.meeting = meeting;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuota() {
        return quota;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUserSeq() {
        return userSeq;
    }

    public void setUserSeq(String userSeq) {
        this.userSeq = userSeq;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhotoUrl() {
        return userPhotoUrl;
    }

    public void setUserPhotoUrl(String userPhotoUrl) {
        this.userPhotoUrl = userPhotoUrl;
    }

    /**
     * Each list getter returns the model's own list, which parseJsonObject appends to directly.
     */
    public ArrayList<String> getInviteUserNames() {
        return inviteUserNames;
    }

    public ArrayList<String> getAttendUserNames() {
        return attendUserNames;
    }

    public ArrayList<String> getCancelUserNames() {
        return cancelUserNames;
    }

    public boolean isAllday() {
        return allday;
    }

    public void setAllday(boolean allday) {
        this.allday = allday;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isCheckLike() {
        return checkLike;
    }

    public void setCheckLike(boolean checkLike) {
        this.checkLike = checkLike;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(seq);
        dest.writeString(calendarSeq);
        dest.writeString(calendarTitle);
        dest.writeString(userSeq);
        dest.writeString(userName);
        dest.writeString(userPhotoUrl);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(location);
        dest.writeValue(startDate);
        dest.writeValue(endDate);
        dest.writeString(calendarColor.background);
        dest.writeString(calendarColor.font);
        dest.writeString(calendarColor.name);
        dest.writeString(shareType);
        dest.writeValue(shareUser);
        dest.writeByte((byte) (allday ? 1 : 0));
        dest.writeByte((byte) (meeting ? 1 : 0));
        dest.writeString(price);
        dest.writeString(quota);
        dest.writeString(status);
        dest.writeInt(likeCount);
        dest.writeByte((byte) (checkLike ? 1 : 0));
        dest.writeString(alarm);
        dest.writeStringList(inviteUserNames);
        dest.writeStringList(attendUserNames);
        dest.writeStringList(cancelUserNames);
    }

    /**
     * Android's entry point for rebuilding ScheduleModel objects and arrays from a Parcel; it
     * reaches the private Parcel constructor.
     */
    public static final Creator<ScheduleModel> CREATOR = new Creator<ScheduleModel>() {
        @Override
        public ScheduleModel createFromParcel(Parcel in) {
            return new ScheduleModel(in);
        }

        @Override
        public ScheduleModel[] newArray(int size) {
            return new ScheduleModel[size];
        }
    };
}
