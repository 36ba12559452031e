// Stand-in for Naver login 4.x's com.nhn.android.naverlogin.ui.view.OAuthLoginButton: a plain button.
package com.nhn.android.naverlogin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class OAuthLoginButton extends Button {

    public OAuthLoginButton(Context context) {
        super(context);
    }

    public OAuthLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
