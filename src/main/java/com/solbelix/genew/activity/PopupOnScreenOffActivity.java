/*
 * Displays a schedule's title as a transparent, untitled popup that can appear over the lock
 * screen and wake the display. The ScheduleModel comes from the "MODEL" extra, and the popup stays
 * until the close text is tapped.
 */
package com.solbelix.genew.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solbelix.genew.R;
import com.solbelix.genew.model.ScheduleModel;

import java.util.Calendar;

public class PopupOnScreenOffActivity extends Activity {

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScheduleModel scheduleModel = getIntent().getParcelableExtra("MODEL");
        // A transparent window background leaves only the layout drawn over the blurred content
        // behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_popup_on_screen_off);

        // Shows the window over the lock screen, turns the screen on and dismisses a non-secure
        // keyguard, so the popup is visible on a device that was asleep.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        ((TextView)findViewById(R.id.txtMessage)).setText(scheduleModel.getTitle());

        findViewById(R.id.txtClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    class PopupThread extends Thread {
        private Calendar lastTime;

        @Override
        public void run() {

            try {
                sleep(5*1000);

                finish();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            super.run();
        }
    }


}
