/*
 * Converts a calendar record between JSON objects and a mutable model. parseJsonObject fills a new
 * model from the JSON, and encodeJsonObject writes the same keys back, so an encoded model can be
 * parsed again. The color object and share-user set are handed out live by their getters, so
 * callers and the parser edit them in place instead of using setters. clone detaches both so that
 * a copy can be edited without touching the original.
 */
package com.solbelix.genew.model;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarModel implements Cloneable{

    /**
     * Missing string keys become empty strings; basic is true for the integer 1 the server sends
     * and for the boolean encodeJsonObject writes.
     */
    public static CalendarModel parseJsonObject(JSONObject jobj) throws JSONException {
        // A null input gives a null result instead of an exception.
        if(jobj == null)
            return null;

        CalendarModel m = new CalendarModel();
        m.setSeq(jobj.optString("seq"));
        m.setUserSeq(jobj.optString("user_seq"));
        m.setTitle(jobj.optString("title"));
        m.setDescription(jobj.optString("description"));
        m.setBasic(
                jobj.optInt("basic") == 1 || jobj.optBoolean("basic"));
        // optString yields an empty string for a missing key, so the default colors are replaced
        // even when the JSON lacks them; the default color name is never overwritten.
        m.getCalendarColor().background = jobj.optString("background_color");
        m.getCalendarColor().font = jobj.optString("font_color");
        m.setShareType(jobj.optString("share_type"));

        try {
            // The server sends a comma-separated string; encodeJsonObject writes a JSON array.
            JSONArray shareUserJson = jobj.optJSONArray("share_user");
            // join quotes each string element, so the quotes are stripped before splitting:
            // ["3","7"] joins to "3","7", becomes 3,7 and splits into {"3","7"}.
            String[] shareUserArray = shareUserJson != null ? shareUserJson.join(",").replace("\"", "").split(",") : jobj.optString("share_user").split(",");
            // The checks matter because splitting an empty string still yields one empty element.
            if(!jobj.isNull("share_user") && !shareUserArray[0].isEmpty()) {
                for(String seq : shareUserArray)
                    m.getShareUser().add(seq);
            }
        }catch (Exception e){
            // Any failure leaves the set empty rather than half filled, and the model is still
            // returned.
            m.getShareUser().clear();
        }

        return m;
    }

    public static JSONObject encodeJsonObject(CalendarModel m) throws JSONException {
        if(m == null)
            return null;

        JSONObject jobj = new JSONObject();
        jobj.put("seq", m.getSeq());
        jobj.put("user_seq", m.getUserSeq());
        jobj.put("title", m.getTitle());
        jobj.put("description", m.getDescription());
        jobj.put("basic", m.isBasic());
        jobj.put("background_color", m.getCalendarColor().background);
        jobj.put("font_color", m.getCalendarColor().font);
        jobj.put("share_type", m.getShareType());
        // The set is written as a JSON array whose order follows HashSet iteration.
        jobj.put("share_user", new JSONArray(m.getShareUser()));

        return jobj;
    }

    private String seq;
    private String userSeq;
    private String title;
    private String description;
    private boolean basic = false;
    /**
     * This default color stays in effect until it is changed by parsing or by editing the object
     * that getCalendarColor returns.
     */
    private CalendarColor calendarColor = new CalendarColor("#9a9cff", "#000000", "라이트 퍼플");
    private String shareType = "private";
    private Set<String> shareUser = new HashSet<>();

    @Override
    public String toString(){
        // Returns the title, so the result is null when no title was set.
        return title;
    }

    public String getSeq() {
        return seq;
    }
    public void setSeq(String seq){
        this.seq = seq;
    }

    public String getUserSeq() {
        return userSeq;
    }

    public void setUserSeq(String userSeq){
        this.userSeq = userSeq;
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

    public boolean isBasic() {
        return basic;
    }

    public void setBasic(boolean basic){
        this.basic = basic;
    }

    public CalendarColor getCalendarColor() {
        return calendarColor;
    }

    public String getShareType() {
        return shareType;
    }

    public String getShareTypeName() {
        // Turns the two known share codes into display labels; any other value gives an empty
        // string.
        return "public".equals(shareType) ? "전체" : "private".equals(shareType) ? "비공개" : "" ;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public Set<String> getShareUser() {
        return shareUser;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the references; the next two lines replace the mutable members so
        // that edits to the copy do not reach the original.
        CalendarModel m = (CalendarModel)super.clone();
        m.calendarColor = (CalendarColor) this.calendarColor.clone();
        m.shareUser = new HashSet<>(this.shareUser);

        return m;
    }
}
