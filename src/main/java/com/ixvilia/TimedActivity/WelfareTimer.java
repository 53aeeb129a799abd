/*
 * Runs a timed reward activity for an Activity by comparing the shared ActivityWelfareInfo start
 * and end times of day with the clock. The constructor computes a delay and schedules a one-shot
 * timer that posts message 1 (status 2) to a Handler. startWelfare shows a banner and floating
 * button, and after initialDelay posts message 3, which opens a countdown dialog driven by a
 * per-second timer. Choosing an option posts 5, which requests a reward and shows the result;
 * closing either dialog posts 6, which submits status 1 and falls through to release. The timer
 * fields are static, so each schedule replaces, and each cancel reaches, the most recent timer.
 */
package com.ixvilia.TimedActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.ixvilia.analytics.AnalyticsFacade;
import com.ixvilia.bean.ActivityReceiveInfo;
import com.ixvilia.bean.ActivityWelfareInfo;
import com.ixvilia.widget.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时活动的控制=========定时活动任务========
 */
public class WelfareTimer {
    /**
     * Static, so scheduleTimer and cancelTimer act on the timer created most recently by any
     * instance.
     */
    private static Timer timer;
    private static TimerTask timerTask;//定时任务
    public static WelfareTimer instance;
    /**
     * Set to the activity id when the countdown dialog is dismissed, or when the reward dialog
     * closes without a prize id; the constructor resets it to empty.
     */
    public static String lastClosedId ="";
    /**
     * 定时活动的信息,全局使用
     */
    public ActivityWelfareInfo welfareInfo;
    /**
     * 活动开始前提前弹框的毫秒数
     */
    public int initialDelay = 5000;
    /**
     * 60000000 ms is 1000 minutes, but the first task cancels its timer after one run, so this
     * acts as a one-shot schedule.
     */
    private int period = 60000000;//定时任务多久执行
    /**
     * Option chosen in the countdown dialog, stored before message 5 so requestReward and
     * RewardDialog read it.
     */
    private int selectedIndex = 0;
    /**
     * 弹框倒计时剩余秒数
     */
    public int remainingSeconds;
    private Activity activity;
    FloatingBanner bannerView;
    WelfareDialog dialog;
    FloatingButton floatButton;

    /**
     *============构造====
     * -1取消定时
     * @param context
     */
    public WelfareTimer(Activity context) {
        activity = context;
        instance = this;
        lastClosedId="";
        // Cancels the static timer an earlier instance may have left running; this instance's own
        // views are still null here.
        release();
        long delay = computeDelay();//计算延时时间
        if (delay > -1)
            scheduleTimer(delay, period);
    }

    /**
     * 隐藏banner和浮标,显示倒计时弹框
     */
    public void showDialog() {
        // Expects startWelfare to have created bannerView and floatButton, since message 3 is only
        // posted from there.
        bannerView.remove();//banner和buttom隐藏
        floatButton.remove();
        dialog = new WelfareDialog(activity, remainingSeconds, new CloseCallback() {
            @Override
            public void onClose(int selectIndex) {
                if (selectIndex == -1) {//关闭
                    lastClosedId = welfareInfo.getId();
                    AnalyticsFacade.reportEvent(activity, "__welfareClose__");
                    handler.sendEmptyMessage(6);//设置到下次活动
                    return;
                }
                //点击抽奖
                selectedIndex = selectIndex;
                handler.sendEmptyMessage(5);
            }
        });
        dialog.show();
        dialog.onShown();
        //开启到秒的定时器===
        scheduleTimer(1000, 1000);

    }

