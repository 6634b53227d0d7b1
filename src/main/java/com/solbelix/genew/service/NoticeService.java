/*
 * Polls the server in the background for schedule alarms while the service is started. A single
 * NoticeServiceThread wakes every ten seconds, and on the first wake in each new minute asks the
 * server, via JSONDao.getList, for the current user's schedules alarmed at that minute. For each
 * schedule returned it opens a popup activity, chosen by whether the screen is on, and posts a
 * status-bar notification that leads to GenewMainActivity. onStartCommand obtains the
 * NotificationManager and creates and starts the thread; onDestroy stops the thread through its
 * running flag and an interrupt.
 */
package com.solbelix.genew.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.solbelix.genew.R;
import com.solbelix.genew.activity.GenewMainActivity;
import com.solbelix.genew.activity.PopupOnScreenOffActivity;
import com.solbelix.genew.activity.PopupOnScreenOnActivity;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.JSONModel;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.dao.JSONDao;
import com.solbelix.genew.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeService extends Service {
    /**
     * Set in onStartCommand before the thread is started, and read by the reply callbacks when
     * posting notifications.
     */
    private NotificationManager notificationManager;
    private NoticeServiceThread noticeServiceThread;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Fetched on every start; on the first start this happens before the thread exists.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // One polling thread per service, however often it is started.
        if (noticeServiceThread == null) {
            noticeServiceThread = new NoticeServiceThread();
            noticeServiceThread.start();
        }
        // START_STICKY asks Android to recreate the service if its process is killed, so polling
        // can resume without another explicit start.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The polling thread ends with the service.
        if (noticeServiceThread != null) {
            // Clearing the flag alone would leave the thread asleep for up to ten seconds;
            // interrupt wakes it so the loop sees the flag and exits.
            noticeServiceThread.isRunning = false;
            noticeServiceThread.interrupt();
        }
        super.onDestroy();
    }

    class NoticeServiceThread extends Thread {
        /**
         * volatile so that the write from onDestroy on the main thread is seen by the polling
         * loop.
         */
        private volatile boolean isRunning = true;
        /**
         * Time of the last query; null until the first pass, which makes the first iteration query
         * at once.
         */
        private Calendar lastTime;

        /**
         * Ten seconds between checks. With the minute test below, a loop that wakes at 09:30:05,
         * 09:30:15 and 09:31:02 queries only at the first and third.
         */
        public static final int SLEEP_TIMEMILLIS = 10*1000;

        @Override
        public void run() {
            while (isRunning) {
                Calendar currentTime = Calendar.getInstance();
                // Query alarms at most once per minute
                if (lastTime == null || !DateUtil.isSameMinute(lastTime, currentTime)) {
                    lastTime = currentTime;
                    JSONObject reqJson = new JSONObject();
                    try {
                        // Minute precision matches the once-per-minute check; the seconds of
                        // lastTime are dropped from the query.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        reqJson.put("user_seq", Session.getInstance().getUserModel().getSeq());
                        reqJson.put("time", sdf.format(lastTime.getTime()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    final Context context = getBaseContext();
                    JSONDao.getList(context, ServerConfig.SCHEDULE_ALARM_LIST_URI, reqJson, new JSONDao.ListCallback() {
                        @Override
                        public void onList(JSONModel[] jsonModels, int code) {
                            if (jsonModels != null && jsonModels.length > 0) {
                                for (JSONModel jsonModel : jsonModels) {
                                    // The cast requires each model in the list to be a
                                    // ScheduleModel; any other type throws ClassCastException
                                    // inside the callback.
                                    final ScheduleModel scheduleModel = (ScheduleModel) jsonModel;

                                    // The screen state picks the popup variant; both variants get
                                    // the schedule under the MODEL extra.
                                    if (isScreenOn(context)) {
                                        Intent intent = new Intent(getApplicationContext(), PopupOnScreenOnActivity.class);
                                        intent.putExtra("MODEL", scheduleModel);
                                        // NEW_TASK is needed to start an activity from a Service
                                        // context, which has no task of its own.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getApplicationContext(), PopupOnScreenOffActivity.class);
                                        intent.putExtra("MODEL", scheduleModel);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }

                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
                                    builder.setContentTitle("일정 알림")
                                            .setContentText(sdf.format(scheduleModel.getStartDate().getTime()) + " " + scheduleModel.getTitle())
                                            .setSmallIcon(R.drawable.logo)
                                            .setAutoCancel(true)
                                            .setTicker(sdf.format(scheduleModel.getStartDate().getTime()) + " " +scheduleModel.getTitle());

                                    Intent intent = new Intent(getApplicationContext(), GenewMainActivity.class);

                                    // Request code 0 and no flags; tapping opens
                                    // GenewMainActivity, and setAutoCancel above removes the
                                    // notification.
                                    PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                                    builder.setContentIntent(pIntent);

                                    // Every alarm uses notification id 1, so when several arrive
                                    // in the same minute each replaces the previous one and only
                                    // the last stays visible.
                                    notificationManager.notify(1, builder.build());
                                }
                            }
                        }
                    });
                }

                try {
                    sleep(SLEEP_TIMEMILLIS);
                } catch (InterruptedException e) {
                    // After an interrupt from onDestroy the loop condition is checked again and
                    // the thread ends.
                    e.printStackTrace();
                }
            }

            // The thread was built without a Runnable target, so this call does nothing.
            super.run();
        }
    }

    /**
     * Static so the reply callback can call it with the context it captured.
     */
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

}
