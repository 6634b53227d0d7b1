/*
 * Lets the user edit a profile's name and tagline and pick a new photo, working on a clone of the
 * given UserModel. Tapping the photo starts a system content picker from the host activity.
 * setProfilePhoto takes a chosen Uri, shows it as a thumbnail and records the Uri on the working
 * model. The caller supplies the confirm action through setConfirmListener and reads the edited
 * values with getModel, while dismiss frees the shown bitmap before closing.
 */
package com.solbelix.genew.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbelix.genew.R;
import com.solbelix.genew.config.ActivityConfig;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.UserModel;
import com.solbelix.genew.util.ImageUtil;
import com.solbelix.genew.util.RequestHelper;

public class ProfileDialog extends Dialog {

    private UserModel mModel;

    public ProfileDialog(Context context, UserModel model, final Activity activity) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_profile);

        // Edits are applied to the result of clone(), not to the model object that was passed in.
        try {
            mModel = (UserModel) model.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // 데이터 설정
        ((TextView) findViewById(R.id.txtEmail)).setText(mModel.getEmail());
        ((EditText) findViewById(R.id.editName)).setText(mModel.getName());
        ((EditText) findViewById(R.id.editTagline)).setText(mModel.getTagline());
        RequestHelper.imageRequest(getContext(), ServerConfig.USER_PHOTO_URI + mModel.getPhotoUrl(), (ImageView) findViewById(R.id.imgPhoto));
        findViewById(R.id.imgPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    // The picked image comes back to the activity's onActivityResult with
                    // REQUEST_PROFILE_PHOTO, not to this dialog.
                    activity.startActivityForResult(i, ActivityConfig.REQUEST_PROFILE_PHOTO);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The constructor gives txtConfirm no listener, so this listener alone decides what confirm
     * does, including whether the dialog closes.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        findViewById(R.id.txtConfirm).setOnClickListener(listener);
    }

    /**
     * Copies the current text of both edit fields into the working model, then returns
     * mModel.clone(), or null if cloning throws.
     */
    public UserModel getModel() {
        mModel.setName(((TextView) findViewById(R.id.editName)).getText().toString());
        mModel.setTagline(((TextView) findViewById(R.id.editTagline)).getText().toString());
        UserModel model = null;
        try {
            model = (UserModel) mModel.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return model;
    }

    public void setProfilePhoto(Uri uri) {
        ImageView img = ((ImageView) findViewById(R.id.imgPhoto));
        // Decodes the picked image as an 80 by 80 thumbnail for display only. The Uri itself, not
        // the bitmap, is stored on the model.
        Bitmap bitmap = ImageUtil.getThumbnail(getContext(), uri,  80, 80, null);
        img.setImageBitmap(bitmap);
        mModel.setModifyPhotoUri(uri);
    }

    @Override
    public void dismiss() {
        ImageView imageView = (ImageView) findViewById(R.id.imgPhoto);
        BitmapDrawable bitmapDrawable = ((BitmapDrawable) imageView.getDrawable());
        // If no image was loaded, the drawable is null and nothing is recycled.
        if (bitmapDrawable != null) {
            bitmapDrawable.getBitmap().recycle();
        }
        // Clearing the view after recycling keeps it from drawing the recycled bitmap before the
        // window goes away.
        imageView.setImageBitmap(null);
        super.dismiss();
    }
}
