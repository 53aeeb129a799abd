/*
 * Sets the QQ and WeChat labels to unbound or bound, depending on whether the matching set-up
 * value is empty.
 */
package com.ixvilia.binding;

import android.widget.TextView;

import com.ixvilia.BaseFragment;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.widget.StringUtils;

/**
 * 更新绑定状态的封装方法
 */
public class BindStatusView extends BaseFragment {
    private  static TextView wechatView,qqView;
    public  static  void refreshBindText(){
        // Each label is skipped while its view is null.
        if (qqView != null) {
            qqView.setText((StringUtils.isEmpty(SetUpInfo.getInstance().getQq())) ? "未绑定" : "已绑定");
        }
        if (wechatView != null) {
            wechatView.setText((StringUtils.isEmpty(SetUpInfo.getInstance().getWechat())) ? "未绑定" : "已绑定");
        }
    }
}
