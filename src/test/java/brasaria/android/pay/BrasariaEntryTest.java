/*
 * Robolectric tests that drive Brasaria_Entry through the GameTestBase harness. launch starts the
 * game with init data, game.play sends a scripted call, and the assertions read the callbacks
 * collected in GameStart.heard and the log lines grouped by tag. Static switches such as
 * Brasaria_Prompt_Entry.acceptFlag and refuse, Brasaria_Account_TW_BingDialog.flag and
 * Brasaria_Store_Billing.paid choose how prompts, bind dialogs and billing answer. The tests cover
 * the privacy prompt and consent, login timing, payment with and without a token, the user center,
 * SDK ids and events, and the activity lifecycle hooks.
 */
package brasaria.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.view.KeyEvent;

import net.cyrara.coc.CocActivity;
import net.cyrara.coc.CocLibrary;
import net.cyrara.coc.GameTestBase;
import net.cyrara.start.GameStart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import brasaria.android.account.TW.Brasaria_Account_TW_BingDialog;
import brasaria.android.account.prompt.Brasaria_Prompt_Entry;
import brasaria.android.store.Brasaria_Store_Billing;

public class BrasariaEntryTest extends GameTestBase {
    /**
     * Pipe-separated pay arguments; the product id gem_60 comes back in every ChargingResult, and
     * "info" comes back in the success callback.
     */
    private static final String PAY = "Brasaria_Entry.Brasaria_Pay gem_60|0.99|USD|Gems|60|60 gems||ext|info|callBack";

    /**
     * Joins the callbacks one per line, so a whole sequence can be compared as a single string.
     */
    private static String heard() {
        return String.join("\n", GameStart.heard);
    }

    @Test
    public void initWithProtocolUrlOpensThePromptAndSettlesConsent() throws Exception {
        // Init data with a protocol url opens the prompt in mode 0 and sends consent 1 on the
        // Spreads channel.
        launch(INIT_DATA);
        assertEquals("[openPrivacyProtocol url=http://127.0.0.1:18411/privacy mode=0]", logs("Prompt").toString());
        assertTrue(all(logs("Analytics")).contains("init channels\nChannel_Spreads firebase_SetConsent 1"));
        // With the default answer, init reports 1 and both privacy callbacks report 0.
        assertEquals("SpreadsCallBack.Brasaria_Spreads [InitFinished, 1]\n"
                + "SpreadsCallBack.Brasaria_Spreads [OpenPrivacyProtocol, 0]\n"
                + "SpreadsCallBack.Brasaria_Spreads [ShowPrivacyProtocol, 0]", heard());
    }

    @Test
    public void promptAnswersPickTheReportedCode() throws Exception {
        // acceptFlag 2 turns into reported code 3 for both privacy callbacks.
        Brasaria_Prompt_Entry.acceptFlag = 2;
        launch(INIT_DATA);
        assertTrue(heard().endsWith("[OpenPrivacyProtocol, 3]\nSpreadsCallBack.Brasaria_Spreads [ShowPrivacyProtocol, 3]"));

        // Refused on a later start: init data is stored now, no consent is sent.
        GameStart.heard.clear();
        // A refusal on the second init reports InitFinished 0 and code 2.
        Brasaria_Prompt_Entry.refuse = true;
        game.play("Brasaria_Entry.Brasaria_Init");
        assertEquals("SpreadsCallBack.Brasaria_Spreads [InitFinished, 0]\n"
                + "SpreadsCallBack.Brasaria_Spreads [OpenPrivacyProtocol, 2]\n"
                + "SpreadsCallBack.Brasaria_Spreads [ShowPrivacyProtocol, 2]", heard());
        // Splitting on the token and subtracting one counts its occurrences. Exactly one means the
        // refused start sent no second consent.
        assertEquals(1, all(logs("Analytics")).split("firebase_SetConsent").length - 1);
    }

    @Test
    public void initDataWithoutProtocolUrlSkipsThePrompt() throws Exception {
        // Without protocol_url no prompt opens, and all three callbacks report 1.
        launch("{\"user_url\":\"http://127.0.0.1:18411/user\"}");
        assertTrue(logs("Prompt").isEmpty());
        assertTrue(heard().endsWith("[InitFinished, 1]\nSpreadsCallBack.Brasaria_Spreads [OpenPrivacyProtocol, 1]\nSpreadsCallBack.Brasaria_Spreads [ShowPrivacyProtocol, 1]"));
    }

