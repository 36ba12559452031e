/*
 * Shows a pull-to-refresh list of help questions fetched from the server, where tapping a row
 * expands its answer, plus buttons for phone support, an external channel page and closing the
 * account. Loading begins with the widget's refresh: onRefresh empties objects, then getHelpList
 * posts a request and appends the reply's help items, which the adapter reads directly from
 * objects. Closing the account runs as a chain: a confirmation dialog, then the withdrawMember
 * request, then a second dialog on success. After that, logout clears the stored login data and
 * finishes the activity half a second later.
 */
package com.app.batterymon.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.BaseRequest;
import com.app.batterymon.net.bean.requst.WithdrawMemberRequest;
import com.app.batterymon.net.bean.response.BaseResponse;
import com.app.batterymon.net.bean.response.HelpListResponse;
import com.app.batterymon.net.bean.response.helpList.HelpItem;
import com.app.batterymon.uiPlugin.refresh.SwipeRefreshAdapterView;
import com.app.batterymon.uiPlugin.refresh.SwipeRefreshRecyclerView;
import com.app.batterymon.util.Helper;
import com.app.batterymon.util.SharePreferencesUtil;
import com.app.batterymon.util.Utility;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own pull-to-refresh and load-more listener, so the list widget calls back into
 * onRefresh and onListLoad here.
 */
public class CustomerServiceActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshAdapterView.OnListLoadListener {

    /**
     * Backing list shared by the adapter and the network callback. Only onRefresh clears it, and
     * each non-null reply appends to it.
     */
    private List<HelpItem> objects = new ArrayList<HelpItem>();
    private SwipeRefreshRecyclerView swipeRefreshRecyclerView;
    private HelpListResponse helpListResponse;

