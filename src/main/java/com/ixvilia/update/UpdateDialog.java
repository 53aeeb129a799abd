/*
 * Shows a non-cancelable dialog that either offers an app update or, when mode is 2, shows the
 * zz_account_sealing texts with a contact-service button. Pressing update checks the network, then
 * a worker thread runs downloadApk. downloadApk streams the file from apkUrl into
 * downloadDir/apkName and reports progress and completion to handler as Bundle messages, and
 * handleMessage updates the progress views and finally the tip layout. The tip layout serves both
 * the failure and the finished state, and its right button's label decides whether a click retries
 * the download or installs the file. initData fills downloadDir and apkName, so it must run before
 * any click starts a download.
 */
package com.ixvilia.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ixvilia.ZzManager;
import com.ixvilia.dialog.BaseDialog;
import com.ixvilia.login.ResourceUtil;
import com.ixvilia.widget.Logger;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.NetworkUtils;
import com.ixvilia.widget.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;

public class UpdateDialog extends BaseDialog {
    private Activity activity;
    private TextView contentText;
    private TextView titleText;
    private Button quitButton;
    private Button updateButton;
    private View updateLayout;
    private View buttonLayout;
    private ImageView imageView;
    /**
     * 2 switches the dialog to the zz_account_sealing texts and makes the update button open a
     * help page; any other value keeps the update flow.
     */
    private int mode;
    /**
     * Content text used in mode 2 when it is not empty; otherwise a string resource is shown.
     */
    private String message;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView speedText;
    private View tipLayout;
    private View progressLayout;
    private TextView tipText;
    private Button leftButton;
    private Button rightButton;
    /**
     * Both are set in initData from the external files dir and the package name; downloadApk
     * writes to this path and the install branch reads from it.
     */
    String downloadDir;
    String apkName;

    public UpdateDialog(Activity activity, int mode, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.mode = mode;
    }

