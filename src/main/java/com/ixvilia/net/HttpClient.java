/*
 * Wraps xUtils HTTP requests for the SDK. Each call shows a shared loading dialog, adds a token
 * header and fixed query parameters, sends the request, and turns the JSON reply into a single
 * ResultCallback call. The reply's "code" decides the path: 200 or 1 pass the "data" field to
 * onSuccess, and -500 goes to onFailure with no toast. Code 888 opens an UpdateDialog, and any
 * other code shows a toast through handleError before onFailure. All requests share the static
 * loadingDialog: showLoading replaces it when it is not showing, and dismissLoading closes it when
 * a request ends.
 */
package com.ixvilia.net;

import android.content.Context;

import com.ixvilia.SdkController;
import com.ixvilia.ZzManager;
import com.ixvilia.login.ResourceUtil;
import com.ixvilia.update.UpdateDialog;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.CrashHandler;
import com.ixvilia.widget.Logger;
import com.ixvilia.widget.SdkConfig;
import com.ixvilia.widget.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpClient {
    /**
     * Compared with the integer "code" of each JSON reply. CODE_NETWORK_ERROR, CODE_DATA_EXISTS,
     * CODE_DATA_INVALID, CODE_NOT_FOUND and CODE_LOGIN_REQUIRED only pick toast texts in
     * handleError.
     */
    private static int CODE_SUCCESS = 200;//成功请求
    private static int CODE_SUCCESS_ALT = 1;//成功请求
    private static int CODE_NETWORK_ERROR = -1;//HTTP请求异常
    private static int CODE_DATA_ERROR = -500;//数据异常
    private static int CODE_DIALOG_MESSAGE = 888;//用于对话框显示错误信息
    private static int CODE_DATA_EXISTS = -501;//已创建该数据
    private static int CODE_DATA_INVALID = -502;//无效的数据
    private static int CODE_NOT_FOUND = -504;//未找到数据
    private static int CODE_LOGIN_REQUIRED = -401;//需要登录后才能操作
    private static int CODE_ERROR = -200;//错误
    /**
     * One dialog serves all requests at once, so the first of several overlapping requests to
     * finish closes it for the rest.
     */
    private static LoadingDialog loadingDialog;

    public interface ResultCallback {

        void onSuccess(String data);

        /**
         * code is the server's reply code, or CODE_ERROR (-200) for a reply that cannot be parsed
         * and for transport errors.
         */
        void onFailure(String errorMsg, int code);
    }


    /**
     * Same as the request below, with the loading dialog always requested.
     */
    public static void request(HttpMethod method, Context context, RequestParams params,
                               ResultCallback callback) {
        request(method, context, params, true, callback);
    }

    public static void request(HttpMethod method, Context c, RequestParams params,
                               boolean showDialog, ResultCallback callback) {
        showLoading(showDialog, c);
        Logger.logInfo("request-body", StringUtils.toSafeString(params.getBodyContent()));

        // A non-empty "token" header set by the caller is kept. When there are no headers, no
        // "token" header or an empty one, the stored token is added.
        if (params.getHeaders() == null || StringUtils.isEmpty(headerValue(params.getHeaders(), "token"))) {
            params.addHeader("token", ResourceUtil.getToken());
        }
        // the token itself is not written to the log
        Logger.logInfo("request-token", StringUtils.isEmpty(ResourceUtil.getToken()) ? "" : "***");

        // These five parameters are appended to every request, after any the caller already set.
        params.addQueryStringParameter("ccgame_id", SdkConfig.gameId);
        params.addQueryStringParameter("cid", SdkConfig.channelId);
        params.addQueryStringParameter("ccid", SdkConfig.subChannelId);
        params.addQueryStringParameter("vs", "166");
        params.addQueryStringParameter("package_name", AppInfoUtils.getPackageName(c));
        List<KeyValue> queryStringParams = params.getQueryStringParams();
        // Debug builds only: the full URL is rebuilt for the log. The first entry gets the URI and
        // "?" in front, later ones "&"; for example, URI u with a=1 and b=2 logs "u?a=1&b=2".
        if (Logger.DEBUG) {
            StringBuffer buf = new StringBuffer();
            for (KeyValue entry : queryStringParams) {
                buf.append(buf.toString().length() == 0 ? (params.getUri() + "?") : "&");
                buf.append(entry.key + "=" + entry.value);
            }
            Logger.logInfo("request-url", buf.toString());
        }

        x.http().request(method, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.logInfo("url", params.getUri());
                    Logger.logInfo("response", result);
                    // A null body or the plain body "ok" ends here without calling either callback
                    // method. The plain body "SUCCESS" reaches onSuccess without being parsed.
                    if (result == null)
                        return;
                    if (result.equals("ok")){
                        return;
                    }
                    if (result.equals("SUCCESS")){
                        callback.onSuccess(result);
                        return;
                    }
                    // Any other body must be a JSON object with "code" and "message". A
                    // JSONException from parsing it is reported through onFailure with CODE_ERROR.
                    JSONObject jo = new JSONObject(result);
                    int code = (int) jo.get("code");
                    if (code == CODE_SUCCESS || code == CODE_SUCCESS_ALT) {
                        callback.onSuccess(jo.get("data").toString());
                    } else if (code == CODE_DATA_ERROR) {
                        callback.onFailure(jo.getString("message"), code);
                    } else if (code == CODE_DIALOG_MESSAGE) {
                        // For code 888 the message is shown in an UpdateDialog of type 2 on the
                        // controller's activity, and the callback is not called.
                        new UpdateDialog(SdkController.getInstance().getActivity(),
                                2, jo.getString("message")).show();
                    } else {
                        handleError(c, code, jo.getString("message"));
                        callback.onFailure(jo.getString("message"), code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(e.toString(), CODE_ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean b) {
                // Transport failures are written to the crash log and reported with CODE_ERROR.
                CrashHandler.saveCrashLog(ex);
                callback.onFailure(ex.toString(), CODE_ERROR);
                dismissLoading();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dismissLoading();
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel alike, so the loading
                // dialog is closed on every path.
                dismissLoading();
            }
        });
    }

    /**
     * Returns the value of the first header whose key matches exactly, including case, or null
     * when none matches.
     */
    private static String headerValue(List<? extends KeyValue> headers, String key) {
        for (KeyValue header : headers) {
            if (key.equals(header.key)) {
                return header.getValueStrOrNull();
            }
        }
        return null;
    }

    public static void showLoading(boolean showDialog, Context context) {
        try {
            // Nothing is shown while the controller has no activity. Any exception raised while
            // showing is swallowed, so the request still goes ahead.
            if (showDialog && SdkController.getInstance().getActivity() != null) {
                // a hidden dialog may belong to a screen that is gone: each showing gets its own
                if (loadingDialog == null || !loadingDialog.isShowing()) {
                    loadingDialog = new LoadingDialog(context);
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    private static void handleError(Context context, int errCode, String msg) {
        // A non-empty server message is used as is. A default text is picked only when the message
        // is empty, and only for the six codes listed; any other code keeps its empty message.
        if (StringUtils.isEmpty(msg)) {
            if (errCode == CODE_NETWORK_ERROR) {
                msg = "网络请求异常";
            } else if (errCode == CODE_DATA_ERROR) {
                msg = "数据异常";
            } else if (errCode == CODE_DATA_EXISTS) {
                msg = "数据已存在";
            } else if (errCode == CODE_DATA_INVALID) {
                msg = "数据错误";
            } else if (errCode == CODE_NOT_FOUND) {
                msg = "未找到数据，请稍后再试！";
            } else if (errCode == CODE_LOGIN_REQUIRED) {
                msg = "请先登录";
            }
        }
        // -401 also switches the account before the toast is shown.
        if (errCode == CODE_LOGIN_REQUIRED) {
            ZzManager.accountSwitch();
            Logger.logInfo("accountSwitch", "http-error");
        }
        SdkController.getInstance().showToast(msg);
    }


    public static void dismissLoading() {
        // Does nothing when no dialog was ever made or the current one is already closed.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

}
