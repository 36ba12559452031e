package com.app.batterymon;

import static org.robolectric.Shadows.shadowOf;

import com.app.batterymon.activity.MyApplication;

/**
 * The app's Application for the tests (robolectric.properties). There are no Play services here:
 * the Facebook SDK's install ping would wait forever on an AsyncTask thread for the advertising-id
 * service, so binding to it is refused before the SDK starts.
 */
public class TestApplication extends MyApplication {
    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
