/*
 * Holds one notification from the server, such as a friend request or a schedule invitation, and
 * turns it into display text. parseJsonObject reads six string fields, encodeJsonObject writes a
 * subset back, and the Parcel constructor and writeToParcel move the same six fields in one
 * matching order.
 */
package com.solbelix.genew.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeModel implements Parcelable {
    private String seq, type, senderSeq, senderName, relatedSeq, relatedTitle;

    /**
     * Reads seq, type, sender seq, sender name, related seq and related title, the order
     * writeToParcel writes them; a change on one side must be mirrored on the other.
     */
    protected NoticeModel(Parcel in) {
        seq = in.readString();
        type = in.readString();
        senderSeq = in.readString();
        senderName = in.readString();
        relatedSeq = in.readString();
        relatedTitle = in.readString();
    }

    /**
     * Fields stay null until set; parseJsonObject fills them right after construction.
     */
    public NoticeModel(){

    }

    /**
     * Picks the Korean sentence by type: a friend request or an accepted request names the sender,
     * an invitation names the related title. Any other type, including null, yields an empty
     * string, and a null name or title is concatenated as the text "null".
     */
    public String getMessage() {
        if ("friend_request".equals(type)) {
            return senderName + "님이 친구 요청하였습니다.";
        } else if ("friend_accept".equals(type)) {
            return senderName + "님이 친구 요청을 수락하였습니다.";
        } else if ("schedule_invite".equals(type)) {
            return relatedTitle + "에 초대되었습니다.";
        }

        return "";
    }

    /**
     * Returns null for null input; absent keys become empty strings through optString, so no key
     * is required.
     */
    public static NoticeModel parseJsonObject(JSONObject jsonObject) throws JSONException {
        NoticeModel noticeModel = null;

        if(jsonObject != null) {
            noticeModel = new NoticeModel();
            noticeModel.setSeq(jsonObject.optString("seq"));
            noticeModel.setType(jsonObject.optString("type"));
            noticeModel.setSenderSeq(jsonObject.optString("sender_seq"));
            noticeModel.setSenderName(jsonObject.optString("sender_name"));
            noticeModel.setRelatedSeq(jsonObject.optString("related_seq"));
            noticeModel.setRelatedTitle(jsonObject.optString("related_title"));
        }

        return noticeModel;
    }

    /**
     * Only seq, type, sender_seq and related_seq are written, so parsing the result back gives
     * empty sender name and related title. A null field drops its key, since JSONObject.put
     * removes the mapping for a null value.
     */
    public static JSONObject encodeJsonObject(NoticeModel noticeModel) throws JSONException {
        JSONObject jsonObject = null;

        if(noticeModel != null) {
            jsonObject = new JSONObject();
            jsonObject.put("seq", noticeModel.getSeq());
            jsonObject.put("type", noticeModel.getType());
            jsonObject.put("sender_seq", noticeModel.getSenderSeq());
            jsonObject.put("related_seq", noticeModel.getRelatedSeq());
        }

        return jsonObject;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSenderSeq() {
        return senderSeq;
    }

    public void setSenderSeq(String senderSeq) {
        this.senderSeq = senderSeq;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(seq);
        dest.writeString(type);
        dest.writeString(senderSeq);
        dest.writeString(senderName);
        dest.writeString(relatedSeq);
        dest.writeString(relatedTitle);
    }

    /**
     * Android calls this to rebuild NoticeModel instances and arrays from a Parcel.
     */
    public static final Creator<NoticeModel> CREATOR = new Creator<NoticeModel>() {
        @Override
        public NoticeModel createFromParcel(Parcel in) {
            return new NoticeModel(in);
        }

        @Override
        public NoticeModel[] newArray(int size) {
            return new NoticeModel[size];
        }
    };
}
