/*
 * Holds the user info reply as a nested UserBean plus the list of payment methods. The fields
 * carry no logic. The UserBean setters let the contact fields (mobile, email, Facebook and Google
 * ids and names) be changed in place on the kept copy.
 */
package com.app.batterymon.bean;

import com.app.batterymon.net.bean.response.userInfo.PaymentMethod;

import java.util.List;

/**
 * Reply of user/user/getinfo as kept in MyApplication.userInfo.
 */
public class UserInfo {
    /**
     * getUser returns this field unchanged, so it is null if the reply had no user object.
     */
    private UserBean user;
    /**
     * Payment methods offered to this user. Null when the key is absent.
     */
    public List<PaymentMethod> paymentMethod;

    public UserBean getUser() {
        return user;
    }

    public static class UserBean {
        /**
         * id has no setter, so only the reply fills it; as an int it reads 0 when never set.
         */
        private int id;
        private String mobile;
        private String email;
        private String facebook_id;
        private String facebook_name;
        private String google_id;
        private String google_display_name;
        /**
         * sns_id, like id and houtai_url, has only a getter.
         */
        private String sns_id;
        /** Back-office page opened from the user center. */
        private String houtai_url;
        /** Empty until a Stripe customer has been created for the user. */
        public String stripe_customer_id;

        public int getId() {
            return id;
        }

        public String getMobile() {
            return mobile;
        }

        /**
         * Setters change only this object, so an update shows wherever this same UserBean instance
         * is read.
         */
        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getFacebook_id() {
            return facebook_id;
        }

        public void setFacebook_id(String facebook_id) {
            this.facebook_id = facebook_id;
        }

        public String getFacebook_name() {
            return facebook_name;
        }

        public void setFacebook_name(String facebook_name) {
            this.facebook_name = facebook_name;
        }

        public String getGoogle_id() {
            return google_id;
        }

        public void setGoogle_id(String google_id) {
            this.google_id = google_id;
        }

        public String getGoogle_display_name() {
            return google_display_name;
        }

        public void setGoogle_display_name(String google_display_name) {
            this.google_display_name = google_display_name;
        }

        public String getSns_id() {
            return sns_id;
        }

        public String getHoutai_url() {
            return houtai_url;
        }
    }
}
