/*
 * Gathers the server endpoint paths, the payment-mode codes and the success code in one table.
 * Relative paths become full URLs by prefixing them with a base domain that is fixed when the
 * class loads. getCustomerService posts an empty request to the help-list endpoint and reports the
 * outcome to an ApiCallback. Both network failures and empty responses reach the caller as
 * ERR_UNKNOWN with a localized message.
 */
package com.app.batterymon.apiUtil;

import android.content.Context;
import android.util.Log;

import com.app.batterymon.R;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.BaseRequest;
import com.app.batterymon.net.bean.response.HelpListResponse;
import com.app.batterymon.util.ApiCallback;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

public class ApiUrlUtIL {
    /**
     * Default base domain, used whenever the batterymon.api system property is not set.
     */
    private static final String DOMAIN_PROCUCE="https://api.chargehub.example/";
    /**
     * Resolved once at class load, so a later change to the property has no effect. An override
     * must end with a slash like the default, because the paths below have no leading slash.
     */
    public static final String DOMAIN_NOW=System.getProperty("batterymon.api", DOMAIN_PROCUCE);

    public static String getFullUrl(String url)
    {
        return DOMAIN_NOW+url;
    }

    /**
     * Paths relative to DOMAIN_NOW, used exactly as written; the case of segments varies
     * (LeaseOrder, leaseorder) and nothing normalizes it.
     */
    public static final String API_LOGIN="user/user/login";
    public static final String API_REGISTER="user/user/register";
    public static final String API_GET_SMS="user/Verificationcode/sendsmscode";
    public static final String API_CHECK_CODE="user/verificationcode/checkcode";
    public static final String API_FIND_MY_PASSWORD="user/user/find_back";

    public static final String API_GET_PRICE ="user/leaseorder/getprice";
    public static final String API_GET_RECHARGE_INFO ="user/user/rechargeinfo";
    public static final String API_RECHARGE_REQUEST ="user/user/dorecharge";
    public static final String API_RECHARGE_STRIPE_REQUEST ="user/Stripe/dorecharge";
    public static final String API_CARD_AUTH ="user/CreditCard/docreditauth";
    public static final String API_CARD_ADD ="user/CreditCard/addcreditcard";
    public static final String API_CARD_ADD_STRIPE ="user/Stripe/addCard";
    public static final String API_CARD_LIST ="user/CreditCard/creditCardList";
    public static final String API_CARD_DELETE ="user/CreditCard/deleteCreditCard";
    public static final String API_CARD_MODIFY ="user/CreditCard/modifyCreditCard";
    public static final String API_SETTING_ACTIVE_CARD ="user/creditcard/settingActiveCard";
    public static final String API_GET_USER_INFO ="user/user/getinfo";
    public static final String API_BORROW_HISTORY ="user/Leaseorder/leaseorderlist";
    public static final String API_BORROW_INFO ="user/leaseorder/leaseorderinfo";
    public static final String API_START_BORROW ="user/LeaseOrder/to_lease";
    public static final String API_START_RETURN ="user/leaseorder/to_return";
    public static final String API_QR_CODE_ID ="boxid";
    public static final String API_WITHDRAW ="user/user/returnbalance";
    public static final String API_PROTOCOL ="user/Operator/getprotocol";
    public static final String API_GET_SELLER_STOCK ="user/getseller/stock";
    public static final String API_GET_SELLER ="user/getseller";
    public static final String API_ADD_DEVICE_TOKEN ="user/user/androiddevicetoken";
    public static final String API_GET_HELP_LIST ="user/help/helplist";
    public static final String API_GET_SELLER_INFO ="user/getseller/info";
    public static final String API_GET_LEASE_NOTICE ="user/leaseorder/getleasenotice";
    public static final String API_GET_NICE_PAY_INFO ="user/Nicepay/get_nicepay_info";
    public static final String API_GET_NICE_PAY_RESULT ="user/Nicepay/nicepay_status";
    public static final String API_FIND_MY_PASSWORD_EMAIL ="user/Email/find_back";
    public static final String API_LOGIN_EMAIL ="user/Email/login";
    public static final String API_GET_EMAIL_CODE ="user/Email/sendemail";
    public static final String API_REGISTER_EMAIL ="user/Email/register";
    public static final String API_CHECK_SNSCODE ="user/Verificationcode/snscheckcode";
    public static final String API_CHECK_SNS_MOBILE ="user/Verificationcode/snscheckmobile";
    public static final String API_LOGIN_FACEBOOK ="user/Facebook/login";
    public static final String API_LOGIN_KAKAO ="user/kakao/login";
    public static final String API_LOGIN_NAVER ="user/naver/login";
    public static final String API_LOGIN_GOOGLE ="user/Google/login";
    public static final String API_DELETE_CUSTOMER_BILLING_KEY ="user/CreditCard/deleteCustomerBillingKey";
    public static final String API_RECHARGE_REFERENCE_REQUEST ="user/payfort/get_merchant_reference";
    public static final String API_CREATE_STRIPE_ID ="user/Stripe/addCustomer";
    public static final String API_GET_CUSTOMER_BILLING_KEY ="user/CreditCard/getCustomerBillingKey";
    public static final String API_WITHDRAW_MEMBER ="user/user/withdrawMember";
    public static final String API_ABOUT_PLATFORM ="user/user/getabout";
    /**
     * These two are absolute URLs; passing them to getFullUrl would prepend the domain and break
     * them.
     */
    public static final String API_TERM_OF_USE ="http://www.rentalsite.example/accessterm.html";
    public static final String API_PRIVACY ="http://www.rentalsite.example/privacy.html";
    public static final String API_GET_BALANCE_AND_DEPOSIT ="user/user/getbalance";

