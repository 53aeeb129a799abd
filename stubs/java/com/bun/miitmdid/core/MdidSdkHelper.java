package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Stand-in for the device-id (OAID) SDK, which no registry serves: it answers from the device's
 * advertising id, through the listener (1008614, the answer comes later) when the device has one,
 * and with -1 (not supported) when it has none.
 */
public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        final String oaid = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        if (oaid == null || oaid.isEmpty()) {
            return -1;
        }
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return 1008614;
    }
}
