/*
 * Shows the signed-in user's notices in a list and lets the user act on each one through a
 * confirmation dialog. getNoticeList fills the adapter from the server and also updates a
 * notice-count badge that lives in the host activity's layout. Tapping a row picks a dialog by the
 * notice type: a friend request, an accepted friend request or a schedule invitation. Each dialog
 * action posts a response and reloads the list on success. onResume and onPause switch the
 * activity's bell colour, the bottom menu and the mOpened flag, and onPause cancels the requests
 * this fragment tagged with its class name.
 */
package com.solbelix.genew.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solbelix.genew.R;
import com.solbelix.genew.activity.GenewMainActivity;
import com.solbelix.genew.activity.ScheduleActivity;
import com.solbelix.genew.config.ActivityConfig;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.NoticeModel;
import com.solbelix.genew.model.adapter.NoticeAdapter;
import com.solbelix.genew.util.RequestHelper;
import com.solbelix.genew.view.dialog.ConfirmDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListFragment extends Fragment {

    /**
     * True from onResume until onPause; isOpened exposes it so the host can tell whether this
     * fragment is on screen.
     */
    private boolean mOpened;
    private NoticeAdapter mNoticeAdapter;
    private ListView mNoticeListView;
    private TextView mEmptyTextView;

    /**
     * One shared instance, created lazily by getInstance and then reused, so fields such as
     * mOpened belong to that single object rather than to each view. The check-then-create is not
     * synchronised, so it is meant to be called from one thread.
     */
    private static NoticeListFragment instance = null;

    public static NoticeListFragment getInstance() {
        if(instance == null) {
            instance = new NoticeListFragment();
        }
        return instance;
    }

    public NoticeListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_list, container, false);

        mNoticeListView = (ListView) view.findViewById(R.id.listNotice);
        mEmptyTextView = (TextView) view.findViewById(R.id.txtEmpty);

        // A new adapter is made for every created view, so the list is always refilled by the
        // getNoticeList call below rather than kept from an earlier view.
        mNoticeAdapter = new NoticeAdapter(getActivity(), R.layout.row_notice);
        mNoticeListView.setAdapter(mNoticeAdapter);

        mNoticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row's model decides which dialog opens; a type other than the three strings
                // checked here does nothing on tap.
                final NoticeModel noticeModel = (NoticeModel) adapterView.getItemAtPosition(position);
                if("friend_request".equals(noticeModel.getType())) {
                    showConfirmForFriendRequest(noticeModel);
                } else if("friend_accept".equals(noticeModel.getType())) {
                    showConfirmForFriendAccept(noticeModel);
                } else if("schedule_invite".equals(noticeModel.getType())) {
                    showConfirmForScheduleInvite(noticeModel);
                }
            }
        });

        getNoticeList();

        return view;
    }

    private void getNoticeList() {
        // Rows are appended in the callback, so clearing first keeps a reload from duplicating
        // them; if the request fails, the list stays empty.
        mNoticeAdapter.clear();

        JSONObject condition = new JSONObject();
        // The condition is empty, so the server decides which notices to return. The class-name
        // tag is the same one onPause passes to cancelRequest.
        RequestHelper.request(getActivity(), ServerConfig.NOTICE_LIST_URI, condition, NoticeListFragment.class.getName(), new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, VolleyError volleyError) {
                // Any null body counts as failure; volleyError itself is never read.
                if(jsonObject == null) {
                    Toast.makeText(getActivity(), "알림 리스트를 조회하지 못했습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        switch(jsonObject.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                JSONArray jsonArray = jsonObject.getJSONArray("notice");
                                for(int i = 0; i < jsonArray.length(); i++) {
                                    // Each array element is parsed and appended in the order the
                                    // server sent it.
                                    mNoticeAdapter.add(NoticeModel.parseJsonObject(jsonArray.getJSONObject(i)));
                                }
                                // With 3 notices, the activity badge shows "3" and the list
                                // replaces the empty message; with 0, the badge is hidden and
                                // cleared and the empty message is shown instead.
                                if(mNoticeAdapter.getCount() > 0) {
                                    getActivity().findViewById(R.id.txtNoticeCount).setVisibility(View.VISIBLE);
                                    ((TextView)getActivity().findViewById(R.id.txtNoticeCount)).setText(mNoticeAdapter.getCount() + "");
                                    mNoticeListView.setVisibility(View.VISIBLE);
                                    mEmptyTextView.setVisibility(View.GONE);
                                } else {
                                    getActivity().findViewById(R.id.txtNoticeCount).setVisibility(View.GONE);
                                    ((TextView)getActivity().findViewById(R.id.txtNoticeCount)).setText("");
                                    mNoticeListView.setVisibility(View.GONE);
                                    mEmptyTextView.setVisibility(View.VISIBLE);
                                }
                                break;
                            default:
                                Toast.makeText(getActivity(), "알림 리스트를 조회하지 못했습니다.", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (JSONException e) {
                        // A missing or mistyped "code" or "notice" field is only logged, so the
                        // user sees no toast in that case.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels by this fragment's tag, which covers the list load and every dialog response
        // request started here.
        RequestHelper.cancelRequest(getActivity(), NoticeListFragment.class.getName());

        ((TextView) getActivity().findViewById(R.id.txtBell)).setTextColor(Color.parseColor("#8d8e8e"));
        // Undoes onResume: the bell gets the other colour, the fragment is marked closed and the
        // bottom menu becomes visible again.
        mOpened = false;
        getActivity().findViewById(R.id.layoutBottomMenu).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        ((TextView) getActivity().findViewById(R.id.txtBell)).setTextColor(Color.parseColor("#00a8ff"));
        // The bell is recoloured, the fragment is marked open and the bottom menu is hidden while
        // the notice list is shown.
        mOpened = true;
        super.onResume();
        getActivity().findViewById(R.id.layoutBottomMenu).setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is reloaded for every returned request code and result, before the invitation
        // case is checked.
        getNoticeList();

        switch (requestCode) {
            // REQUEST_SCHEDULE_INVITATION is the request code the invite dialog's detail button
            // uses to start ScheduleActivity. Only RESULT_UPDATE from it refreshes the cart count.
            case ActivityConfig.REQUEST_SCHEDULE_INVITATION:
                if(resultCode == ActivityConfig.RESULT_UPDATE) {
                    ((GenewMainActivity) getActivity()).updateCartCount();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isOpened() {
        return mOpened;
    }

    /**
     * Offers two choices for a friend request. Both post notice_seq with a response_type of
     * "accept" or "refuse" to the same friend-response endpoint.
     */
    private void showConfirmForFriendRequest(final NoticeModel noticeModel) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setTitle("요청 수락");
        confirmDialog.setContent(noticeModel.getSenderName() + "님의 요청을 수락하시겠습니까?");
        confirmDialog.setPositive("수락", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject data = new JSONObject();
                try {
                    // A JSONException from put is only logged and the request is still sent with
                    // whatever fields were added.
                    data.put("notice_seq", noticeModel.getSeq());
                    data.put("response_type", "accept");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestHelper.request(getActivity(), ServerConfig.FRIEND_RESPONSE_URI, data, NoticeListFragment.class.getName(), new RequestHelper.RequestCallback() {
                    @Override
                    public void onResponse(JSONObject jsonObject, VolleyError volleyError) {
                        if(jsonObject == null) {
                            Toast.makeText(getActivity(), "친구 리스트 추가에 실패했습니다.", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                switch(jsonObject.getInt("code")) {
                                    case ServerConfig.RET_SUCCESS:
                                        Toast.makeText(getActivity(), noticeModel.getSenderName() + "님이 친구 리스트에 추가되었습니다.", Toast.LENGTH_SHORT).show();
                                        // On success the reload removes or updates the handled
                                        // notice and also refreshes the badge count.
                                        getNoticeList();
                                        break;
                                    default:
                                        Toast.makeText(getActivity(), "친구 리스트 추가에 실패했습니다.", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // The dialog closes right after the request is queued; it does not wait for the
                // result, which arrives later as a toast and a reload.
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setNegative("무시", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final JSONObject data = new JSONObject();
                try {
                    data.put("notice_seq", noticeModel.getSeq());
                    data.put("response_type", "refuse");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestHelper.request(getActivity(), ServerConfig.FRIEND_RESPONSE_URI, data, NoticeListFragment.class.getName(), new RequestHelper.RequestCallback() {
                    @Override
                    public void onResponse(JSONObject jsonObject, VolleyError volleyError) {
                        if(jsonObject == null) {
                            Toast.makeText(getActivity(), "친구 리스트 추가에 실패했습니다.", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                switch(jsonObject.getInt("code")) {
                                    case ServerConfig.RET_SUCCESS:
                                        // A successful refusal reloads the list without a toast;
                                        // failures reuse the same message as the accept path.
                                        getNoticeList();
                                        break;
                                    default:
                                        Toast.makeText(getActivity(), "친구 리스트 추가에 실패했습니다.", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * An informational dialog with only a confirm button. Confirming marks the notice as checked
     * on the server, and the list is then reloaded.
     */
    private void showConfirmForFriendAccept(final NoticeModel noticeModel) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setTitle("친구 추가 확인");
        confirmDialog.setContent(noticeModel.getSenderName() + "님이 친구요청을 수락하였습니다.");
        confirmDialog.setPositive("확인", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject data = new JSONObject();
                try {
                    // This endpoint takes the notice number under "seq", not the "notice_seq" key
                    // the response endpoints use.
                    data.put("seq", noticeModel.getSeq());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestHelper.request(getActivity(), ServerConfig.NOTICE_CHECK_URI, data, NoticeListFragment.class.getName(), new RequestHelper.RequestCallback() {
                    @Override
                    public void onResponse(JSONObject jsonObject, VolleyError volleyError) {
                        if(jsonObject == null) {
                            Toast.makeText(getActivity(), "알림 확인 실패했습니다.", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                switch(jsonObject.getInt("code")) {
                                    case ServerConfig.RET_SUCCESS:
                                        getNoticeList();
                                        break;
                                    default:
                                        Toast.makeText(getActivity(), "알림 확인 실패했습니다.", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                confirmDialog.dismiss();
            }
        });
        // Only the positive button remains, so dismissing without confirming leaves the notice
        // unchecked.
        confirmDialog.hideNegative();
        confirmDialog.show();
    }

    /**
     * An invitation offers three actions: attend, which puts the schedule in the cart; details,
     * which opens ScheduleActivity; and refuse on the title bar's close button. Both server
     * actions send the notice seq and the related schedule seq.
     */
    private void showConfirmForScheduleInvite(final NoticeModel noticeModel) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setTitle("초대장 도착");
        confirmDialog.setContent(noticeModel.getRelatedTitle() + "에 초대되었습니다!");
        confirmDialog.setFrom("From. " + noticeModel.getSenderName());
        confirmDialog.setPositive("참석예정", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject condition = new JSONObject();
                try {
                    condition.put("notice_seq", noticeModel.getSeq());
                    condition.put("schedule_seq", noticeModel.getRelatedSeq());
                    // "cart" is the status for accepting; the refuse action below sends "refuse"
                    // to the same endpoint.
                    condition.put("status", "cart");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestHelper.request(getActivity(), ServerConfig.SCHEDULE_INVITE_RESPONSE_URI, condition, NoticeListFragment.class.getName(), new RequestHelper.RequestCallback() {
                    @Override
                    public void onResponse(JSONObject jsonObject, VolleyError volleyError) {
                        if(jsonObject == null) {
                            Toast.makeText(getActivity(), "일정 담기 실패했습니다.", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                switch(jsonObject.getInt("code")) {
                                    case ServerConfig.RET_SUCCESS:
                                        Toast.makeText(getActivity(), "일정 바구니에 담았습니다.", Toast.LENGTH_SHORT).show();
                                        // Besides reloading, the cart count is refreshed, which
                                        // relies on the host activity being a GenewMainActivity;
                                        // any other host would make the cast throw.
                                        getNoticeList();
                                        ((GenewMainActivity) getActivity()).updateCartCount();
                                        break;
                                    default:
                                        Toast.makeText(getActivity(), "일정 담기 실패했습니다.", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setNegative("자세히", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ScheduleActivity.class);
                // ScheduleActivity receives both the schedule seq and the notice seq.
                // REQUEST_SCHEDULE_INVITATION is passed as an extra and also as the request code
                // that onActivityResult checks.
                intent.putExtra("SEQ", noticeModel.getRelatedSeq());
                intent.putExtra("NOTICE_SEQ", noticeModel.getSeq());
                intent.putExtra("REQUEST_CODE", ActivityConfig.REQUEST_SCHEDULE_INVITATION);
                // The result comes back through onActivityResult, which reloads the list and, for
                // RESULT_UPDATE, refreshes the cart count.
                startActivityForResult(intent, ActivityConfig.REQUEST_SCHEDULE_INVITATION);
                confirmDialog.dismiss();
            }
        });
        // The title's right button, shown with the fa_close icon, does the refusal.
        confirmDialog.setTitleRight(R.string.fa_close, "거절", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject condition = new JSONObject();
                try {
                    condition.put("notice_seq", noticeModel.getSeq());
                    condition.put("schedule_seq", noticeModel.getRelatedSeq());
                    condition.put("status", "refuse");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestHelper.request(getActivity(), ServerConfig.SCHEDULE_INVITE_RESPONSE_URI, condition, NoticeListFragment.class.getName(), new RequestHelper.RequestCallback() {
                    @Override
                    public void onResponse(JSONObject jsonObject, VolleyError volleyError) {
                        if(jsonObject == null) {
                            Toast.makeText(getActivity(), "참석 거절 실패했습니다.", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                switch(jsonObject.getInt("code")) {
                                    case ServerConfig.RET_SUCCESS:
                                        Toast.makeText(getActivity(), "모임에 참석하지 않습니다.", Toast.LENGTH_SHORT).show();
                                        getNoticeList();
                                        break;
                                    default:
                                        Toast.makeText(getActivity(), "참석 거절 실패했습니다.", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // As with the other actions, the dialog closes before the response arrives.
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

}
