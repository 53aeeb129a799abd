/*
 * Shows the pay page for an order in a full-screen WebView dialog, then polls the server to learn
 * whether the order was paid. onCreateView first sends the stored token to tokenLoginUrl, copies
 * the cookies that come back into the WebView, and only then loads the pay address. From there the
 * page may hand off to WeChat, Alipay or a mini program, call back through the "web" JavaScript
 * bridge, or be closed by the user. Each close goes through dismiss, which starts a timer that
 * queries the order status and reports the first paid answer to the SDK. The order, callback,
 * timer and poll count are static, so they are shared by every instance and the most recently
 * constructed one wins.
 */
package com.ixvilia.pay;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.se7en.utils.SystemUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkController;
import com.ixvilia.bean.Order;
import com.ixvilia.floating.FloatingViewManager;
import com.ixvilia.login.ResourceUtil;
import com.ixvilia.login.WeChatAuth;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.Logger;
import com.ixvilia.widget.SdkConfig;
import com.ixvilia.widget.ServerApi;
import com.ixvilia.widget.StringUtils;

import java.net.HttpCookie;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

@SuppressLint("ValidFragment")
public class PayDialogFragment extends DialogFragment {
    /**
     * pageLoaded limits the progress dialog to the first page start. paySuccess stops a payment
     * from being reported twice. paused keeps the JS callback from polling while the fragment is
     * not resumed.
     */
    boolean pageLoaded = false;
    boolean paySuccess = false;
    boolean paused = false;
    WebView webView;
    ProgressDialog progressDialog;
    /**
     * Static, so constructing a new fragment replaces the order and callback that running poll
     * tasks read.
     */
    static BaseCallBack payCallback;
    static Order order;
    static Timer pollTimer;
    static PayPollTask pollTask;
    static int pollCount;
    /**
     * Set when a pay link or mini program is opened outside the app; onResume then closes the
     * dialog.
     */
    boolean openedExternalApp = false;

    public PayDialogFragment(Order mOrder, BaseCallBack callBack) {
        payCallback = callBack;
        order = mOrder;
    }

    /**
     * Posts message 0x120 to the controller's messageHandler, carrying the static order field.
     */
    public void sendPayMessage(Order mOrder) {
        Message msg = new Message();
        msg.what = 0x120;
        msg.obj = order;
        SdkController.getInstance().messageHandler.sendMessage(msg);
    }


