/*
 * Loads the user's cart of schedules from the server into a list and lets each row be joined
 * directly or, when it carries a non-zero price, paid for after a confirmation dialog. getCartList
 * posts to the cart endpoint through RequestHelper, refills the adapter on success, and switches
 * between the list and an empty message while updating a count badge that lives in the host
 * activity. Every successful attend or pay request calls getCartList again, and so does any
 * activity result, so the rows follow the server state. onResume and onPause mark whether the cart
 * is showing, recolor the cart tab label and hide or restore the host's bottom menu; onPause also
 * cancels pending requests sent under this class's tag.
 */
package com.solbelix.genew.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solbelix.genew.R;
import com.solbelix.genew.config.ServerConfig;
import com.solbelix.genew.model.ScheduleModel;
import com.solbelix.genew.util.RequestHelper;
import com.solbelix.genew.view.dialog.ConfirmDialog;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends Fragment {
    public static final int CHECK_INVITATION = 1;
    private TextView mEmptyTextView;
    private ListView mCartListView;
    private CartAdapter mCartAdapter;
    /**
     * True from onResume until the next onPause; exposed through isOpened.
     */
    private boolean mOpened;

    private static CartFragment instance;

    /**
     * Creates one shared fragment on the first call and returns that same object afterwards, so
     * views and the adapter are rebuilt on each onCreateView while fields such as mOpened carry
     * over between uses.
     */
    public static CartFragment getInstance() {
        if (instance == null) {
            instance = new CartFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cart_list, container, false);
        mCartListView = rootView.findViewById(R.id.listCart);
        mEmptyTextView = rootView.findViewById(R.id.txtEmpty);

        // The adapter must exist before getCartList runs, because that method and its callback
        // clear and fill it.
        mCartAdapter = new CartAdapter(getActivity(), R.layout.row_cart);
        mCartListView.setAdapter(mCartAdapter);
        mCartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ScheduleModel scheduleModel = (ScheduleModel)parent.getItemAtPosition(position);
            }
        });

        // Starts a load every time the view is created; rows arrive later in the callback, so the
        // returned view first shows an empty list.
        getCartList();
        return rootView;
    }

    /**
     * Clears the adapter at once so old rows vanish while the request is in flight, then sends an
     * empty JSON body tagged with the class name, the same tag onPause uses to cancel.
     */
    private void getCartList() {
        mCartAdapter.clear();
        JSONObject data = new JSONObject();

        RequestHelper.request(getActivity(), ServerConfig.SCHEDULE_CART_LIST_URI, data
                , CartFragment.class.getName(), new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(JSONObject response, VolleyError error) {
                // A null response counts as failure and only shows a toast; the VolleyError
                // argument is not inspected, and the adapter stays empty from the earlier clear.
                if (response == null) {
                    Toast.makeText(getActivity(), "알림 바구니를 조회하지 못했습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // A missing or non-integer "code" throws JSONException, which is only
                        // printed, leaving the list as cleared.
                        switch (response.getInt("code")) {
                            case ServerConfig.RET_SUCCESS:
                                // Cleared again here, so a load that overlapped another does not
                                // add its rows to the other's.
                                mCartAdapter.clear();
                                JSONArray list = response.getJSONArray("schedule");
                                // Each array element is parsed by ScheduleModel.parseJsonObject
                                // and appended in server order.
                                for (int i = 0; i < list.length(); i++) {
                                    mCartAdapter.add(ScheduleModel.parseJsonObject(list.getJSONObject(i)));
                                }

                                // For example, three schedules set the activity's badge to "3" and
                                // show the list; zero schedules hide and blank the badge and show
                                // the empty message instead. The badge is looked up through
                                // getActivity, so the fragment must still be attached when the
                                // response arrives.
                                if (mCartAdapter.getCount() > 0) {
                                    getActivity().findViewById(R.id.txtCartCount).setVisibility(View.VISIBLE);
                                    ((TextView) getActivity().findViewById(R.id.txtCartCount)).setText(mCartAdapter.getCount() + "");

                                    mCartListView.setVisibility(View.VISIBLE);
                                    mEmptyTextView.setVisibility(View.GONE);
                                } else {
                                    getActivity().findViewById(R.id.txtCartCount).setVisibility(View.GONE);
                                    ((TextView) getActivity().findViewById(R.id.txtCartCount)).setText("");

                                    mCartListView.setVisibility(View.GONE);
                                    mEmptyTextView.setVisibility(View.VISIBLE);
                                }

                                break;
                            // Any other server code only shows a toast; the adapter keeps whatever
                            // state it had.
                            default:
                                Toast.makeText(getActivity(), "알림 바구니를 조회하지 못했습니다.", Toast.LENGTH_SHORT).show();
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
    public void onPause() {
        super.onPause();
        // Cancels through the tag shared by every request in this class, covering both list loads
        // and attend or pay requests still pending.
        RequestHelper.cancelRequest(getActivity(), CartFragment.class.getName());
        ((TextView)getActivity().findViewById(R.id.txtCart)).setTextColor(Color.parseColor("#8d8e8e"));
        mOpened = false;
        getActivity().findViewById(R.id.layoutBottomMenu).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        ((TextView)getActivity().findViewById(R.id.txtCart)).setTextColor(Color.parseColor("#00a8ff"));
        mOpened = true;
        // The bottom menu is hidden only while the cart is showing; onPause makes it visible
        // again.
        getActivity().findViewById(R.id.layoutBottomMenu).setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for every result, whatever the request and result codes are.
        getCartList();
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isOpened() {
        return mOpened;
    }

    /**
     * Array adapter over ScheduleModel rows; getView inflates a new row_cart view for every call
     * instead of reusing convertView.
     */
    private class CartAdapter extends ArrayAdapter<ScheduleModel> {

        public CartAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ScheduleModel scheduleModel = this.getItem(position);
            // Formats the start date as year-month-day followed by 24-hour hour and minute.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            View listItem = inflater.inflate(R.layout.row_cart, parent, false);

            ((TextView) listItem.findViewById(R.id.txtTitle)).setText(scheduleModel.getTitle());
            ((TextView) listItem.findViewById(R.id.txtDate)).setText(sdf.format(scheduleModel.getStartDate().getTime()));

            TextView button = ((TextView) listItem.findViewById(R.id.txtButton));
            // Price is compared as a string: null, "" or "0" take the free attend branch, and any
            // other text, such as "5000", takes the paid branch.
            if (scheduleModel.getPrice() != null && !"".equals(scheduleModel.getPrice()) && !"0".equals(scheduleModel.getPrice())) {
                // In the paid branch txtWon is removed from layout with GONE; the free branch uses
                // INVISIBLE, which keeps its space.
                listItem.findViewById(R.id.txtWon).setVisibility(View.GONE);
                button.setText("결제");
                button.setBackgroundColor(Color.parseColor("#ff9000"));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Payment is only sent when the dialog's positive button is pressed; other
                        // dismissals send nothing.
                        ConfirmDialog dialog = new ConfirmDialog(getActivity());
                        dialog.setTitle("결제하기");
                        dialog.setContent("결제하시겠습니까?");
                        dialog.setPositive("결제", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends the same schedule_seq and "attend" status as the free
                                // branch, to the invite response endpoint; a JSONException from
                                // put is only printed and the request is still sent.
                                JSONObject data = new JSONObject();
                                try {
                                    data.put("schedule_seq", scheduleModel.getSeq());
                                    data.put("status", "attend");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                RequestHelper.request(getActivity(), ServerConfig.SCHEDULE_INVITE_RESPONSE_URI, data, CartFragment.class.getName(), new RequestHelper.RequestCallback() {
                                    @Override
                                    public void onResponse(JSONObject response, VolleyError error) {
                                        if (response == null) {
                                            Toast.makeText(getActivity(), "결제 실패했습니다.", Toast.LENGTH_SHORT).show();
                                        } else {
                                            try {
                                                switch (response.getInt("code")) {
                                                    case ServerConfig.RET_SUCCESS:
                                                        Toast.makeText(getActivity(), "결제했습니다.", Toast.LENGTH_SHORT).show();
                                                        // Reloading after success lets the cart drop or
                                                        // refresh the paid row from the server's answer.
                                                        getCartList();
                                                        break;
                                                    default:
                                                        Toast.makeText(getActivity(), "결제 실패했습니다.", Toast.LENGTH_SHORT).show();
                                                        break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                // The dialog closes right after the request is queued, without
                                // waiting for the response.
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
            } else {
                listItem.findViewById(R.id.txtWon).setVisibility(View.INVISIBLE);
                button.setText("참석");
                button.setBackgroundColor(Color.parseColor("#2791f2"));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same payload and endpoint as the paid branch, sent immediately without a
                        // confirmation dialog.
                        JSONObject data = new JSONObject();
                        try {
                            data.put("schedule_seq", scheduleModel.getSeq());
                            data.put("status", "attend");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        RequestHelper.request(getActivity(), ServerConfig.SCHEDULE_INVITE_RESPONSE_URI, data, CartFragment.class.getName(), new RequestHelper.RequestCallback() {
                            @Override
                            public void onResponse(JSONObject response, VolleyError error) {
                                if (response == null) {
                                    Toast.makeText(getActivity(), "참석 실패했습니다.", Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        switch (response.getInt("code")) {
                                            case ServerConfig.RET_SUCCESS:
                                                Toast.makeText(getActivity(), "모임에 참석합니다.", Toast.LENGTH_SHORT).show();
                                                // A successful attend reloads the whole cart list.
                                                getCartList();
                                                break;
                                            default:
                                                Toast.makeText(getActivity(), "참석 실패했습니다.", Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                    }
                });
            }

            // Runs for both branches; the photo address is USER_PHOTO_URI with the row owner's
            // photo path appended.
            RequestHelper.imageRequest(getContext(), ServerConfig.USER_PHOTO_URI + scheduleModel.getUserPhotoUrl()
                    , (ImageView) listItem.findViewById(R.id.imgPhoto));

            return listItem;
        }
    }
}
