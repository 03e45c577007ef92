/*
 * Sends string messages from Android to Unity and holds small helpers for app info, notifications,
 * cookies, event JSON, byte-limited strings, streams, bitmaps and storage paths. CallUnity either
 * delivers directly through UnityPlayer.UnitySendMessage to one fixed object and method, or, when
 * a proxy has been set and the app is in the background, hands the value to that proxy on a single
 * worker thread. Direct messages sent before CocLibrary reports its native agency ready are held
 * in a shared queue, and processCallUnityQueue replays them later. setAndroidCallUnityProxy must
 * run before the proxy path is used, since it also creates the executor.
 */
package net.cyrara.coc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CocUtils {
	public static final int RequestCode_UpdateActivity = 100001;
	private static AndroidCallUnityProxy androidCallUnityProxy;
	private static ExecutorService androidCallUnityProxyExecutor;

	public static void setAndroidCallUnityProxy(AndroidCallUnityProxy pAndroidCallUnityProxy) {
		// A single-thread executor runs proxy calls one at a time, in the order they were
		// submitted.
		androidCallUnityProxyExecutor = Executors.newSingleThreadExecutor();
		androidCallUnityProxy = pAndroidCallUnityProxy;
	}

	public static String getAppVersion() {
        try {
            PackageManager manager = CocLibrary.MainActivity.getPackageManager();
            String packageName = CocLibrary.MainActivity.getPackageName();
            String version = manager.getPackageInfo(packageName, 0).versionName;
            return version;
        }
        catch (Exception e) {
            Log.e("COC", e.toString());
        }
		return null;
	}

	public static void CallUnity(String value, boolean isForeground) {
		// Foreground messages, and every message while no proxy is set, go to UnitySendMessage;
		// only background messages with a proxy use the worker thread.
		if (isForeground || androidCallUnityProxy == null) {
			CallUnityPlatformAndroidAgency(value);
		} else {
			CallUnityAndroidJavaProxy(value);
		}
	}

	private static void CallUnityPlatformAndroidAgency(String value) {
		callUnity("PlatformNativeAgency", "Android2Unity", value);
	}

	private static void CallUnityAndroidJavaProxy(String value) {
		if (androidCallUnityProxy != null) {
			androidCallUnityProxyExecutor.execute(() -> androidCallUnityProxy.Android2Unity(value));
		}
	}

	/**
	 * Only the value is kept, so replayed messages always go to
	 * PlatformNativeAgency.Android2Unity, the one target that reaches callUnity.
	 */
	private static Queue<String> callUnityQueue = new ConcurrentLinkedQueue<String>();
	private static void callUnity(String objName, String objMethod, String value) {
		try {
			// Until the agency object is ready, messages are queued rather than sent.
			if(!CocLibrary.isPlatformNativeAgencyInited()) {
				callUnityQueue.add(value);
			}
			else {
				UnityPlayer.UnitySendMessage(objName, objMethod, value);
			}
		} catch (Exception e) {
			Log.e("COC", e.toString());
		}
	}

	/**
	 * Meant to run once isPlatformNativeAgencyInited is true; values are drained in the order they
	 * were queued.
	 */
	public static void processCallUnityQueue() {
		while (!callUnityQueue.isEmpty()) {
			CallUnityPlatformAndroidAgency(callUnityQueue.poll());
		}
	}

	/**
	 * Returns true only when a running process named after the package has foreground importance;
	 * a null context, a null process list or any exception gives false.
	 */
	public static boolean isForeground(Context context) {
		if (context != null) {
			try {
				ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

				if (procList == null) {
					return false;
				}

				String packageName = context.getPackageName();
				for (ActivityManager.RunningAppProcessInfo appProcess : procList) {
					if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static void cancelAllNotificatsions(Activity activity) {
		try {
			NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancelAll();
		}
		catch (Exception e) {
			Log.e("COC", e.toString());
		}
	}

	public static void removeAllCookies(Activity activity) {
		// createInstance must run before CookieSyncManager.getInstance is used on the pre-Lollipop
		// branch.
		CookieSyncManager.createInstance(activity.getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		CookieManager.getInstance().setAcceptCookie(true);
		cookieManager.removeAllCookie();
		// From Lollipop on, flush writes the removal to storage; older versions use
		// CookieSyncManager.sync.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.flush();
		} else {
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * Builds JSON with keys track, event, event_data and an always-empty sdk_info; for example,
	 * BuildMessage("X") gives track true, event "X" and empty event_data.
	 */
	public static String BuildMessage(String eventName, Map<String, Object> eventData, boolean track)
	{
		HashMap<String, Object> message = new HashMap<String, Object>();
		HashMap<String, Object> sdkInfo = new HashMap<String, Object>();
		message.put("track",  track);
		message.put("event",  eventName);
		message.put("event_data",  eventData);
		message.put("sdk_info",  sdkInfo);

		return new Gson().toJson(message);
	}

	public static String BuildMessage(String eventName, Map<String, Object> eventData)
	{
		return BuildMessage(eventName, eventData, true);
	}

	public static String BuildMessage(String eventName)
	{
		return BuildMessage(eventName, new HashMap<String, Object>());
	}

	public static String BuildErrorMessage(String des, String errMsg)
	{
		HashMap<String, Object> eventData = new HashMap<String, Object>();
		eventData.put("des", des);
		eventData.put("errMsg", errMsg);
		return BuildMessage("SDK_ERROR", eventData);
	}

	/**
	 * Returns those of five fixed candidate directories that exist and are writable, in the order
	 * listed; the array is empty when none qualify.
	 */
	public static String[] getPersistentDataPath(Activity activity) {

		String packageName = activity.getPackageName();
		String datalocation = "/data/data/" + packageName + "/files";

		List<String> filespath = new ArrayList<>();
		filespath.add("/storage/sdcard0/Android/data/" + packageName + "/files");
		filespath.add("/storage/sdcard1/Android/data/" + packageName + "/files");
		filespath.add("/mnt/sdcard/Android/data/" + packageName + "/files");
		filespath.add("/storage/emulated/0/Android/data/" + packageName + "/files");
		filespath.add(datalocation);

		List<String> existsfilespath = new ArrayList<>();
		for (String filepath : filespath) {
			File f = new File(filepath);
			if (f.exists() && f.canWrite()) {
				existsfilespath.add(filepath);
			}
		}

		return existsfilespath.toArray(new String[0]);
	}

	// Cuts str to at most subBytes bytes in the default charset, without splitting a character.
	public static String subString(String str, int subBytes) {
		// With UTF-8, "aéb" and subBytes 2 gives "a": 'a' takes 1 byte, leaving 1, and 'é' needs
		// 2, so the loop stops; subBytes of 0 or less gives "".
		int endIndex = 0;
		StringBuffer sb = new StringBuffer();
		char[] chars = str.toCharArray();
		while (subBytes > 0 && endIndex < chars.length && String.valueOf(chars[endIndex]).getBytes().length <= subBytes) {
			char ch = str.charAt(endIndex);
			sb.append(ch);
			subBytes -= String.valueOf(ch).getBytes().length;
			endIndex++;
			if (endIndex < chars.length && String.valueOf(chars[endIndex]).getBytes().length > subBytes) {
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the full printed stack trace, including any causes, as one string.
	 */
	public static String getException(Throwable throwable) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter, true);
		throwable.printStackTrace(printWriter);
		printWriter.flush();
		stringWriter.flush();
		return stringWriter.toString();
	}

	/**
	 * Reads 1024-byte chunks until end of stream and closes the input even when a read throws.
	 */
	public static byte[] readStream(final InputStream inputStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			while((len = inputStream.read(buffer)) !=-1){
				bos.write(buffer, 0, len);
			}
		} finally {
			inputStream.close();
		}
		byte[] data = bos.toByteArray();
		bos.close();
		return data;
	}

	/**
	 * Returns null for null input; options are passed to the decoder only when given.
	 */
	public static Bitmap getBitmapFromByte(final byte[] temp, final BitmapFactory.Options options) {
		if (temp != null) {
			Bitmap bitmap = null;
			if(options!=null)
				bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length,options);
			else
				bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
			return bitmap;
		} else {
			return null;
		}
	}

	public static boolean isHuawei(Activity activity) {
		String packageName = activity.getPackageName();
		// True only when the package name matches this one fixed value exactly.
		return "com.sollarix.coc.huawei".equals(packageName);
	}
}
