/*
 * Shows an optional title, an optional message and a single confirm button. Callers must set the
 * title, message and confirm text through the setters before the dialog is first shown, because
 * initData copies them into the views during onCreate; setter calls after that don't update views
 * already built. The confirm tap only calls the listener and doesn't dismiss, so a listener that
 * wants the dialog closed must dismiss it itself.
 */
package com.ixvilia.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvilia.login.ResourceUtil;
import com.ixvilia.widget.StringUtils;

//消息弹窗
public class MessageDialog extends BaseDialog {
    private Button confirmButton;
    private TextView titleView;
    private TextView messageView;

    private ConfirmListener listener;
    private Context context;
    private String titleText;
    private String messageText;
    private String confirmText;

    public MessageDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setMessage(String messageText) {
        this.messageText = StringUtils.isEmpty(messageText) ? "" : messageText;
    }

    /**
     * 设置确认按钮信息
     *
     * @param text     确认按钮文本
     * @param listener 确认按钮回调监听
     */
    public void setConfirm(String text, ConfirmListener listener) {
        // A null text keeps the previous or layout label, while the listener is always replaced,
        // even by null.
        if (text != null) {
            confirmText = text;
        }
        this.listener = listener;
    }

    @Override
    public void initData() {
        // Only outside taps are blocked; setCancelable isn't called here, so the back button still
        // cancels by the Dialog default.
        setCanceledOnTouchOutside(false);

        if (!StringUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        // With no confirm text, the button keeps the label from the layout.
        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }
    }

    public void setTitleText(String titleText) {
        this.titleText = StringUtils.isEmpty(titleText) ? "" : titleText;
    }

    @Override
    public void initListener() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap does nothing, not even dismiss.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    @Override
    public void initView() {
        confirmButton = (Button) findViewById(ResourceUtil.getResId("zz_no", "id", context));
        titleView = (TextView) findViewById(ResourceUtil.getResId("zz_title", "id", context));
        messageView = (TextView) findViewById(ResourceUtil.getResId("zz_message", "id", context));
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getResId("zz_mydialog_layout", "layout", context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called on a confirm tap; the dialog does not dismiss itself beforehand.
     */
    public interface ConfirmListener {
        void onConfirm();
    }
}
