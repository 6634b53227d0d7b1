/*
 * Shows a confirm dialog with a title, an optional action on the right of the title, optional
 * content and sender lines, and two buttons. The constructor makes the title-right icon, its label
 * and the negative button dismiss the dialog; the positive button has no handler until
 * setPositive() is called. The setters relabel views and replace their handlers, and the content
 * and sender lines are made visible only when they are set.
 */
package com.solbelix.genew.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solbelix.genew.R;

public class ConfirmDialog extends Dialog {

    /**
     * 컨펌다이얼로그
     *
     * @param context
     */
    public ConfirmDialog(Context context) {
        super(context);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must come before setContentView(), because requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_confirm);

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };

        findViewById(R.id.txtTitleRightIcon).setOnClickListener(closeListener);
        findViewById(R.id.txtTitleRight).setOnClickListener(closeListener);
        findViewById(R.id.txtNegative).setOnClickListener(closeListener);
    }

    /**
     * Overloads Dialog.setTitle(CharSequence) for String arguments and writes into the layout's
     * own title view, since the window title bar is removed.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.txtTitle)).setText(title);
    }

    public void setTitleRight(int codeId, String name, View.OnClickListener listener) {
        ((TextView) findViewById(R.id.txtTitleRightIcon)).setText(codeId);
        findViewById(R.id.txtTitleRightIcon).setOnClickListener(listener);

        ((TextView) findViewById(R.id.txtTitleRight)).setText(name);
        // The icon and the label get the same listener, which replaces the default dismiss on
        // both.
        findViewById(R.id.txtTitleRight).setOnClickListener(listener);
    }

    public void setContent(String content) {
        findViewById(R.id.txtContent).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txtContent)).setText(content);
    }

    public void setFrom(String from) {
        findViewById(R.id.txtFrom).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txtFrom)).setText(from);
    }

    public void setNegative(String name, View.OnClickListener listener) {
        ((TextView) findViewById(R.id.txtNegative)).setText(name);

        findViewById(R.id.txtNegative).setOnClickListener(listener);
    }

    public void setPositive(String name, View.OnClickListener listener) {
        ((TextView) findViewById(R.id.txtPositive)).setText(name);

        // The positive button has no default handler, so it does nothing until this is called.
        findViewById(R.id.txtPositive).setOnClickListener(listener);
    }

    public void hideTitleRight() {
        // Hides only the label; the icon next to it stays visible and clickable.
        findViewById(R.id.txtTitleRight).setVisibility(View.INVISIBLE);
    }

    public void hideNegative() {
        findViewById(R.id.txtNegative).setVisibility(View.INVISIBLE);
    }

    public void hidePositive() {
        findViewById(R.id.txtPositive).setVisibility(View.INVISIBLE);
    }
}