    @Test
    public void initWithoutServerOpensTheConfiguredPromptAndNeverFinishes() throws Exception {
        // With null init data the prompt still opens, in mode 1. InitFinished is never heard,
        // while OpenPrivacyProtocol reports 0.
        launch(null);
        assertEquals("[openPrivacyProtocol url=http://127.0.0.1:18411/privacy mode=1]", logs("Prompt").toString());
        assertFalse(heard().contains("InitFinished"));
        assertTrue(heard().contains("[OpenPrivacyProtocol, 0]"));
    }

    @Test
    public void loginWaitsFiveSecondsThenSetsSensitiveInfo() throws Exception {
        launch(INIT_DATA);
        // Read from the Robolectric settings so the test can check that login copied the same
        // value into userInfo.
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        long start = System.currentTimeMillis();
        game.play("Brasaria_Entry.Brasaria_Login");
        // Wall time must show that login blocked for at least 5000 ms.
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertTrue(Brasaria_Entry_Model.getInstance().userInfo.toString().contains(androidId));
    }

    @Test
    public void loginWithoutAnswerFallsBackToStoredDataOrInitsAgain() throws Exception {
        launch(INIT_DATA);
        // Cancels the init data's five-second timer and drops the model singleton by reflection,
        // so login starts from an empty model. user_url must then come from the stored init data.
        Brasaria_Init_Data.getInstance().cancelTimer5S();
        ReflectionHelpers.setStaticField(Brasaria_Entry_Model.class, "instance", null);
        game.play("Brasaria_Entry.Brasaria_Login");
        assertEquals("http://127.0.0.1:18411/user", Brasaria_Entry_Model.getInstance().netInitData.getUser_url());

        // None stored and no server: the init request goes again (and fails again).
        activity.getSharedPreferences("brasaria_init", Activity.MODE_PRIVATE).edit().clear().commit();
        ReflectionHelpers.setStaticField(Brasaria_Entry_Model.class, "instance", null);
        // With the stored data cleared and no server, login falls back to a fresh init request.
        stopServer();
        game.play("Brasaria_Entry.Brasaria_Login");
        // The first entry comes from launch and the second from the retried init, which opens the
        // prompt in mode 1.
        assertEquals("[openPrivacyProtocol url=http://127.0.0.1:18411/privacy mode=0, openPrivacyProtocol url=http://127.0.0.1:18411/privacy mode=1]", logs("Prompt").toString());
        assertEquals("", Brasaria_Entry_Model.getInstance().netInitData.getUser_url());
    }

