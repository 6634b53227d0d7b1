/*
 * Drives the main screen's drawer panels end to end against the test server. One test edits the
 * profile, with a photo delivered through a content URI. Another opens a friend's home from the
 * right drawer. Two more pick a Google account through the chooser, then load and tick its
 * calendars, or survive a failed event load. Each test logs in, starts the main activity and acts
 * through its views. It then waits for the asynchronous result and, where it matters, reads the
 * state back from the server.
 */
package com.solbelix.genew.view;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.solbelix.genew.R;
import com.solbelix.genew.activity.GenewMainActivity;
import com.solbelix.genew.activity.HomeActivity;
import com.solbelix.genew.model.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fixes the screen at 360 x 640 dp, so the drawers and month grid lay out the same on every run.
 */
@Config(qualifiers = "w360dp-h640dp")
public class MainPanelsTest extends MainScreen {

    /** J16: edit name, tagline and photo (picked through request 3) in ProfileDialog; saved on the server and shown in the drawer. An empty name is refused. */
    @Test
    public void profileEdit() throws Exception {
        login("Kim");
        GenewMainActivity main = startMain();
        // The drawer shows the login name before any edit.
        assertEquals("Kim", text(main.findViewById(R.id.menuProfile), R.id.txtProfileName));
        main.findViewById(R.id.menuProfile).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editName)).setText(" ");
        // A name of only a space must be refused. The test waits for the failure toast instead of
        // a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirm).performClick();
        waitFor(() -> "프로필을 수정하지 못했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused edit leaves the drawer name unchanged.
        assertEquals("Kim", text(main.findViewById(R.id.menuProfile), R.id.txtProfileName));

        // Opens a new dialog, fetched again as the latest one.
        main.findViewById(R.id.menuProfile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editName)).setText("Park");
        ((EditText) dialog.findViewById(R.id.editTagline)).setText("Hello");
        // Tapping the photo starts a GET_CONTENT pick for a result. The test answers it itself
        // with request code 3.
        dialog.findViewById(R.id.imgPhoto).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(3, pick.requestCode);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 120 x 90 PNG has a size that can be recognised after the upload round trip.
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri uri = Uri.parse("content://media/external/images/1");
        // Serves the PNG bytes under the content URI, so the activity's resolver can open it while
        // handling the result.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // Delivers the picked URI to the activity as if the picker had returned it.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // A drawable in the dialog shows the image was read from the URI before saving.
        assertNotNull(((ImageView) dialog.findViewById(R.id.imgPhoto)).getDrawable());
        dialog.findViewById(R.id.txtConfirm).performClick();
        // Saving is asynchronous, so the test waits for the drawer to show the new name.
        waitFor(() -> text(main.findViewById(R.id.menuProfile), R.id.txtProfileName).equals("Park"));
        assertEquals("프로필을 수정했습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("Hello", text(main.findViewById(R.id.menuProfile), R.id.txtProfileTagline));
        ImageView photo = (ImageView) main.findViewById(R.id.imgProfilePhoto);
        // A 120 x 90 drawable shows the drawer loaded the uploaded image and not a default one.
        waitFor(() -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 120 && photo.getDrawable().getIntrinsicHeight() == 90);

        // Reads the profile back from the server, so the edit is checked beyond the screen.
        JSONObject user = post("/login/check", Session.getInstance().getSessionId(), new JSONObject()).getJSONObject("user");
        assertEquals("Park", user.getString("name"));
        assertEquals("Hello", user.getString("tagline"));
        // Downloads the stored photo by its photo_url and compares it byte for byte with the PNG
        // that was picked.
        try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/app_server/user/photo" + user.getString("photo_url")).openStream()) {
            assertArrayEquals(png.toByteArray(), in.readAllBytes());
        }
    }

    /** Friend drawer: the right drawer lists my friends, and a tap opens that friend's home. */
    @Test
    public void friendDrawer() throws Exception {
        login("Kim");
        // Makes Lee a friend of Kim, so the list should hold exactly one row.
        befriend("Lee");
        GenewMainActivity main = startMain();
        // Opens the right drawer; settle lets it finish before the list is read.
        main.findViewById(R.id.txtUsers).performClick();
        settle(main);
        ListView friends = (ListView) main.findViewById(R.id.listFriend);
        // The friend list fills asynchronously, so the test waits for one entry.
        waitFor(() -> friends.getAdapter().getCount() == 1);
        // Builds row 0 from the adapter, so its text can be read and it can be passed to the
        // click.
        View row = friends.getAdapter().getView(0, null, friends);
        assertEquals("Lee", text(row, R.id.txtName));
        friends.performItemClick(row, 0, 0);
        HomeActivity home = next(main);
        // The home screen shows Lee, so the click passed on the chosen friend.
        assertEquals("Lee", text(home.findViewById(android.R.id.content), R.id.txtName));
    }

    /** J23: choose a Google account (request 1000), which loads its calendars; tick one in the side menu; its events show on the month grid. */
    @Test
    public void googleCalendar() throws Exception {
        login("Kim");
        // The time in the name keeps the account unique, so calendars added to the server by other
        // runs don't mix in.
        String account = "kim" + System.nanoTime() + "@gmail.com";
        Calendar day = Calendar.getInstance();
        // Day 15 of the current month puts the event in the month grid that is shown, whatever
        // today's date.
        day.set(Calendar.DATE, 15);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        server.addGoogleCalendar(account, "work@group.calendar.google.com", "Work", "#ff0000", "#ffffff");
        server.addGoogleEvent(account, "work@group.calendar.google.com", "e1", "Standup", date + "T10:00:00+09:00", date + "T11:00:00+09:00");
        // Registers the account with the AccountManager shadow under the com.google type.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(account, "com.google"));
        GenewMainActivity main = startMain();

        main.findViewById(R.id.menuGoogleCalendar).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // The account chooser uses request code 1000.
        assertEquals(1000, chooser.requestCode);
        // Answers the chooser with the account name, which starts loading its calendars behind a
        // dialog. The test waits for that dialog to close.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        main.findViewById(R.id.menuGoogleCalendar).performClick();
        // Reopens the menu, now listing the loaded calendar, and finds the Work row.
        View row = row(main, R.id.dynamicAreaGoogleCalendar, "Work");
        // An unticked calendar's events stay off the month grid.
        assertFalse(monthText(main).contains("Standup"));
        row.findViewById(R.id.layoutCalendar).performClick();
        // After the tap, the row shows the checked-square icon and the event appears.
        assertEquals(main.getString(R.string.fa_check_square), text(row, R.id.txtCheck));
        assertTrue(monthText(main).contains("Standup"));
    }

    /** Issue 18: after a switch to an account that lacks the kept Google calendar, its events fail to load; the load still ends and its dialog closes. */
    @Test
    public void googleEventsFail() throws Exception {
        login("Kim");
        // Two unique accounts, where only the first has a Work calendar on the server.
        String first = "kim" + System.nanoTime() + "@gmail.com", second = "lee" + System.nanoTime() + "@gmail.com";
        server.addGoogleCalendar(first, "work@group.calendar.google.com", "Work", "#ff0000", "#ffffff");
        GenewMainActivity main = startMain();
        main.findViewById(R.id.menuGoogleCalendar).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // The same chooser intent is answered once for each account. Each account is added just
        // before it is chosen.
        for (String account : new String[] {first, second}) {
            shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(account, "com.google"));
            shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
            // This wait is the test's only check: the load dialog has to close after each choice.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
