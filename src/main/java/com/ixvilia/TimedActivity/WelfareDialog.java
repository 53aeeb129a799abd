/*
 * A countdown dialog for a timed draw. The timer calls updateSeconds, possibly off the UI thread;
 * the three choices become clickable once the count reaches 0. A click on a choice reports its
 * index, 0 to 2, through the callback and leaves closing to the caller, while the close view
 * dismisses the dialog and reports -1. The title is read from ActivityWelfareInfo, so
 * RewardRequester.request must already have stored the activity.
 */
package com.ixvilia.TimedActivity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixvilia.bean.ActivityWelfareInfo;
import com.ixvilia.dialog.BaseDialog;
import com.ixvilia.login.ResourceUtil;

/**
 * The countdown of a timed draw: the choices open when it reaches 0; closing answers -1.
 */
public class WelfareDialog extends BaseDialog {
    /**
     * Must match the layout's zz_btn_welfare_0 to zz_btn_welfare_2 ids, which initView looks up by
     * this count.
     */
    private static final int CHOICES = 3;
    private final Activity activity;
    private final WelfareTimer.CloseCallback callback;
    private int seconds;
    private TextView titleView, secondsView;
    private final View[] choices = new View[CHOICES];
    private View closeView;

    public WelfareDialog(Activity activity, int seconds, WelfareTimer.CloseCallback callback) {
        super(activity);
        this.activity = activity;
        this.seconds = seconds;
        this.callback = callback;
    }

    /** Shows the count the dialog opened with. */
    public void onShown() {
        // Needs secondsView and the choices from initView, so it only works after the dialog's
        // views are set up.
        updateSeconds(seconds);
    }

    /** May be called from the timer's thread. */
    public void updateSeconds(final int remaining) {
        seconds = remaining;
        // View changes must run on the UI thread, and the timer may call from its own thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Negative counts show as 0: remaining -1 displays "0" and enables every choice,
                // while 2 displays "2" and keeps them disabled.
                secondsView.setText(String.valueOf(Math.max(remaining, 0)));
                for (View choice : choices) {
                    choice.setEnabled(remaining <= 0);
                }
            }
        });
    }

    public void close() {
        // Guarded so that a close after the dialog was already dismissed does nothing.
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void initData() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        titleView.setText(ActivityWelfareInfo.getInstance(null).getName());
    }

    @Override
    public void initListener() {
        for (int i = 0; i < CHOICES; i++) {
            final int index = i;
            choices[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open here; the callback decides what follows the chosen
                    // index.
                    callback.onClose(index);
                }
            });
        }
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then -1 tells the callback that no choice was
                // made.
                close();
                callback.onClose(-1);
            }
        });
    }

    @Override
    public void initView() {
        titleView = (TextView) findViewById(ResourceUtil.getResId("zz_tv_welfare_title", "id", activity));
        secondsView = (TextView) findViewById(ResourceUtil.getResId("zz_tv_welfare_seconds", "id", activity));
        for (int i = 0; i < CHOICES; i++) {
            choices[i] = findViewById(ResourceUtil.getResId("zz_btn_welfare_" + i, "id", activity));
        }
        closeView = findViewById(ResourceUtil.getResId("zz_img_welfare_close", "id", activity));
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getResId("zz_dialog_welfare", "layout", activity);
    }
}
