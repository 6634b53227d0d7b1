/*
 * Runs a friend search screen: text typed in the field is sent to the server as a search, the
 * matching users fill a list, and tapping a user opens HomeActivity for that user. Every edit
 * lowercases the text and calls searchFriend with page 1 and 100 results per page, and an empty
 * query clears the list without sending a request. Each request is tagged with this class's name,
 * so a newer search or onDestroy can cancel the one still pending through RequestHelper. onResume
 * and onPause hide and restore the host activity's bottom menu and set mOpened, which isOpened
 * reports.
 */
package com.solbelix.genew.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solbelix.genew.R;
import com.solbelix.genew.activity.HomeActivity;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.UserModel;
import com.solbelix.genew.util.RequestHelper;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendFragment extends Fragment {
    /**
     * Shared instance handed out by getInstance; it is created on the first call and reused after
     * that.
     */
    private static SearchFriendFragment instance = null;
    private EditText mSearchText;
    private SearchFriendAdapter mSearchFriendAdapter;
    /**
     * True from onResume until the next onPause.
     */
    private boolean mOpened;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SearchFriendFragment getInstance() {
        if (SearchFriendFragment.instance == null) {
            SearchFriendFragment.instance = new SearchFriendFragment();
        }
        return SearchFriendFragment.instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_friend, container, false);
        mSearchText = (EditText) view.findViewById(R.id.editSearchText);
        ListView listView = (ListView) view.findViewById(R.id.listSearchFriend);

        // ArrayAdapter keeps this resource id, but getView below inflates its own row layout, so
        // the rows on screen come from row_search_friend.
        mSearchFriendAdapter = new SearchFriendAdapter(getActivity(), R.layout.row_friend);
        listView.setAdapter(mSearchFriendAdapter);

        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s and lowercases it with the device locale, so
                // typing "Kim" searches for "kim".
                String name = mSearchText.getText().toString().toLowerCase(Locale.getDefault());
                // Runs after every edit, deletions included; clearing the field goes down the
                // empty branch and empties the list.
                searchFriend(name, 1, 100);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every item in this adapter is a UserModel, so the cast holds.
                UserModel userModel = (UserModel) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                // putExtra accepts a model only if UserModel is Serializable or Parcelable.
                intent.putExtra("MODEL", userModel);
                getActivity().startActivity(intent);
            }
        });

        // Starts with an empty query, so the list is blank until the user types.
        searchFriend("", 1, 100);
        return view;
    }

    private void searchFriend(String name, int page, int perPage) {
        // An earlier search still on its way is dropped, so its late answer cannot replace this
        // one.
        RequestHelper.cancelRequest(getActivity(), SearchFriendFragment.class.getName());
        // A null or empty name sends no request and clears the rows right away.
        if (name == null || "".equals(name)) {
            mSearchFriendAdapter.clear();
        } else {
            JSONObject conditions = new JSONObject();
            try {
                conditions.put("name", name);
                // Page numbers go to the server as strings, for example "1" and "100".
                conditions.put("page", "" + page);
                conditions.put("per_page", "" + perPage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestHelper.request(getActivity(), ServerConfig.FRIEND_SEARCH_URI, conditions, SearchFriendFragment.class.getName(), new RequestHelper.RequestCallback() {
                @Override
                public void onResponse(JSONObject response, VolleyError error) {
                    // A null response means the request failed; the VolleyError itself is not
                    // inspected.
                    if (response == null) {
                        Toast.makeText(getActivity(), "친구 리스트를 조회하지 못했습니다.", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // Only RET_SUCCESS replaces the rows; any other code keeps the old
                            // rows and shows the failure toast.
                            switch (response.getInt("code")) {
                                case ServerConfig.RET_SUCCESS:
                                    // The list is cleared only once a good answer arrives, so a
                                    // failed search leaves the previous results visible.
                                    mSearchFriendAdapter.clear();
                                    JSONArray jsonArray = response.getJSONArray("friend");
                                    // Each element becomes a UserModel; a missing "friend" array
                                    // or a bad element throws into the catch below, which can
                                    // leave the list empty or only partly filled.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        mSearchFriendAdapter.add(UserModel.parseJsonObject(jsonArray.getJSONObject(i)));
                                    }
                                    mSearchFriendAdapter.notifyDataSetChanged();
                                    break;
                                default:
                                    Toast.makeText(getActivity(), "친구 리스트를 조회하지 못했습니다.", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // A search that answers after the screen is gone has no screen to show in.
        RequestHelper.cancelRequest(getActivity(), SearchFriendFragment.class.getName());
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes onResume: the bottom menu is shown again.
        mOpened = false;
        getActivity().findViewById(R.id.layoutBottomMenu).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        mOpened = true;
        // layoutBottomMenu is in the activity's layout, not this fragment's view, so it is looked
        // up through getActivity.
        getActivity().findViewById(R.id.layoutBottomMenu).setVisibility(View.GONE);
        super.onResume();
    }

    public boolean isOpened() {
        return mOpened;
    }

    /**
     * List adapter that shows one UserModel per row with its name and photo.
     */
    public class SearchFriendAdapter extends ArrayAdapter<UserModel> {

        public SearchFriendAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for every position; convertView is never reused.
            UserModel userModel = getItem(position);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView;
            rowView = inflater.inflate(R.layout.row_search_friend, parent, false);
            TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
            txtName.setText(userModel.getName());
            ImageView imgPhoto = (ImageView) rowView.findViewById(R.id.imgPhoto);
            // The photo address is USER_PHOTO_URI with the model's photo path appended, for
            // example the base followed by "a.jpg".
            RequestHelper.imageRequest(getContext(), ServerConfig.USER_PHOTO_URI + userModel.getPhotoUrl(), imgPhoto);

            return rowView;
        }
    }
}
