package cn.jiguang.verifysdk.api;

/** Stand-in for the verification SDK's agreement link (see JVerificationInterface). */
public class PrivacyBean {
    public PrivacyBean(String name, String url, String separator) {
    }
}
