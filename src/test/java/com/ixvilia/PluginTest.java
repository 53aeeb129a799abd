/*
 * Checks SdkManager's two routing paths. Calls made before init are held in pending flags and
 * replayed by init. When the server names a plugin version, that file is downloaded into
 * zz_plugin, loaded, and given the pay and float calls. An @After step clears the plugin, the
 * entry and pluginFile fields, and checked, so later tests get the built-in backend.
 */
package com.ixvilia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvilia.bean.Order;
import com.ixvilia.login.LoginDialog;
import com.ixvilia.manager.SdkManager;
import com.ixvilia.plugin.SdkEntry;
import com.ixvilia.widget.ServerApi;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 21: the downloaded plugin backend, and the calls held until init. */
public class PluginTest extends SdkTestBase {

    @After
    public void noPlugin() throws ReflectiveOperationException {
        // Reflection with setAccessible reaches fields the test cannot set directly.
        server.setPlugin("", new byte[0]);
        for (String name : new String[]{"entry", "pluginFile"}) {
            Field field = SdkManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(SdkManager.getInstance(), null);
        }
        SdkManager.getInstance().checked = true;
    }

    @Test
    public void callsBeforeInitAreReplayedAfterIt() {
        SdkManager.getInstance().checked = false;
        startGame();
        ZzManager.login();
        assertTrue(SdkManager.getInstance().initPending && SdkManager.getInstance().resumePending);
        assertTrue(SdkManager.getInstance().loginPending);
        // The activity is not bound until init runs.
        assertFalse(SdkController.getInstance().getActivity() == game);

        ZzManager.init(RuntimeEnvironment.getApplication());
        assertEquals(game, SdkController.getInstance().getActivity());
        assertFalse(SdkManager.getInstance().initPending || SdkManager.getInstance().resumePending
                || SdkManager.getInstance().loginPending);
        waitForDialog(LoginDialog.class, 10);
    }

    @Test
    public void namedPluginIsDownloadedLoadedAndTakesTheCalls() throws Exception {
        startGame();
        byte[] apk = "plugin 2 bytes".getBytes();
        server.setPlugin("2", apk);
        SdkEntry.calls.clear();
        // initSdk fetches the plugin the server names, and isVerified turns true once it is
        // loaded.
        ServerApi.initSdk(RuntimeEnvironment.getApplication());
        waitFor("plugin", 10, () -> SdkManager.getInstance().isVerified());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "zz_plugin/2.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertTrue(SdkEntry.calls.contains("init"));
        assertEquals("plugin-cid", ZzManager.getCid());
        ZzManager.pay(new Order("plugin-order", "gem60", "60 钻石", 1, 600));
        assertTrue(SdkEntry.calls.contains("pay plugin-order"));
        ZzManager.showFloat();
        ZzManager.hideFloat();
        assertTrue(SdkEntry.calls.containsAll(java.util.List.of("showFloat", "hideFloat")));

        // Counting downloads before the second check shows that checkVersion finds the file
        // already on disk and fetches nothing.
        int downloads = server.received("/files/plugin/2.apk").size();
        noPlugin();
        server.setPlugin("2", apk);
        String answer = "{\"plugin_version\":\"2\",\"plugin_url\":\"https://files.sdk.example/files/plugin/2.apk\"}";
        // checkVersion answers 1 for a version whose file is already present, and setContext then
        // succeeds with it.
        assertEquals("present on the device", 1, SdkManager.getInstance().checkVersion(RuntimeEnvironment.getApplication(), answer));
        assertEquals(downloads, server.received("/files/plugin/2.apk").size());
        assertTrue(SdkManager.getInstance().setContext(RuntimeEnvironment.getApplication()));
    }
}
