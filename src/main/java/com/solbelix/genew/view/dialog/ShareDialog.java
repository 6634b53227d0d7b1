/*
 * Builds a share dialog with up to four clickable choices (public, invited, friend, private) laid
 * out from dialog_calendar_share. After constructing it, callers call either the set or the hide
 * method for each choice. A set method fills in the label, attaches the click listener and makes
 * the row visible. A hide method collapses it with GONE so it takes no space. Every choice except
 * public also has a border view that is shown and hidden together with its text.
 */
package com.solbelix.genew.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solbelix.genew.R;

public class ShareDialog extends Dialog {

    public ShareDialog(Context context) {
        super(context);
        // With a transparent window background, only the layout's own views are drawn behind the
        // content.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Every findViewById call in the methods below depends on this layout being set here.
        setContentView(R.layout.dialog_calendar_share);
    }

    public void setPublic(String name, View.OnClickListener listener) {
        TextView view = (TextView) findViewById(R.id.txtSharePublic);
        view.setText(name);
        view.setOnClickListener(listener);
        view.setVisibility(View.VISIBLE);
    }

    public void hidePublic() {
        // The public row has no border view, so only the text is collapsed.
        findViewById(R.id.txtSharePublic).setVisibility(View.GONE);
    }

    public void setInvited(String name, View.OnClickListener listener) {
        TextView view = (TextView) findViewById(R.id.txtShareInvited);
        view.setText(name);
        view.setOnClickListener(listener);
        view.setVisibility(View.VISIBLE);
        // The border is shown together with its text so the two never get out of step.
        findViewById(R.id.borderInvited).setVisibility(View.VISIBLE);
    }

    public void hideInvited() {
        findViewById(R.id.txtShareInvited).setVisibility(View.GONE);
        findViewById(R.id.borderInvited).setVisibility(View.GONE);
    }

    public void setFriend(String name, View.OnClickListener listener) {
        TextView view = (TextView) findViewById(R.id.txtShareFriend);
        view.setText(name);
        view.setOnClickListener(listener);
        view.setVisibility(View.VISIBLE);
        findViewById(R.id.borderFriend).setVisibility(View.VISIBLE);
    }

    public void hideFriend() {
        findViewById(R.id.txtShareFriend).setVisibility(View.GONE);
        findViewById(R.id.borderFriend).setVisibility(View.GONE);
    }

    public void setPrivate(String name, View.OnClickListener listener) {
        TextView view = (TextView) findViewById(R.id.txtSharePrivate);
        view.setText(name);
        view.setOnClickListener(listener);
        view.setVisibility(View.VISIBLE);
        findViewById(R.id.borderPrivate).setVisibility(View.VISIBLE);
    }

    public void hidePrivate() {
        findViewById(R.id.txtSharePrivate).setVisibility(View.GONE);
        findViewById(R.id.borderPrivate).setVisibility(View.GONE);
    }
}
