/*
 * Robolectric tests for CocLibrary and CocUtils as the game scripts call them. They cover the
 * launcher activity, forwarding of results and permission answers, message queueing until native
 * init, the background proxy, the JSON message format, device facts, settings and permissions,
 * notification and cookie cleanup, small helpers, AIHelp and the pending-order database. Most
 * tests start with launch and read what reached the game through unity().
 * messagesWaitForNativeInit uses game.launch directly so that native init has not yet happened.
 */
package net.cyrara.coc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.CookieManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyrara.start.GameStart;

import org.junit.Test;

public class CocLibraryTest extends GameTestBase {
    /**
     * A single denied grant, used as the answer for one requested permission.
     */
    private static final int[] REFUSED = {PackageManager.PERMISSION_DENIED};

    @Test
    public void cocActivityIsTheLauncherAndForwardsResultsOnce() throws Exception {
        launch(null);
        // The launch intent of the package must resolve to CocActivity.
        Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(CocActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals("true", game.play("CocLibrary.IsUseBrasariaSdk"));

        shadowOf(activity).callOnActivityResult(2003, Activity.RESULT_OK, new Intent());
        // Splitting on the error text and subtracting one counts it; exactly one copy means the
        // result was forwarded once.
        assertEquals(1, all(unity()).split("upload_photo_tempFile_null").length - 1);
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REFUSED);
        activity.onRequestPermissionsResult(987455, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, REFUSED);
        // Pending work is settled before the messages are read.
        GameStart.settle();
        // The refused storage request must produce showSetting 2, and the gallery code must
        // produce the refused gallery result.
        assertTrue(all(unity()).contains("\"showSetting\":2"));
        assertTrue(all(unity()).contains("{\"result\":0,\"type\":\"gallery\"}"));
    }

    @Test
    public void messagesWaitForNativeInitInOrderThenGoStraightOrThroughTheProxy() throws Exception {
        // Launched without native init, so every message below is held back.
        activity = game.launch(null);
        CocLibrary library = CocLibrary.getInstance(activity);
        library.Android2Unity("b");
        CocUtils.CallUnity("a", true);
        CocUtils.CallUnity("c", false);
        // Neither the direct call nor a CallUnity call reaches the game before init, whatever its
        // flag.
        assertTrue(unity().isEmpty());
        library.PlatformNativeAgencyInit("");
        List<String> sent = unity();
        // NativeInit goes first, then the held messages b, a and c in call order.
        assertTrue(sent.get(0).contains("\"event\":\"NativeInit\""));
        assertEquals("[UnitySendMessage PlatformNativeAgency.Android2Unity b, UnitySendMessage PlatformNativeAgency.Android2Unity a, "
                + "UnitySendMessage PlatformNativeAgency.Android2Unity c]", sent.subList(1, 4).toString());

        GameStart.heard.clear();
        // With a proxy set, a false flag goes through the proxy and a true flag goes straight to
        // the game.
        CocUtils.setAndroidCallUnityProxy(GameStart.printing(AndroidCallUnityProxy.class));
        CocUtils.CallUnity("in the background", false);
        CocUtils.CallUnity("in front", true);
        // Gives the proxied call time to arrive before heard is read.
        Thread.sleep(200);
        assertEquals("[AndroidCallUnityProxy.Android2Unity [in the background]]", GameStart.heard.toString());
        // Index 4 follows NativeInit and the three held messages.
        assertTrue(unity().get(4).endsWith("in front"));
        assertTrue(library.Unity2Android("x"));
    }

    @Test
    public void messagesAreJson() {
        Map<String, Object> data = new HashMap<>();
        data.put("k", 1);
        // Every message carries track, event, event_data and sdk_info, and sdk_info stays empty
        // here.
        JsonObject message = JsonParser.parseString(CocUtils.BuildMessage("E", data, false)).getAsJsonObject();
        assertFalse(message.get("track").getAsBoolean());
        assertEquals("E", message.get("event").getAsString());
        assertEquals(1, message.getAsJsonObject("event_data").get("k").getAsInt());
        assertEquals(0, message.getAsJsonObject("sdk_info").size());
        JsonObject error = JsonParser.parseString(CocUtils.BuildErrorMessage("d", "m")).getAsJsonObject();
        // Errors use the SDK_ERROR event, with des and errMsg in event_data.
        assertEquals("SDK_ERROR", error.get("event").getAsString());
        assertEquals("{\"des\":\"d\",\"errMsg\":\"m\"}", error.get("event_data").toString());
    }