    /**
     * Script names relative to the base domain, with no user/ prefix.
     */
    public static final String API_INICIS="inicis_billing.php";
    public static final String API_NICE_PAY="nicepay_billing.php";
    public static final String API_KAKAO_PAY="kakaopay_billing.php";

    /**
     * Separate base URL, overridable through the batterymon.naver system property and, like
     * DOMAIN_NOW, fixed at class load.
     */
    public static final String API_NAVER_GET_USER_INFO=System.getProperty("batterymon.naver", "https://openapi.naver.com/");

    /**
     * The success code appears in both String and int form; WithdrawActivity compares
     * response.code with the literal 1, which equals API_CALLBACK_SUCCESS_INT.
     */
    public static final String API_CALLBACK_SUCCESS="1";
    public static final int API_CALLBACK_SUCCESS_INT=1;

    /**
     * Payment-mode codes are not contiguous (5, then 10–12, then 21–22), so compare against the
     * constants rather than testing ranges.
     */
    public static final int PAY_MODE_DEFAULT=1;
    public static final int PAY_MODE_INICIS=2;
    public static final int PAY_MODE_KAKAO=3;
    public static final int PAY_MODE_NICEPAY=4;
    public static final int PAY_MODE_OMISE=5;
    public static final int PAY_MODE_PAYFORT=10;
    public static final int PAY_MODE_STRIPE=11;
    public static final int PAY_MODE_NICE=12;
    public static final int PAY_MODE_CREDIT_CARD=21;
    public static final int PAY_MODE_KAKAO_PAY=22;

    public static final String KAKAO_CHANNEL_URL="https://pf.kakao.com/_channel/";

    /**
     * context is used only to look up message strings, and callBack must be non-null because both
     * outcomes call it. The request carries just a bare BaseRequest.
     */
    public static void getCustomerService(final Context context, final ApiCallback callBack)
    {
        Log.d("TAG_LOG","API_GET_HELP_LIST start");
        String url= ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_HELP_LIST);
        BaseRequest request=new BaseRequest();
        OkHttpClientManager.postAsyn(url,request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<HelpListResponse>()
        {
            @Override
            public void onError(Request request, Exception e)
            {
                Log.d("TAG_LOG","API_GET_HELP_LIST e =="+e.getMessage());
                // A network failure is reported with the load-more-failed text.
                callBack.onError(ApiCallback.ERR_UNKNOWN,context.getResources().getString(R.string.toast_load_more_fail));
            }

            @Override
            public void onResponse(HelpListResponse response)
            {
                Log.d("TAG_LOG","API_GET_HELP_LIST response");
                // A null response counts as a parse failure and uses a different message; since
                // the code is ERR_UNKNOWN in both cases, only the text tells them apart.
                if (response != null)
                {
                    // The response is serialized back to JSON only for the debug log.
                    Log.d("TAG_LOG","API_GET_HELP_LIST response =="+new Gson().toJson(response));
                    callBack.onResponse(response);
                }
                else
                    callBack.onError(ApiCallback.ERR_UNKNOWN,context.getResources().getString(R.string.toast_data_parse));
            }
        });
    }
}
