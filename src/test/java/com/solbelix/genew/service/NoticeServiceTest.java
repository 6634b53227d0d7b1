package com.solbelix.genew.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.TextView;

import com.solbelix.genew.AppTest;
import com.solbelix.genew.R;
import com.solbelix.genew.activity.PopupOnScreenOffActivity;
import com.solbelix.genew.activity.PopupOnScreenOnActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import static com.solbelix.genew.activity.MeetingsTest.me;
import static com.solbelix.genew.activity.MeetingsTest.sid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoticeServiceTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Ends the threads of the services a test left running, as the service's onDestroy does. */
    @After
    public void stopThreads() throws Exception {
        Field running = NoticeService.NoticeServiceThread.class.getDeclaredField("isRunning");
        running.setAccessible(true);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NoticeService.NoticeServiceThread) {
                running.setBoolean(thread, false);
                thread.interrupt();
                thread.join(5000);
            }
        }
    }

    /** Starts the service (as often as given) for a new user with a schedule whose 15-minute alarm is due now; returns the popup started. */
    private Intent alarm(String title, boolean screenOn, int starts) throws Exception {
        JSONObject me = me("Me");
        if (Calendar.getInstance().get(Calendar.SECOND) > 50) {
            Thread.sleep(10000);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, 15);
        String cal = post("/calendar/list", sid(me), new JSONObject()).getJSONArray("calendar").getJSONObject(0).getString("seq");
        post("/schedule/create", sid(me), new JSONObject().put("calendar_seq", cal).put("title", title).put("alarm", "15")
                .put("start_dt", format.format(start.getTime())).put("end_dt", format.format(start.getTime())));
        shadowOf(app.getSystemService(PowerManager.class)).setIsScreenOn(screenOn);
        ServiceController<NoticeService> service = Robolectric.buildService(NoticeService.class).create();
        for (int i = 1; i <= starts; i++) {
            service.startCommand(0, i);
        }
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("일정 알림", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(format.format(start.getTime()) + " " + title, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue((popup.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return popup;
    }

    /** J36: with the screen on, an alarm due this minute opens the popup that closes itself, and posts a notification. */
    @Test
    public void alarmWithScreenOn() throws Exception {
        Intent popup = alarm("Standup", true, 1);
        assertEquals(PopupOnScreenOnActivity.class.getName(), popup.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(PopupOnScreenOnActivity.class, popup).setup().get();
        assertEquals("Standup", ((TextView) activity.findViewById(R.id.txtMessage)).getText().toString());
        waitFor(activity::isFinishing);
    }

    /** J36: with the screen off, the alarm opens the lock-screen popup, closed by its close button. */
    @Test
    public void alarmWithScreenOff() throws Exception {
        Intent popup = alarm("Dentist", false, 1);
        assertEquals(PopupOnScreenOffActivity.class.getName(), popup.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(PopupOnScreenOffActivity.class, popup).setup().get();
        assertEquals("Dentist", ((TextView) activity.findViewById(R.id.txtMessage)).getText().toString());
        activity.findViewById(R.id.txtClose).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Issue 13: started again, as each opening of the app does, the service still shows each alarm once. */
    @Test
    public void alarmOnceWhenStartedAgain() throws Exception {
        alarm("Lunch", true, 2);
        quiet(2000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Issue 18: the polling thread ends when the service is destroyed. */
    @Test
    public void threadEndsWithService() throws Exception {
        me("Me");
        Robolectric.buildService(NoticeService.class).create().startCommand(0, 1).destroy();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread instanceof NoticeService.NoticeServiceThread));
    }
}