    private RecyclerViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        initView();
        initData();
    }

    /**
     * Needs setContentView to have run first, since it looks views up. The listeners and adapter
     * are attached before autoRefresh so the first refresh has somewhere to deliver its data.
     */
    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_user_center);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        TextView frgArea = (TextView) findViewById(R.id.fre_area);
        frgArea.setText(getResources().getText(R.string.activity_name_customer_service));

        swipeRefreshRecyclerView = (SwipeRefreshRecyclerView) findViewById(R.id.question_list);
        swipeRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        //监听加载更多
        swipeRefreshRecyclerView.setOnListLoadListener(this);
        //监听下拉刷新
        swipeRefreshRecyclerView.setOnRefreshListener(this);

        adapter = new RecyclerViewAdapter();
        swipeRefreshRecyclerView.setAdapter(adapter);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null parent means the layout root's own layout_* attributes are not applied when
        // inflating.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_empty, null);
        swipeRefreshRecyclerView.setEmptyView(layout);

        // This text appears once setLoadCompleted(true) marks the end of the list.
        swipeRefreshRecyclerView.getLoadConfig().setLoadCompletedText(getResources().getString(R.string.lable_name_data_no_more));
        // No other code in this class calls onRefresh or getHelpList directly, so the first list
        // load depends on this refresh.
        swipeRefreshRecyclerView.autoRefresh(R.color.colorPrimary);
    }

    private void initData() {
    }

    /**
     * Sends an empty BaseRequest and appends the reply's items rather than replacing them, so the
     * caller must clear objects first, as onRefresh does. Both callbacks reset loading and
     * refreshing, so the spinner stops whether the request succeeds or fails.
     */
    private void getHelpList () {

        Log.d("TAG_LOG", "API_GET_HELP_LIST start");

        BaseRequest baseRequest = new BaseRequest();

        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/help/helplist"), baseRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<HelpListResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_HELP_LIST e ==" + e.getMessage());

                swipeRefreshRecyclerView.setLoading(false);
                swipeRefreshRecyclerView.setRefreshing(false);
            }

            @Override
            public void onResponse(HelpListResponse response) {

                Log.d("TAG_LOG", "API_GET_HELP_LIST response");

                if (response != null) {
                    Log.d("TAG_LOG", "API_GET_HELP_LIST response ==" + new Gson().toJson(response));

                    objects.addAll(response.help);
                    adapter.notifyDataSetChanged();
                } else {
                    // A null reply shows a no-data alert, and the indicators are still stopped
                    // below.
                    Utility.AlertDialog("", getResources().getString(R.string.lable_name_no_data), CustomerServiceActivity.this);
                }

                swipeRefreshRecyclerView.setLoading(false);
                swipeRefreshRecyclerView.setRefreshing(false);

                // Set after every reply, so load-more is never asked for a second page: the whole
                // list arrives in one request.
                swipeRefreshRecyclerView.setLoadCompleted(true);
            }
        });
    }

    /**
     * Dispatches on the clicked view's id. Any id not listed falls to default and does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_service_onlne: {
                Toast.makeText(this, getResources().getString(R.string.toast_function_developing), Toast.LENGTH_SHORT).show();
            }
            break;
            case R.id.btn_service_phone: {
                // Reads the number from MainActivity's static helpListResponse, not from this
                // screen's own fetch. If that response is missing or its number is empty, the tap
                // does nothing.
                if (MainActivity.helpListResponse != null && !TextUtils.isEmpty(MainActivity.helpListResponse.servicephone)) {
                    Helper.callPhone(this, MainActivity.helpListResponse.servicephone);
                }
            }
            break;
            case R.id.btn_kakaotalk_channel: {
                // ACTION_VIEW on a web URI needs an installed app that can handle it. Without one,
                // startActivity throws ActivityNotFoundException, which is caught here to show a
                // toast instead.
                try{
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://pf.kakao.com/_exampleChannel/")));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "No application can handle this request."
                            + " Please install a webbrowser",  Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            break;
            case R.id.btn_service_close:
                // Only opens a confirmation; nothing is sent to the server until the user presses
                // OK.
                showDialog(getResources().getString(R.string.lable_name_close_service_message));
                break;
            default:
                break;
        }
    }

    /**
     * OK leads to withdrawMember, while Cancel just dismisses the dialog with no request.
     */
    public void showDialog(String message){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                withdrawMember();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int sumthin) {}
        });
        builder.setTitle(R.string.lable_name_close_service);
        builder.show();
    }

    /**
     * Shown with the server's message after a successful withdrawal. It has no cancel button, so
     * only OK triggers logout; dismissing it another way leaves the local login data in place.
     */
    public void showLogoutDialog(String message){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        builder.setTitle(R.string.lable_name_close_service);
        builder.show();
    }

    /**
     * Posts the stored token together with the user id from MyApplication's userInfo. getUser() is
     * dereferenced without a check, so this expects a logged-in user.
     */
    public void withdrawMember()
    {
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        int user_id = MyApplication.myApplication.userInfo.getUser().getId();
        WithdrawMemberRequest request = new WithdrawMemberRequest(token, user_id);

        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/withdrawMember"), request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BaseResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_WITHDRAW_MEMBER e ==" + e.getMessage());

                // The error alert is wrapped in try/catch, so any exception raised while showing
                // it is only logged and not thrown out of the callback.
                try {
                    Utility.AlertDialog(getResources().getString(R.string.lable_name_close_service), e.getMessage(), CustomerServiceActivity.this);

                } catch (Exception exception) {
                    Log.e(getClass().getName(), exception.getMessage());
                }
            }

            @Override
            public void onResponse(BaseResponse baseResponse) {
                Log.d("TAG_LOG", "API_WITHDRAW_MEMBER response ==" + new Gson().toJson(baseResponse));

                if (baseResponse != null) {
                    // Code 1 leads to the logout dialog, and any other code shows the server's
                    // info text in an alert. A null reply does nothing.
                    if (baseResponse.code == 1) {
                        showLogoutDialog(baseResponse.info);
                    } else {
                        Utility.AlertDialog(getResources().getString(R.string.lable_name_close_service), baseResponse.info, CustomerServiceActivity.this);
                    }
                }
            }
        });
    }

    /**
     * The LoginManager sign-out is wrapped so that any exception is only printed and the local
     * cleanup still runs. After that, null is written over each stored login key.
     */
    public void logout() {
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, null);
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE, null);
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PICTURE, null);
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME, null);
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_BIND_PHONE, null);
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_SOCIAL_ID, null);
        // TimerTask runs on the timer's background thread, so finish() is posted back to the UI
        // thread with runOnUiThread after the 500 ms delay.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }, 500);
    }
    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Clears before fetching because getHelpList appends. Notifying now makes the list, or its
        // empty view, show the cleared state while the request is in flight.
        objects.clear();
        adapter.notifyDataSetChanged();
        getHelpList();
    }

    /**
     * 加载更多
     */
    @Override
    public void onListLoad() {
        //加载结束依然使用这两个方法
        swipeRefreshRecyclerView.setLoading(false);
        // No paging request is made here; the indicators are stopped and the list is marked
        // complete, so this callback is not expected again.
        swipeRefreshRecyclerView.setRefreshing(false);

        //如果服务器数据全部加载完毕，则调用该方法。下次将不再触发onListLoad回调
        swipeRefreshRecyclerView.setLoadCompleted(true);
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Reads objects directly, so every change to that list has to be followed by a notify call on
     * this adapter.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {

            return objects.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(CustomerServiceActivity.this).inflate(R.layout.recycler_view_item_questions, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // position stays within range because getItemCount reports objects.size().
            HelpItem item = objects.get(position);

            MyViewHolder myViewHolder = (MyViewHolder) holder;

            myViewHolder.tv_question.setText(item.question);
            myViewHolder.tv_question_answer.setText(item.answer);
            // A recycled row starts collapsed, as the layout has it.
            myViewHolder.tv_question_answer.setVisibility(View.GONE);
            myViewHolder.img_arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));

            // A new listener replaces the previous item's one on every bind. It toggles the
            // answer's visibility and the arrow together so the two always match. The expanded
            // state lives only in the view, so a row rebound after scrolling starts collapsed
            // again.
            myViewHolder.ll_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((MyViewHolder) holder).tv_question_answer.getVisibility() == View.VISIBLE) {
                        ((MyViewHolder) holder).tv_question_answer.setVisibility(View.GONE);
                        ((MyViewHolder) holder).img_arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
                    } else {
                        ((MyViewHolder) holder).tv_question_answer.setVisibility(View.VISIBLE);
                        ((MyViewHolder) holder).img_arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
                    }
                }
            });

        }

        /**
         * Holds the four row views, looked up once for each inflated row.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_click;
            TextView tv_question;
            TextView tv_question_answer;
            ImageView img_arrow;

            MyViewHolder(View itemView) {
                super(itemView);
                ll_click = (LinearLayout) itemView.findViewById(R.id.ll_click);
                tv_question = (TextView) itemView.findViewById(R.id.tv_question);
                tv_question_answer = (TextView) itemView.findViewById(R.id.tv_question_answer);
                img_arrow = (ImageView) itemView.findViewById(R.id.img_arrow);
            }
        }
    }
}
