/*
 * Displays a schedule's title in a transparent, untitled popup that closes itself after five
 * seconds. The ScheduleModel comes from the "MODEL" extra. Unlike the screen-off variant, it sets
 * no lock-screen flags and has no close control.
 */
package com.solbelix.genew.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.solbelix.genew.R;
import com.solbelix.genew.model.ScheduleModel;

import java.util.Calendar;

public class PopupOnScreenOnActivity extends Activity {

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScheduleModel scheduleModel = getIntent().getParcelableExtra("MODEL");
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_popup_on_screen_on);

        ((TextView)findViewById(R.id.txtMessage)).setText(scheduleModel.getTitle());

        PopupThread popupThread = new PopupThread();
        popupThread.start();
    }
    class PopupThread extends Thread {
        private Calendar lastTime;

        @Override
        public void run() {

            try {
                // Sleeping on this background thread keeps the UI thread free; an interrupt skips
                // finish() and leaves the popup open.
                sleep(5 * 1000);

                finish();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            super.run();
        }
    }


}
