/*
 * Decides whether to show a full-screen notice page, and shows it in a WebView dialog when it
 * should. The constructor asks the pop-status endpoint, sending the token and the game and channel
 * ids; only a JSON status of true leads to fetchNoticeUrl, whose non-empty response replaces url
 * and triggers showDialog. showDialog builds and shows the dialog, then initWebSettings configures
 * the WebView and calls syncCookies, which copies the xUtils cookie store into the WebView's
 * CookieManager before loading url. The page can close the dialog through the Notice JavaScript
 * bridge; a failed status or URL request leaves nothing shown.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.se7en.utils.SystemUtil;
import com.ixvilia.SdkController;
import com.ixvilia.login.ResourceUtil;
import com.ixvilia.net.HttpClient;
import com.ixvilia.widget.SdkConfig;
import com.ixvilia.widget.StringUtils;

import java.net.HttpCookie;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

/**
 * 公告控制器
 * 使用WebView加载H5页面实现
 */
public class NoticeController {
    private Activity activity;            // 当前Activity
    private WebView webView;             // WebView对象
    /**
     * Null until showDialog creates it; the bridge checks for that before dismissing.
     */
    private Dialog dialog;               // 对话框
    /**
     * Starting page address, replaced by the fetchNoticeUrl response body before showDialog;
     * syncCookies also uses it as the URL the cookies are set for.
     */
    private String url = SdkConfig.h5Base + "information/information/sdk-pop";  // 公告URL

    /**
     * Display size in pixels, measured in showDialog and used to make the WebView cover the whole
     * screen.
     */
    private int screenWidth;            // 屏幕宽度
    private int screenHeight;           // 屏幕高度

