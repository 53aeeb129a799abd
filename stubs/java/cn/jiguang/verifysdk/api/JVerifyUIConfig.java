package cn.jiguang.verifysdk.api;

import android.view.View;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the verification SDK's auth page settings (see JVerificationInterface): the plain
 * page keeps the background drawable's name, the login text and the custom views; the rest of the
 * look is not rendered.
 */
public class JVerifyUIConfig {
    final String authBGImgPath;
    final String logBtnText;
    final Map<View, JVerifyUIClickCallback> customViews;

    private JVerifyUIConfig(Builder builder) {
        authBGImgPath = builder.authBGImgPath;
        logBtnText = builder.logBtnText;
        customViews = builder.customViews;
    }

    public static class Builder {
        private String authBGImgPath = "";
        private String logBtnText = "";
        private final Map<View, JVerifyUIClickCallback> customViews = new LinkedHashMap<>();

        public Builder setLogBtnText(String text) {
            logBtnText = text;
            return this;
        }

        public Builder setAuthBGImgPath(String path) {
            authBGImgPath = path;
            return this;
        }

        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            customViews.put(view, callback);
            return this;
        }

        public Builder setNavHidden(boolean hidden) { return this; }
        public Builder setNavTransparent(boolean transparent) { return this; }
        public Builder setLogoHidden(boolean hidden) { return this; }
        public Builder setNumberColor(int color) { return this; }
        public Builder setLogBtnTextColor(int color) { return this; }
        public Builder setLogBtnImgPath(String path) { return this; }
        public Builder setAppPrivacyColor(int baseColor, int protocolColor) { return this; }
        public Builder setUncheckedImgPath(String path) { return this; }
        public Builder setCheckedImgPath(String path) { return this; }
        public Builder setPrivacyNameAndUrlBeanList(List<PrivacyBean> beans) { return this; }
        public Builder setSloganTextColor(int color) { return this; }
        public Builder setNumFieldOffsetY(int offset) { return this; }
        public Builder setSloganOffsetY(int offset) { return this; }
        public Builder setLogBtnOffsetY(int offset) { return this; }
        public Builder setLogBtnWidth(int width) { return this; }
        public Builder setPrivacyOffsetY(int offset) { return this; }
        public Builder setPrivacyOffsetX(int offset) { return this; }
        public Builder setPrivacyTextSize(int size) { return this; }
        public Builder setPrivacyCheckboxSize(int size) { return this; }
        public Builder setPrivacyState(boolean checked) { return this; }
        public Builder setDialogTheme(int width, int height, int offsetX, int offsetY, boolean bottom) { return this; }
        public Builder enableHintToast(boolean enable, Toast toast) { return this; }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