    /**
     * Every dismissal starts a status poll in place of a running one. It queries at 0 s, 1 s and
     * 2 s, and at 3 s the fourth run stops the timer and reports failure.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        pollTimer = new Timer();
        pollTask = new PayPollTask();
        pollCount = 0;
        pollTimer.schedule(pollTask, 0, 1000);
    }

    class PayPollTask extends TimerTask {

        @Override
        public void run() {
            // Each of the first three runs sends one query. Replies arrive asynchronously, so a
            // paid answer that comes after the fourth run has stopped the timer is still handled.
            if (pollCount < 3) {
                pollCount++;
                PayResultPoller.queryPaidStatus(order.getOrderNo(), new PayResultPoller.PayResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        // On the first paid answer, the payment is recorded and reported to
                        // PayResultPoller. Then the pay message is posted, successPay is called,
                        // setup info is reloaded, and the timer and this task are stopped. Any
                        // later paid answers are ignored because paySuccess is already set.
                        if (success) {
                            if (!paySuccess) {
                                paySuccess = true;
                                PayResultPoller.handlePayResult(order, true);
                                sendPayMessage(order);
                                payCallback.successPay(order);
                                ServerApi.loadSetUpInfo(getActivity(), null);
                                pollTimer.cancel();
                                PayPollTask.this.cancel();
                            }
                        }
                    }
                });

            } else {
                pollTimer.cancel();
                this.cancel();
                // Failure is reported unless the order was paid, or SdkConfig.ksAppId and
                // SdkConfig.ttAppId both equal "1".
                if (!paySuccess && (!StringUtils.toSafeString(SdkConfig.ksAppId).equals("1") || !StringUtils.toSafeString(SdkConfig.ttAppId).equals("1")))
                    PayResultPoller.handlePayResult(order, false);
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The title is removed and the backgrounds are made transparent, so only the inflated
        // layout shows; the window is then stretched to fill the screen.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialogWindow.setGravity(Gravity.CENTER);
        ViewGroup parentView = (ViewGroup) dialogWindow.findViewById(android.R.id.content);
        View view = inflater.inflate(ResourceUtil.getResId("zz_layout_pop_pay", "layout", getActivity()), parentView, false);
        view.setBackgroundColor(0x00000000);
        // The close button goes through dismiss, so closing by hand also starts status polling.
        view.findViewById(ResourceUtil.getResId("zz_iv_pay_dialog_close", "id", getActivity())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置webview
        webView = (WebView) view.findViewById(ResourceUtil.getResId("zz_wv_pay", "id", getActivity()));
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled so the page can call the "web" bridge added below, and caching is
        // off so each load fetches the page again.
        settings.setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        //将图片调整到适合webview的大小
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//去掉缓存
        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setDomStorageEnabled(true);

        String UA = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(UA + "; 2217h5client");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the progress dialog, if one is up, each time a page finishes.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Only the first page start shows the progress dialog; redirects and later pages
                // do not. A failure to show it is logged and ignored.
                if (!pageLoaded) {
                    try {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage("支付加载中....");
                        progressDialog.setTitle("支付");
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                    } catch (Exception e) {
                        Logger.logInfo("zhifu", e.toString());
                        e.printStackTrace();
                    }
                    Logger.logInfo("mInit123", "111111111111111");
                    pageLoaded = true;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // pages with an invalid certificate are not loaded
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.logWarn("url123", url);
                try {
                    // WeChat and Alipay pay links are handed to the external app. payAppType is set
                    // to 5 for Alipay and 4 for WeChat. openedExternalApp makes onResume close
                    // this dialog, which starts polling.
                    if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://")) {
                        openedExternalApp = true;
                        if (url.startsWith("alipays://"))
                            SdkConfig.payAppType = 5;
                        else
                            SdkConfig.payAppType = 4;
                        Intent i = new Intent();
                        i.setAction("android.intent.action.VIEW");
                        i.setData(Uri.parse(url));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        return true;
                    } else if (url.startsWith("intent")) {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                        dismiss();
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.logWarn("shouldOverrideUrlLoading123", url);
                // The default result lets the WebView load ordinary pages itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Page scripts reach PayJsBridge under the name "web".
        webView.addJavascriptInterface(new PayJsBridge(getActivity()), "web");

        // The pay address is built from the order, SdkConfig.gameId and the manifest meta-data
        // "PAYKEY".
        String payUrl = SdkConfig.buildPayUrl(order, SdkConfig.gameId, AppInfoUtils.getMetaData(getActivity(), "PAYKEY"));
        Logger.logInfo("payUrl", payUrl);
        // The reply to this token request is not read; only the cookies that xUtils stored from it
        // are used.
        RequestParams signParams = new RequestParams(SdkConfig.tokenLoginUrl);
        signParams.addQueryStringParameter("token", ResourceUtil.getToken());
        x.http().request(HttpMethod.GET, signParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // CookieSyncManager must be created before its getInstance is called, so
                    // createInstance comes first.
                    CookieSyncManager.createInstance(getActivity());
                    CookieManager cookieManager = CookieManager.getInstance();
                    CookieSyncManager.getInstance().startSync();
                    List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();
                    // Every cookie in the xUtils store is set on the WebView for payUrl as
                    // "name=value; path=...; domain=...".
                    for (HttpCookie cookie : cookies) {
                        String CookieStr = cookie.getName() + "=" + cookie.getValue() + "; path=" + cookie.getPath() + "; domain=" + cookie.getDomain();
                        // lastCookie ends up holding the last cookie's string. Only that string
                        // is saved under "myCookie".
                        SdkConfig.lastCookie = CookieStr;
                        cookieManager.setCookie(payUrl, CookieStr);
                    }
                    SystemUtil.setSharedString("myCookie", SdkConfig.lastCookie);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Logger.logWarn("payUrl123123", payUrl);
                    // The page is loaded in finally, so it opens even if copying the cookies
                    // fails. If the token request itself fails, the page is never loaded, and a
                    // toast and login polling follow instead.
                    webView.loadUrl(payUrl);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                SdkController.getInstance().showToast("token 已过期，请重新登录！");
                SdkController.getInstance().startLoginPolling();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        TranslateAnimation showAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0);
        showAnim.setDuration(400);
        showAnim.setFillAfter(false);
        view.startAnimation(showAnim);
        // A touch outside does not close the dialog, but the back key and the close button still
        // do.
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Hides the floating view whenever the dialog closes. Closed by the back key, the dialog is
     * still this fragment's: dismiss removes the fragment and starts polling.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        FloatingViewManager.getInstance().hide();
        if (getDialog() != null) {
            dismiss();
        }

        onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // paused stays true from onPause until the next onResume, for example while an outside pay
        // app is in front.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (paySuccess & !openedExternalApp) {
            payCallback.successPay(order);
            this.dismiss();
        }
        // Coming back from WeChat, Alipay or a mini program always closes the dialog, which starts
        // status polling.
        if (openedExternalApp) {
            dismiss();
        }
    }

    //声明JavascriptInterface权限,为了让Js获取Java中的方法
    public class PayJsBridge {
        PayJsBridge(Context context) {
        }

        @JavascriptInterface
        public void callback() {
            // Polling starts here and again in dismiss, which cancels this timer. Both reset the
            // static pollCount and replace pollTimer.
            if (!paused) {
                pollTimer = new Timer();
                pollTask = new PayPollTask();
                pollCount = 0;
                pollTimer.schedule(pollTask, 0, 1000);
                dismiss();
            }
        }

        @JavascriptInterface
        public void ylwxPay(String userName, String path) {
            Logger.logWarn("ylwxPay123", userName + "===" + path);
            openedExternalApp = true;
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName; // 填小程序原始id
            req.path = path;   //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = 2;// 可选打开 开发版，体验版和正式版
            WeChatAuth.api.sendReq(req);
        }
    }
}
