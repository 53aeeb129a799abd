package com.ixvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvilia.login.TencentConstants;
import com.ixvilia.login.WeChatAuth;
import com.ixvilia.manager.SdkManager;
import com.ixvilia.widget.SdkConfig;

import org.junit.Test;

/** Jobs 1 and 2: the game starts the SDK and binds its screen. */
public class InitTest extends SdkTestBase {

    @Test
    public void initAndBindReadConfigChannelAndServer() {
        startGame();
        assertTrue(SdkManager.getInstance().checked);
        assertFalse(SdkManager.getInstance().isVerified());
        assertEquals("1098", SdkConfig.userNick);
        assertEquals("demo", SdkConfig.extraData);
        assertEquals("aaa_bbb", ZzManager.getCid());
        waitFor("third-party ids", 10, () -> !WeChatAuth.appId.isEmpty() && !TencentConstants.appId.isEmpty());
        waitFor("tracking switch", 10, () -> SdkConfig.youkeOnlineFlag);
        waitFor("startup stat", 10, () -> !server.received("/sdk/report/stat?bt=1&gid=1098").isEmpty());
    }
}
