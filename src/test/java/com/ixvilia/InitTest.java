/*
 * Checks that ZzManager.init reads the game's ids and channel and fetches the third-party ids and
 * the tracking switch. Starting the game must then initialise the analytics classes and send the
 * startup, event_type=11 and device reports. Fields are blanked and request counts taken first, so
 * every assertion sees only what this run produced.
 */
package com.ixvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.bytedance.applog.AppLog;
import com.ixvilia.login.TencentConstants;
import com.ixvilia.login.WeChatAuth;
import com.ixvilia.manager.SdkManager;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.DeviceInfo;
import com.ixvilia.widget.SdkConfig;
import com.kwai.monitor.log.TurboAgent;
import com.reyun.tracking.sdk.Tracking;

import java.util.function.LongSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Jobs 1 and 2: the game starts the SDK and binds its screen. */
public class InitTest extends SdkTestBase {

    @Test
    public void initAndBindReadConfigChannelServerAndDevice() {
        // Blanking the ids that init fills proves the values checked below come from this call,
        // not from an earlier test.
        SdkConfig.gameId = SdkConfig.platformId = SdkConfig.channelId = SdkConfig.subChannelId = "";
        TencentConstants.appId = WeChatAuth.appId = "";
        SdkConfig.serverTrackingOn = false;
        AppLog.calls.clear();
        TurboAgent.calls.clear();
        Tracking.calls.clear();
        int stats = server.received("/sdk/report/stat?bt=1&gid=1098").size();
        // Only requests that carry both event_type=11 and this phone's oaid are counted.
        LongSupplier activations = () -> server.received("event_type=11").stream()
                .filter(r -> r.contains("oaid=oaid-of-this-phone")).count();
        long activated = activations.getAsLong();
        int devices = server.received("/sdk/online/add").size();
        // checked starts false, so the assertion after init shows that init set it.
        SdkManager.getInstance().checked = false;

        ZzManager.init(RuntimeEnvironment.getApplication());
        assertTrue(SdkManager.getInstance().checked);
        assertEquals("1098", SdkConfig.gameId);
        assertEquals("demo", SdkConfig.platformId);
        assertEquals("1001_web", ZzManager.getCid());
        waitFor("third-party ids", 10, () -> !WeChatAuth.appId.isEmpty() && !TencentConstants.appId.isEmpty());
        waitFor("tracking switch", 10, () -> SdkConfig.serverTrackingOn);

        startGame();
        waitFor("startup stat", 10, () -> server.received("/sdk/report/stat?bt=1&gid=1098").size() > stats);
        assertEquals("oaid-of-this-phone", SdkConfig.oaid);
        assertTrue(AppLog.calls.contains("init 100001 1001_web"));
        assertTrue(TurboAgent.calls.contains("init 100002 demo 1001_web"));
        waitFor("Tracking init", 10, () -> Tracking.calls.contains("init demo-tracking 1001_web"));
        waitFor("activation report", 10, () -> activations.getAsLong() > activated);
        waitFor("device report", 10, () -> server.received("/sdk/online/add").size() > devices);
        // The AppLog resume hook for MainActivity is checked last, after startGame resumed the
        // activity.
        assertTrue(AppLog.calls.contains("onResume MainActivity"));
    }

    @Test
    public void deviceIdAndMetaDataHoldOnAnyPhoneAndManifest() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setModel("Pixel 8a");
        SdkConfig.mac = "02:00:00:00:00:01";
        String first = DeviceInfo.getUuid(app);
        SdkConfig.mac = "02:00:00:00:00:02";
        // Only the mac changes between the two calls, so two different ids show that the mac still
        // reaches the uuid for this model.
        assertNotEquals("a model with a negative hash keeps the mac part", first, DeviceInfo.getUuid(app));
        // With no meta-data bundle in the manifest, getMetaData still answers 1 for GID.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertEquals("1", AppInfoUtils.getMetaData(app, "GID"));
    }
}
