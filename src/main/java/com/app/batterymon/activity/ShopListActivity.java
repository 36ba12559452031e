/*
 * Shows a searchable, refreshable list of sellers and fills each row with that seller's stock
 * figures. Swipe refresh, load-more and search submit all reset or extend the shared `objects`
 * list and then call `getShopList`. `getShopList` posts one seller request and appends the reply
 * to `objects`, which `RecyclerViewAdapter` reads by position. Binding a row starts a separate
 * stock request through `getSellerStock`, and its reply is written back only if the row still
 * shows the same seller. A tapped row opens `ShopDetailActivity` with that seller as an extra.
 */
package com.app.batterymon.activity;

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
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.GetSellerRequest;
import com.app.batterymon.net.bean.requst.GetSellerStockRequest;
import com.app.batterymon.net.bean.response.GetSellerResponse;
import com.app.batterymon.net.bean.response.GetSellerStockResponose;
import com.app.batterymon.uiPlugin.refresh.SwipeRefreshAdapterView;
import com.app.batterymon.uiPlugin.refresh.SwipeRefreshRecyclerView;
import com.app.batterymon.util.ApiCallback;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists sellers for the location held in MainActivity.mainActivity. A swipe reloads the
 * list, load-more adds rows, and a submitted search replaces the list with results for the query
 * text.
 */
public class ShopListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshAdapterView.OnListLoadListener, SearchView.OnQueryTextListener {

    /**
     * Intent extra key under which the tapped `GetSellerResponse` is handed to
     * `ShopDetailActivity`.
     */
    public static final String TAG_SHOP_DETAIL = "TAG_SHOP_DETAIL";

    private static final int PAGESIZE = 10;

    private SearchView sv_search;
    /**
     * Latest query text, set on every keystroke as well as on submit. Null or empty makes
     * `getShopList` reuse the main activity's request, so an unsubmitted query still changes what
     * the next refresh or load-more fetches.
     */
    private String searchStr;


    private SwipeRefreshRecyclerView swipeRefreshRecyclerView;
    private RecyclerViewAdapter adapter;
    /**
     * Backing list for the adapter: cleared by refresh and search submit, appended by each seller
     * reply, and read by position in `onBindViewHolder`.
     */
    private List<GetSellerResponse> objects = new ArrayList<GetSellerResponse>();

    /**
     * Set to 0 on refresh and submit, and raised by one on each load-more.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);

        initView();
    }

    private void initView(){
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getSupportActionBar().setElevation(0);

        TextView fre_area = (TextView)findViewById(R.id.fre_area);
        fre_area.setText(getResources().getText(R.string.activity_name_shop_list));



        sv_search = (SearchView) findViewById(R.id.sv_search);
        sv_search.setOnQueryTextListener(this);

        swipeRefreshRecyclerView = (SwipeRefreshRecyclerView) findViewById(R.id.shop_list);
        swipeRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        swipeRefreshRecyclerView.setOnListLoadListener(this);
        swipeRefreshRecyclerView.setOnRefreshListener(this);

        adapter = new RecyclerViewAdapter();

        swipeRefreshRecyclerView.setAdapter(adapter);

        LinearLayout layout =
                (LinearLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_empty, null);
        swipeRefreshRecyclerView.setEmptyView(layout);
        swipeRefreshRecyclerView.getLoadConfig().setLoadCompletedText(getResources().getString(R.string.lable_name_data_no_more));
        swipeRefreshRecyclerView.autoRefresh(R.color.colorPrimary);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // The list is emptied and redrawn before the request, so refreshed results replace the old
        // rows instead of being added after them.
        currentPage = 0;
        objects.clear();
        adapter.notifyDataSetChanged();
        getShopList();
    }

    @Override
    public void onListLoad() {
        // Load-more does not clear `objects`, so the reply is added below the rows already shown.
        currentPage ++;
        getShopList();
    }

    @Override
    public boolean onQueryTextChange(String s) {
        searchStr = s;
        // Returning false keeps the default `SearchView` handling; typing alone starts no request.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        searchStr = s;
        // A submit works like a refresh but with the new query, so results for the query replace
        // the current list.
        currentPage = 0;
        objects.clear();
        adapter.notifyDataSetChanged();
        getShopList();
        return false;
    }

    private void getShopList(){
        Log.d("TAG_LOG", "getShopList start");
        // Without the main activity there is no location to search from, so nothing is requested
        // and the spinner stops.
        if(MainActivity.mainActivity == null) {
            swipeRefreshRecyclerView.setRefreshing(false);
            return;
        }

        // A latitude of 0 or below counts as no location: nothing is requested, the spinner stops
        // and a toast is shown instead.
        if((MainActivity.mainActivity.getSellerRequest != null) && (MainActivity.mainActivity.getSellerRequest.latitude > 0)) {
            GetSellerRequest getSellerRequest;
            // With `searchStr` null or "" the same request object held by `MainActivity` is sent
            // as is; with text such as "abc" a new request built from that text is sent. The
            // latitude check above still applies when searching.
            if(TextUtils.isEmpty(searchStr))
                getSellerRequest = MainActivity.mainActivity.getSellerRequest;
            else
                getSellerRequest = new GetSellerRequest(searchStr);

            OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/getseller")
                    , getSellerRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<List<GetSellerResponse>>() {

                        @Override
                        public void onError(Request request, Exception e) {
                            Log.d("TAG_LOG", "API_GET_SELLER e ==" + e.getMessage());

                            // A failed seller request shows a toast and stops both the load-more
                            // and refresh indicators, leaving `objects` as it was.
                            Toast.makeText(ShopListActivity.this, ShopListActivity.this.getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();

                            swipeRefreshRecyclerView.setLoading(false);
                            swipeRefreshRecyclerView.setRefreshing(false);
                        }

                        @Override
                        public void onResponse(List<GetSellerResponse> response) {
                            Log.d("TAG_LOG", "API_GET_SELLER response");

                            if (response != null) {
                                Log.d("TAG_LOG", "API_GET_SELLER response ==" + new Gson().toJson(response));
                                // Rows are appended in reply order with no check for sellers
                                // already in the list.
                                objects.addAll(response);
                                adapter.notifyDataSetChanged();
                                swipeRefreshRecyclerView.setLoading(false);
                                swipeRefreshRecyclerView.setRefreshing(false);
                                // Each non-null reply marks loading as completed, so the list
                                // shows the "no more data" text set in `initView`.
                                swipeRefreshRecyclerView.setLoadCompleted(true);
                            }
                        }
                    });
        }else{
            swipeRefreshRecyclerView.setRefreshing(false);
            Toast.makeText(ShopListActivity.this, ShopListActivity.this.getResources().getString(R.string.toast_location_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    public void onClick(View v){
        // Only the back arrow's id is handled; clicks from any other view do nothing.
        switch (v.getId()){
            case R.id.arrow_finish:
                finish();
                break;
        }
    }

    /**
     * Posts one stock request for the given seller id. The callback's `onResponse` runs only for a
     * non-null reply; on failure the error is only logged, and the callback's `onError` is never
     * called from here.
     */
    private void getSellerStock(int sellerId, final ApiCallback apiCallback) {
        Log.d("TAG_LOG", "API_GET_SELLER_STOCK start");
        GetSellerStockRequest getSellerStockRequest = new GetSellerStockRequest(sellerId);

        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/getseller/stock")
                , getSellerStockRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetSellerStockResponose>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_SELLER_STOCK e ==" + e.getMessage());
                    }