    @Test
    public void appAndDeviceFacts() throws Exception {
        launch(null);
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Version and metadata come from the test manifest; a missing key gives null.
        assertEquals("1.0.52", game.play("CocUtils.getAppVersion"));
        assertEquals("portrait|landscape", game.play("CocLibrary.getMetadata notch.config"));
        assertNull(game.play("CocLibrary.getMetadata missing"));
        assertEquals("US", game.play("CocLibrary.GetCountryCode"));
        game.play("CocLibrary.getAndroidId");
        game.play("CocLibrary.getGaid");
        game.play("CocLibrary.RetrieveAdjustAdid");
        String sent = all(unity());
        assertTrue(sent.contains("{\"android_id\":\"" + androidId + "\"}"));
        // The advertising id must look like a 36-character hex-and-dash id, while the adjust id is
        // sent empty.
        assertTrue(sent.matches("(?s).*\\{\"advertising_id\":\"[0-9a-f-]{36}\"}.*"));
        assertTrue(sent.contains("{\"adjust_id\":\"\"}"));
        for (String path : (String[]) game.play("CocUtils.getPersistentDataPath")) {
            assertTrue(path.endsWith(activity.getPackageName() + "/files"));
        }
        assertEquals(true, game.play("CocUtils.isForeground"));
        assertFalse(CocUtils.isForeground(null));
        assertEquals(false, game.play("CocUtils.isHuawei"));

        // With an empty ANDROID_ID the call sends nothing, so the sent messages stay unchanged.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        game.play("CocLibrary.getAndroidId");
        assertEquals(sent, all(unity()));
    }

    @Test
    public void permissionsAndSettings() throws Exception {
        launch(null);
        // With no rationale set, the answer is the string "false".
        assertEquals("false", game.play("CocLibrary.SdkShouldShowRequestPermissionRationale " + Manifest.permission.CAMERA));
        game.play("CocLibrary.SdkRequestNotificationPermission");
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        game.play("CocLibrary.OpenAppSettings");
        Intent settings = game.started.get(game.started.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());
    }

