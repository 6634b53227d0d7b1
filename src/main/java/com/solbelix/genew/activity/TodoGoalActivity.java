package com.solbelix.genew.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.solbelix.genew.R;
import com.solbelix.genew.config.ActivityConfig;
import com.solbelix.genew.model.GoalModel;
import com.solbelix.genew.model.TodoModel;
import com.solbelix.genew.view.GoalView;
import com.solbelix.genew.view.TodoView;
import com.solbelix.genew.view.dialog.CancelConfirmDialog;

public class TodoGoalActivity extends Activity {

    /**
     * Tab tags passed to newTabSpec; TAG_TODO is also the tag used to select the starting tab when
     * both tabs exist.
     */
    public static final String TAG_TODO = "todo";
    public static final String TAG_GOAL = "goal";

    /**
     * Each view is assigned only in the branches that add its tab, so one of these stays null when
     * the extra is a single model type.
     */
    private TodoView mTodoView;
    private GoalView mGoalView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_goal);

        // getParcelableExtra returns null when the extra is absent; null fails both instanceof
        // tests below and falls through to the two-tab branch.
        Parcelable model = getIntent().getParcelableExtra("MODEL");

        TabHost tabs = (TabHost) findViewById(R.id.tabhostTodoGoal);
        // A TabHost found with findViewById must be set up before any addTab call, or adding tabs
        // throws.
        tabs.setup();
        if(model instanceof TodoModel) {
            // The indicator is a custom view inflated from tab_menu with no parent, and its
            // tabsText child holds the tab label.
            View todoTab = LayoutInflater.from(tabs.getContext()).inflate(R.layout.tab_menu, null);
            ((TextView)todoTab.findViewById(R.id.tabsText)).setText("할일");
            TabHost.TabSpec todoSpec = tabs.newTabSpec(TAG_TODO).setIndicator(todoTab).setContent(R.id.contentTodo);
            tabs.addTab(todoSpec);
            mTodoView = new TodoView(findViewById(R.id.contentTodo), this, model);   //초기화.
            // Only containers registered through setContent are shown and hidden by the TabHost,
            // so the container with no tab is hidden by hand.
            findViewById(R.id.contentGoal).setVisibility(View.GONE);
        }else if(model instanceof GoalModel) {
            View goalTab = LayoutInflater.from(tabs.getContext()).inflate(R.layout.tab_menu, null);
            ((TextView)goalTab.findViewById(R.id.tabsText)).setText("목표");
            TabHost.TabSpec goalSpec = tabs.newTabSpec(TAG_GOAL).setIndicator(goalTab).setContent(R.id.contentGoal);
            tabs.addTab(goalSpec);
            mGoalView = new GoalView(findViewById(R.id.contentGoal), this, model);
            findViewById(R.id.contentTodo).setVisibility(View.GONE);
        }else {
            View todoTab = LayoutInflater.from(tabs.getContext()).inflate(R.layout.tab_menu, null);
            ((TextView)todoTab.findViewById(R.id.tabsText)).setText("할일");
            TabHost.TabSpec todoSpec = tabs.newTabSpec(TAG_TODO).setIndicator(todoTab).setContent(R.id.contentTodo);
            tabs.addTab(todoSpec);
            View goalTab = LayoutInflater.from(tabs.getContext()).inflate(R.layout.tab_menu, null);
            ((TextView)goalTab.findViewById(R.id.tabsText)).setText("목표");
            TabHost.TabSpec goalSpec = tabs.newTabSpec(TAG_GOAL).setIndicator(goalTab).setContent(R.id.contentGoal);
            tabs.addTab(goalSpec);
            // Makes the to-do tab the visible one when the screen opens with both tabs.
            tabs.setCurrentTabByTag(TAG_TODO);
            mTodoView = new TodoView(findViewById(R.id.contentTodo), this, model);   //초기화.
            mGoalView = new GoalView(findViewById(R.id.contentGoal), this, model);   //초기화.
        }

        // Both containers hold a view with the id btnCancel, so each lookup is scoped to its
        // container; an activity-wide lookup would return only one of them. The goal container's
        // listener is attached even when that container is hidden.
        findViewById(R.id.contentTodo).findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCancel();
            }
        });
        findViewById(R.id.contentGoal).findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCancel();
            }
        });


    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly; it closes only
        // through the dialog's confirm button.
        confirmCancel();
    }

    /**
     * An empty or null seq means the item has not been saved yet, so the dialog uses "write"
     * wording; otherwise it uses "edit" wording. If the extra is neither model type, seq stays ""
     * and counts as new. Both confirm buttons return RESULT_CANCEL and finish.
     */
    private void confirmCancel() {
        // A new dialog is built on every call, so each press configures a fresh set of buttons.
        final CancelConfirmDialog cancelConfirmDialog = new CancelConfirmDialog(this);

        // The model is read from the intent again rather than from a field, so the wording always
        // reflects the extra the screen was started with.
        Parcelable model = getIntent().getParcelableExtra("MODEL");
        String seq = "";
        if(model instanceof TodoModel) {
            seq = ((TodoModel)model).getSeq();
        }else if(model instanceof GoalModel) {
            seq = ((GoalModel)model).getSeq();
        }
        if(seq == null || "".equals(seq)) {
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
                    // The negative choice only dismisses the dialog, leaving the screen open with
                    // no result set.
                    cancelConfirmDialog.dismiss();
                }
            });
        }else {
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
}
