package com.solbelix.genew.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbelix.genew.AppTest;
import com.solbelix.genew.R;
import com.solbelix.genew.activity.GenewMainActivity;
import com.solbelix.genew.model.Session;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for tests on the main screen: start it after login(), read its month grid, make friends. */
abstract class MainScreen extends AppTest {

    /** Starts the main screen with no calendar selected and waits until its month load is done. */
    GenewMainActivity startMain() {
        Session.getInstance().getSelectedCalendarList().clear();
        return openMain();
    }

    /** Texts drawn by the week rows of the month pages. */
    static List<String> monthText(GenewMainActivity main) {
        List<String> texts = new ArrayList<>();
        collect(main.findViewById(R.id.calendarViewPager), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof CalendarWeekView) {
            Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
            view.draw(canvas);
            ShadowCanvas shadow = shadowOf(canvas);
            for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
                texts.add(shadow.getDrawnTextEvent(i).text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The row of a side-menu list (dynamicArea...) showing the given title, or null. */
    static View row(GenewMainActivity main, int areaId, String title) {
        ViewGroup area = (ViewGroup) main.findViewById(areaId);
        for (int i = 0; i < area.getChildCount(); i++) {
            TextView text = (TextView) area.getChildAt(i).findViewById(R.id.txtTitle);
            if (text != null && text.getText().toString().equals(title)) {
                return area.getChildAt(i);
            }
        }
        return null;
    }

    /** Draws frames until the drawer animations have run to their end. */
    static void settle(GenewMainActivity main) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            main.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    static boolean drawerOpen(GenewMainActivity main, int gravity) {
        return ((DrawerLayout) main.findViewById(R.id.drawerlayout)).isDrawerOpen(gravity);
    }

    /** Registers a user who becomes the session user's friend (request by the session user, accepted by the new one). */
    static JSONObject befriend(String name) throws Exception {
        JSONObject other = register(name);
        String otherSession = other.getString("session_id");
        String otherSeq = other.getJSONObject("user").getString("seq");
        post("/friend/request", Session.getInstance().getSessionId(), new JSONObject().put("receiver_seq", otherSeq));
        JSONObject notice = post("/notice/list", otherSession, new JSONObject()).getJSONArray("notice").getJSONObject(0);
        post("/friend/response", otherSession, new JSONObject().put("notice_seq", notice.getString("seq")).put("response_type", "accept"));
        return other;
    }
}
