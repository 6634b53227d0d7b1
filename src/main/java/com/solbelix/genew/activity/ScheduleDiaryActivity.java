/*
 * Hosts the editor for a schedule, a diary entry, or both, in a TabHost chosen by the type of the
 * "MODEL" extra. A ScheduleModel or a DiaryModel gives one tab and hides the other content. Any
 * other value, null included, gives both tabs with the schedule tab first. The views do the
 * editing; this activity only wires the cancel flow shared by back and both cancel buttons, and
 * opens the right drawer on resume when launched for meeting attendance.
 */
package com.solbelix.genew.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.solbelix.genew.R;
import com.solbelix.genew.config.ActivityConfig;
import com.solbelix.genew.model.DiaryModel;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.view.DiaryView;
import com.solbelix.genew.view.ScheduleView;
import com.solbelix.genew.view.dialog.CancelConfirmDialog;

public class ScheduleDiaryActivity extends Activity {
    /**
     * setCurrentTabByTag relies on TAG_SCHEDULE matching the tag given when that tab was added.
     */
    public static final String TAG_SCHEDULE = "schedule";
    public static final String TAG_DIARY = "diary";

    private ScheduleView mScheduleView;
    private DiaryView mDiaryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_diary);

        ((InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,0);

        Parcelable model = getIntent().getParcelableExtra("MODEL");

        TabHost tabHost = (TabHost)findViewById(R.id.tabhostScheduleDiary);
        // setup() is required before addTab when the TabHost is not inside a TabActivity, as here.
        tabHost.setup();

        // Only the matching editor view is created, so mScheduleView or mDiaryView stays null in
        // the single-tab cases.
        if (model instanceof ScheduleModel) {
            View indicator = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_menu, null);
            ((TextView) indicator.findViewById(R.id.tabsText)).setText("일 정");

            TabHost.TabSpec spec = tabHost.newTabSpec(TAG_SCHEDULE).setIndicator(indicator).setContent(R.id.contentSchedule);

            tabHost.addTab(spec);
            mScheduleView = new ScheduleView(findViewById(R.id.contentSchedule), this, model);
            // The content without a tab is hidden by hand, since the TabHost only toggles the
            // content of tabs it holds.
            findViewById(R.id.contentDiary).setVisibility(View.GONE);
        } else if (model instanceof DiaryModel) {
            View indicator = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_menu, null);
            ((TextView) indicator.findViewById(R.id.tabsText)).setText("글쓰기");

            TabHost.TabSpec spec = tabHost.newTabSpec(TAG_DIARY).setIndicator(indicator).setContent(R.id.contentDiary);

            tabHost.addTab(spec);
            mDiaryView = new DiaryView(findViewById(R.id.contentDiary), this, model);
            findViewById(R.id.contentSchedule).setVisibility(View.GONE);
        } else {
            // Also reached for a null model, so a launch without the extra gets both editors; each
            // view receives the same model value.
            View indicator = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_menu, null);
            ((TextView) indicator.findViewById(R.id.tabsText)).setText("일 정");

            TabHost.TabSpec spec = tabHost.newTabSpec(TAG_SCHEDULE).setIndicator(indicator).setContent(R.id.contentSchedule);

            tabHost.addTab(spec);

            indicator = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_menu, null);
            ((TextView) indicator.findViewById(R.id.tabsText)).setText("글쓰기");

            spec = tabHost.newTabSpec(TAG_DIARY).setIndicator(indicator).setContent(R.id.contentDiary);
            tabHost.addTab(spec);

            // Selecting by tag makes the schedule tab the one shown first.
            tabHost.setCurrentTabByTag(TAG_SCHEDULE);

            mScheduleView = new ScheduleView(findViewById(R.id.contentSchedule), this, model);
            mDiaryView = new DiaryView(findViewById(R.id.contentDiary), this, model);
        }

        // Both contents are searched for btnCancel even when one is hidden, so each layout must
        // contain that id.
        findViewById(R.id.contentSchedule).findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCancel();
            }
        });

        findViewById(R.id.contentDiary).findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCancel();
            }
        });

        ((DrawerLayout)findViewById(R.id.drawerlayout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        findViewById(R.id.menuSearchFriend).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it opens the same confirm dialog as the cancel
        // buttons.
        confirmCancel();
    }

    /**
     * An empty or null seq means a new entry, so the dialog offers to cancel writing. Otherwise it
     * offers to cancel editing. Either confirm sets RESULT_CANCEL and closes, and the negative
     * button only dismisses the dialog.
     */
    private void confirmCancel() {
        final CancelConfirmDialog cancelConfirmDialog = new CancelConfirmDialog(this);

        // The model is re-read from the intent on each call, so the labels depend on what the
        // screen was launched with, not on edits in the views. A model of neither type keeps the
        // "" default and counts as a new entry.
        Parcelable model = getIntent().getParcelableExtra("MODEL");

        String seq = "";

        if (model instanceof ScheduleModel) {
            seq = ((ScheduleModel) model).getSeq();
        } else if (model instanceof DiaryModel) {
            seq =((DiaryModel)model).getSeq();
        }

        if (seq == null || "".equals(seq)) {
            cancelConfirmDialog.setPositive("작성 취소", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelConfirmDialog.dismiss();
                    setResult(ActivityConfig.RESULT_CANCEL);
                    finish();
                }
            });
            cancelConfirmDialog.setNegative("계속 작성", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelConfirmDialog.dismiss();
                }
            });
        } else {
            cancelConfirmDialog.setPositive("수정 취소", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelConfirmDialog.dismiss();
                    setResult(ActivityConfig.RESULT_CANCEL);
                    finish();
                }
            });
            cancelConfirmDialog.setNegative("계속 수정", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelConfirmDialog.dismiss();
                }
            });
        }

        cancelConfirmDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the screen reopens the right drawer if it was
        // closed; a launch without the extra yields 0.
        int requestCode = getIntent().getIntExtra("REQUEST_CODE", 0);

        // attendance input: open the right-hand drawer
        if (requestCode == ActivityConfig.REQUEST_SCHEDULE_MEETING) {
            DrawerLayout drawLayout = (DrawerLayout)findViewById(R.id.drawerlayout);
            if (!drawLayout.isDrawerOpen(Gravity.RIGHT)) {
                // The drawer was locked closed in onCreate, which stops swipe gestures but not
                // this programmatic open.
                drawLayout.openDrawer(Gravity.RIGHT);
            }
        }
    }
}
