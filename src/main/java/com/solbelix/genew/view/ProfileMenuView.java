/*
 * Fills the drawer's name, tagline and photo from the session's UserModel. updateProfile opens
 * ProfileDialog, and the dialog's confirm button posts the edited model to the user-update
 * endpoint. A photo picked in the dialog is read from its content URI and sent as base64 in the
 * same request; setProfilePhoto forwards such a URI to the open dialog. On success, the user
 * returned by the server replaces the session's copy, is saved and is shown again. A
 * login-required code sends the user to LoginActivity and finishes the main activity.
 */
package com.solbelix.genew.view;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solbelix.genew.R;
import com.solbelix.genew.activity.GenewMainActivity;
import com.solbelix.genew.activity.LoginActivity;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.UserModel;
import com.solbelix.genew.util.RequestHelper;
import com.solbelix.genew.view.dialog.ProfileDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the session user's profile at the top of the left drawer and edits it through
 * ProfileDialog.
 */
public class ProfileMenuView {
	
	private GenewMainActivity mActivity;
	/**
	 * Holds the dialog opened last. It is null until updateProfile has run, and setProfilePhoto
	 * checks for that.
	 */
	private ProfileDialog mProfileDialog;
	
	public ProfileMenuView(GenewMainActivity activity) {
		mActivity = activity;
		showProfile();
	}
	
	private void showProfile() {
		UserModel user = Session.getInstance().getUserModel();
		((TextView)mActivity.findViewById(R.id.txtProfileName)).setText(user.getName());
		((TextView)mActivity.findViewById(R.id.txtProfileTagline)).setText(user.getTagline());
		// The photo address is the server's user-photo base followed by the user's stored photo
		// path.
		RequestHelper.imageRequest(mActivity, ServerConfig.USER_PHOTO_URI + user.getPhotoUrl(), (ImageView)mActivity.findViewById(R.id.imgProfilePhoto));
	}
	
	public void updateProfile() {
		// The main activity is passed as well, so the photo picker result (REQUEST_PROFILE_PHOTO) returns to it.
		mProfileDialog = new ProfileDialog(mActivity, Session.getInstance().getUserModel(), mActivity);
		mProfileDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserModel user = mProfileDialog.getModel();
				JSONObject requestData = new JSONObject();
				try {
					requestData = UserModel.encodeJsonObject(user);
					// A photo is sent only when one was newly picked. An IOException while reading
					// it is caught below, and the request then carries only the user fields.
					if(user.getModifyPhotoUri() != null) {
						requestData.put("photo", encodePhoto(user.getModifyPhotoUri()));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				RequestHelper.request(mActivity, ServerConfig.UPDATE_USER_URI, requestData, new RequestHelper.RequestCallback() {
					@Override
					public void onResponse(JSONObject response, VolleyError error) {
						// A null response gets the same failure toast as an unknown code; the
						// error argument is not looked at.
						if(response == null) {
							Toast.makeText(mActivity, "프로필을 수정하지 못했습니다.", Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							switch(response.getInt("code")) {
							case ServerConfig.RET_SUCCESS:
								// The session takes the user the server sent back, not the edited
								// model, so the drawer shows what the server stored.
								Session.getInstance().setUserModel(UserModel.parseJsonObject(response.getJSONObject("user")));
								Session.getInstance().saveSession(mActivity);
								showProfile();
								Toast.makeText(mActivity, "프로필을 수정했습니다.", Toast.LENGTH_SHORT).show();
								break;
							case ServerConfig.RET_LOGIN_REQUIRED:
								Intent intent = new Intent(mActivity, LoginActivity.class);
								mActivity.startActivity(intent);
								// Finishing the main activity keeps Back from returning to a
								// screen whose session has expired.
								mActivity.finish();
								break;
							default:
								Toast.makeText(mActivity, "프로필을 수정하지 못했습니다.", Toast.LENGTH_SHORT).show();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// The dialog closes right after the request is queued; the outcome is reported
				// later, only by toast.
				mProfileDialog.dismiss();
			}
		});
		mProfileDialog.show();
	}
	
	public void setProfilePhoto(Uri uri) {
		if(mProfileDialog != null) {
			mProfileDialog.setProfilePhoto(uri);
		}
	}
	
	/**
	 * Reads the picked image and returns its bytes as base64 for the "photo" field.
	 */
	private String encodePhoto(Uri uri) throws IOException {
		InputStream in = mActivity.getContentResolver().openInputStream(uri);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		// Copies in 8 KB chunks until read returns -1 at the end of the stream. The whole image
		// ends up in memory before encoding.
		while((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		// NO_WRAP keeps the base64 on a single line with no inserted newlines, so it goes into the
		// JSON string as is.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
