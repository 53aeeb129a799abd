/*
 * Loads any saved OAID into SdkConfig, then starts MdidSdkHelper with this object as the listener.
 * OnSupport replaces the value in memory and in shared preferences when a usable one arrives. Init
 * results other than 1008614 are sent as a remote log line.
 */
package com.ixvilia.widget;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.se7en.utils.SystemUtil;

public class OaidUtil implements IIdentifierListener {

    private Context mContext;
    /**
     * This is static and reset by each constructor, so all instances share one retry cap.
     */
    private static int retries = 0;

    public OaidUtil(Context context) {
        this.mContext = context;
        retries = 0;
        getOaid();
    }

    private void getOaid() {
        try {
            SdkConfig.oaid = SystemUtil.getSharedString("oaid");
            Logger.logInfo("oaid", "ApiUrl.oaid=" + StringUtils.toSafeString(SdkConfig.oaid));
            int result = MdidSdkHelper.InitSdk(mContext, true, this);
            if (result != 1008614) {
                ServerApi.sendRemoteLog("fingerprint=" + SdkConfig.fingerprint + "&oaidnres=" + result);
            }
        }catch (Exception ex){}
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // Unsupported devices clear the in-memory OAID but leave the saved one untouched.
        if (idSupplier == null || !isSupport) {
            SdkConfig.oaid = "";
            return;
        }

        // The all-zero reply is only examined when nothing is saved. A saved OAID that matches
        // returns without a write, and one that differs is overwritten. The zero reply is never
        // stored and re-runs getOaid at most three times.
        if (StringUtils.isEmpty(SdkConfig.oaid) || SdkConfig.oaid.equals(idSupplier.getOAID())) {
            if (!StringUtils.isEmpty(SdkConfig.oaid)) return;
            // 获取到全0的OAID时最多重试3次
            if (idSupplier.getOAID().equals("00000000-0000-0000-0000-000000000000")) {
                if (retries < 3) {
                    retries++;
                    getOaid();
                }
                return;
            }
        }
        SdkConfig.oaid = idSupplier.getOAID();
        SystemUtil.setSharedString("oaid", SdkConfig.oaid);
    }

}
