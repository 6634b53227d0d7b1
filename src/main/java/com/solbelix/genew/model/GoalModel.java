/*
 * Represents a goal with a start and end date, a current date, a repeat unit and done and total
 * counts. It is read from and written to JSON and passed between Android components as a
 * Parcelable. All three dates are Calendars exchanged as day-only strings. The JSON writer leaves
 * out total and done, so those counts survive a parcel round trip but not a JSON round trip.
 */
package com.solbelix.genew.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GoalModel implements Parcelable{

    public static final Parcelable.Creator<GoalModel> CREATOR = new Parcelable.Creator<GoalModel>() {

        public GoalModel createFromParcel(Parcel in) {
            return new GoalModel(in);
        }

        public GoalModel[] newArray(int size) {
            return new GoalModel[size];
        }
    };

    /**
     * The read order mirrors writeToParcel: four strings, three Calendars, two strings, then two
     * ints. Changing one method without the other shifts every later field.
     */
    private GoalModel(Parcel in) {
        this.seq = in.readString();
        this.parentSeq = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.startDate = (Calendar)in.readValue(Calendar.class.getClassLoader());
        this.endDate = (Calendar)in.readValue(Calendar.class.getClassLoader());
        // Writes the same date field as the other lines, but without this.
        date = (Calendar)in.readValue(Calendar.class.getClassLoader());
        this.status = in.readString();
        this.repeat = in.readString();
        this.total = in.readInt();
        this.done = in.readInt();
    }

    public static GoalModel parseJsonObject(JSONObject jobj) throws JSONException {
        if(jobj == null)
            return null;

        // The pattern has only a date, so each parsed Calendar falls at midnight in the default
        // time zone.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

        GoalModel m = new GoalModel();
        m.setSeq(jobj.optString("seq"));
        m.setParentSeq(jobj.optString("parent_seq"));
        m.setTitle(jobj.optString("title"));
        m.setDescription(jobj.optString("description"));
        m.setStatus(jobj.optString("status"));
        m.setRepeat(jobj.optString("repeat"));
        // optInt gives 0 when total or done is missing or is not a number.
        m.setTotal(jobj.optInt("total"));
        m.setDone(jobj.optInt("done"));
        // The three dates share one try that catches every exception, including the JSONException
        // from getString. When end_date is missing, for example, start_date is already set, but
        // end_date and date keep their construction-time values.
        try {
            m.getStartDate().setTime(sf.parse(jobj.getString("start_date")));
            m.getEndDate().setTime(sf.parse(jobj.getString("end_date")));
            m.getDate().setTime(sf.parse(jobj.getString("date")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return m;
    }

    public static JSONObject encodeJsonObject(GoalModel m) throws JSONException {
        if(m == null)
            return null;

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

        JSONObject jobj = new JSONObject();
        jobj.put("seq", m.getSeq());
        jobj.put("parent_seq", m.getParentSeq());
        jobj.put("title", m.getTitle());
        jobj.put("description", m.getDescription());
        jobj.put("status", m.getStatus());
        jobj.put("repeat", m.getRepeat());
        // Only the day of each Calendar is written; any time of day is lost.
        jobj.put("start_date", sf.format(m.getStartDate().getTime()));
        jobj.put("end_date", sf.format(m.getEndDate().getTime()));
        jobj.put("date", sf.format(m.getDate().getTime()));

        return jobj;
    }

    private String seq;
    private String parentSeq;
    private String title;
    private String description;
    /**
     * These Calendars start at construction time and are changed in place by parsing; their
     * getters return the same instances.
     */
    private Calendar startDate = Calendar.getInstance();
    private Calendar endDate = Calendar.getInstance();
    private Calendar date = Calendar.getInstance();
    private String status;
    /**
     * A new goal repeats daily until a repeat value is set or parsed.
     */
    private String repeat = "day";
    private int total;
    private int done;

    public GoalModel() {

    }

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

    public Calendar getStartDate() {
        return startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public Calendar getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getRepeatName() {
        // Turns the four known repeat units into display labels; any other value gives an empty
        // string.
        return "day".equals(repeat) ? "매일" :
                "week".equals(repeat) ? "매주" :
                        "month".equals(repeat) ? "매달" :
                                "year".equals(repeat) ? "매년" : "";
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public String getParentSeq() {
        return parentSeq;
    }

    public void setParentSeq(String parentSeq) {
        this.parentSeq = parentSeq;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.seq);
        dest.writeString(this.parentSeq);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeValue(this.startDate);
        dest.writeValue(this.endDate);
        dest.writeValue(this.date);
        dest.writeString(this.status);
        dest.writeString(this.repeat);
        // The two ints are written last, matching the last two reads in the parcel constructor.
        dest.writeInt(this.total);
        dest.writeInt(this.done);
    }
}
