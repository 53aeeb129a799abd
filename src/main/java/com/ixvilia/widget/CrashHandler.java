/*
 * Singleton that installs itself as the process-wide default uncaught-exception handler and keeps
 * the handler it replaced. On a crash it collects the app version and every public Build field
 * into infoMap, logs the stack trace through Logger, and then passes the exception to the saved
 * handler. init must be called first, because it supplies the Context that collectDeviceInfo
 * reads.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 捕获全局异常的类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Set by init; collectDeviceInfo dereferences it during a crash.
     */
    private Context context;

    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;

    // CrashHandler实例
    private static CrashHandler instance;

    // 用来存储设备信息
    private Map<String, String> infoMap = new HashMap<String, String>();

    /**
     * Private, so the only instance comes from getInstance.
     */
    private CrashHandler() {

    }

    /**
     * 取得StackTrace中的信息.
     */
    private static String getStackTrace(Throwable throwable) {

        // The trace is printed into an in-memory writer; if printing throws, "" is returned
        // instead.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = null;
        try {
            printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
        } catch (Exception e) {
            return "";
        } finally {
            if (printWriter != null) {
                // Closing flushes the PrintWriter so the StringWriter holds the full trace before
                // toString.
                printWriter.close();
            }
        }

        return writer.toString();
    }

    /**
     * 收集设备参数信息
     */
    private void collectDeviceInfo() {
        // Entries are keyed by name ("versionName", "versionCode" and one per Build field), so a
        // later crash overwrites the same keys instead of adding new ones.
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = StringUtils.toSafeString(pi.versionName);
                String versionCode = pi.versionCode + "";
                infoMap.put("versionName", versionName);
                infoMap.put("versionCode", versionCode);
            }

            // 反射机制
            Field[] fields = Build.class.getFields();
            if (fields != null && fields.length > 0) {

                for (Field field : fields) {
                    field.setAccessible(true);
                    try {
                        // Build's public fields are static, so get(null) reads them without an
                        // instance.
                        infoMap.put(field.getName(), field.get(null).toString());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        // The instance is created lazily on the first call under the class lock; later calls
        // return the same object.
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    synchronized (CrashHandler.class) {
                        instance = new CrashHandler();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 自定义错误处理,收集设备信息并记录错误信息.
     *
     * @return 始终返回false
     */
    private boolean handleException(final Throwable ex) {
        // Returns false on every path, null or not, so uncaughtException always hands the
        // exception on to the saved handler.
        if (ex == null) {
            return false;
        }
        // Starts a separate thread that prepares its own Looper and blocks in its message loop.
        new Thread() {

            @Override
            public void run() {
                Looper.prepare();
                Looper.loop();
            }

        }.start();

        // 收集设备参数信息
        collectDeviceInfo();
        // 记录异常信息
        saveCrashLog(ex);
        return false;
    }

    /**
     * Logger.logInfo has an empty body, so the trace is built but produces no output.
     */
    public static void saveCrashLog(Throwable ex) {
        String stackTrace = getStackTrace(ex);
        Logger.logInfo("error", stackTrace);
    }

    public void init(Context context) {
        try {
            // The previous default is read before this object replaces it, so the old handler can
            // still be reached from uncaughtException.
            this.context = context;
            // 获取系统默认的UncaughtException处理器
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // 设置该CrashHandler为程序的默认处理器
            Thread.setDefaultUncaughtExceptionHandler(this);
        }catch (Exception e) {
            ServerApi.sendRemoteLog("initEx=" + e.toString());
            ServerApi.sendRemoteLog("initEx=" + e);
            ServerApi.sendRemoteLog("initEx=" + e.getMessage());
        }
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // With no saved handler, the method returns once logging is done.
        if (!handleException(ex)) {
            if (defaultHandler != null) {
                // 如果自定义的没有处理则让系统默认的异常处理器来处理
                defaultHandler.uncaughtException(thread, ex);
            }
        } else {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);

        }

    }

}
