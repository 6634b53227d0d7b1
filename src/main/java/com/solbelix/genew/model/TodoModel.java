/*
 * Represents a to-do item with a seq, title, description, date and status, and converts it to and
 * from JSON and an Android Parcel. In JSON the date travels as a "yyyy-MM-dd" string, so the time
 * of day is dropped. In a parcel the whole Calendar is written as a value. CREATOR rebuilds items
 * through the private Parcel constructor, which reads fields in the same order writeToParcel
 * writes them.
 */
package com.solbelix.genew.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TodoModel implements Parcelable {
    private String seq;
    private String title;
    private String description;
    private Calendar date;
    private String status;

    /**
     * The date starts at the current moment, and there is no setter, so callers change the
     * Calendar returned by getDate in place.
     */
    public TodoModel() {
        this.date = Calendar.getInstance();
    }

    public static TodoModel parseJsonObject(JSONObject jsonObject) throws JSONException {
        if(jsonObject == null) {
            return null;
        }

        // A new formatter is made per call because SimpleDateFormat is not thread-safe; it uses
        // the default time zone and locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        TodoModel todo = new TodoModel();
        todo.setSeq(jsonObject.optString("seq"));
        todo.setTitle(jsonObject.optString("title"));
        todo.setDescription(jsonObject.optString("description"));
        todo.setStatus(jsonObject.optString("status"));
        // getString throws JSONException when "date" is missing, which propagates to the caller.
        // An unparsable date is only logged, and the item keeps its creation time.
        try {
            todo.getDate().setTime(dateFormat.parse(jsonObject.getString("date")));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return todo;
    }

    public static JSONObject encodeJsonObject(TodoModel todo) throws JSONException {
        if(todo == null) {
            return null;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("seq", todo.getSeq());
        jsonObject.put("title", todo.getTitle());
        jsonObject.put("description", todo.getDescription());
        // Only the day is written. A time of 15:30 is lost, and parsing the string back gives
        // midnight of that day.
        jsonObject.put("date", dateFormat.format(todo.getDate().getTime()));
        jsonObject.put("status", todo.getStatus());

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

    public Calendar getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.seq);
        dest.writeString(this.title);
        dest.writeString(this.description);
        // Calendar is Serializable, so writeValue serialises it, and the constructor reads it back
        // with readValue.
        dest.writeValue(this.date);
        dest.writeString(this.status);
    }

    /**
     * Must read in exactly the order writeToParcel writes: seq, title, description, date, status.
     */
    private TodoModel(Parcel in) {
        this.seq = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.date = (Calendar) in.readValue(Calendar.class.getClassLoader());
        this.status = in.readString();
    }

    public static final Parcelable.Creator<TodoModel> CREATOR = new Parcelable.Creator<TodoModel>() {
        public TodoModel createFromParcel(Parcel source) {
            return new TodoModel(source);
        }

        public TodoModel[] newArray(int size) {
            return new TodoModel[size];
        }
    };
}