    @Test
    public void sensitiveInfoWaitsForConsent() throws Exception {
        // Built on a bare activity without launch, so no consent exists. The android_id set to a1
        // must not reach userInfo, and token and android_id stay empty.
        Brasaria_Entry entry = Brasaria_Entry.getInstance(Robolectric.buildActivity(Activity.class).get());
        Settings.Secure.putString(Brasaria_Entry_Model.mActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        entry.setSensitivePhoneInfo();
        assertEquals("{\"token\":\"\",\"android_id\":\"\"}", Brasaria_Entry_Model.getInstance().userInfo.toString());
    }

    @Test
    public void payWithTokenGoesToTheStore() throws Exception {
        launch(INIT_DATA);
        GameStart.heard.clear();
        // A token set directly lets pay skip binding. The first pay fails with code 1 while
        // billing is unpaid, and the second succeeds once paid is true.
        Brasaria_Entry_Model.getInstance().userInfo.setUserToken("token-1");
        game.play(PAY);
        assertEquals("ChargingResult.Brasaria_PaymentFail [1, , , gem_60]", heard());
        Brasaria_Store_Billing.paid = true;
        game.play(PAY);
        assertTrue(heard().endsWith("ChargingResult.Brasaria_PaymentSuccess [gem_60, info]"));
    }

    @Test
    public void payWithoutTokenBindsFirst() throws Exception {
        launch(INIT_DATA);
        GameStart.heard.clear();
        // The first pay uses the current dialog flag and ends in a bind cancel. Flag 2 then gives
        // bind fail [0]. Both pays end in payment fail 103.
        game.play(PAY);
        Brasaria_Account_TW_BingDialog.flag = 2;
        game.play(PAY);
        assertEquals("AccountBindListener.Brasaria_AccountBindCancel null\n"
                + "ChargingResult.Brasaria_PaymentFail [103, , , gem_60]\n"
                + "AccountBindListener.Brasaria_AccountBindFail [0]\n"
                + "ChargingResult.Brasaria_PaymentFail [103, , , gem_60]", heard());

        GameStart.heard.clear();
        // Flag 3 binds and creates a non-empty token. The success callback carries the token and a
        // userInfo JSON that starts with it, and payment then goes on to the store and fails with
        // 1.
        Brasaria_Account_TW_BingDialog.flag = 3;
        game.play(PAY);
        String token = Brasaria_Entry_Model.getInstance().userInfo.getUserToken();
        assertFalse(token.isEmpty());
        assertTrue(heard().contains("AccountBindListener.Brasaria_AccountBindSuccess [" + token + ", {\"token\":\"" + token));
        assertTrue(heard().contains("ChargingResult.Brasaria_PaymentFail [1, , , gem_60]"));
    }

    @Test
    public void userCenterBindsFirstWithoutToken() throws Exception {
        launch(INIT_DATA);
        GameStart.heard.clear();
        // Without a token the user center ends in bind fail [0] and never opens.
        game.play("Brasaria_Entry.Brasaria_UserCenter");
        assertEquals("AccountBindListener.Brasaria_AccountBindFail [0]", heard());
        assertTrue(logs("Account").toString().indexOf("UserCenter") < 0);

        Brasaria_Account_TW_BingDialog.flag = 3;
        // Flag 3 binds and then opens the user center. The third call opens it directly, so the
        // Account log shows two dialog answers followed by two openings.
        game.play("Brasaria_Entry.Brasaria_UserCenter");
        assertTrue(heard().endsWith("Brasaria_AccountBindSuccess [" + Brasaria_Entry_Model.getInstance().userInfo.getUserToken()
                + ", " + Brasaria_Entry_Model.getInstance().userInfo + "]"));
        game.play("Brasaria_Entry.Brasaria_UserCenter");
        assertEquals("[bind dialog answers 1, bind dialog answers 3, UserCenter opened, UserCenter opened]", logs("Account").toString());
    }

    @Test
    public void sdkIdsAndEventsReachTheChannels() throws Exception {
        launch(INIT_DATA);
        // The ids come from the test configuration; only the presence of serviceCode is checked,
        // not its value.
        String info = game.play("CocLibrary.GetSdkInfo").toString();
        assertTrue(info.contains("opId=1001") && info.contains("localeId=2") && info.contains("deviceGroupId=3")
                && info.contains("channelId=4") && info.contains("serviceId=5") && info.contains("serviceCode="));
        assertEquals("true", game.play("CocLibrary.IsUseBrasariaSdk"));
        game.play("CocLibrary.SdkLoginByToken tok");
        game.play("CocLibrary.SdkStartNewGame true");
        game.play("CocLibrary.getOaid");
        game.play("CocLibrary.RetrieveAppsFlyerId");
        String analytics = all(logs("Analytics"));
        // Each scripted call must leave its channel line in this order; the Playagain and id
        // lookups log an empty argument.
        assertTrue(analytics.contains("us_checkLoginUserId tok\nChannel_Spreads us_Playagain \nChannel_Spreads getAdvertisingIdInfo \nChannel_Spreads getAppsFlyerID "));
        // The af_id sent to the game must equal what the channel returns for the same request.
        String afId = Brasaria_Entry.getInstance(activity).Brasaria_Channel_Spreads("getAppsFlyerID");
        assertTrue(all(unity()).contains("{\"af_id\":\"" + afId + "\"}"));
    }

    @Test
    public void everyLifecycleOverrideReachesItsHook() throws Exception {
        // setup runs create, start and resume before Login is called on the entry.
        ActivityController<CocActivity> controller = Robolectric.buildActivity(CocActivity.class).setup();
        GameStart.settle();
        Brasaria_Entry.getInstance(controller.get()).Brasaria_Login();
        // The entry's key hook must not consume an ordinary key press.
        assertFalse(controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        controller.pause().stop().restart().start().resume().newIntent(new android.content.Intent());
        controller.get().onBackPressed();
        controller.configurationChange();
        controller.pause().stop().destroy();
        // After destroy the five-second timer field must be null.
        assertNull(ReflectionHelpers.getField(Brasaria_Init_Data.getInstance(), "timer5S"));
        String hooks = all(logs("Brasaria_GameEntry"));
        // Each lifecycle override must log its own name under the Brasaria_GameEntry tag.
        for (String hook : new String[]{"attachBaseContext", "onCreate", "onStart", "onResume", "dispatchKeyEvent", "onPause", "onStop",
                "onRestart", "onNewIntent", "onBackPressed", "onConfigurationChanged", "onDestroy"}) {
            assertTrue(hook, hooks.contains(hook));
        }
    }
}