                    @Override
                    public void onResponse(GetSellerStockResponose response) {
                        Log.d("TAG_LOG", "API_GET_SELLER_STOCK response");

                        if (response != null) {
                            Log.d("TAG_LOG", "API_GET_SELLER_STOCK response ==" + new Gson().toJson(response));
                            apiCallback.onResponse(response);
                        }
                    }
                });
    }

    /**
     * Reads rows straight from `objects`, so every change to that list must be followed by a
     * `notifyDataSetChanged` call, as the activity's handlers do.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerWalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflating with the parent but attachToRoot false gives the row its layout params
            // from the list while leaving attachment to `RecyclerView`.
            return new RecyclerWalletViewHolder(LayoutInflater.from(ShopListActivity.this).inflate(R.layout.recycler_view_item_income, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position){
            // `item` is final so the click listener and the stock callback below capture the
            // seller bound at this moment.
            final GetSellerResponse item = objects.get(position);

            RecyclerWalletViewHolder itemHolder = (RecyclerWalletViewHolder) holder;

            // The tag holds this seller so the stock reply can compare it by reference with
            // whatever the recycled row shows when the reply arrives.
            itemHolder.itemView.setTag(item);
            itemHolder.text_shop_name.setText(item.name);
            itemHolder.text_shop_addr.setText(item.addr);

            itemHolder.my_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShopListActivity.this, ShopDetailActivity.class);
                    // The seller object itself travels as the extra, so `ShopDetailActivity` reads
                    // it back under `TAG_SHOP_DETAIL`.
                    intent.putExtra(TAG_SHOP_DETAIL, item);
                    startActivity(intent);
                }
            });

            // The borrow field shows stock and the back field shows surplus for this seller, unless
            // the row has been bound to another seller before the reply came.
            getSellerStock(item.id, new ApiCallback<GetSellerStockResponose>() {
                @Override
                public void onResponse(GetSellerStockResponose response) {
                    if(response != null && holder.itemView.getTag() == item){
                        ((RecyclerWalletViewHolder) holder).text_shop_borrow.setText(String.valueOf(response.stock));
                        ((RecyclerWalletViewHolder) holder).text_shop_back.setText(String.valueOf(response.surplus));
                    }
                }

                @Override
                public void onError(int errorCode, String errStr) {

                }
            });
        }

        @Override
        public int getItemCount(){
            return objects.size();
        }

        /**
         * Looks up the five row views once per inflated row so binding only sets their text and
         * listener.
         */
        class RecyclerWalletViewHolder extends RecyclerView.ViewHolder {
            LinearLayout my_list_item;
            TextView text_shop_name;
            TextView text_shop_addr;
            TextView text_shop_borrow;
            TextView text_shop_back;

            public RecyclerWalletViewHolder(View itemView) {
                super(itemView);
                my_list_item = (LinearLayout) itemView.findViewById(R.id.my_list_item);
                text_shop_name = (TextView) itemView.findViewById(R.id.text_shop_name);
                text_shop_addr = (TextView) itemView.findViewById(R.id.text_shop_addr);
                text_shop_borrow = (TextView) itemView.findViewById(R.id.text_shop_borrow);
                text_shop_back = (TextView) itemView.findViewById(R.id.text_shop_back);
            }
        }
    }
}
