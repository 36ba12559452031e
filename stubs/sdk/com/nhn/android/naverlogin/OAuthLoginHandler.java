// Stand-in for Naver login 4.x's com.nhn.android.naverlogin.OAuthLoginHandler: receives the login
// result on the main thread.
package com.nhn.android.naverlogin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class OAuthLoginHandler extends Handler {

    public OAuthLoginHandler() {
        super(Looper.getMainLooper());
    }

    // OAuthLogin sends what == 1 for success.
    @Override
    public void handleMessage(Message msg) {
        run(msg.what == 1);
    }

    public abstract void run(boolean success);
}
