/*
 * Before each test, the app's and the SDK's static fields are set back to their starting values.
 * Tests then call launch, drive the game with game.play, and read what the game sent to Unity
 * through the "Unity" log tag. The GameStart instance runs the activity, and its static heard list
 * is shared by all instances, so it is cleared here too. After each test the init server is
 * stopped.
 */
package net.cyrara.coc;

import static org.robolectric.util.ReflectionHelpers.setStaticField;


import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import androidx.core.content.FileProvider;

import net.cyrara.cameragallery.CameraGalleryManager;
import net.cyrara.start.GameStart;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import brasaria.android.account.TW.Brasaria_Account_TW_BingDialog;
import brasaria.android.account.prompt.Brasaria_Prompt_Entry;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Init_Data;
import brasaria.android.server.Brasaria_Init_Server;
import brasaria.android.store.Brasaria_Store_Billing;

/**
 * Each test starts the game as the README's start does (GameStart), on the app's own state as a
 * fresh process has it: Robolectric keeps the app's static fields from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Init data for launch that points both URLs at loopback port 18411; passing null to launch
     * starts no init server.
     */
    public static final String INIT_DATA = "{\"user_url\":\"http://127.0.0.1:18411/user\",\"protocolUrl\":\"http://127.0.0.1:18411/privacy\"}";

    protected final GameStart game = new GameStart();
    /**
     * Null until launch runs; UpdateManagerTest hands it to FakeAppUpdateManager.
     */
    protected CocActivity activity;

    @Before
    public void freshProcess() {
        // The old instance's cancelTimer5S runs before the field is nulled, since that instance
        // cannot be reached afterwards.
        Brasaria_Init_Data.getInstance().cancelTimer5S();
        setStaticField(Brasaria_Init_Data.class, "instance", null);
        setStaticField(Brasaria_Entry.class, "instance", null);
        setStaticField(Brasaria_Entry_Model.class, "instance", null);
        setStaticField(CocLibrary.class, "_cocLibrary", null);
        setStaticField(CocLibrary.class, "PlatformNativeAgencyInited", false);
        setStaticField(CocUtils.class, "androidCallUnityProxy", null);
        ((Queue<?>) ReflectionHelpers.getStaticField(CocUtils.class, "callUnityQueue")).clear();
        setStaticField(net.cyrara.update.UpdateManager.class, "appUpdateManager", null);
        CameraGalleryManager.uritempFile = null;
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // These four flags go back to the values the stub classes declare, since a test may have
        // changed them.
        Brasaria_Account_TW_BingDialog.flag = 1;
        Brasaria_Prompt_Entry.acceptFlag = 0;
        Brasaria_Prompt_Entry.refuse = false;
        Brasaria_Store_Billing.paid = false;
        GameStart.heard.clear();
    }

    @After
    public void stopServer() {
        // The server is static; stopping it frees its port before the next test's launch can start
        // another.
        Brasaria_Init_Server.stop();
    }

    /** Launches the game and has its scripts start the native agency, as the game does first. */
    protected CocLibrary launch(String initData) throws Exception {
        activity = game.launch(initData);
        CocLibrary library = CocLibrary.getInstance(activity);
        // Scripts start the agency with an empty argument.
        library.PlatformNativeAgencyInit("");
        return library;
    }

    /** The messages that reached Unity, in order. */
    protected static List<String> unity() {
        return logs("Unity");
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // ShadowLog keeps items in the order they were logged, so the list keeps the send order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static String all(List<String> messages) {
        return String.join("\n", messages);
    }
}
