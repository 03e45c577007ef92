/*
 * Runs the app under Robolectric and plays it from scripted lines. launch optionally starts the
 * init HTTP server, sets a camera and a random ANDROID_ID, installs printing proxies as the SDK
 * listeners, then creates, starts and resumes CocActivity. play turns one line into a reflective
 * method call, an answer to an activity started for a result, or an answer to the newest
 * permission request. After each line it runs settle and collects the intents started meanwhile.
 * start() and GameTestBase both drive the app through launch and play, and the static heard list
 * collects every proxied call across instances.
 */
package net.cyrara.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import net.cyrara.coc.CocActivity;
import net.cyrara.coc.CocLibrary;
import net.cyrara.coc.CocUtils;
import net.cyrara.coc.DBUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.server.Brasaria_Init_Server;
import ru.soldeza.mobileinput.EmojiUtils;

/**
 * The start: runs the game's activity as Android launches it, under Robolectric, with the SDK's
 * init server stand-in answering the init data file named by -Dinit, then plays the game's Unity
 * scripts from the calls file named by -Dcalls, one call a line: "Target.method arg|arg|...",
 * "result <requestCode> <file>" (the gallery, camera or crop app answers) or
 * "permit <requestCode> yes|no" (the player answers the newest permission request).
 * Surefire runs it only when named: mvn -q test -Dtest=GameStart -Dcalls=... -Dinit=...
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    /** Each call that the game's listeners and proxy heard, as "Interface.method [args]". */
    public static final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    /** Every activity that the app started, in order. */
    public final List<Intent> started = new ArrayList<>();
    /**
     * Every for-result request drained so far; answerResult searches it by request code, so
     * earlier requests stay answerable.
     */
    private final List<ShadowActivity.IntentForResult> forResults = new ArrayList<>();
    private ActivityController<CocActivity> controller;
    private CocActivity activity;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        String init = System.getProperty("init", "");
        // An empty -Dinit gives null, so no init server is started.
        launch(init.isEmpty() ? null : new String(Files.readAllBytes(Paths.get(init)), StandardCharsets.UTF_8));
        String calls = System.getProperty("calls", "");
        for (String line : calls.isEmpty() ? new ArrayList<String>() : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                Object result = play(line);
                // Void.TYPE marks a void method, so a method that returns null still prints "=
                // null".
                if (result != Void.TYPE) {
                    System.out.println("= " + show(result));
                }
            } catch (Exception e) {
                // Method.invoke wraps the method's own exception, so its cause is printed; a
                // failing line does not stop the ones after it.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("! " + cause);
            }
        }
        // The player leaves the game: Android pauses, stops and destroys its activity.
        controller.pause().stop().destroy();
        Brasaria_Init_Server.stop();
    }

    /**
     * Android's launch of the game's activity on a device with a camera and an ANDROID_ID, with the
     * init server stand-in answering initData (none when null) and the game's listeners set.
     */
    public CocActivity launch(String initData) throws Exception {
        if (initData != null) {
            startInitServer(initData);
        }
        // Set before the activity is built, so the app sees the camera and the id from its first
        // lifecycle call.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // A random 64-bit id in hex, so each launch looks like a new device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        // The listeners are set before onCreate, so calls the SDK makes during startup are heard
        // too.
        listen();
        controller = Robolectric.buildActivity(CocActivity.class).create().start().resume();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Plays one line of a calls file, lets the app settle, and answers the call's return value (Void.TYPE for none). */
    public Object play(String line) throws Exception {
        // The line is split at its first space only: "CocLibrary.SdkCheckAppUpdate 1" gives the
        // target.method word and "1".
        String[] words = line.split(" ", 2);
        try {
            if (words[0].equals("result")) {
                // "result 5 pic.jpg" gives request code 5 and file "pic.jpg"; the file part may
                // itself contain spaces.
                answerResult(Integer.parseInt(words[1].split(" ")[0]), words[1].split(" ", 2)[1]);
            } else if (words[0].equals("permit")) {
                // Any line ending in "yes" grants; anything else denies.
                answerPermission(Integer.parseInt(words[1].split(" ")[0]), words[1].endsWith("yes"));
            } else {
                // The -1 limit keeps trailing empty arguments: "a||" gives "a", "" and "". A line
                // with no arguments gives none.
                String[] args = words.length < 2 ? new String[0] : words[1].split("\\|", -1);
                return call(words[0].split("\\.")[0], words[0].split("\\.")[1], args);
            }
            return Void.TYPE;
        } finally {
            settle();
            drainStarted();
        }
    }

    /** The init server stand-in at the SDK settings' initUrl. */
    public static void startInitServer(String initData) throws Exception {
        Properties cfg = new Properties();
        // This path is relative, so the run must start in the project root.
        try (Reader reader = new FileReader("src/main/assets/brasaria.properties")) {
            cfg.load(reader);
        }
        Brasaria_Init_Server.start(cfg.getProperty("initUrl"), initData);
    }

    /** The game's three SDK listeners, as the game sets them. */
    public static void listen() {
        Brasaria_Statics.mAccountBindListener = printing(Brasaria_Statics.AccountBindListener.class);
        Brasaria_Statics.mChargingResult = printing(Brasaria_Statics.ChargingResult.class);
        Brasaria_Statics.mSpreadsCallBack = printing(Brasaria_Statics.SpreadsCallBack.class);
    }

    @SuppressWarnings("unchecked")
    public static <T> T printing(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object's own methods are answered without being recorded: equals by identity,
            // hashCode by identity hash, toString as "game's" plus the interface name.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "game's " + type.getSimpleName();
            }
            String call = type.getSimpleName() + "." + method.getName() + " " + Arrays.toString(args);
            heard.add(call);
            System.out.println("  " + call);
            // Each recorded call answers null.
            return null;
        });
    }

    /** Runs the UI thread until the app is quiet: no UI task, no pending timer, no init request. */
    public static void settle() throws InterruptedException {
        // quiet counts quiet rounds in a row: five are needed, with a 30-second cap on the whole
        // wait.
        int quiet = 0;
        // Starting at -1 makes the first round always busy, since a size is never -1.
        int logs = -1;
        long deadline = System.currentTimeMillis() + 30000;
        while (quiet < 5 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            // A new log line since the last round, or work left on the main looper, counts as
            // busy.
            boolean busy = ShadowLog.getLogs().size() != logs || !shadowOf(Looper.getMainLooper()).isIdle();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // java.util.Timer threads are named "Timer-" plus a number; TIMED_WAITING means
                // one is waiting for a scheduled task.
                busy |= thread.getName().startsWith("Timer-") && thread.getState() == Thread.State.TIMED_WAITING;
                busy |= thread.getName().equals("Brasaria_Init");
            }
            logs = ShadowLog.getLogs().size();
            // Any busy round resets the count to 0; for example, busy, quiet, quiet, busy needs
            // five more quiet rounds, about 250 ms of sleeps plus idling.
            quiet = busy ? 0 : quiet + 1;
        }
    }

    private void drainStarted() {
        ShadowActivity.IntentForResult forResult;
        // Requests for a result are kept for later "result" lines; plain starts are printed and
        // added to started.
        while ((forResult = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            forResults.add(forResult);
        }
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            started.add(intent);
            System.out.println("  started " + intent);
        }
    }

    private Object call(String targetName, String methodName, String[] args) throws Exception {
        Object target;
        switch (targetName) {
            // CocLibrary and Brasaria_Entry are fetched through getInstance, DBUtil is new on each
            // call, and CocUtils and EmojiUtils are called statically with a null target.
            case "CocLibrary": target = CocLibrary.getInstance(activity); break;
            case "CocUtils": target = null; break;
            case "DBUtil": target = new DBUtil(activity); break;
            case "Brasaria_Entry": target = Brasaria_Entry.getInstance(activity); break;
            case "EmojiUtils": return call(null, EmojiUtils.class, methodName, args);
            default: throw new IllegalArgumentException("unknown target " + targetName);
        }
        return call(target, target == null ? CocUtils.class : target.getClass(), methodName, args);
    }

    private Object call(Object target, Class<?> type, String methodName, String[] args) throws Exception {
        Method method = null;
        for (Method m : type.getDeclaredMethods()) {
            int count = m.getParameterCount();
            // A method matches on name and an equal parameter count. A later match replaces an
            // earlier one. With no arguments given, a one-parameter method is taken only while
            // nothing has matched yet, and a zero-parameter method found later still replaces it.
            if (m.getName().equals(methodName) && (count == args.length || (args.length == 0 && count == 1 && method == null))) {
                method = m;
            }
        }
        if (method == null) {
            throw new NoSuchMethodException(type.getSimpleName() + "." + methodName + " with " + args.length + " parameters");
        }
        if (method.getParameterCount() != args.length) {
            // The one-parameter fallback gets one empty string, which value() then converts for
            // that parameter.
            args = new String[]{""};
        }
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = value(method.getParameterTypes()[i], args[i]);
        }
        // Allows private methods to be called.
        method.setAccessible(true);
        Object result = method.invoke(target, values);
        return method.getReturnType() == void.class ? Void.TYPE : result;
    }

    private Object value(Class<?> type, String text) throws Exception {
        if (type == String.class) return text;
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        // Interfaces are checked before the activity, so an interface parameter gets a recording
        // proxy even when the activity implements it.
        if (type.isInterface()) return printing(type);
        // Any class the activity is an instance of, such as Activity or Context, gets the running
        // activity.
        if (type.isInstance(activity)) return activity;
        if (type == byte[].class) return Files.readAllBytes(Paths.get(text));
        if (type == InputStream.class) return new FileInputStream(text);
        if (type == Throwable.class) return new Exception(text);
        // Comma-separated: "a,b" gives the set {a, b}.
        if (type == HashSet.class) return new HashSet<>(Arrays.asList(text.split(",")));
        if (type == Uri.class) return Uri.fromFile(new File(text).getAbsoluteFile());
        if (type == Bitmap.class) return BitmapFactory.decodeFile(text);
        // Any other type gets null.
        return null;
    }

    private static String show(Object value) {
        // Byte arrays show only their length.
        if (value instanceof byte[]) return "byte[" + ((byte[]) value).length + "]";
        if (value instanceof Object[]) return Arrays.toString((Object[]) value);
        if (value instanceof Bitmap) return "Bitmap " + ((Bitmap) value).getWidth() + "x" + ((Bitmap) value).getHeight();
        return String.valueOf(value);
    }

    /** As the gallery, camera or crop app would: the file's bytes to EXTRA_OUTPUT, else its URI. */
    private void answerResult(int requestCode, String file) throws Exception {
        // The last matching request wins, so a repeated request code is answered for the newest
        // one.
        ShadowActivity.IntentForResult request = null;
        for (ShadowActivity.IntentForResult forResult : forResults) {
            if (forResult.requestCode == requestCode) {
                request = forResult;
            }
        }
        if (request == null) {
            throw new IllegalStateException("no activity was started for request " + requestCode);
        }
        Intent data = new Intent();
        // A request that names EXTRA_OUTPUT, as camera and crop requests do, gets the file's bytes
        // written to that URI and an empty result intent; any other request gets the file's URI as
        // its data.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                out.write(Files.readAllBytes(Paths.get(file)));
            }
        } else {
            data.setData(Uri.fromFile(new File(file).getAbsoluteFile()));
        }
        // Every answer is RESULT_OK.
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, data);
    }

    private void answerPermission(int requestCode, boolean yes) {
        // Only the newest permission request is answered; the request code comes from the line and
        // is not matched against it. With no request, the permission list is empty.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] permissions = request == null ? new String[0] : request.requestedPermissions;
        if (yes) {
            // Granting on the application makes later permission checks report granted.
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        Arrays.fill(results, yes ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The extras and the "@android:requestPermissions:" prefix follow the path Activity uses
        // internally, so the activity's onRequestPermissionsResult runs as it would on a device.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer);
    }
}
