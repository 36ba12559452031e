/*
 * Shows one policy document (user, recharge or privacy terms) rendered as Markdown in a text view.
 * It first shows a cached copy from shared preferences, keyed by policy type, then refreshes it
 * with an async POST. The response is converted, re-cached under the same key and re-rendered. A
 * loading dialog opened in initData is closed by updateText or by the failure branches. When
 * started with the confirm flag, a confirm bar appears. Accepting stores agreement and may open
 * MainActivity. Declining, the back key or the back arrow finish this screen and MainActivity and
 * then exit the process.
 */
package com.app.batterymon.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.apiUtil.DialogUtil;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.PolicyRequest;
import com.app.batterymon.util.SharePreferencesUtil;
import com.squareup.okhttp.Request;

import ru.noties.markwon.Markwon;

public class PolicyActivity extends AppCompatActivity {

    private TextView fre_area;
    private LinearLayout ll_confirm;
    /**
     * Read from the intent in initView; while true, every way of leaving the screen except
     * accepting goes through disagree.
     */
    private boolean needConfirm = false;

    private TextView tv_content;
    private int policyType;
    /**
     * Intent extra keys: the int policy type and the boolean that enables the confirm bar.
     */
    public static final String TAG_POLICY_TYPE="TAG_POLICY_TYPE";
    public static final String TAG_NEED_COMFIRM="TAG_NEED_COMFIRM";

    /**
     * Policy type codes sent to the server and appended to the cache key. TAG_RECHARGE is
     * rewritten to TAG_USER in initData, so type 2 reads and writes the same cache entry and
     * request as type 3.
     */
    public static final int TAG_RECHARGE = 2;
    public static final int TAG_USER = 3;
    public static final int TAG_PRAVICY = 4;

    private String dataPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        initView();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With confirmation pending, the back key declines and the process exits; otherwise the
        // default handling runs.
        if(needConfirm && keyCode == KeyEvent.KEYCODE_BACK){
            disagree();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Going by what each case calls, btn_recharge is the decline button and btn_withdrad is the
     * accept button.
     */
    public void onClick(View view){
        switch (view.getId()){
			case R.id.arrow_finish:
				if(needConfirm){
					disagree();
				} else{
					finish();
				}
				break;
            case R.id.btn_recharge:
                disagree();
                break;
            case R.id.btn_withdrad:
                agree();
                break;
            default:
                break;
        }
    }

    private void initView(){
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        // Removes the action bar shadow on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0f);
        }
        fre_area = (TextView) findViewById(R.id.fre_area);
        tv_content = findViewById(R.id.tv_content);

        ll_confirm = findViewById(R.id.ll_confirm);
        needConfirm = getIntent().getBooleanExtra(TAG_NEED_COMFIRM,false);
        // The confirm bar is only ever made visible here; without the flag it keeps its layout
        // visibility.
        if(needConfirm){
            ll_confirm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This stores acceptance. MainActivity is started only when no MainActivity instance is
     * held, so an already open main screen is not started a second time.
     */
    private void agree(){
        SharePreferencesUtil.saveBolleanData(SharePreferencesUtil.TAG_AGREE_ITEM, true);
        if(MainActivity.mainActivity == null){
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Finishes both screens and then ends the process with System.exit(0). Any exception on the
     * way is swallowed.
     */
    private void disagree(){
        try {
            finish();
            if (null != MainActivity.mainActivity) {
                MainActivity.mainActivity.finish();
            }
            System.exit(0);
        }catch (Exception e)
        {

        }
    }

    private void initData(){

		try {
			// The dialog opened here stays up until updateText runs or the request fails or
			// returns empty.
			DialogUtil.showDialog(this);
		}catch(Exception e){
			e.printStackTrace();
		}
        policyType = getIntent().getIntExtra(TAG_POLICY_TYPE,0);
        // A missing or non-positive type only shows a toast. Loading continues, the switch matches
        // no case so the title keeps its layout text, and type 0 is used for the cache key and the
        // request.
        if(policyType <= 0){
            Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
        }
        switch (policyType){
            case TAG_RECHARGE:
                policyType = TAG_USER;
                fre_area.setText(getResources().getText(R.string.lable_name_recharge_protocol2));
                break;
            case TAG_USER:
                fre_area.setText(getResources().getText(R.string.lable_name_user_protocol));
                break;
            case TAG_PRAVICY:
                fre_area.setText(getResources().getText(R.string.lable_name_pravice_policy));
                break;
        }
        // A cache hit renders at once, and because updateText closes the dialog, the dialog
        // disappears before the network result arrives.
        dataPolicy = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_POLICY+policyType);
        if(!TextUtils.isEmpty(dataPolicy)){
            updateText(dataPolicy);
        }
	
        getPolicyAbout();
    }

    private void updateText(String data){
        // Logs the field dataPolicy, not the data argument.
        Log.d("TAG_LOG","updateText"+dataPolicy);
        try {
            Markwon.setMarkdown(tv_content,data);
        } catch (Exception e) {
            e.printStackTrace();
        }
		try {
			DialogUtil.closeDialog();
		}catch(Exception e){
		}
    }

    private void getPolicyAbout(){
        // Fetch the policy text for the current type and cache it
        Log.d("TAG_LOG","API_PROTOCOL start");
        // The request carries policyType after the recharge-to-user remap, matching the cache key
        // used in initData.
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/Operator/getprotocol"), new PolicyRequest(policyType),
                OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG","API_PROTOCOL e =="+e.getMessage());
                        DialogUtil.closeDialog();
                        try{
                            Toast.makeText(PolicyActivity.this, getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
                        }catch (Exception e2)
                        {

                        }

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("TAG_LOG","API_PROTOCOL response");
                        if(!TextUtils.isEmpty(response)){
                            Log.d("TAG_LOG","API_PROTOCOL response =="+response);
                            // Replaces the literal four-character sequence backslash r backslash n
                            // with <br> before caching. The cached copy is therefore already
                            // converted and is rendered as-is on the next start.
                            String policyText = response.replace("\\r\\n", "<br>");
                            // Overwrites the entry read in initData, so the newest server text
                            // wins.
                            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_POLICY+policyType,policyText);
                            updateText(policyText);
                        }else{
                            // An empty body leaves any cached text on screen and only closes the
                            // dialog and warns.
                            DialogUtil.closeDialog();
                            try {
                                Toast.makeText(PolicyActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                            }catch (Exception e2)
                            {

                            }

                        }
                    }
                });
    }
}