    @Test
    public void refusedHeadImagePermissionsTellWhetherToShowSettings() throws Exception {
        CocLibrary library = launch(null);
        // Only three of these five answers add a message. The first carries showSetting 1 with
        // permissionFlag false and an empty url, and the next two carry showSetting 0 after the
        // rationale is set.
        library.onRequestPermissionsResult(1002, new String[]{Manifest.permission.CAMERA}, REFUSED);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        library.onRequestPermissionsResult(1002, new String[]{Manifest.permission.CAMERA}, new int[0]);
        library.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, REFUSED);
        library.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        library.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, REFUSED);
        List<String> sent = unity();
        assertEquals(4, sent.size());
        assertTrue(sent.get(1).contains("{\"showSetting\":1,\"permissionFlag\":false,\"url\":\"\"}"));
        assertTrue(sent.get(2).contains("\"showSetting\":0"));
        assertTrue(sent.get(3).contains("\"showSetting\":0"));
    }

    @Test
    public void housekeeping() throws Exception {
        launch(null);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification and a cookie are set up first so that clearing both can be seen
        // afterwards.
        notifications.notify(1, new Notification());
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "a=b");
        game.play("CocUtils.cancelAllNotificatsions");
        game.play("CocUtils.removeAllCookies");
        game.play("CocLibrary.PrintLog");
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(CookieManager.getInstance().hasCookies());
    }

    @Test
    public void helpersTheScriptsCall() throws Exception {
        // subString counts UTF-8 bytes and never splits a character. In "aé中b", a is 1 byte, é is
        // 2 and 中 is 3, so a limit of 4 stops after aé (3 bytes) and a limit of 6 fits aé中
        // exactly.
        assertEquals("aé", CocUtils.subString("aé中b", 4));
        assertEquals("aé中", CocUtils.subString("aé中b", 6));
        assertEquals("", CocUtils.subString("ab", 0));
        // The text starts with the exception's toString, followed by tab-indented stack lines.
        assertTrue(CocUtils.getException(new IllegalStateException("boom")).startsWith("java.lang.IllegalStateException: boom\n\tat "));
        // The array lets the anonymous stream record that readStream closed it after returning all
        // 3000 bytes.
        boolean[] closed = {false};
        byte[] bytes = new byte[3000];
        bytes[2999] = 7;
        assertArrayEquals(bytes, CocUtils.readStream(new ByteArrayInputStream(bytes) {
            @Override
            public void close() throws IOException {
                closed[0] = true;
            }
        }));
        assertTrue(closed[0]);
        // Null bytes give a null bitmap.
        assertNull(CocUtils.getBitmapFromByte(null, null));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 40 by 20 PNG must decode back to the same size.
        Bitmap bitmap = CocUtils.getBitmapFromByte(png.toByteArray(), null);
        assertEquals(40, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
    }

    @Test
    public void aiHelp() throws Exception {
        launch(null);
        // The six calls add only three messages: an init success, the required-fields error and an
        // unread count of 0.
        game.play("CocLibrary.SdkInitAIHelp {\"appKey\":\"k\",\"domain\":\"d\",\"appId\":\"a\",\"lang\":\"en\"}");
        game.play("CocLibrary.SdkInitAIHelp {\"appKey\":\"k\",\"domain\":\"d\",\"appId\":\"a\"}");
        game.play("CocLibrary.SdkInitAIHelp {\"appKey\":\"\",\"domain\":\"d\",\"appId\":\"a\",\"lang\":\"en\"}");
        game.play("CocLibrary.SDKSetAIHelpUserInfo {\"userId\":\"u1\",\"userName\":\"n\",\"serverId\":\"s\",\"userTags\":\"t\",\"customData\":{\"vip\":2}}");
        game.play("CocLibrary.SdkOpenAIHelp faq-7");
        game.play("CocLibrary.SdkStartAIHelpUnreadMessageCountPolling");
        List<String> sent = unity();
        assertTrue(sent.get(1).contains("\"event\":\"AIHELP_INIT_SUCCESS\""));
        assertTrue(sent.get(2).contains("{\"msg\":\"appKey, domain and appId are required\"}"));
        assertTrue(sent.get(3).contains("{\"event_data\":{\"count\":0}"));
        assertEquals(4, sent.size());
        // Opening a FAQ must use the user info set just before it, custom data included.
        assertTrue(all(logs("AIHelp")).contains("show faqId=faq-7 for userId=u1 userName=n serverId=s userTags=t customData={\"vip\":2}"));
    }

    @Test
    public void pendingOrders() throws Exception {
        launch(null);
        // The first insert of p1 and e1 returns true; a second insert with the same pair returns
        // false and keeps "first".
        assertEquals(true, game.play("DBUtil.insertOrderData p1|e1|first|100"));
        assertEquals(false, game.play("DBUtil.insertOrderData p1|e1|second|200"));
        DBUtil db = new DBUtil(activity);
        for (int i = 0; i < 100; i++) {
            db.insertOrderData("p2", "e" + i, "info", 1000 + i);
        }
        List<Map<String, Object>> orders = db.getOrderList();
        // The list is capped at 100 rows, newest time first. That puts 1099 first and 1000 last,
        // and it leaves out the p1 row with time 100.
        assertEquals(100, orders.size());
        assertEquals("1099", orders.get(0).get("time"));
        assertEquals("1000", orders.get(99).get("time"));
        assertEquals(true, game.play("DBUtil.deleteOrder p2|e0"));
        // After p2 and e0 is deleted, the p1 row with time 100 moves into the list as its
        // hundredth entry.
        assertEquals("first", db.getOrderList().get(99).get("sdkPayInfo"));
        // Deleting a row that is already gone returns false.
        assertEquals(false, game.play("DBUtil.deleteOrder p2|e0"));
    }
}