    private void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, AppInfoUtils.getPackageName(context) + ".fileProvider", file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // 通过Intent安装APK文件
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.fromFile(file);
        }
        // The package-archive MIME type makes the system installer handle the intent.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    /**
     * Replaces the update and image views with the tip layout. The right label also sets
     * behaviour: rightButton's listener compares it with "重试" to choose between retry and install.
     */
    private void showTip(String tip, String left, String right) {
        updateLayout.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        tipLayout.setVisibility(View.VISIBLE);
        tipText.setText(tip);
        leftButton.setText(left);
        rightButton.setText(right);
    }

    private String apkUrl = "https://downloads.example/files/other/43718f8427ff11eb9afe525400ae7b54.apk";

    /**
     * Runs downloadApk off the main thread; each update or retry click starts a new Thread with
     * it.
     */
    Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            downloadApk();
        }
    };


    /**
     * The no-argument Handler binds to the looper of the thread that creates the dialog, so
     * messages sent from the download thread are handled there. Type 1 carries progress and type 2
     * completion; other types are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            int type = data.getInt("type");
            if (type == 1) {
                int fileSize = data.getInt("fileSize");
                int downLoadFileSize = data.getInt("downLoadFileSize");
                // fileSize is above 0 here because downloadApk throws before sending when it is
                // not. The float factor avoids integer division: 512000 of 2048000 bytes gives 25.
                int value = (int) (100f * downLoadFileSize / fileSize);
                progressBar.setProgress(value);
                String[] downNumber = StringUtils.formatSize(downLoadFileSize);
                String[] totalNumber = StringUtils.formatSize(fileSize);


                // Shows downloaded over total, each built by joining the two parts returned by
                // StringUtils.formatSize.
                progressText.setText(downNumber[0] + downNumber[1] + "/" + totalNumber[0] + totalNumber[1]);
                // Multiplying by 100L in long arithmetic avoids int overflow for files above about
                // 21 MB; the same example gives 25.00%.
                speedText.setText(new BigDecimal(downLoadFileSize * 100L).divide(new BigDecimal(fileSize), 2, BigDecimal.ROUND_HALF_UP) + "%");

                return;
            }
            if (type == 2) {
                // After this tip the right label is "安装", so the next right click goes to
                // installApk.
                showTip("下载完成，是否安装", "取消", "安装");
                return;
            }
        }
    };

    /**
     * Runs on the worker thread, so it never touches views directly. Each read sends a type 1
     * message with the cumulative byte count, the end sends type 2, and any exception posts the
     * failure tip instead.
     */
    private void downloadApk() {
        try {
            URL url = new URL(apkUrl);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream(); //获取连接，获取输入流
            int fileSize = conn.getContentLength();//根据响应获取文件大小
            // A missing or zero content length fails the download, because the progress math
            // divides by it.
            if (fileSize <= 0) throw new RuntimeException("无法获知文件大小 ");
            if (is == null) throw new RuntimeException("stream is null");
            File fileParent = new File(downloadDir);
            if (!fileParent.exists()) {
                // Creates downloadDir with its parents when absent; the mkdirs result is not
                // checked, so a failure shows up as an exception from the FileOutputStream.
                fileParent.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(downloadDir + "/" + apkName);

            //为了下一步写文件，创建个FileOutputStream

            byte[] buf = new byte[1024];
            int ch = -1;
            int len = 0;
            // read returns -1 at end of stream. Otherwise ch is this chunk's byte count, up to
            // 1024, and len is the running total.
            while ((ch = is.read(buf)) != -1) {
                fos.write(buf, 0, ch);
                len += ch;

                // Builds a fresh Message for each chunk, because a sent Message belongs to the
                // queue and must not be reused.
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putInt("fileSize", fileSize);
                bundle.putInt("downLoadFileSize", len);
                message.setData(bundle);

                handler.sendMessage(message);


            }
            fos.close();

            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            message.setData(bundle);
            handler.sendMessage(message);

            is.close();
        } catch (Exception e) {
            // 界面只能在主线程更新
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showTip("更新失败，请检查网络后重试", "取消", "重试");
                }
            });
            return;
        }
    }


    /**
     * With a network it swaps the buttons for the progress layout; without one it shows the retry
     * tip. It only switches views, and the callers start the download thread after it either way.
     */
    private void refreshNetworkState() {
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(activity);
        if (networkAvailable) {
            tipLayout.setVisibility(View.GONE);
            updateLayout.setVisibility(View.VISIBLE);

            buttonLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            showTip("更新失败，请检查网络后重试", "取消", "重试");
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getResId("zz_dialog_update", "layout", activity);
    }

    @Override
    public void initView() {
        contentText = (TextView) findViewById(ResourceUtil.getResId("zz_tv_update_content", "id", activity));
        titleText = (TextView) findViewById(ResourceUtil.getResId("zz_tv_update_title", "id", activity));
        quitButton = (Button) findViewById(ResourceUtil.getResId("zz_btn_tuichu", "id", activity));
        updateButton = (Button) findViewById(ResourceUtil.getResId("zz_btn_update", "id", activity));
        updateLayout = findViewById(ResourceUtil.getResId("zz_ll_update", "id", activity));
        buttonLayout = findViewById(ResourceUtil.getResId("zz_ll_update_btn", "id", activity));
        imageView = (ImageView) findViewById(ResourceUtil.getResId("zz_img_update", "id", activity));

        progressLayout = findViewById(ResourceUtil.getResId("zz_ll_progress_bar", "id", activity));
        progressBar = (ProgressBar) findViewById(ResourceUtil.getResId("zz_pb_update", "id", activity));
        progressText = (TextView) findViewById(ResourceUtil.getResId("zz_tv_progress", "id", activity));
        speedText = (TextView) findViewById(ResourceUtil.getResId("zz_tv_speed", "id", activity));

        tipLayout = findViewById(ResourceUtil.getResId("zz_ll_update_tip", "id", activity));
        tipText = (TextView) findViewById(ResourceUtil.getResId("zz_tv_update_tip", "id", activity));
        leftButton = (Button) findViewById(ResourceUtil.getResId("zz_btn_update_left", "id", activity));
        rightButton = (Button) findViewById(ResourceUtil.getResId("zz_btn_update_right", "id", activity));
    }

    @Override
    public void initData() {
        // Back presses and outside taps can't dismiss the dialog, so it is left only through its
        // buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Lets a long content text scroll inside its TextView.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        Logger.logInfo("aaaaaaa", "s");
        if (mode == 2) {
            titleText.setText(StringUtils.getResString(ResourceUtil.getResId("zz_account_sealing", "string", activity)));
            contentText.setText(!StringUtils.isEmpty(message) ? message : StringUtils.getResString(ResourceUtil.getResId("zz_account_sealing_content", "string", activity)));
            quitButton.setText(StringUtils.getResString(ResourceUtil.getResId("zz_quit", "string", activity)));
            updateButton.setText(StringUtils.getResString(ResourceUtil.getResId("zz_contact_service", "string", activity)));
            imageView.setImageDrawable(activity.getResources().getDrawable(ResourceUtil.getResId("zz_account_stop", "mipmap", activity)));
        }

        // downloadApk appends "/" and apkName to this directory.
        downloadDir = activity.getExternalFilesDir(null).toString() + "/download/";
        String[] packageParts = AppInfoUtils.getPackageName(activity).split("\\.");
        // Takes the third dot-separated part of the package name, or the last part when there are
        // fewer: "a.b.c.d" gives "c_166.apk" and "a.b" gives "b_166.apk".
        apkName = packageParts[Math.min(2, packageParts.length - 1)] + "_166.apk";

    }

    @Override
    public void initListener() {
        quitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ZzManager.exit();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode 2 the button opens the help page instead of downloading.
                if (mode == 2) {
                    ResourceUtil.openHelpPage(activity, "https://wpa1.qq.com/YOUR_WPA_ID?_type=wpa&qidian=true", "官方客服", "", "1");
                    return;
                }


                // Switches views first on the main thread, then downloads on a new worker thread.
                refreshNetworkState();
                new Thread(downloadTask).start();
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZzManager.exit();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on the label set by showTip: "重试" restarts the download, and any other
                // label installs the file that downloadApk saved.
                String text = rightButton.getText().toString().trim();
                if (text.equals("重试")) {
                    refreshNetworkState();
                    new Thread(downloadTask).start();
                } else {
                    File file = new File(downloadDir, apkName);
                    installApk(activity, file);
                }
            }
        });
    }
}
