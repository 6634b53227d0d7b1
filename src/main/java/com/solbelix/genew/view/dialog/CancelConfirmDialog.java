/*
 * Shows a two-button cancel confirmation in which both buttons dismiss the dialog until callers
 * replace their handlers. Callers relabel and rewire each button with setNegative() and
 * setPositive(), or hide either one.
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

public class CancelConfirmDialog extends Dialog {

    /**
     * 취소 확인 다이얼로그
     *
     * @param context
     */
    public CancelConfirmDialog(Context context) {
        super(context);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must come before setContentView(), because requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_cancel_confirm);

        // One shared default handler, so either button closes the dialog when the caller sets
        // nothing.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };

        findViewById(R.id.txtPositive).setOnClickListener(closeListener);
        findViewById(R.id.txtNegative).setOnClickListener(closeListener);
    }

    public void setNegative(String name, View.OnClickListener listener) {
        ((TextView) findViewById(R.id.txtNegative)).setText(name);

        // Replaces the default dismiss handler, so the new listener must dismiss the dialog itself
        // if the dialog should close.
        findViewById(R.id.txtNegative).setOnClickListener(listener);
    }

    public void setPositive(String name, View.OnClickListener listener) {
        ((TextView) findViewById(R.id.txtPositive)).setText(name);

        findViewById(R.id.txtPositive).setOnClickListener(listener);
    }

    public void hideNegative() {
        // INVISIBLE keeps the button's space in the layout, so the other button does not shift.
        findViewById(R.id.txtNegative).setVisibility(View.INVISIBLE);
    }

    public void hidePositive() {
        findViewById(R.id.txtPositive).setVisibility(View.INVISIBLE);
    }
}
