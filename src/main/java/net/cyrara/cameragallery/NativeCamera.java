/*
 * Checks and asks for the camera permission, then has the camera app write a photo into a new
 * cache file. Once the camera app reports success, the file's path is returned. The file is kept
 * in a static field between takePicture and onActivityResult, so only the latest capture is
 * tracked.
 */
package net.cyrara.cameragallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes a picture with the camera app (request 554776) into a file in the app's cache, which the
 * manifest's FileProvider serves to the camera app.
 */
public class NativeCamera {
    /**
     * Lets results from the camera be told apart from the gallery's, which use 987455.
     */
    public static final int REQUEST_CODE = 554776;
    private static File photoFile;

    public static boolean checkPermission(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
    }

    public static void takePicture(Activity activity) {
        // The timestamp gives each capture its own file name.
        photoFile = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        // The authority is the package name plus ".provider" and must match this app's declared
        // provider.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static int onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Reuses the gallery's check: 1 only when every result is granted, and the request code is
        // not compared.
        return NativeGallery.onRequestPermissionResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * The path of the picture the camera app wrote, or null when it wrote nothing.
     */
    public static String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A missing file also has length 0, so a camera that answered OK without writing gives
        // null.
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || photoFile == null || photoFile.length() == 0) {
            return null;
        }
        return photoFile.getAbsolutePath();
    }
}
