package com.solbelix.genew.model.dao;

import android.os.AsyncTask;

import com.solbelix.genew.config.ServerConfig;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.CalendarListEntry;

import java.io.IOException;
import java.util.List;

/**
 * Loads the Google calendar list of the selected account on a background thread and reports it on
 * the main thread: (list, 0) on success, (null, 1) when the load fails.
 */
public class GoogleCalendarDao extends AsyncTask<Void, Void, List<CalendarListEntry>> {
    private Calendar mService = null;

    private GoogleCalendarCallback googleCalendarCallback;
    private boolean failed = false;

    public GoogleCalendarDao(GoogleAccountCredential credential, GoogleCalendarCallback googleCalendarCallback) {
        mService = GoogleScheduleDao.buildService(credential);
        this.googleCalendarCallback = googleCalendarCallback;
    }

    @Override
    protected List<CalendarListEntry> doInBackground(Void... params) {
        try {
            return mService.calendarList().list().execute().getItems();
        } catch (IOException | RuntimeException e) {
            // Reported through onPostExecute, so the caller's load still completes.
            failed = true;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<CalendarListEntry> calendarList) {
        if (googleCalendarCallback != null) {
            googleCalendarCallback.onListLoad(calendarList, failed ? ServerConfig.RET_FAILED : ServerConfig.RET_SUCCESS);
        }
    }

    public interface GoogleCalendarCallback {
        void onListLoad(List<CalendarListEntry> calendarList, int code);
    }
}
