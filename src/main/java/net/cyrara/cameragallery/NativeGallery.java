package net.cyrara.cameragallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import brasaria.tools.android.logs.Logs;

/**
 * Picks a picture from the gallery (request 987455) and copies it into the app's cache, which the
 * manifest's FileProvider serves.
 */
public class NativeGallery {
    public static final int REQUEST_CODE = 987455;

    private static String permission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static boolean checkPermission(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, permission()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity) {
        activity.requestPermissions(new String[]{permission()}, REQUEST_CODE);
    }

    public static void choosePicture(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 1 when every asked permission was granted, 0 when any was refused or nothing was answered.
     */
    public static int onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return 0;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * The path of the local copy of the picked picture, or null when nothing was picked or it
     * cannot be read.
     */
    public static String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || uri == null) {
            return null;
        }
        File file = new File(activity.getCacheDir(), "gallery_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            Logs.e("NativeGallery", "copy of " + uri + " failed: " + e);
            return null;
        }
        return file.getAbsolutePath();
    }
}
