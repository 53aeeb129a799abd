/*
 * Shows the result of one draw and, once closed, reports the chosen index back through
 * WelfareTimer.CloseCallback. initData and initListener use the views that initView looks up, so
 * they depend on initView having run first. Back and outside touches are switched off, so the
 * close view is the only way out.
 */
package com.ixvilia.TimedActivity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixvilia.bean.ActivityReceiveInfo;
import com.ixvilia.dialog.BaseDialog;
import com.ixvilia.login.ResourceUtil;
import com.ixvilia.widget.StringUtils;

/**
 * The draw's result: the prize, or none.
 */
public class RewardDialog extends BaseDialog {
    private final Activity activity;
    private final ActivityReceiveInfo info;
    private final int selectedIndex;
    private final WelfareTimer.CloseCallback callback;
    private TextView prizeView;
    private View closeView;

    public RewardDialog(Activity activity, ActivityReceiveInfo info, int selectedIndex, WelfareTimer.CloseCallback callback) {
        super(activity);
        this.activity = activity;
        this.info = info;
        this.selectedIndex = selectedIndex;
        this.callback = callback;
    }

    @Override
    public void initData() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // A null info is what RewardRequester.requestReward hands over when the request failed, so
        // a failed draw shows the same no-prize text as an empty prize_id.
        if (info == null || StringUtils.isEmpty(info.getPrize_id())) {
            prizeView.setText("很遗憾，未中奖");
        } else {
            prizeView.setText("恭喜获得：" + info.getPrize_name());
        }
    }

    @Override
    public void initListener() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed before the callback runs, and the callback gets the
                // index that was drawn, not -1.
                callback.onClose(selectedIndex);
            }
        });
    }

    @Override
    public void initView() {
        prizeView = (TextView) findViewById(ResourceUtil.getResId("zz_tv_reward", "id", activity));
        closeView = findViewById(ResourceUtil.getResId("zz_btn_reward_close", "id", activity));
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getResId("zz_dialog_reward", "layout", activity);
    }
}
