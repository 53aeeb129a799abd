/*
 * Hosts the demo game. onCreate builds one button per ZzManager call plus a log view, registers
 * callBack through ZzManager.initActivity, then opens ZzWelcomeActivity. SDK results come back
 * through callBack into show, which adds a line to the on-screen log and prints the same line,
 * prefixed "[game]", to standard output. The lifecycle hooks and onActivityResult pass this
 * activity's events on to ZzManager, so the SDK follows this screen and sees the answers of apps
 * it starts.
 */
package com.ixvilia.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvilia.BaseCallBack;
import com.ixvilia.ZzManager;
import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;
import com.zz2217.ZzWelcomeActivity;

/** The game's screen: one button per SDK job, and what the SDK hands back. */
public class MainActivity extends Activity {
    /** What the SDK handed back, as the player sees it. */
    public TextView log;

    /**
     * Each outcome becomes one line through show; a failure keeps its code, which is 2 for a
     * failed login, per BaseCallBack.
     */
    final BaseCallBack callBack = new BaseCallBack() {
        @Override
        public void successLogin(User user) {
            show("successLogin " + user.getLoginName() + " (user " + user.getUserId() + ")");
        }

        @Override
        public void failed(int code, String message) {
            show("failed " + code + ": " + message);
        }

        @Override
        public void successPay(Order order) {
            show("successPay " + order.getOrderNo());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        addButton(buttons, "登录", new Runnable() {
            public void run() {
                ZzManager.login();
            }
        });
        addButton(buttons, "切换账号", new Runnable() {
            public void run() {
                ZzManager.accountSwitch();
            }
        });
        addButton(buttons, "支付 6 元", new Runnable() {
            public void run() {
                // The order number is "demo" plus the current milliseconds, so each tap gets a new
                // one unless two taps fall in the same millisecond; 1 item at 600 fen is the 6
                // yuan on the button.
                ZzManager.pay(new Order("demo" + System.currentTimeMillis(), "gem60", "60 钻石", 1, 600));
            }
        });
        addButton(buttons, "上报角色", new Runnable() {
            public void run() {
                // Only the server, the role's id and name, and glevel are filled in; every other
                // GUserinfo value stays null.
                GUserinfo role = new GUserinfo();
                role.setSid("1");
                role.setsName("S1");
                role.setRole_id("r1");
                role.setRname("Hero");
                role.setGlevel("10");
                ZzManager.report(role);
                // The log line is written right after report is called, whatever the SDK then does
                // with the role.
                show("report " + role.getRname());
            }
        });
        addButton(buttons, "实名认证", new Runnable() {
            public void run() {
                ZzManager.authRealName();
            }
        });
        addButton(buttons, "显示悬浮球", new Runnable() {
            public void run() {
                ZzManager.showFloat();
            }
        });
        addButton(buttons, "隐藏悬浮球", new Runnable() {
            public void run() {
                ZzManager.hideFloat();
            }
        });
        addButton(buttons, "退出", new Runnable() {
            public void run() {
                ZzManager.exit();
            }
        });
        // log is created before initActivity registers callBack, so a callback can never reach
        // show while log is still null.
        log = new TextView(this);
        buttons.addView(log);
        ScrollView root = new ScrollView(this);
        root.addView(buttons);
        setContentView(root);
        ZzManager.initActivity(this, callBack);
        // Opened last, after the SDK knows this activity and its callback.
        startActivity(new Intent(this, ZzWelcomeActivity.class));
    }

    private void addButton(LinearLayout parent, String text, final Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
        parent.addView(button);
    }

    /**
     * Every line the player sees in the log goes through here, both from the SDK's callbacks and
     * from the report button.
     */
    void show(String text) {
        log.append(text + "\n");
        System.out.println("[game] " + text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle hook calls super first, then passes this activity to the ZzManager method
        // of the same name.
        ZzManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZzManager.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZzManager.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the SDK read the results of screens it started from this activity.
        ZzManager.onActivityResult(requestCode, resultCode, data);
    }
}