    //===================================定时器相关===============================
    //===========timer=====
    private void scheduleTimer(long delay, long period) {
        remainingSeconds = welfareInfo.getTimer_seconds();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // A period of exactly 1000 marks the countdown; any other period is the first-run
                // schedule, which posts message 1 and stops. With 6 seconds the dialog sees 5, 4,
                // ..., 0, and the timer is cancelled on the sixth tick.
                if (period == 1000) {
                    remainingSeconds -= 1;
                    dialog.updateSeconds(remainingSeconds);
                    if (remainingSeconds > 0) return;
                } else {
                    handler.sendEmptyMessage(1);
                }
                cancelTimer();//执行一次定时任务后，自动停止
            }
        };

        timer.schedule(timerTask, delay, period);
    }

    //===========handler =====
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    updateActivity(2);
                    break;
                case 2:
                    break;
                case 3://显示倒计时弹框
                    showDialog();
                    break;
                case 4:
                    break;
                case 5:
                    requestReward();
                    break;
                // No break: after status 1 is submitted, control falls through to release().
                case 6://弹框关闭后执行这个
                    updateActivity(1);//设置到下次活动
                    //继续执行摧毁
                case -1://摧毁
                    release();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 延时时间的计算 毫秒
     *
     * @return 延时毫秒数,-1 表示不开启定时
     */
    private long computeDelay() {
        // Reads the shared info without replacing it, so it must already hold the start and end
        // times.
        welfareInfo = ActivityWelfareInfo.getInstance(null);
        remainingSeconds = welfareInfo.getTimer_seconds();
        // parseTime keeps only the time of day, so the difference is a gap within one day; a parse
        // failure makes that side 0.
        long sSpan = parseTime(welfareInfo.getStart_time()) - parseTime("");//活动开始执行时间,currentTime 为空时为当前时间
        if (sSpan > 0) {//比当前时间,获取活动距开始的时间
            // Example: start 12:00:00 and now 11:59:57 give sSpan 3000, and 3000-5000 is clamped
            // to 0.
            long delay = Math.max(sSpan - initialDelay, 0);//提前弹框，不足提前量时立即开始
            return delay;
        } else {
            long eSpan = parseTime(welfareInfo.getEnd_time()) - parseTime("") - initialDelay;
            // Starts at once only if more than a minute is left after the early margin and the
            // countdown. Example: end 12:10:00, now 12:05:00, 6 s countdown gives 300000-5000-6000
            // = 289000 > 60000, so 0. With end 12:06:00 it is 49000, so -1.
            if (eSpan - welfareInfo.getTimer_seconds() * 1000 > (1000 * 60)) {//距结束是否还大于一分钟
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * 时分秒字符串 转毫秒
     *
     * @param currentTime 时间字符串,为空时取当前时间
     * @return 解析失败时返回0
     */
    private long parseTime(String currentTime) {//时分秒
        // Parsing HH:mm:ss without a date puts every result on the same default date, so only
        // differences of two results carry meaning.
        SimpleDateFormat sd = new SimpleDateFormat("HH:mm:ss");
        if (StringUtils.isEmpty(currentTime))
            currentTime = sd.format(new Date(System.currentTimeMillis()));
        // Stays 0 when parsing fails, so a bad string yields 0 instead of an exception.
        long millis = 0;
        try {
            millis = sd.parse(currentTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * 摧毁打开的浮标
     */
    public void release() {
        // Each step checks for null, so this can run before startWelfare or showDialog have
        // created anything, as in the constructor.
        if (dialog != null) {
            dialog.close();//关闭提示框
        }
        if (bannerView != null && bannerView.isShown())
            bannerView.remove();//删窗
        if (floatButton != null)
            floatButton.remove();//删窗
        cancelTimer();
    }

    //弹框关闭回调
    public interface CloseCallback {
        void onClose(int selectIndex);
    }

    //=================活动状态=================
    public void updateActivity(int status) {
        // Status 2 is sent when the first timer fires, and status 1 after either dialog closes.
        RewardRequester.submitStatus(activity, status);
    }

    public interface RewardCallback {
        void onReceive(ActivityReceiveInfo info);//抽奖结果
    }


    public void startWelfare() {
        AnalyticsFacade.reportEvent(activity, "__welfareStart__");
        if (bannerView == null)
            bannerView = new FloatingBanner(activity, welfareInfo.getBanner_text());
        if (floatButton == null) {
            floatButton = new FloatingButton(activity);
        }
        Timer timerBanner = new Timer();
        // The task cancels itself on its first run, so the banner stage lasts initialDelay ms
        // before message 3 opens the countdown.
        timerBanner.schedule(new TimerTask() {
            @Override
            public void run() {
                cancel();
                handler.sendEmptyMessage(3);
            }
        }, this.initialDelay, period);
    }

    /**
     * ----请求领奖,显示领奖结果
     */
    public void requestReward() {
        RewardRequester.requestReward(activity, welfareInfo.getId(), selectedIndex,
                new RewardCallback() {
                    @Override
                    public void onReceive(final ActivityReceiveInfo receiveInfo) {//==领奖结果
                        RewardDialog rewardDialog = new RewardDialog(activity, receiveInfo,selectedIndex, new CloseCallback() {
                            @Override
                            public void onClose(int i) {//======领奖框点击关闭
                                // A null result or empty prize id counts as no prize and records
                                // this activity as closed, as a dismissed countdown does.
                                if (receiveInfo == null || StringUtils.isEmpty(receiveInfo.getPrize_id())) {//没有领奖内容
                                    lastClosedId = welfareInfo.getId();
                                }
                                handler.sendEmptyMessage(6);
                               if(null!=dialog)dialog.close();
                            }
                        });
                        rewardDialog.show();
                    }
                });
    }
}
