/*
 * Robolectric tests for the head-image flow behind CocLibrary.OpenCameraOrGallery. The JSON code
 * picks the camera (0), the gallery (1) or a given file (3 and 4), and crop asks for a crop step.
 * Permission answers and activity results are scripted with game.play "permit" and "result" lines
 * carrying a request code and, for results, an image file. A finished flow must end in a
 * SendHeadImgUrl message whose url names a saved, non-empty image. The tests also cover cancelled
 * and broken results and the CameraGalleryManager image helpers.
 */
package net.cyrara.cameragallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.File;

import net.cyrara.coc.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class CameraGalleryTest extends GameTestBase {
    /**
     * Relative path of the image that is returned as the picked, captured and cropped result.
     */
    private static final String FACE = "start/face.png";

    /**
     * game.started holds the intents the activity started, with the newest last.
     */
    private Intent lastStarted() {
        return game.started.get(game.started.size() - 1);
    }

    /** The path that the last SendHeadImgUrl carried. */
    private String headImage() {
        // The regex replaces the whole message with its url value; for example,
        // ...{"url":"/c/face.jpg"}... becomes /c/face.jpg.
        String sent = unity().get(unity().size() - 1);
        assertTrue(sent, sent.contains("\"event\":\"SendHeadImgUrl\""));
        return sent.replaceAll(".*\"url\":\"([^\"]*)\".*", "$1");
    }

    @Test
    public void galleryAsksForPermissionThenPicksCropsAndSaves() throws Exception {
        launch(null);
        game.play("CocLibrary.OpenCameraOrGallery {\"crop\":true,\"code\":1}");
        // The first call only requests the permission and starts nothing.
        assertEquals(NativeGallery.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        game.play("permit 987455 no");
        // Message 1 reports a refusal as result 0, and message 2 reports the grant as result 1.
        assertTrue(unity().get(1).contains("{\"result\":0,\"type\":\"gallery\"}"));
        game.play("CocLibrary.OpenCameraOrGallery {\"crop\":true,\"code\":1}");
        game.play("permit 987455 yes");
        assertTrue(unity().get(2).contains("{\"result\":1,\"type\":\"gallery\"}"));

        // With the permission held, the call starts the pick intent directly.
        game.play("CocLibrary.OpenCameraOrGallery {\"crop\":true,\"code\":1}");
        assertEquals(Intent.ACTION_PICK, lastStarted().getAction());
        game.play("result 987455 " + FACE);
        Intent crop = lastStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The regex keeps the scheme and authority, so the crop input must come through the app's
        // content provider and not through a file path.
        assertEquals("content://com.gallenia.codex.gplay.provider", crop.getData().toString().replaceAll("(//[^/]*)/.*", "$1"));
        // The crop writes its output to the shared temp uri that the crop result is later read
        // from.
        assertEquals(CameraGalleryManager.uritempFile, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Answering the crop request saves the image and sends its path.
        game.play("result 2003 " + FACE);
        assertTrue(new File(headImage()).length() > 0);
    }

    @Test
    public void cameraTakesCropsAndSaves() throws Exception {
        launch(null);
        game.play("CocLibrary.OpenCameraOrGallery {\"crop\":true,\"code\":0}");
        // The camera follows the same order: permission, then capture, then crop, then save.
        assertEquals(NativeCamera.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        game.play("permit 554776 yes");
        assertTrue(unity().get(1).contains("{\"result\":1,\"type\":\"camera\"}"));
        game.play("CocLibrary.OpenCameraOrGallery {\"crop\":true,\"code\":0}");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, lastStarted().getAction());
        game.play("result 554776 " + FACE);
        assertEquals("com.android.camera.action.CROP", lastStarted().getAction());
        game.play("result 2003 " + FACE);
        assertTrue(new File(headImage()).isFile());
    }

    @Test
    public void noCameraNoRequest() throws Exception {
        launch(null);
        // Without the camera feature, neither a permission request nor an intent may happen.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        game.play("CocLibrary.OpenCameraOrGallery {\"crop\":true,\"code\":0}");
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(game.started.isEmpty());
    }

    @Test
    public void givenFileGoesStraightToTheCrop() throws Exception {
        launch(null);
        File file = new File(activity.getCacheDir(), "given.png");
        java.nio.file.Files.copy(new File(FACE).toPath(), file.toPath());
        // Code 3 with crop and code 4 without crop both take the given file. Each call starts
        // exactly one activity, and the last one points at the file by name.
        game.play("CocLibrary.OpenCameraOrGallery {\"crop\":true,\"code\":3,\"path\":\"" + file + "\"}");
        game.play("CocLibrary.OpenCameraOrGallery {\"crop\":false,\"code\":4,\"path\":\"" + file + "\"}");
        assertEquals(2, game.started.size());
        assertTrue(lastStarted().getData().toString().endsWith("/given.png"));
    }

    @Test
    public void cropThatCannotStartUploadsTheImageWithoutCrop() throws Exception {
        launch(null);
        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, so
        // the crop cannot start and the image goes up uncropped.
        shadowOf(activity.getApplication()).checkActivities(true);
        File file = new File(activity.getCacheDir(), "given.png");
        java.nio.file.Files.copy(new File(FACE).toPath(), file.toPath());
        game.play("CocLibrary.OpenCameraOrGallery {\"crop\":true,\"code\":3,\"path\":\"" + file + "\"}");
        assertTrue(new File(headImage()).length() > 0);
        assertTrue(all(logs("COC")).contains("uploadOriImage /cache/given.png"));
    }

    @Test
    public void cancelledOrBrokenAnswersSendNothingOrAnError() throws Exception {
        launch(null);
        // Cancelled results for all three codes send nothing, and neither does OK with null
        // gallery data or an empty camera intent; only the one earlier message remains.
        for (int code : new int[]{NativeGallery.REQUEST_CODE, NativeCamera.REQUEST_CODE, CameraGalleryManager.OPEN_PICTURE_CROP}) {
            shadowOf(activity).callOnActivityResult(code, Activity.RESULT_CANCELED, new Intent());
        }
        shadowOf(activity).callOnActivityResult(NativeGallery.REQUEST_CODE, Activity.RESULT_OK, null);
        shadowOf(activity).callOnActivityResult(NativeCamera.REQUEST_CODE, Activity.RESULT_OK, new Intent());
        assertEquals(1, unity().size());
        // An OK crop result with no saved temp file sends the upload_photo_tempFile_null error.
        shadowOf(activity).callOnActivityResult(CameraGalleryManager.OPEN_PICTURE_CROP, Activity.RESULT_OK, new Intent());
        assertTrue(unity().get(1).contains("\"des\":\"upload_photo_tempFile_null\""));
        // Without a crop flag the call records an exception, and no message is sent.
        game.play("CocLibrary.OpenCameraOrGallery {\"code\":1}");
        assertTrue(all(logs("FirebaseCrashlytics")).contains("recordException"));
        assertEquals(2, unity().size());
    }

    @Test
    public void imageHelpers() throws Exception {
        launch(null);
        CameraGalleryManager manager = CameraGalleryManager.getInstance();
        // A null image gives null, not an exception.
        assertNull(manager.saveImg(activity, null));
        Bitmap face = BitmapFactory.decodeFile(FACE);
        // saveToLocal adds .jpg to the name and returns null when the directory does not exist.
        String saved = manager.saveToLocal(face, activity.getCacheDir().getPath(), "face");
        assertEquals(new File(activity.getCacheDir(), "face.jpg").getPath(), saved);
        assertTrue(new File(saved).length() > 0);
        assertNull(manager.saveToLocal(face, "/no/such/dir", "face"));
        // Read-only external storage makes the card check fail and the save return an empty
        // string.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(manager.checkSDCardAvailable());
        assertEquals("", manager.savePhotoToSDCard(face, activity.getCacheDir().getPath(), "p"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(manager.checkSDCardAvailable());
        String photo = manager.savePhotoToSDCard(face, new File(activity.getCacheDir(), "photos").getPath(), "p");
        assertTrue(new File(photo).length() > 0);
        assertTrue(CameraGalleryManager.compressImage(Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888)) != null);
        assertTrue(CameraGalleryManager.getBitmapFormUri(activity, Uri.fromFile(new File(FACE).getAbsoluteFile()), 360, 360) != null);
        // Only the last byte is set, so a reader that drops the tail of a 5000-byte stream fails
        // the check.
        byte[] bytes = new byte[5000];
        bytes[4999] = 9;
        assertEquals(9, CameraGalleryManager.getBytesFromInputStream(new ByteArrayInputStream(bytes))[4999]);
    }
}
