/*
 * Shows one web page inside the app. The layout and views are looked up by resource name at run
 * time, the title and address come from the launching Intent's extras, and the back control just
 * finishes the activity.
 */
package com.zz2217;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixvilia.login.ResourceUtil;

/**
 * The web page screen ResourceUtil.openHelpPage starts: the page at the "url" extra under the
 * "title" extra, with a back button.
 */
public class ZzHelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId("zz_activity_help", "layout", this));
        // Both extras are read without checks, so the starting Intent must carry a Bundle with
        // title and url.
        Bundle data = getIntent().getExtras();
        ((TextView) findViewById(ResourceUtil.getResId("zz_tv_help_title", "id", this))).setText(data.getString("title"));
        findViewById(ResourceUtil.getResId("zz_iv_help_back", "id", this)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(ResourceUtil.getResId("zz_wv_help", "id", this));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(data.getString("url"));
    }
}
