/*
 * Represents a user profile (seq, email, name, tagline, photo URL, type) plus a locally held
 * modifyPhotoUri, with JSON conversion, Parcel support and cloning. JSON is produced two ways with
 * the same keys: the static encodeJsonObject and the instance encodeJSONObject from JSONModel.
 * Neither writes modifyPhotoUri, which only the parcel form carries. Session relies on clone to
 * keep its own copy of the current user.
 */
package com.solbelix.genew.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel implements Cloneable, Parcelable, JSONModel {
    private String seq;
    private String email;
    private String name;
    private String tagline;
    private String photoUrl;
    private String type;

    /**
     * Not part of either JSON form, so it is lost when a user makes a round trip through JSON.
     */
    private Uri modifyPhotoUri;

    public UserModel() {
    }

    /**
     * Returns null for null input; otherwise, any key absent from the JSON becomes "" through
     * optString.
     */
    public static UserModel parseJsonObject(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        UserModel user = new UserModel();
        user.setSeq(jsonObject.optString("seq"));
        user.setEmail(jsonObject.optString("email"));
        user.setName(jsonObject.optString("name"));
        user.setTagline(jsonObject.optString("tagline"));
        user.setPhotoUrl(jsonObject.optString("photo_url"));
        user.setType(jsonObject.optString("type"));

        // A tagline present but set to JSON null is stored as "", overriding whatever optString
        // returned for it.
        if(jsonObject.isNull("tagline")) {
            user.setTagline("");
        }

        return user;
    }

    /**
     * The keys mirror parseJsonObject, with photoUrl stored under "photo_url". Putting a null
     * value leaves that key out, so parsing the result back gives "" for it.
     */
    public static JSONObject encodeJsonObject(UserModel user) throws JSONException {
        if (user == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("seq", user.getSeq());
        jsonObject.put("email", user.getEmail());
        jsonObject.put("name", user.getName());
        jsonObject.put("tagline", user.getTagline());
        jsonObject.put("photo_url", user.getPhotoUrl());
        jsonObject.put("type", user.getType());

        return jsonObject;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        // Returns the name as is, which is null for a freshly constructed user.
        return this.name;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public Uri getModifyPhotoUri() {
        return modifyPhotoUri;
    }

    public void setModifyPhotoUri(Uri modifyPhotoUri) {
        this.modifyPhotoUri = modifyPhotoUri;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.seq);
        dest.writeString(this.email);
        dest.writeString(this.name);
        dest.writeString(this.tagline);
        dest.writeString(this.photoUrl);
        // writeParcelable accepts a null Uri, so users without a modified photo can still be
        // parcelled.
        dest.writeParcelable(this.modifyPhotoUri, flags);
        dest.writeString(this.type);
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them, including the Uri between
     * photoUrl and type.
     */
    protected UserModel(Parcel in) {
        this.seq = in.readString();
        this.email = in.readString();
        this.name = in.readString();
        this.tagline = in.readString();
        this.photoUrl = in.readString();
        this.modifyPhotoUri = in.readParcelable(Uri.class.getClassLoader());
        this.type = in.readString();
    }

    public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel source) {
            return new UserModel(source);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    @Override
    public JSONObject encodeJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("seq", this.getSeq());
        jsonObject.put("email", this.getEmail());
        jsonObject.put("name", this.getName());
        jsonObject.put("tagline", this.getTagline());
        jsonObject.put("photo_url", this.getPhotoUrl());
        jsonObject.put("type", this.getType());
        return jsonObject;
    }
}
