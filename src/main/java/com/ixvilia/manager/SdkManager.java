/*
 * Loads a downloaded plugin APK and forwards SDK calls by reflection to one object created inside
 * it. At start, setContext reloads the plugin file remembered in preferences. checkVersion
 * compares the server answer's version with that file and either reports it ready or starts a
 * download. loadPlugin builds the class loader and the entry and records the file path. Every
 * forwarding method goes through call, which returns null when the entry has no usable method. The
 * public flags are only read here, by resumeState, once checked is true.
 */
package com.ixvilia.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkCore;
import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;
import com.ixvilia.widget.Logger;
import com.ixvilia.widget.ServerApi;
import com.ixvilia.widget.StringUtils;

import java.io.File;
import java.lang.reflect.Method;

import dalvik.system.DexClassLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The downloaded SDK plugin. The version answer names the plugin (plugin_version, plugin_url);
 * it is kept as files/zz_plugin/&lt;version&gt;.apk and loaded with DexClassLoader, and every call
 * is then forwarded by reflection to its entry class, ENTRY, a class with a no-argument
 * constructor and methods of the same names. Calls made before init are held as pending flags by
 * SdkCore and replayed by resumeState.
 */
public class SdkManager {
    public static final String ENTRY = "com.ixvilia.plugin.SdkEntry";
    /**
     * Created eagerly, so every caller shares one context, pluginFile, entry and set of flags.
     */
    private static final SdkManager instance = new SdkManager();

    /**
     * While false, resumeState returns at once and replays nothing.
     */
    public boolean checked = false;
    public boolean initPending = false;
    public boolean resumePending = false;
    public boolean floatPending = false;
    public boolean loginPending = false;

    private Context context;
    private File pluginFile;
    /**
     * The ENTRY instance inside the plugin; it is null until a load succeeds and is reset to null
     * by a failed load, which is what isVerified reports.
     */
    private Object entry;

    public static SdkManager getInstance() {
        return instance;
    }

    /**
     * Loads the plugin this device already has, if any, and says whether it did.
     */
    public boolean setContext(Context context) {
        this.context = context;
        // The path saved by the last successful loadPlugin; a missing key or a file that no longer
        // exists returns false without loading anything.
        String path = prefs().getString("plugin_file", "");
        if (StringUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        pluginFile = new File(path);
        return loadPlugin();
    }

    /**
     * 1 when the plugin the answer names is on the device and loaded; otherwise 0, and a named
     * plugin is downloaded to its file, whose download then loads it.
     */
    public int checkVersion(Application application, String answer) {
        // Set first, because prefs, getFilesDir and loadPlugin all read it.
        context = application.getApplicationContext();
        try {
            JSONObject json = new JSONObject(answer);
            String version = json.optString("plugin_version");
            if (StringUtils.isEmpty(version)) {
                return 0;
            }
            // For plugin_version "3" the file is <filesDir>/zz_plugin/3.apk, so each version gets
            // its own file.
            File file = new File(new File(context.getFilesDir(), "zz_plugin"), version + ".apk");
            // File.equals compares paths, so this is true only when the same version's file is
            // already the loaded one and its entry exists.
            if (file.equals(pluginFile) && isVerified()) {
                return 1;
            }
            pluginFile = file;
            // An existing file that fails to load falls through and is downloaded again to the
            // same path.
            if (file.exists() && loadPlugin()) {
                return 1;
            }
            file.getParentFile().mkdirs();
            // A missing plugin_url makes getString throw, which is logged and gives 0; a started
            // download also returns 0 from this call.
            ServerApi.downloadFile(json.getString("plugin_url"), file.getAbsolutePath());
        } catch (JSONException e) {
            Logger.logInfo("checkVersion", e.toString());
        }
        return 0;
    }

    /**
     * Loads pluginFile and creates its entry; the file is remembered for the next start.
     */
    public boolean loadPlugin() {
        try {
            // The optimized output goes under the code cache dir, apart from the APK's own folder.
            File optimized = new File(context.getCodeCacheDir(), "zz_plugin");
            optimized.mkdirs();
            // There is no native library path, and the SDK's own class loader is the parent; with
            // parent-first lookup, the plugin and the SDK resolve shared types such as
            // BaseCallBack to the same classes, so reflected argument types match.
            DexClassLoader loader = new DexClassLoader(pluginFile.getAbsolutePath(), optimized.getAbsolutePath(),
                    null, SdkManager.class.getClassLoader());
            // Throwable is caught, so a missing class or constructor, or a linkage error, leaves
            // entry null and returns false.
            entry = loader.loadClass(ENTRY).getConstructor().newInstance();
            // Written only after the entry exists, so setContext never reloads a file that failed;
            // commit writes before returning.
            prefs().edit().putString("plugin_file", pluginFile.getAbsolutePath()).commit();
            return true;
        } catch (Throwable e) {
            Logger.logInfo("loadPlugin", e.toString());
            entry = null;
            return false;
        }
    }

    public boolean isVerified() {
        return entry != null;
    }

    /**
     * Once checked, replays through SdkCore what was called before init, in the game's order.
     */
    public void resumeState() {
        if (!checked) {
            return;
        }
        // The init and resume steps need an activity; while none is current they are skipped and
        // their flags stay set.
        Activity activity = SdkCore.currentActivity;
        // Replay order is init, then resume, then the floating ball, then login.
        if (initPending && activity != null) {
            SdkCore.initActivity(activity, SdkCore.callBack);
        }
        if (resumePending && activity != null) {
            SdkCore.onResume(activity);
        }
        if (floatPending) {
            SdkCore.showFloat();
        }
        if (loginPending) {
            SdkCore.login();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("zz_plugin", Context.MODE_PRIVATE);
    }

    /**
     * Picks the first public method with the given name and argument count; argument types are not
     * compared. Ints are boxed by the varargs and unboxed by invoke. A method that throws, or no
     * matching method, is logged and gives null.
     */
    private Object call(String name, Object... args) {
        for (Method method : entry.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    return method.invoke(entry, args);
                } catch (Exception e) {
                    Logger.logInfo("plugin " + name, e.toString());
                    return null;
                }
            }
        }
        Logger.logInfo("plugin", "no " + name);
        return null;
    }

    public void init(Application application) {
        call("init", application);
    }

    public void initActivity(Activity activity, BaseCallBack callBack) {
        call("initActivity", activity, callBack);
    }

    public void onResume(Activity activity) {
        call("onResume", activity);
    }

    public void onPause(Activity activity) {
        call("onPause", activity);
    }

    public void onDestroy(Activity activity) {
        call("onDestroy", activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        call("onActivityResult", requestCode, resultCode, data);
    }

    public void report(GUserinfo userinfo) {
        call("report", userinfo);
    }

    public void pay(Order order) {
        call("pay", order);
    }

    public void exit() {
        call("exit");
    }

    public void authRealName() {
        call("authRealName");
    }

    public void switchAccount() {
        call("switchAccount");
    }

    public void showFloat() {
        call("showFloat");
    }

    public void hideFloat() {
        call("hideFloat");
    }

    public void login() {
        call("login");
    }

    public String getCid() {
        // null when the call fails or no method matches.
        return (String) call("getCid");
    }

    public int getRealAge() {
        // A null result, from failure or a missing method, reads as age 0.
        Object age = call("getRealAge");
        return age == null ? 0 : (Integer) age;
    }

    public User getUser() {
        return (User) call("getUser");
    }
}
