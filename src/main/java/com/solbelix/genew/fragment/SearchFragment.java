/*
 * Searches schedules by title and shows the matches in a list, inside a two-tab host for schedules
 * and calendar. Typing in the search box or changing the sort radio button runs search, which
 * cancels any earlier request with the same tag before it sends a new one. The chosen sort picks
 * one of two endpoints. A successful response replaces the adapter contents and writes the result
 * count into the view. onResume clears the box and loads an unfiltered first page; onPause cancels
 * pending requests and restores the bottom menu.
 */
package com.solbelix.genew.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solbelix.genew.R;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.model.adapter.ScheduleSearchAdapter;
import com.solbelix.genew.util.RequestHelper;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    public static final String TAG_SCHEDULE = "schedule";
    public static final String TAG_CALENDAR = "calendar";

    /**
     * Set true in onResume and false in onPause; read by callers through isOpened.
     */
    private boolean mOpened;
    private EditText mSearchText;
    private ListView mScheduleListView;
    private ScheduleSearchAdapter mScheduleAdapter;
    /**
     * Both fields are reset in onCreateView; selectedOrder is the only one that search reads.
     */
    private String selectedTab = TAG_SCHEDULE;
    private int selectedOrder = R.id.radioPopular;

    /**
     * Lazily created shared instance; getInstance returns the same fragment on every call,
     * unsynchronised.
     */
    private static SearchFragment instance = null;

    public static SearchFragment getInstance() {
        if(instance == null) {
            instance = new SearchFragment();
        }
        return instance;
    }

    public SearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        mSearchText = (EditText) view.findViewById(R.id.editSearchText);
        mScheduleListView = (ListView) view.findViewById(R.id.listSchedule);

        // 일정 리스트 View
        mScheduleAdapter = new ScheduleSearchAdapter(getActivity(), R.layout.row_notice);
        mScheduleListView.setAdapter(mScheduleAdapter);

        selectedTab = TAG_SCHEDULE;
        // The order follows the radio button the new view starts with.
        selectedOrder = R.id.radioPopular;
        TabHost tabHost = (TabHost) view.findViewById(R.id.tabhostSearch);
        // A TabHost found by id must be set up before tabs can be added to it.
        tabHost.setup();

        View tabSchedule = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_menu, null);
        ((TextView)tabSchedule.findViewById(R.id.tabsText)).setText("일정");
        // Each tab uses an inflated tab_menu view as its indicator and shows the child view with
        // the given id as its content.
        TabHost.TabSpec tabSpecSchedule = tabHost.newTabSpec(TAG_SCHEDULE)
                .setIndicator(tabSchedule)
                .setContent(R.id.listSchedule);
        tabHost.addTab(tabSpecSchedule);

        View tabCalendar = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_menu, null);
        ((TextView)tabCalendar.findViewById(R.id.tabsText)).setText("캘린더");
        TabHost.TabSpec tabSpecCalendar = tabHost.newTabSpec(TAG_CALENDAR)
                .setIndicator(tabCalendar)
                .setContent(R.id.listCalendar);
        tabHost.addTab(tabSpecCalendar);

        setEventHandler(view);

        return view;
    }

    private void setEventHandler(View view) {
        TabHost tabHost = (TabHost) view.findViewById(R.id.tabhostSearch);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Stores the tag of the newly selected tab, TAG_SCHEDULE or TAG_CALENDAR.
                selectedTab = tabId;
            }
        });

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Stores the checked radio button id, which starts as radioPopular, and searches
                // again in that order.
                selectedOrder = checkedId;
                search(mSearchText.getText().toString().toLowerCase(Locale.getDefault()), 1, 100);
            }
        });

        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit searches again with the whole box lowercased in the default locale,
                // always asking for page 1 with up to 100 items.
                String text = mSearchText.getText().toString().toLowerCase(Locale.getDefault());
                search(text, 1, 100);
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
    }

    /**
     * Builds the condition with the title and with page and per_page as strings, so (word, 1, 100)
     * sends "1" and "100".
     */
    private void search(String word, int page, int perPage) {
        JSONObject condition = new JSONObject();
        try {
            condition.put("title", word);
            condition.put("page", page + "");
            condition.put("per_page", perPage + "");
        } catch (JSONException e) {
            // A put failure is only logged; the request still goes out.
            e.printStackTrace();
        }
        // Tagged with the class name so onPause, or the next search, can cancel it.
        RequestHelper.cancelRequest(getActivity(), SearchFragment.class.getName());
        // Popular order has its own list; the other order is the plain search.
        RequestHelper.request(getActivity(), selectedOrder == R.id.radioPopular ? ServerConfig.SCHEDULE_POPULAR_LIST_URI : ServerConfig.SCHEDULE_SEARCH_LIST_URI, condition, SearchFragment.class.getName(), new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, VolleyError volleyError) {
                if(jsonObject == null) {
                    Toast.makeText(getActivity(), "일정을 검색하지 못했습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        switch(jsonObject.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                // The old results are cleared only on success, so a failed or
                                // cancelled search leaves the previous list in place.
                                mScheduleAdapter.clear();
                                // The count text gets the array length through %d, so 7 results
                                // put 7 into the formatted message.
                                JSONArray jsonArray = jsonObject.getJSONArray("schedule");
                                for(int i = 0; i < jsonArray.length(); i++) {
                                    mScheduleAdapter.add(ScheduleModel.parseJsonObject(jsonArray.getJSONObject(i)));
                                }
                                ((TextView)getView().findViewById(R.id.txtSearchCount)).setText(String.format("검색결과 : 일정 %d개", jsonArray.length()));
                                break;
                            default:
                                Toast.makeText(getActivity(), "일정을 검색하지 못했습니다.", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged; no toast is shown.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the in-flight search so no response arrives after the fragment pauses.
        RequestHelper.cancelRequest(getActivity(), SearchFragment.class.getName());
        ((TextView) getActivity().findViewById(R.id.txtSearch)).setTextColor(Color.parseColor("#8d8e8e"));
        mOpened = false;
        getActivity().findViewById(R.id.layoutBottomMenu).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        ((TextView) getActivity().findViewById(R.id.txtSearch)).setTextColor(Color.parseColor("#00a8ff"));
        mOpened = true;
        // Any search the text watcher starts because of this setText is cancelled by the explicit
        // search on the next line, since search cancels by the shared tag before it sends.
        mSearchText.setText("");
        search("", 1, 100);
        // The bottom menu is hidden while searching and shown again by onPause.
        getActivity().findViewById(R.id.layoutBottomMenu).setVisibility(View.GONE);
        super.onResume();
    }

    public boolean isOpened() {
        return mOpened;
    }

}
