/*
 * Passes the intent that opened this activity, together with the activity itself, to
 * WeChatAuth.handleWxIntent during onCreate.
 */
package com.ixvilia.demo.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.ixvilia.login.WeChatAuth;

/** WeChat answers the game here; the SDK reads the answer and finishes this screen. */
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatAuth.handleWxIntent(getIntent(), this);
    }
}
