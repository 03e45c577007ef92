/*
 * Wraps the Play Core in-app update API for the game: a shared AppUpdateManager, created on first
 * use, fetches update info and reports it through CocUtils.CallUnity. It starts a flexible update
 * flow and later completes the install. doAppUpdate registers the static installListener before
 * starting the flow, so download progress and the finished download reach the game as
 * AppUpdateDownloading and AppUpdateDownloaded messages. install does nothing until
 * checkAppUpdateStatus or doAppUpdate has created the manager. When the update-info task fails,
 * the failure is logged and sent to the game as an error message.
 */
package net.cyrara.update;

import android.app.Activity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.HashMap;

import net.cyrara.coc.CocUtils;

import brasaria.tools.android.logs.Logs;

/**
 * Google Play's in-app update: the update info for the game, a flexible update and its install.
 */
public class UpdateManager {
    /**
     * Once set by getManager it is never cleared, so every later call reuses the manager built
     * with the first activity it was given.
     */
    static AppUpdateManager appUpdateManager;

    /**
     * Every state gets a map with installStatus, but only DOWNLOADING, which also carries the byte
     * counts, and DOWNLOADED are sent. All other statuses are dropped without a message.
     */
    private static final InstallStateUpdatedListener installListener = state -> {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("installStatus", state.installStatus());
        if (state.installStatus() == InstallStatus.DOWNLOADING) {
            map.put("bytesDownloaded", state.bytesDownloaded());
            map.put("totalBytesToDownload", state.totalBytesToDownload());
            CocUtils.CallUnity(CocUtils.BuildMessage("AppUpdateDownloading", map), true);
        } else if (state.installStatus() == InstallStatus.DOWNLOADED) {
            CocUtils.CallUnity(CocUtils.BuildMessage("AppUpdateDownloaded", map), true);
        }
    };

    /**
     * Later activities passed in are ignored once the manager exists.
     */
    private static AppUpdateManager getManager(Activity activity) {
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(activity);
        }
        return appUpdateManager;
    }

    /**
     * The exception's string form goes into both the log line under tag COC and the errMsg of the
     * error message.
     */
    private static void sendError(String des, Exception e) {
        Logs.e("COC", des + " " + e);
        CocUtils.CallUnity(CocUtils.BuildErrorMessage(des, String.valueOf(e)), true);
    }

    public static void checkAppUpdateStatus(Activity activity) {
        // Sends updateAvailability, installStatus and availableVersionCode as raw values for the
        // game to interpret, whether or not an update exists.
        getManager(activity).getAppUpdateInfo().addOnSuccessListener(info -> {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("updateAvailability", info.updateAvailability());
            map.put("installStatus", info.installStatus());
            map.put("availableVersionCode", info.availableVersionCode());
            CocUtils.CallUnity(CocUtils.BuildMessage("AppUpdateStatus", map), true);
        }).addOnFailureListener(e -> sendError("CheckAppUpdateError", e));
    }

    /**
     * Starts a flexible update when one is available; its progress reaches the game.
     */
    public static void doAppUpdate(Activity activity) {
        AppUpdateManager manager = getManager(activity);
        manager.getAppUpdateInfo().addOnSuccessListener(info -> {
            // In this case the game gets no message at all, only a log line.
            if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE || !info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                Logs.i("COC", "doAppUpdate no flexible update available");
                return;
            }
            try {
                // Registered before the flow starts, so progress from the download that the flow
                // begins reaches installListener.
                manager.registerListener(installListener);
                // A throw from starting the flow is caught and reported under the same description
                // as a failed info task.
                manager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, CocUtils.RequestCode_UpdateActivity);
            } catch (Exception e) {
                sendError("DoAppUpdateError", e);
            }
        }).addOnFailureListener(e -> sendError("DoAppUpdateError", e));
    }

    public static void install() {
        if (appUpdateManager != null) {
            // Meant to follow the AppUpdateDownloaded message; completeUpdate installs the
            // downloaded flexible update.
            appUpdateManager.completeUpdate();
        }
    }
}
