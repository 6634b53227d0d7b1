/*
 * Fetches events from the user's Google calendars on a background thread and converts them into
 * ScheduleModel objects. The constructor builds a Calendar API client from the account credential
 * and stores the callback and the date window. doInBackground then queries every calendar listed
 * in the Session's calendar manager for events inside that window. AsyncTask delivers the outcome
 * on the main thread: onPostExecute reports the list with RET_SUCCESS, and onCancelled, reached
 * after an IO failure, reports null with RET_FAILED. As with any AsyncTask, an instance can be
 * executed only once.
 */
package com.solbelix.genew.model.dao;

import android.os.AsyncTask;

import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.Session;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.CalendarListEntry;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.Events;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GoogleScheduleDao extends AsyncTask<Void, Void, List<ScheduleModel>> {
    /**
     * Built once in the constructor and used only from doInBackground.
     */
    private Calendar mService = null;

    private GoogleScheduleCallback googleScheduleCallback;
    /**
     * The constructor stores these references as given, so changes made to these Calendar objects
     * before the task runs alter the queried window.
     */
    private java.util.Calendar startDate;
    private java.util.Calendar endDate;

    public GoogleScheduleDao(GoogleAccountCredential credential, GoogleScheduleCallback googleScheduleCallback, java.util.Calendar startDate, java.util.Calendar endDate) {
        mService = buildService(credential);
        this.googleScheduleCallback = googleScheduleCallback;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * The Calendar client for the given account, shared with GoogleCalendarDao.
     */
    static Calendar buildService(GoogleAccountCredential credential) {
        // AndroidHttp chooses an HTTP transport suited to the device's Android version, and
        // Jackson handles the client's JSON.
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        return new Calendar.Builder(
                transport, jsonFactory, credential)
                .setApplicationName("Google Calendar API Android Quickstart")
                .build();
    }

    @Override
    protected List<ScheduleModel> doInBackground(Void... params) {
        List<ScheduleModel> result = new ArrayList<>();

        // An empty calendar list skips every request and yields an empty list, which onPostExecute
        // reports as RET_SUCCESS.
        if (Session.getInstance().getCalendarManager().getGoogleCalendarList().size() > 0) {
            for (CalendarListEntry calendarListEntry : Session.getInstance().getCalendarManager().getGoogleCalendarList()) {
                Events events;
                try {
                    DateTime now = new DateTime(System.currentTimeMillis());
                    // setSingleEvents(true) expands recurring events into separate instances,
                    // which the API requires when ordering by startTime. The window bounds are
                    // startDate and endDate converted from milliseconds.
                    events = mService.events().list(calendarListEntry.getId())
                        .setTimeMin(new DateTime(startDate.getTimeInMillis()))
                        .setTimeMax(new DateTime(endDate.getTimeInMillis()))
                        .setOrderBy("startTime")
                        .setSingleEvents(true)
                        .execute();
                } catch (IOException e) {
                    // One failing calendar discards events already gathered from the others. After
                    // cancel, AsyncTask runs onCancelled instead of onPostExecute, which reports
                    // the failure.
                    cancel(true);
                    return null;
                }
                if (events != null) {
                    List<Event> items = events.getItems();
                    for (Event event : items) {
                        ScheduleModel scheduleModel = new ScheduleModel();
                        // Each schedule is tagged with the id of the Google calendar it came from,
                        // so events from different calendars stay distinguishable.
                        scheduleModel.setCalendarSeq(calendarListEntry.getId());
                        scheduleModel.setTitle(event.getSummary());
                        scheduleModel.setDescription(event.getDescription());
                        // All-day events only carry a date, so start and end both use the start date
                        if (event.getStart().getDate() != null) {
                            scheduleModel.getStartDate().setTimeInMillis(event.getStart().getDate().getValue());
                            scheduleModel.getEndDate().setTimeInMillis(event.getStart().getDate().getValue());
                            scheduleModel.setAllday(true);
                        } else if (event.getStart().getDateTime() != null && event.getEnd().getDateTime() != null) {
                            scheduleModel.getStartDate().setTimeInMillis(event.getStart().getDateTime().getValue());
                            scheduleModel.getEndDate().setTimeInMillis(event.getEnd().getDateTime().getValue());
                        }
                        result.add(scheduleModel);
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<ScheduleModel> scheduleList) {
        // The callback is optional; with none set the loaded list is simply dropped.
        if (googleScheduleCallback != null) {
            googleScheduleCallback.onListLoad(scheduleList, ServerConfig.RET_SUCCESS);
        }
    }

    @Override
    protected void onCancelled(List<ScheduleModel> scheduleList) {
        if (googleScheduleCallback != null) {
            googleScheduleCallback.onListLoad(null, ServerConfig.RET_FAILED);
        }
    }

    public interface GoogleScheduleCallback {
        void onListLoad(List<ScheduleModel> scheduleList, int resultCode);
    }
}
