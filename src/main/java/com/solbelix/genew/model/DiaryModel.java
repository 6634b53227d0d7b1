/*
 * Represents a diary entry that is read from JSON, written to JSON and passed between Android
 * components as a Parcelable. The JSON reader and writer use different keys: author fields,
 * calendar title and colors are read but not written, and share_user is written but not read. The
 * parcel constructor must read fields in exactly the order writeToParcel writes them. The date is
 * a Calendar that holds only a day once it is parsed or encoded.
 */
package com.solbelix.genew.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaryModel implements Parcelable{

    public static final Parcelable.Creator<DiaryModel> CREATOR = new Parcelable.Creator<DiaryModel>() {

        public DiaryModel createFromParcel(Parcel in) {
            return new DiaryModel(in);
        }

        public DiaryModel[] newArray(int size) {
            return new DiaryModel[size];
        }
    };

    /**
     * The read order mirrors writeToParcel exactly; a field added to one method must be added at
     * the same position in the other, or every later field is misread.
     */
    private DiaryModel(Parcel in) {
        this.seq = in.readString();
        this.calendarSeq = in.readString();
        this.calendarTitle = in.readString();
        this.userSeq = in.readString();
        this.userName = in.readString();
        this.userPhotoUrl = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.location = in.readString();
        // The date was written with writeValue, so it is read back with readValue.
        this.date = (Calendar)in.readValue(Calendar.class.getClassLoader());
        // Java evaluates arguments from left to right, so the three reads take background, font
        // and name in the order they were written.
        this.calendarColor = new CalendarColor(in.readString(), in.readString(), in.readString());
        this.shareType = in.readString();
        // The set was written with writeValue, so it comes back as an object and has to be cast.
        this.shareUser = (Set<String>)in.readValue(Set.class.getClassLoader());
    }

    public static DiaryModel parseJsonObject(JSONObject jobj) throws JSONException {
        if(jobj == null)
            return null;

        // The pattern has only a date, so the parsed Calendar falls at midnight in the default
        // time zone.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

        DiaryModel m = new DiaryModel();
        m.setSeq(jobj.optString("seq"));
        m.setCalendarSeq(jobj.optString("calendar_seq"));
        m.setCalendarTitle(jobj.optString("calendar_title"));
        m.setUserSeq(jobj.optString("user_seq"));
        m.setUserName(jobj.optString("user_name"));
        m.setUserPhotoUrl(jobj.optString("user_photo_url"));
        m.setTitle(jobj.optString("title"));
        m.setDescription(jobj.optString("description"));
        m.setLocation(jobj.optString("location"));
        // The no-argument color starts with null fields; here background and font become empty
        // strings when the keys are absent, while name stays null.
        m.getCalendarColor().background = jobj.optString("background_color");
        m.getCalendarColor().font = jobj.optString("font_color");
        // share_user is not read here, so a parsed diary has an empty share set.
        m.setShareType(jobj.optString("share_type"));

        try {
            // A missing date key throws a JSONException to the caller; a ParseException is only
            // printed, so the date keeps its construction-time value.
            m.getDate().setTime(sf.parse(jobj.getString("date")));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return m;
    }

    public static JSONObject encodeJsonObject(DiaryModel m) throws JSONException {
        if(m == null)
            return null;

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

        JSONObject jobj = new JSONObject();
        jobj.put("seq", m.getSeq());
        jobj.put("calendar_seq", m.getCalendarSeq());
        jobj.put("title", m.getTitle());
        jobj.put("description", m.getDescription());
        jobj.put("location", m.getLocation());
        // Only the day is written, so any time of day in the Calendar is lost.
        jobj.put("date", sf.format(m.getDate().getTime()));
        jobj.put("share_type", m.getShareType());
        jobj.put("share_user", new JSONArray(m.getShareUser()));

        return jobj;
    }

    public DiaryModel() {
        // The date starts at the current moment until it is parsed or changed through getDate.
        date = Calendar.getInstance();
    }

    private String seq;
    private String calendarSeq;
    private String calendarTitle;
    private String userSeq;
    private String userName;
    private String userPhotoUrl;
    private String title;
    private String description;
    private String location;
    private Calendar date;
    private CalendarColor calendarColor = new CalendarColor();
    private String shareType = "private";
    private Set<String> shareUser = new HashSet<>();

    public String getSeq() {
        return seq;
    }
    public void setSeq(String seq){
        this.seq = seq;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public String getCalendarSeq() {
        return calendarSeq;
    }
    public void setCalendarSeq(String calendarSeq){
        this.calendarSeq = calendarSeq;
    }

    public Calendar getDate() {
        return date;
    }

    public CalendarColor getCalendarColor() {
        return calendarColor;
    }

    public String getShareType() {
        return shareType;
    }

    public String getShareTypeName() {
        // Turns the four known share codes into display labels; any other value, including an
        // empty string, gives an empty string.
        return "public".equals(shareType) ? "전체" :
                "friend".equals(shareType) ? "친구" :
                        "invited".equals(shareType) ? "초대자" :
                                "private".equals(shareType) ? "비공개" : "";
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public Set<String> getShareUser() {
        return shareUser;
    }

    public String getCalendarTitle() {
        return calendarTitle;
    }

    public void setCalendarTitle(String calendarTitle) {
        this.calendarTitle = calendarTitle;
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.seq);
        dest.writeString(this.calendarSeq);
        dest.writeString(this.calendarTitle);
        dest.writeString(this.userSeq);
        dest.writeString(this.userName);
        dest.writeString(this.userPhotoUrl);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.location);
        // Both the Calendar and the set go through writeValue, which matches the readValue calls
        // in the parcel constructor.
        dest.writeValue(this.date);
        dest.writeString(this.calendarColor.background);
        dest.writeString(this.calendarColor.font);
        dest.writeString(this.calendarColor.name);
        dest.writeString(this.shareType);
        dest.writeValue(this.shareUser);
    }
}
