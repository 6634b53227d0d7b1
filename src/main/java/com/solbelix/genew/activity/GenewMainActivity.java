/*
 * Runs the app's main calendar screen. A ViewPager of month fragments starts at a large middle
 * index so it can scroll either way, side drawers hold the menus and the friend list, and overlay
 * screens open in three tagged slots. Server requests refresh the cart, host and attend badges.
 * onCreate builds one CalendarManager and stores it in Session before setEventHandler and loadTask
 * read it, so the pager, date picker, Today button and task loading all work on the same instance.
 * Results from child screens either reload tasks and re-render the cached month fragments, or
 * forward the returned model to an editor.
 */
package com.solbelix.genew.activity;

import android.accounts.AccountManager;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solbelix.genew.R;
import com.solbelix.genew.config.ActivityConfig;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.fragment.CalendarDayFragment;
import com.solbelix.genew.fragment.CalendarWeekFragment;
import com.solbelix.genew.fragment.CalendarMonthFragment;
import com.solbelix.genew.fragment.CartFragment;
import com.solbelix.genew.fragment.FeedFragment;
import com.solbelix.genew.fragment.LogFragment;
import com.solbelix.genew.fragment.NoticeListFragment;
import com.solbelix.genew.fragment.SearchFragment;
import com.solbelix.genew.fragment.SearchFriendFragment;
import com.solbelix.genew.fragment.TodoGoalFragment;
import com.solbelix.genew.model.CalendarManager;
import com.solbelix.genew.model.Session;
import com.solbelix.genew.model.dao.JSONDao;
import com.solbelix.genew.service.NoticeService;
import com.solbelix.genew.thread.NoticeThread;
import com.solbelix.genew.util.DateUtil;
import com.solbelix.genew.util.RequestHelper;
import com.solbelix.genew.view.CalendarMenuView;
import com.solbelix.genew.view.FriendListView;
import com.solbelix.genew.view.GoogleCalendarMenuView;
import com.solbelix.genew.view.ProfileMenuView;
import com.solbelix.genew.view.QuickMenuView;
import com.solbelix.genew.view.dialog.ConfirmDialog;
import com.facebook.FacebookSdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GenewMainActivity extends AppCompatActivity {

    /**
     * Display modes that changeCalendarMode steps through, one step per press of the calendar view
     * button.
     */
    enum Mode {
        MONTH, WEEK, DAY
    }

    /**
     * Starts in MONTH, which matches the month pager shown by onCreate with no fragment in the
     * calendar slot.
     */
    Mode mode = Mode.MONTH;
    /**
     * Fragment tags act as slots: showFragment removes whatever holds a tag before adding the new
     * fragment, so each slot shows at most one fragment at a time.
     */
    public static final String TAG_FRAGMENT_UP = "tag_fragment_up";
    public static final String TAG_FRAGMENT_DOWN = "tag_fragment_down";
    public static final String TAG_FRAGMENT_CALENDAR = "tag_fragment_calendar";
    /**
     * Pager index that shows the month of calendarDate. With getCount at 2,000,000, this leaves
     * about a million months of scrolling on each side; for example, position 1000002 is two
     * months later.
     */
    public static final int INITIAL_CALENDAR_POSITION = 1000000;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast rather than closing the activity.
     */
    private long mLastTimemillis = 0;

    /**
     * Created lazily by showProgressDialog and reused afterwards.
     */
    ProgressDialog mProgressDialog;
    /**
     * A new thread is started in each onResume and quit in onPause, so one runs per foreground
     * period.
     */
    NoticeThread mNoticeThread;


    // 프로필
    ProfileMenuView mProfileMenuView;
    // 달력
    CalendarMenuView mCalendarMenuView;
    // 구글 캘린더
    GoogleCalendarMenuView mGoogleCalendarMenuView;
    // 빠른메뉴
    QuickMenuView quickMenuView;
    // 친구 발견
    FriendListView mFriendListView;


    ViewPager mCalendarMonthViewPager;
    CalendarMonthAdapter mCalendarMonthAdapter;
    /**
     * Last selected pager position. onPageSelected moves the CalendarManager by the difference
     * between the new position and this value, so it must always match the page last handled.
     */
    int calendarPosition = INITIAL_CALENDAR_POSITION;
    /**
     * When true, opening the friend-search drawer shows the quick menu's friend list instead of
     * the normal one. Closing that drawer resets it to false.
     */
    public boolean addUserOnQuickMenu = false;
    /**
     * Month fragments keyed by pager position, filled in getItem and pruned to positions within 3
     * of the newest one. showCalendar refreshes only the fragments held here.
     */
    HashMap<Integer, CalendarMonthFragment> calendarMonthFragmentMap = new HashMap<>();
    /**
     * Time at activity creation. getItem clones it as the base for every page's month, so it is
     * never modified.
     */
    Calendar calendarDate = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genew_main);

        // Initialises the Facebook SDK before any of its features are used.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Logs a Base64 SHA digest of each signing certificate under the tag "KeyHash:". Both
        // exceptions are swallowed, so a lookup failure never stops startup.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.solbelix.genew",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        // The menu views are built first because the CalendarManager constructor below reads
        // mGoogleCalendarMenuView.mCredential.
        mProfileMenuView = new ProfileMenuView(this);
        mCalendarMenuView = new CalendarMenuView(this);
        quickMenuView = new QuickMenuView(this);
        mGoogleCalendarMenuView = new GoogleCalendarMenuView(this);

        // Stored in Session so every part of the activity shares this manager. This must happen
        // before setEventHandler, which captures it.
        CalendarManager calendarManager = new CalendarManager(6, mGoogleCalendarMenuView.mCredential);
        Session.getInstance().setCalendarManager(calendarManager);
        mCalendarMonthViewPager = (ViewPager) findViewById(R.id.calendarViewPager);
        mCalendarMonthAdapter = new CalendarMonthAdapter(getSupportFragmentManager());
        mCalendarMonthViewPager.setAdapter(mCalendarMonthAdapter);
        // The page-change listener is only attached later in setEventHandler, so this first jump
        // to the middle index does not call moveMonth.
        mCalendarMonthViewPager.setCurrentItem(calendarPosition);
        ((TextView) findViewById(R.id.txtYear)).setText(calendarManager.getYear() + "");
        ((TextView) findViewById(R.id.txtMonth)).setText(calendarManager.getMonth() + "");

        // Called after the pager is configured because it attaches the page-change listener to
        // mCalendarMonthViewPager.
        setEventHandler();
        mFriendListView = new FriendListView(this);

        // Loads tasks and the three badge counts right away, then starts NoticeService.
        loadTask();
        updateCartCount();
        updateHostCount();
        updateAttendCount();
        startService(new Intent(this, NoticeService.class));

    }

    private void setEventHandler() {

        // Captured once for the date picker and Today handlers below. The page-change listener
        // instead reads the manager from Session each time a page is selected.
        final CalendarManager calendarManager = Session.getInstance().getCalendarManager();
        findViewById(R.id.layoutDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the manager's selected date. Its month is zero-based, which
                // matches the GregorianCalendar constructor used in onDateSet.
                new DatePickerDialog(GenewMainActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        calendarManager.setSelectedDate(new GregorianCalendar(year, monthOfYear, dayOfMonth));
                        // Moves the pager from calendarPosition by
                        // DateUtil.monthsBetween(getCurrentDate, getDate). The resulting
                        // onPageSelected shifts the manager by the same number of months and
                        // reloads tasks; showCalendar(false) then re-renders the cached months.
                        mCalendarMonthViewPager.setCurrentItem(calendarPosition + DateUtil.monthsBetween(calendarManager.getCurrentDate(), calendarManager.getDate()));
                        showCalendar(false);
                    }
                }, calendarManager.getDate().get(Calendar.YEAR), calendarManager.getDate().get(Calendar.MONTH), calendarManager.getDate().get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawerlayout);
        // Only the friend-search drawer triggers any behaviour; other drawers fall through both
        // checks.
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // When the drawer opens, it shows either the quick menu's friend list or the
                // normal friend list and highlights the friends button.
                if (drawerView.equals(findViewById(R.id.drawerSearchFriend))) {
                    if (addUserOnQuickMenu) {
                        quickMenuView.showFriendList();
                    } else {
                        ((TextView) findViewById(R.id.txtUsers)).setTextColor(Color.parseColor("#00a8ff"));
                        mFriendListView.showFriendList();
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // When the drawer closes, either the quick-menu flag is cleared or the friends
                // button returns to its idle colour. These match the two branches in
                // onDrawerOpened.
                if (drawerView.equals(findViewById(R.id.drawerSearchFriend))) {
                    if (addUserOnQuickMenu) {
                        addUserOnQuickMenu = false;
                    } else {
                        ((TextView) findViewById(R.id.txtUsers)).setTextColor(Color.parseColor("#8d8e8e"));
                    }
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });


        // 메뉴 버튼 클릭 시
        findViewById(R.id.menuLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the left drawer. The right drawer is closed before the left opens so
                // only one side is open at a time.
                DrawerLayout drawLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
                if (drawLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawLayout.closeDrawer(Gravity.RIGHT);
                    drawLayout.openDrawer(Gravity.LEFT);
                }
            }
        });

        // 친구버튼 클릭 시
        findViewById(R.id.txtUsers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the menu button for the right drawer, closing the left one first.
                DrawerLayout drawLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
                if (drawLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawLayout.closeDrawer(Gravity.LEFT);
                    drawLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });

        // 프로필 터치
        findViewById(R.id.menuProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProfileMenuView.updateProfile();
            }
        });

        // 로그아웃 버튼 클릭
        findViewById(R.id.txtLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the session and replaces this activity with the login screen. finish()
                // removes this screen, so it cannot be returned to with back.
                Session.getInstance().logoutSession(GenewMainActivity.this.getBaseContext());
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // 구글캘린더 토글
        findViewById(R.id.menuGoogleCalendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGoogleCalendarMenuView.toggleCalendarList();
            }
        });

        // 내 캘린더 토글
        findViewById(R.id.menuCalendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCalendarMenuView.toggleCalendarList();
            }
        });

        // 새 캘린더 클릭
        findViewById(R.id.menuNewCalendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCalendarMenuView.createCalendar();
            }
        });

        // 할일관리 팝업 보기 버튼 클릭
        findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the to-do screen in the lower slot. Unlike the menuTodoGoal handler, it
                // leaves the bottom menu visible.
                showFragment(TodoGoalFragment.getInstance(), TAG_FRAGMENT_DOWN);
            }
        });
        // The log, feed and to-do screens all share the lower slot, so opening one replaces
        // another. Each also hides the bottom menu, which hideFragment shows again.
        findViewById(R.id.menuLog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(LogFragment.getInstance(), TAG_FRAGMENT_DOWN);
                findViewById(R.id.menuBottom).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.menuFeed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(FeedFragment.getInstance(), TAG_FRAGMENT_DOWN);
                findViewById(R.id.menuBottom).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.menuTodoGoal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(TodoGoalFragment.getInstance(), TAG_FRAGMENT_DOWN);
                findViewById(R.id.menuBottom).setVisibility(View.GONE);
            }
        });

        // +버튼 클릭
        findViewById(R.id.btnCreateScheduleDiary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quickMenuView.toggleQuickMenu();
            }
        });
        findViewById(R.id.btnCalendarView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCalendarMode();
            }
        });
        findViewById(R.id.menuSearchFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the friends drawer if it is open, then puts a new SearchFriendFragment in
                // the upper slot, replacing any search, notice or cart screen there.
                DrawerLayout drawLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
                if (drawLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawLayout.closeDrawer(Gravity.RIGHT);
                }
                SearchFriendFragment searchFriendFragment = new SearchFriendFragment();
                GenewMainActivity.this.showFragment(searchFriendFragment, TAG_FRAGMENT_UP);
            }
        });


        // 검색 버튼 클릭
        findViewById(R.id.txtSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles on isOpened. Hiding removes whatever occupies the upper slot, not
                // necessarily this fragment.
                SearchFragment searchFragment = SearchFragment.getInstance();
                if (searchFragment.isOpened()) {
                    GenewMainActivity.this.hideFragment(TAG_FRAGMENT_UP);
                } else {
                    GenewMainActivity.this.showFragment(searchFragment, TAG_FRAGMENT_UP);
                }
            }
        });

        // Notice 버튼 클릭
        findViewById(R.id.layoutBell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as search, for the notice list in the upper slot.
                NoticeListFragment noticeListFragment = NoticeListFragment.getInstance();
                if (noticeListFragment.isOpened()) {
                    GenewMainActivity.this.hideFragment(TAG_FRAGMENT_UP);
                } else {
                    GenewMainActivity.this.showFragment(noticeListFragment, TAG_FRAGMENT_UP);
                }
            }
        });


        // Cart 버튼 클릭
        findViewById(R.id.layoutCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as search, for the cart in the upper slot.
                CartFragment cartFragment = CartFragment.getInstance();
                if (cartFragment.isOpened()) {
                    GenewMainActivity.this.hideFragment(TAG_FRAGMENT_UP);
                } else {
                    GenewMainActivity.this.showFragment(cartFragment, TAG_FRAGMENT_UP);
                }
            }
        });


        // Host 버튼 클릭
        findViewById(R.id.layoutHost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), HostActivity.class);
                // REQUEST_HOST refreshes the host badge when this activity returns, whatever the
                // result.
                startActivityForResult(intent, ActivityConfig.REQUEST_HOST);
            }
        });

        // Attend 버튼 클릭
        findViewById(R.id.layoutAttend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AttendActivity.class);
                // REQUEST_ATTEND refreshes the attend badge on return, whatever the result.
                startActivityForResult(intent, ActivityConfig.REQUEST_ATTEND);
            }
        });


        // Keeps the shared CalendarManager and the year/month labels in step with the page being
        // shown.
        mCalendarMonthViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                CalendarManager calendarManager = Session.getInstance().getCalendarManager();
                // The delta must be taken before calendarPosition is updated below. For example,
                // going from 1000000 to 1000001 moves the manager one month forward; updating
                // first would make the delta always zero.
                calendarManager.moveMonth(position - calendarPosition);
                ((TextView) GenewMainActivity.this.findViewById(R.id.txtYear)).setText(calendarManager.getYear() + "");
                ((TextView) GenewMainActivity.this.findViewById(R.id.txtMonth)).setText(calendarManager.getMonth() + "");
                calendarPosition = position;
                // Each page change triggers a fresh task load, with its progress dialog.
                loadTask();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // 퀵메뉴 배경 클릭 시
        findViewById(R.id.layoutQuickMenu).setOnClickListener(new View.OnClickListener() {
            // A click listener makes the quick-menu background clickable, so touches on it are
            // consumed instead of reaching the views beneath it.
            @Override
            public void onClick(View v) {

            }
        });

        // Today 버튼 클릭 시
        findViewById(R.id.btnToday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects the current date and pages to its month in the same way as the date
                // picker, then re-renders the cached months.
                calendarManager.setSelectedDate(Calendar.getInstance());
                mCalendarMonthViewPager.setCurrentItem(calendarPosition + DateUtil.monthsBetween(calendarManager.getCurrentDate(), calendarManager.getDate()));
                showCalendar(false);
            }
        });

        // Account deletion needs two confirmations: the first dialog offers only the consent
        // button and the close action, and the second asks yes or no.
        findViewById(R.id.txtUnregister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final ConfirmDialog confirmDialog = new ConfirmDialog(GenewMainActivity.this);
                confirmDialog.setTitle("회원 탈퇴");
                confirmDialog.setContent("탈퇴를 하면 모든 데이터가 삭제됩니다.\n탈퇴를 원하시면 아래 버튼을 눌러주세요.");
                confirmDialog.setPositive("데이터 삭제 동의 후 탈퇴 하기", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Uses its own dialog variable, so the "no" and close actions dismiss only
                        // this second dialog.
                        final ConfirmDialog confirmDialog = new ConfirmDialog(GenewMainActivity.this);
                        confirmDialog.setTitle("탈퇴 확인");
                        confirmDialog.setContent("정말로 탈퇴하시겠습니까?");
                        confirmDialog.setPositive("네", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Sends an empty JSON body to the unregister endpoint. Only
                                // RET_SUCCESS logs the user out and returns to login; any other
                                // code only shows a failure toast.
                                JSONObject data = new JSONObject();
                                JSONDao.update(GenewMainActivity.this, ServerConfig.UNREGISTER_URI, data, new JSONDao.UpdateCallback() {
                                    @Override
                                    public void onUpdate(int code) {
                                        if (code == ServerConfig.RET_SUCCESS) {
                                            Toast.makeText(getApplicationContext(), "탈퇴처리되었습니다.", Toast.LENGTH_SHORT).show();
                                            Session.getInstance().logoutSession(GenewMainActivity.this.getBaseContext());
                                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "탈퇴 처리 실패하였습니다.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                            }
                        });
                        confirmDialog.setNegative("아니오", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.setTitleRight(R.string.fa_close, "취소", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.show();
                    }
                });
                confirmDialog.setTitleRight(R.string.fa_close, "취소", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                // Hides the negative button, leaving consent or the title-bar close as the only
                // actions on the first dialog.
                confirmDialog.hideNegative();
                confirmDialog.show();
            }
        });


    }


    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ActivityConfig.REQUEST_SCHEDULE_DIARY:
            case ActivityConfig.REQUEST_TODO_GOAL: {
                // These requests come from the create screens. A create or update result means
                // something was saved, so tasks are reloaded.
                if (resultCode == ActivityConfig.RESULT_CREATE || resultCode == ActivityConfig.RESULT_UPDATE) { // 일정 생성했을 경우
                    loadTask();
                }
                break;
            }
            // Passes the picked image's Uri to the profile menu, and only when the picker returned
            // RESULT_OK.
            case ActivityConfig.REQUEST_PROFILE_PHOTO: {
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    mProfileMenuView.setProfilePhoto(uri);
                }
                break;
            }
            case ActivityConfig.REQUEST_HOST: {
                updateHostCount();
                break;
            }
            case ActivityConfig.REQUEST_ATTEND: {
                updateAttendCount();
                break;
            }
            case ActivityConfig.REQUEST_SCHEDULE_DETAIL: {
                // RESULT_MODIFY means "write" was chosen in the detail view. The same MODEL is
                // forwarded to the diary editor under REQUEST_SCHEDULE_DIARY, so saving it reloads
                // tasks through that case.
                if (resultCode == ActivityConfig.RESULT_MODIFY) {
                    Intent intent = new Intent(getApplicationContext(), ScheduleDiaryActivity.class);
                    intent.putExtra("MODEL", (Parcelable) data.getParcelableExtra("MODEL"));
                    startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_DIARY);
                    break;
                }
                // RESULT_DELETE means the item was deleted, so tasks are reloaded.
                if (resultCode == ActivityConfig.RESULT_DELETE) {
                    loadTask();
                }
                break;
            }
            // Handled the same way as REQUEST_SCHEDULE_DETAIL: "write" forwards the model to the
            // diary editor, and deletion reloads tasks.
            case ActivityConfig.REQUEST_DIARY_DETAIL: {
                if (resultCode == ActivityConfig.RESULT_MODIFY) {
                    Intent intent = new Intent(getApplicationContext(), ScheduleDiaryActivity.class);
                    intent.putExtra("MODEL", (Parcelable) data.getParcelableExtra("MODEL"));
                    startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_DIARY);
                    break;
                }
                if (resultCode == ActivityConfig.RESULT_DELETE) {
                    loadTask();
                }
                break;
            }
            case ActivityConfig.REQUEST_TODO_DETAIL: {
                if (resultCode == ActivityConfig.RESULT_MODIFY) { // 상세보기에서 작성하기를 눌렀을 떄
                    // The to-do editor is opened under REQUEST_TODO_GOAL, so its save is handled by
                    // that case.
                    Intent intent = new Intent(getApplicationContext(), TodoGoalActivity.class);
                    intent.putExtra("MODEL", (Parcelable) data.getParcelableExtra("MODEL"));
                    startActivityForResult(intent, ActivityConfig.REQUEST_TODO_GOAL);
                    break;
                }
                if (resultCode == ActivityConfig.RESULT_DELETE) { // 수정했을 경우
                    loadTask();
                }
                break;
            }
            // Handled the same way as REQUEST_TODO_DETAIL: "write" reopens the model in the to-do
            // editor under REQUEST_TODO_GOAL.
            case ActivityConfig.REQUEST_GOAL_DETAIL: {
                if (resultCode == ActivityConfig.RESULT_MODIFY) { // 상세보기에서 작성하기를 눌렀을 떄
                    Intent intent = new Intent(getApplicationContext(), TodoGoalActivity.class);
                    intent.putExtra("MODEL", (Parcelable) data.getParcelableExtra("MODEL"));
                    startActivityForResult(intent, ActivityConfig.REQUEST_TODO_GOAL);
                    break;
                }
                if (resultCode == ActivityConfig.RESULT_DELETE) { // 수정했을 경우
                    loadTask();
                }
                break;
            }

            // The chosen account name is set on the Google credential and saved to this activity's
            // preferences under "accountName", then tasks are reloaded with it. A RESULT_OK with
            // no name does nothing; cancelling shows a toast.
            case 1000: // 계정이 없는 경우 요청코드
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        mGoogleCalendarMenuView.mCredential.setSelectedAccountName(accountName);
                        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("accountName", accountName);
                        editor.apply();
                        loadTask();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(getApplicationContext(), "Account unspecified.", Toast.LENGTH_SHORT).show();
                }
                break;
            // Any result other than RESULT_OK sends the user back to account selection.
            case 1001:
                if (resultCode != RESULT_OK) {
                    mGoogleCalendarMenuView.chooseAccount();
                }
                break;
            case 1002: // 구글 플레이 계정 요청코드
                if (resultCode != RESULT_OK) {
                    mGoogleCalendarMenuView.isGooglePlayServicesAvailable();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The dialog cannot be cancelled by the user. If it is already showing, the new message is
     * ignored, so overlapping calls keep the first message until hideProgressDialog runs.
     */
    public void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(GenewMainActivity.this);
            mProgressDialog.setCancelable(false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is not showing, so it can be called
     * unconditionally from callbacks.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new NoticeThread is created on each resume, because onPause quits the previous one.
        mNoticeThread = new NoticeThread(this);
        mNoticeThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mNoticeThread.quit();
    }

    /**
     * Shows the progress dialog, asks the shared manager to load, and hides the dialog in the
     * callback. Unless login is required, it then re-renders every cached month and updates the
     * Today button.
     */
    public void loadTask() {
        final CalendarManager calendarManager = Session.getInstance().getCalendarManager();
        showProgressDialog("일정을 가져오고 있습니다.");
        calendarManager.loadCalendarManager(GenewMainActivity.this, new CalendarManager.CalendarManagerCallback() {
            @Override
            public void onTaskLoaded(CalendarManager calendarManager, int returnCode) {
                hideProgressDialog();
                // 인증 실패 시 로그아웃 후 로그인 화면으로 이동
                if (returnCode == ServerConfig.RET_LOGIN_REQUIRED) {
                    Session.getInstance().logoutSession(GenewMainActivity.this.getBaseContext());
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    showCalendar();
                    showTodayButton(true);
                }
            }
        });
    }

    /**
     * Refreshes only the fragments still in calendarMonthFragmentMap, which are the pages within 3
     * positions of the page last created by the adapter.
     */
    public void showCalendar() {
        for (Integer key : calendarMonthFragmentMap.keySet()) {
            calendarMonthFragmentMap.get(key).showScheduleOnCalendar();
        }
    }

    /**
     * Same as showCalendar(), but passes showDetailView to each fragment.
     */
    public void showCalendar(boolean showDetailView) {
        for (Integer key : calendarMonthFragmentMap.keySet()) {
            calendarMonthFragmentMap.get(key).showScheduleOnCalendar(showDetailView);
        }
    }

    /**
     * Sends an empty condition to the cart-count endpoint. A null response or a non-success code
     * leaves the badge unchanged. A count above 0 shows it on the badge; 0 or less hides the badge
     * and clears its text.
     */
    public void updateCartCount() {
        JSONObject condition = new JSONObject();
        RequestHelper.request(this, ServerConfig.SCHEDULE_CART_COUNT_URI, condition, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject response, VolleyError error) {
                if (response != null) {
                    try {
                        switch (response.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                int count = response.getInt("count");
                                if (count > 0) {
                                    GenewMainActivity.this.findViewById(R.id.txtCartCount).setVisibility(View.VISIBLE);
                                    ((TextView) GenewMainActivity.this.findViewById(R.id.txtCartCount)).setText(response.getInt("count") + "");
                                } else {
                                    GenewMainActivity.this.findViewById(R.id.txtCartCount).setVisibility(View.GONE);
                                    ((TextView) GenewMainActivity.this.findViewById(R.id.txtCartCount)).setText("");
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same flow as updateCartCount for the host badge, and it also recolours the host icon and
     * label: orange when the count is above 0, the pale default otherwise.
     */
    public void updateHostCount() {
        JSONObject condition = new JSONObject();
        RequestHelper.request(this, ServerConfig.SCHEDULE_HOST_COUNT_URI, condition, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject response, VolleyError error) {
                if (response != null) {
                    try {
                        switch (response.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                int count = response.getInt("count");
                                if (count > 0) {
                                    GenewMainActivity.this.findViewById(R.id.txtHostCount).setVisibility(View.VISIBLE);
                                    ((TextView) GenewMainActivity.this.findViewById(R.id.txtHostCount)).setText(response.getInt("count") + "");
                                    ((TextView) GenewMainActivity.this.findViewById(R.id.txtHostIcon)).setTextColor(Color.parseColor("#ff6600"));
                                    ((TextView) GenewMainActivity.this.findViewById(R.id.txtHost)).setTextColor(Color.parseColor("#ff6600"));
                                } else {
                                    GenewMainActivity.this.findViewById(R.id.txtHostCount).setVisibility(View.GONE);
                                    ((TextView) GenewMainActivity.this.findViewById(R.id.txtHostCount)).setText("");
                                    ((TextView) GenewMainActivity.this.findViewById(R.id.txtHostIcon)).setTextColor(Color.parseColor("#ECEAD9"));
                                    ((TextView) GenewMainActivity.this.findViewById(R.id.txtHost)).setTextColor(Color.parseColor("#ECEAD9"));
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same flow as updateHostCount, applied to the attend badge, icon and label.
     */
    public void updateAttendCount() {
        JSONObject condition = new JSONObject();
        RequestHelper.request(this, ServerConfig.SCHEDULE_ATTEND_COUNT_URI, condition, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject response, VolleyError error) {
                if (response != null) {
                    try {
                        switch (response.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                int count = response.getInt("count");
                                if (count > 0) {
                                    GenewMainActivity.this.findViewById(R.id.txtAttendCount).setVisibility(View.VISIBLE);
                                    ((TextView) GenewMainActivity.this.findViewById(R.id.txtAttendCount)).setText(response.getInt("count") + "");
                                    ((TextView) GenewMainActivity.this.findViewById(R.id.txtAttendIcon)).setTextColor(Color.parseColor("#ff6600"));
                                    ((TextView) GenewMainActivity.this.findViewById(R.id.txtAttend)).setTextColor(Color.parseColor("#ff6600"));
                                } else {
                                    GenewMainActivity.this.findViewById(R.id.txtAttendCount).setVisibility(View.GONE);
                                    ((TextView) GenewMainActivity.this.findViewById(R.id.txtAttendCount)).setText("");
                                    ((TextView) GenewMainActivity.this.findViewById(R.id.txtAttendIcon)).setTextColor(Color.parseColor("#ECEAD9"));
                                    ((TextView) GenewMainActivity.this.findViewById(R.id.txtAttend)).setTextColor(Color.parseColor("#ECEAD9"));
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        boolean isOpenedFragment = false;
        // Closes at most one overlay per press, the upper slot first and then the lower. The
        // calendar slot is not closed by back.
        if (hideFragment(TAG_FRAGMENT_UP)) {
            isOpenedFragment = true;
        }
        if (!isOpenedFragment && hideFragment(TAG_FRAGMENT_DOWN)) {
            isOpenedFragment = true;
        }

        // Double press to exit. For example, a press at 10000 ms shows the toast and records
        // 10000; a press at 12000 is within 3000 ms and closes the activity, while one at 14000
        // would show the toast again.
        if (!isOpenedFragment) {
            long currentTimemillis = Calendar.getInstance().getTimeInMillis();
            if (currentTimemillis - mLastTimemillis > 3000) {
                Toast toast = Toast.makeText(getApplicationContext(), "뒤로 가기를 한번 더 누르면 앱이 종료됩니다.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                mLastTimemillis = currentTimemillis;
            } else {
                super.onBackPressed();
            }

        }

    }


    /**
     * Uses the framework FragmentManager, which is separate from the support manager that drives
     * the month pager. The remove and the add are two commits queued in order, so the old fragment
     * in the slot goes before the new one is added. The bottom menu's visibility is left for
     * callers to manage.
     */
    public void showFragment(android.app.Fragment fragment, String tag) {


        android.app.Fragment openedFragment = getFragmentManager().findFragmentByTag(tag);
        if (openedFragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(openedFragment);
            transaction.commit();
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.layoutMain, fragment, tag);
        transaction.commit();
    }

    /**
     * Returns true only if a fragment held the tag. In that case the bottom menu is made visible
     * again for any slot, including the upper and calendar slots.
     */
    public boolean hideFragment(String tag) {
        android.app.Fragment openedFragment = getFragmentManager().findFragmentByTag(tag);
        if (openedFragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(openedFragment);
            transaction.commit();
            findViewById(R.id.menuBottom).setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    public void changeCalendarMode() {

        // MONTH switches to DAY after toggling the day view, DAY replaces it with the week view,
        // and WEEK removes it and re-renders the months.
        switch (mode) {
            case MONTH:
                CalendarDayFragment calendarDayFragment = CalendarDayFragment.getInstance();
                if (calendarDayFragment.isOpened()) {
                    hideFragment(TAG_FRAGMENT_CALENDAR);
                } else {
                    showFragment(calendarDayFragment, TAG_FRAGMENT_CALENDAR);
                }
                mode = Mode.DAY;
                break;
            case DAY:
                // Adding the week fragment under the same tag removes the day fragment from the
                // calendar slot.
                showFragment(CalendarWeekFragment.getInstance(), TAG_FRAGMENT_CALENDAR);
                mode = Mode.WEEK;
                break;
            case WEEK:
                // Empties the calendar slot and re-renders the month fragments so they reflect any
                // changes made while another view was shown.
                hideFragment(TAG_FRAGMENT_CALENDAR);
                showCalendar();
                mode = Mode.MONTH;
                break;
        }
    }

    /**
     * The button is visible only when now falls outside the manager's start-to-end range and show
     * is true; inside the range it is always hidden. For example, after paging three months ahead,
     * a load makes it visible.
     */
    public void showTodayButton(boolean show) {
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        CalendarManager calendarManager = Session.getInstance().getCalendarManager();
        if (currentTimeMillis < calendarManager.getStartDate().getTimeInMillis() || currentTimeMillis > calendarManager.getEndDate().getTimeInMillis()) {
            if (show) {
                findViewById(R.id.btnToday).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.btnToday).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.btnToday).setVisibility(View.GONE);
        }
    }

    /**
     * Builds one month fragment per pager position. Because it is a FragmentStatePagerAdapter,
     * pages far from the current one can be destroyed and later rebuilt through getItem.
     */
    private class CalendarMonthAdapter extends FragmentStatePagerAdapter {
        public CalendarMonthAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Clones calendarDate so that adding months does not shift the base date used by other
            // pages.
            Calendar date = (Calendar) calendarDate.clone();
            date.add(Calendar.MONTH, position - INITIAL_CALENDAR_POSITION);
            // Normalises to the first of the month. For example, created on 15 May, position
            // 1000002 gives 15 July and then 1 July. Calendar.add clamps 31 January + 1 month to
            // the end of February before this step.
            date.set(Calendar.DATE, 1);
            CalendarMonthFragment calendarMonthFragment = new CalendarMonthFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("CURRENT_DATE_TIME_MILLIS", date.getTimeInMillis());
            calendarMonthFragment.setArguments(bundle);
            // Records the page and prunes entries more than 3 positions away. For example,
            // creating 1000005 drops 1000001 and lower, so showCalendar no longer refreshes those
            // fragments even if the pager still holds them.
            calendarMonthFragmentMap.put(position, calendarMonthFragment);
            // 현재 위치에서 먼 달의 프래그먼트는 맵에서 제거
            Iterator<Integer> iterator = calendarMonthFragmentMap.keySet().iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                if (Math.abs(position - key) > 3) {
                    iterator.remove();
                }
            }

            return calendarMonthFragment;
        }

        @Override
        public int getCount() {
            // Twice INITIAL_CALENDAR_POSITION, so the starting page sits in the middle of the
            // range.
            return 2000000;
        }
    }


}
