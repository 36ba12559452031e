/*
 * Mirrors a nested profile object: name, email and id strings, plus a Picture whose inner Data
 * gives the image url and its width and height as ints, two inner-class levels deep.
 */
package com.app.batterymon.net.bean.response;

public class FacebookLoginResponse {
    public Picture picture;
    public String email;

    public String name;
    public String last_name;
    public String id;
    public String first_name;

    public class Picture {

        public Data data;


        public class Data {

            public int height;
            public String url;
            public int width;
        }
    }
}
