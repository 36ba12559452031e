/*
 * Lists the signed-in user's lease orders in a swipe-to-refresh recycler and opens
 * BorrowDetailActivity for a tapped row. A pull, or autoRefresh, runs onRefresh, which clears the
 * list and calls getBorrowHistory. The list-load callback raises currentPage and calls
 * getBorrowHistory again. Each request carries only the stored token, and every successful reply
 * is appended to objects, which the adapter reads directly. The static needRefresh flag is cleared
 * in onCreate and set by BorrowDetailActivity; onResume uses it to start a fresh refresh. Each row
 * works out its cost text from payable_amount, remarks, status and payment state.
 */
package com.app.batterymon.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.app.batterymon.net.bean.requst.BaseTokenRequest;
import com.app.batterymon.net.bean.response.BorrowHistoryResponse;
import com.app.batterymon.net.bean.response.Leaseorder;
import com.app.batterymon.uiPlugin.refresh.SwipeRefreshAdapterView;
import com.app.batterymon.uiPlugin.refresh.SwipeRefreshRecyclerView;
import com.app.batterymon.util.SharePreferencesUtil;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BorrowHistoryActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshAdapterView.OnListLoadListener{

    /**
     * Only onCreate sets this back to false, so once BorrowDetailActivity sets it, every later
     * onResume of this instance triggers a refresh.
     */
    public static boolean needRefresh = false;
    private SwipeRefreshRecyclerView swipeRefreshRecyclerView;
    /**
     * Shared by the adapter and the request callbacks. onRefresh empties it, and each accepted
     * reply appends to it.
     */
    private List<Leaseorder> objects = new ArrayList<>();
    private RecyclerViewAdapter adapter;

    /**
     * Reset to 0 by onRefresh and raised by onListLoad.
     */
    private int currentPage; //当前页码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needRefresh = false;
        setContentView(R.layout.activity_borrow_history);

        initView();
    }

    private void initView(){
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0.0F);
        }

        ((TextView) this.findViewById(R.id.fre_area)).setText(this.getResources().getText(R.string.lable_name_borrow_history));

        swipeRefreshRecyclerView = (SwipeRefreshRecyclerView) findViewById(R.id.borrow_list);

        swipeRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        swipeRefreshRecyclerView.setOnListLoadListener(this);
        swipeRefreshRecyclerView.setOnRefreshListener(this);
        adapter = new RecyclerViewAdapter();
        swipeRefreshRecyclerView.setAdapter(adapter);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams")
        LinearLayout empty = (LinearLayout) inflater.inflate(R.layout.layout_empty, null);
        swipeRefreshRecyclerView.setEmptyView(empty);

        // This text goes with the load-completed state, which onResponse sets after every reply.
        swipeRefreshRecyclerView.getLoadConfig().setLoadCompletedText(getResources().getString(R.string.lable_name_data_no_more));
        // Starts the first load as soon as the view is set up, with the primary colour on the
        // indicator.
        swipeRefreshRecyclerView.autoRefresh(R.color.colorPrimary);
    }

    @Override
    public void onRefresh() {
        // The list is emptied and the adapter notified before the request. This keeps a refresh
        // from appending to old rows, and keeps the RecyclerView from binding positions that no
        // longer exist.
        currentPage = 0;
        objects.clear();
        adapter.notifyDataSetChanged();
        getBorrowHistory();
    }

    @Override
    public void onListLoad() {
        // Each scroll-to-end load appends the next reply after the rows already shown.
        currentPage++;
        getBorrowHistory();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Any exception from autoRefresh is caught and printed, so resuming the activity never
        // fails on it.
        if(needRefresh){
            try {
                swipeRefreshRecyclerView.autoRefresh(R.color.colorPrimary);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Back goes to MainActivity with FLAG_ACTIVITY_CLEAR_TOP instead of just finishing. If
     * that activity is already in the task, everything above it, this one included, is closed.
     */
    @Override
    public void onBackPressed(){
        // Does the same as the arrow_finish case in onClick.
        Intent intent=new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return objects.size();
        }

        @Override
        public RecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerViewAdapter.MyViewHolder viewHolder = new RecyclerViewAdapter.MyViewHolder(
                    LayoutInflater.from(BorrowHistoryActivity.this).inflate(R.layout.recycler_view_item_borrow_history,
                            parent, false));
            return viewHolder;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // final so the click listener below opens this row's own order.
            final Leaseorder item =  objects.get(position);

            MyViewHolder mHolder = (MyViewHolder)holder;

            // Row views are recycled, so the unpaid banner is hidden on every bind. Otherwise a
            // row could keep the banner left by an earlier order.
            mHolder.ll_fail_paid.setVisibility(View.GONE);

            mHolder.tv_shop_name.setText(item.name);
            mHolder.tv_time.setText(item.date);

            String order_cost="";
            // With a payable_amount, the row shows the grouped amount and the currency symbol.
            // Example: payable "3000", status 2, is_paid 0 and real_amount "3000" turn the text
            // into the unpaid label, show the banner and hide the symbol.
            if(!TextUtils.isEmpty(item.payable_amount)) {
                try {
                    order_cost = String.format(Locale.getDefault(), "%,d", Integer.parseInt(item.payable_amount));
                } catch (Exception e) {
                    order_cost = item.payable_amount;
                }
                mHolder.tv_cost.setText(order_cost);
                mHolder.tv_currency_symbol.setVisibility(View.VISIBLE);
                if(item.status==2){
                    int amount = Integer.parseInt(item.amount);
                    int sum_pay_amount = Integer.parseInt(item.sum_pay_amount);
                    int real_amount = item.real_amount==null ? 0 : Integer.parseInt(item.real_amount);

                    int is_paid = item.is_paid;// 0 = unpaid
                    if(is_paid==0&&real_amount>0) {
                        mHolder.tv_cost.setText(getResources().getString(R.string.text_nonpaid));
                        mHolder.ll_fail_paid.setVisibility(View.VISIBLE);
                        mHolder.tv_currency_symbol.setVisibility(View.GONE);
                    }
                }
            } else {
                // Without a payable_amount, numeric remarks are grouped, so "1500" shows as
                // "1,500". Other remarks are shown as they are, and empty remarks fall back to the
                // status labels.
                if(!TextUtils.isEmpty(item.remarks)) {
                    try {
                        order_cost = String.format(Locale.getDefault(), "%,d", Integer.parseInt(item.remarks));
                    } catch (Exception e) {
                        order_cost = item.remarks;
                    }
                    mHolder.tv_cost.setText(order_cost);
                } else {
                    switch (item.status) {
                        case 1:
                            mHolder.tv_cost.setText(getResources().getString(R.string.tag_borrow_ing));
                            break;
                        case 2:
                            int amount = Integer.parseInt(item.amount);
                            int sum_pay_amount = Integer.parseInt(item.sum_pay_amount);
                            int real_amount = item.real_amount==null ? 0 : Integer.parseInt(item.real_amount);

                            int is_paid = item.is_paid;// 0 = unpaid
                            // Same unpaid rule as the detail screen: status 2 with is_paid 0 and a
                            // positive real_amount.
                            if(is_paid==0&&real_amount>0) {
                                mHolder.tv_cost.setText(getResources().getString(R.string.text_nonpaid));
                                mHolder.ll_fail_paid.setVisibility(View.VISIBLE);
                            } else {
                                mHolder.tv_cost.setText(getResources().getString(R.string.tag_borrow_finished));
                            }
                            break;
                        case 3:
                            mHolder.tv_cost.setText(getResources().getString(R.string.tag_order_over_time));
                            break;
                        case 4:
                            mHolder.tv_cost.setText(getResources().getString(R.string.tag_order_unnormal));
                            break;
                        default:
                            mHolder.tv_cost.setText(item.remarks);
                    }
                }
                // No path without a payable_amount shows the currency symbol.
                mHolder.tv_currency_symbol.setVisibility(View.GONE);
            }

            // Each bind sets a new listener, which replaces the one left from the holder's earlier
            // item.
            mHolder.my_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BorrowHistoryActivity.this, BorrowDetailActivity.class);
                    intent.putExtra(BorrowDetailActivity.TAG_BORROW_INFO, item);
                    startActivity(intent);

                }
            });
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_shop_name, tv_time, tv_cost, tv_currency_symbol;
            LinearLayout ll_fail_paid;
            LinearLayout my_list_item;

            public MyViewHolder(View view) {
                super(view);
                my_list_item = (LinearLayout) view.findViewById(R.id.my_list_item);
                tv_shop_name=view.findViewById(R.id.tv_shop_name);
                tv_time=view.findViewById(R.id.tv_time);
                tv_cost=view.findViewById(R.id.tv_cost);
                tv_currency_symbol=view.findViewById(R.id.tv_currency_symbol);

                ll_fail_paid=view.findViewById(R.id.ll_fail_paid);
            }
        }
    }

    /**
     * Needs a stored token. Without one it shows the not-logged-in toast, stops the refresh
     * indicator and sends nothing.
     */
    private void getBorrowHistory(){

        Log.d("TAG_LOG", "API_BORROW_HISTORY start");

        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // Without a stored token nothing is sent. The refresh indicator is stopped here because no
        // callback will stop it.
        if(TextUtils.isEmpty(token)){
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            swipeRefreshRecyclerView.setRefreshing(false);
            return;

        }
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/Leaseorder/leaseorderlist"),
                new BaseTokenRequest(token),
                OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<BorrowHistoryResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_SELLER e ==" + e.toString());
                        // A reply that Gson could not read as an object, reported with this
                        // message, is shown as the no-history toast. Any other error shows the
                        // load-failure toast.
                        if(e!=null&&!TextUtils.isEmpty(e.getMessage())&&
                        e.getMessage().contains("Expected BEGIN_OBJECT but was STRING")){
                            Toast.makeText(BorrowHistoryActivity.this,
                                    getResources().getString(R.string.toast_no_borrow_history),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(BorrowHistoryActivity.this,
                                    getResources().getString(R.string.toast_load_more_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Both indicators are stopped on every error, so neither spinner stays on.
                        swipeRefreshRecyclerView.setLoading(false);
                        swipeRefreshRecyclerView.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(BorrowHistoryResponse response) {
                        Log.d("TAG_LOG", "API_GET_SELLER response");
                        // Codes up to 1 are accepted and their orders appended. Any other code, or
                        // a null reply, shows response.info when it exists and the empty-list
                        // string otherwise.
                        if(response!=null&&response.code<=1) {
                            Log.d("TAG_LOG", "API_GET_SELLER response ==" + new Gson().toJson(response));

                            objects.addAll(response.leaseorder);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(BorrowHistoryActivity.this,
                                    response!=null&&response.info!=null ? response.info : getString(R.string.empty_borrow_list),
                                    Toast.LENGTH_SHORT).show();
                        }

                        swipeRefreshRecyclerView.setLoading(false);
                        swipeRefreshRecyclerView.setRefreshing(false);
                        // Set after every reply, successful or not, so the list shows the
                        // no-more-data text from initView.
                        swipeRefreshRecyclerView.setLoadCompleted(true);
                    }
                });
    }

    @SuppressLint("NonConstantResourceId")
    public void onClick(View view){
        switch (view.getId()){
            case R.id.arrow_finish:
                Intent intent=new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
