/*
 * Forwards the game activity's lifecycle into the SDK. onCreate binds the activity and starts the
 * init request, onDestroy stops the login's pending 5-second wait, and the other hooks do nothing.
 * onCreate must come first, since later SDK calls read the activity it sets.
 */
package brasaria.android.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The hooks that the game's activity forwards its lifecycle to. A hook with nothing of this SDK
 * to do is empty; the SDK consumes no key or touch event.
 */
public class Brasaria_GameEntry {
    public static void onCreate(Activity activity) {
        // getInstance stores the activity in the model before Brasaria_Init runs, and the init's
        // config lookup needs it.
        Brasaria_Entry.getInstance(activity).Brasaria_Init();
    }

    public static void Brasaria_onPause(Activity activity) {
    }

    public static void Brasaria_onRestart(Activity activity) {
    }

    public static void Brasaria_onResume(Activity activity) {
    }

    public static void Brasaria_onStart(Activity activity) {
    }

    public static void Brasaria_onStop(Activity activity) {
    }

    public static void Brasaria_onDestroy(Activity activity) {
        // Without this, the timer could still fire and post to the destroyed activity's UI thread.
        Brasaria_Init_Data.getInstance().cancelTimer5S();
    }

    public static void Brasaria_onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void Brasaria_onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public static void Brasaria_onNewIntent(Activity activity, Intent intent) {
    }

    public static void Brasaria_onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public static boolean Brasaria_dispatchKeyEvent(Activity activity, KeyEvent event) {
        // False leaves the event to the activity's own handling.
        return false;
    }

    public static boolean Brasaria_dispatchTouchEvent(Activity activity, MotionEvent ev) {
        return false;
    }

    public static void Brasaria_attchBassContext(Activity activity, Context newBase) {
    }

    public static void Brasaria_onBackPressed(Activity activity) {
    }
}