    public NoticeController(final Activity activity) {
        this.activity = activity;
        // 先检查是否需要显示公告
        RequestParams params = new RequestParams(SdkConfig.sdkPopStatusUrl + ResourceUtil.getToken());
        params.addQueryStringParameter("game_id", SdkConfig.gameId);
        params.addQueryStringParameter("cid", SdkConfig.channelId);
        params.addQueryStringParameter("ccid", SdkConfig.subChannelId);
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    // A missing status key throws JSONException, which is caught and logged here,
                    // so no notice is shown.
                    if (!StringUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        Boolean status = jsonObject.getBoolean("status");

                        if (status){
                            fetchNoticeUrl();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取公告URL
     * 从服务器获取最新的公告H5地址
     */
    private void fetchNoticeUrl() {
        RequestParams params = new RequestParams(SdkConfig.sdkPopUrl);
        HttpClient.request(HttpMethod.GET, activity, params, false, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    // The whole response body is taken as the page address, with no JSON parsing;
                    // an empty body leaves url as it was and shows nothing.
                    if (!StringUtils.isEmpty(StringUtils.toSafeString(content))) {
                        url = content;
                        showDialog();  // 显示公告弹窗
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error, int code) {
            }
        });
    }

    // 初始化WebView设置
    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);  // 启用JavaScript
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setSupportZoom(true);    // 支持缩放
        webSettings.setDomStorageEnabled(true);  // 启用DOM存储
        webSettings.setAllowFileAccess(false);  // 禁止文件访问
        webSettings.setAppCacheEnabled(true);  // 启用应用缓存
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  // 允许JavaScript打开窗口
        webSettings.setAllowContentAccess(false);  // 禁止内容访问
        webSettings.setBuiltInZoomControls(false);  // 禁用内置缩放控件
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  // 单列布局
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);  // 兼容模式处理混合内容
        }
        webView.requestFocus();
        webSettings.setUseWideViewPort(true);  // 使用宽视口
        webSettings.setLoadWithOverviewMode(true);  // 加载概览模式
        webSettings.setSupportZoom(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);  // 默认缓存模式

        String userAgent = webView.getSettings().getUserAgentString();
        // Appends to the default user agent rather than replacing it, so the page receives the
        // stock string plus this suffix.
        webView.getSettings().setUserAgentString(userAgent + "; 2217h5client");  // 添加自定义User-Agent标识

        // On API 17 and above, page scripts can call only the NoticeBridge methods marked
        // @JavascriptInterface.
        webView.addJavascriptInterface(new NoticeBridge(), "Notice");  // 添加JavaScript接口

        // Clearing both the color and the background drawable's alpha makes the WebView itself
        // fully transparent.
        webView.setBackgroundColor(0);  // 设置透明背景
        webView.getBackground().setAlpha(0);

        // 设置WebView客户端
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // 页面加载完成
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 页面开始加载
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    view.loadUrl(url);  // 在当前WebView中加载URL
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        // Runs last and loads the page only once its token request succeeds, so with a failing
        // request the dialog stays up with no page loaded.
        syncCookies();  // 同步Cookie
    }

    // 同步Cookie
    private void syncCookies() {
        // The token-login request is made through xUtils, so its cookie store holds this request's
        // cookies when onSuccess reads them.
        RequestParams params = new RequestParams(SdkConfig.tokenLoginUrl);
        params.addQueryStringParameter("token", ResourceUtil.getToken());
        x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // createInstance must run before CookieSyncManager.getInstance, which
                    // otherwise throws IllegalStateException.
                    CookieSyncManager.createInstance(activity);
                    CookieManager cookieManager = CookieManager.getInstance();
                    CookieSyncManager.getInstance().startSync();
                    List<HttpCookie> myCookiesList = DbCookieStore.INSTANCE.getCookies();
                    String cookieCountText = "myCookiesize:" + myCookiesList.size();
                    for (HttpCookie cookie : myCookiesList) {
                        // Each cookie is written as "name=value; path=...; domain=...";
                        // lastCookie keeps only the last one written.
                        SdkConfig.lastCookie = cookie.getName() + "=" + cookie.getValue() + "; path=" + cookie.getPath() + "; domain=" + cookie.getDomain();
                        // Each cookie is set for url, the notice page's address, so the WebView
                        // sends them when it loads that page.
                        cookieManager.setCookie(url, SdkConfig.lastCookie);  // 设置Cookie
                    }
                    // Only the last cookie string is saved; with an empty store the previous
                    // lastCookie value is saved again.
                    SystemUtil.setSharedString("myCookie", SdkConfig.lastCookie);  // 保存Cookie到本地
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally, so the page still loads if copying the cookies throws.
                    webView.loadUrl(url);  // 加载URL
                }
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                // An error is treated as an expired token: the user gets a toast, SdkController
                // starts login polling, and the shown dialog stays without a page.
                SdkController.getInstance().showToast("token 已过期，请重新登录！");
                SdkController.getInstance().startLoginPolling();
            }

            public void onCancelled(Callback.CancelledException cex) {
            }

            public void onFinished() {
            }
        });
    }

    // 显示公告对话框
    private void showDialog() {
        dialog = new Dialog(activity, ResourceUtil.getResId("zz_WebDialogStyle", "style", activity));  // 创建对话框
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(ResourceUtil.getResId("zz_dialog_notice", "layout", activity), null);  // 加载布局

        webView = (WebView) layout.findViewById(ResourceUtil.getResId("zz_web_notice", "id", activity));  // 获取WebView
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        layoutParams.width = screenWidth;  // 设置宽度
        // The WebView is sized to the full display in pixels, for example 1080 × 2340, whatever
        // the dialog style sets.
        layoutParams.height = screenHeight;  // 设置高度

        webView.setLayoutParams(layoutParams);  // 设置布局参数
        dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));  // 添加内容视图

        // The dialog is shown before the WebView is configured; the page itself loads later, from
        // syncCookies.
        if (!dialog.isShowing()) {
            dialog.show();  // 显示对话框
        }

        initWebSettings();  // 初始化WebView设置
    }

    /**
     * JavaScript接口类
     * 提供给WebView调用的Java方法
     */
    public class NoticeBridge {
        /**
         * 关闭对话框的JavaScript接口
         * 在H5页面中可以通过调用window.Notice.dismissDialog()来关闭对话框
         */
        @JavascriptInterface
        public void dismissDialog(){
            // Bridge calls arrive on a WebView thread rather than the main thread; Dialog.dismiss
            // posts itself to the dialog's handler in that case.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

}
