/*
 * Lets the game pick a photo from the gallery or take one with the camera, crop it square, save it
 * as a JPEG and send the saved path to Unity as a head-image message. OpenGallery and OpenCamera
 * either request permission through NativeGallery or NativeCamera, whose outcome comes back
 * through onRequestPermissionsResult and is passed to Unity, or launch the picker, whose result
 * comes back through onActivityResult. That method schedules cropImage on a timer, which launches
 * the system crop activity via StartPhotoCrop writing into the shared static uritempFile, or falls
 * back to uploadOriImage when the crop cannot be started. When the crop returns with
 * OPEN_PICTURE_CROP, the image is read from uritempFile, saved by saveImg and reported with
 * SendHeadImgUrl.
 */
package net.cyrara.cameragallery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.cyrara.coc.CocUtils;

import brasaria.tools.android.logs.Logs;

public class CameraGalleryManager {
    public static final int CAMERA_PERMMISION = 1002;
    public static final int GALLERY_STOREAGE_PERMISSION = 1001;
    public static final int OPEN_CAMERA = 2002;
    public static final int OPEN_GALLERY = 2001;
    /**
     * Request code given to startActivityForResult in StartPhotoCrop and matched in
     * onActivityResult to recognise the crop result.
     */
    public static final int OPEN_PICTURE_CROP = 2003;
    /**
     * Both flags are static and are cleared together by resetPermissionFlag.
     */
    public static boolean shouldShowRequestPermissionRationaleCamera = false;
    public static boolean shouldShowRequestPermissionRationaleStorage = false;

    /**
     * Crop destination written by StartPhotoCrop and read when the OPEN_PICTURE_CROP result
     * arrives; because it is static and overwritten on each crop, a second crop started before the
     * first returns redirects the first result to the newer file.
     */
    public static Uri uritempFile;
    private static final String TAG = "CameraGalleryManager";

    /**
     * volatile lets getInstance's unlocked first read see a fully constructed instance published
     * by another thread.
     */
    private static volatile CameraGalleryManager Instance = null;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check inside it stops two racing threads from each creating one.
     */
    public static CameraGalleryManager getInstance() {
        CameraGalleryManager localInstance = Instance;
        if (localInstance == null) {
            synchronized (CameraGalleryManager.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new CameraGalleryManager();
                }
            }
        }
        return localInstance;
    }

    private boolean needCropPhoto = true;

    public void resetPermissionFlag() {
        shouldShowRequestPermissionRationaleCamera = false;
        shouldShowRequestPermissionRationaleStorage = false;
    }

    public static Uri uriOriFile;

    /**
     * 987455 is handled by NativeGallery and 554776 by NativeCamera. The result is computed on a
     * Timer thread after 100 ms, not on the UI thread, and a new Timer is created for each call and
     * cancelled by its task.
     */
    public void onRequestPermissionsResult(final Activity activity, final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        try {
            if (requestCode == NativeGallery.REQUEST_CODE) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        int code = NativeGallery.onRequestPermissionResult(activity, requestCode, permissions, grantResults);
                        // The integer returned by NativeGallery is passed to Unity unchanged,
                        // tagged with type "gallery".
                        sendRequestPermissionsResult("gallery", code);
                    }
                }, 100);
            } else if (requestCode == NativeCamera.REQUEST_CODE) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        int code = NativeCamera.onRequestPermissionResult(activity, requestCode, permissions, grantResults);
                        sendRequestPermissionsResult("camera", code);
                    }
                }, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void onActivityResult(final Activity activity, final int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return silently, so Unity gets no message when the user
        // backs out of the picker, camera or cropper.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            if (requestCode == NativeGallery.REQUEST_CODE) {
                String tmpPath = NativeGallery.onActivityResult(activity, requestCode, resultCode, data);
                // A null or empty path means no usable image came back; nothing is scheduled and
                // Unity is not told.
                if (tmpPath != null && !"".equals(tmpPath)){
                    // The crop is launched from a Timer thread 100 ms later rather than directly
                    // from this callback.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            cropImage(activity, tmpPath);
                        }
                    }, 100);
                }

            } else if (requestCode == NativeCamera.REQUEST_CODE) {
                String tmpPath = NativeCamera.onActivityResult(activity, requestCode, resultCode, data);
                if (tmpPath != null && !"".equals(tmpPath)) {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            cropImage(activity, tmpPath);
                        }
                    }, 100);
                }
            } else if (requestCode == OPEN_PICTURE_CROP) {
                // A crop result with no intent returns without any message to Unity.
                if (data == null) return;

                // No crop target was recorded, so there is nothing to read; Unity receives the
                // upload_photo_tempFile_null error instead.
                if (uritempFile == null) {
                    CocUtils.CallUnity(CocUtils.BuildErrorMessage("upload_photo_tempFile_null",""), CocUtils.isForeground(activity));
                    return;
                }
                // MediaStore is tried first; if it yields null, the raw bytes of the same URI are
                // read and decoded through CocUtils as a second attempt.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uritempFile);
                if (bitmap == null){
                    bitmap = CocUtils.getBitmapFromByte(CocUtils.readStream(activity.getContentResolver().openInputStream(uritempFile)),null);
                }
                if (bitmap == null){
                    CocUtils.CallUnity(CocUtils.BuildErrorMessage("upload_photo_bitmap_fail", uritempFile.toString()),CocUtils.isForeground(activity));
                    return;
                }
                // saveImg returns the absolute path of the written JPEG, or null when nothing was
                // written.
                String pictureUri = CameraGalleryManager.getInstance().saveImg(activity, bitmap);
                if (pictureUri == null) {
                    CocUtils.CallUnity(CocUtils.BuildErrorMessage("upload_photo_saveImg_fail", uritempFile.toString()),CocUtils.isForeground(activity));
                    return;
                }
                SendHeadImgUrl(pictureUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void cropImage(Activity activity, String filePath) {
        File file = new File(filePath);
        Uri caputreUri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            cropAndCallBack(activity, uri);
        } else {
            cropAndCallBack(activity, caputreUri);
        }
    }

    /**
     * The fallback runs only when StartPhotoCrop returns false, meaning an exception was thrown
     * before or by startActivityForResult, for example when no activity handles the crop action.
     */
    private void cropAndCallBack(Activity activity, Uri uri) {
        if (!StartPhotoCrop(activity, uri)) {
            uploadOriImage(activity, uri);
        }
    }

    private void uploadOriImage(Activity activity, Uri uri) {
        final int dstWid = 360, dstHig = 360;
        try {
            // Decodes the image downsampled toward the 360 bound, then scales it to exactly 360 by
            // 360. If decoding yields null, scaleBitmap and saveImg both return null and
            // SendHeadImgUrl sends an empty url.
            Bitmap bitmap = getBitmapFormUri(activity, uri, dstWid, dstHig);
            Bitmap newBitmap = scaleBitmap(bitmap, dstWid, dstHig);
            String pictureUri = CameraGalleryManager.getInstance().saveImg(activity, newBitmap);
            Logs.i("COC", "uploadOriImage " + uri.getPath());
            SendHeadImgUrl(pictureUri);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Width and height are scaled independently, so aspect ratio is not kept: a 720 by 480 bitmap
     * gets factors 0.5 and 0.75 and comes out 360 by 360, squeezed horizontally. The source is
     * recycled only when createBitmap returned a different object, since createBitmap can hand
     * back the source itself.
     */
    private Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) return null;
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        if (!origin.isRecycled() && origin != newBM) {
            origin.recycle();
        }
        return newBM;
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes the pixels
     * with a sample size derived from them, keeping large photos from being fully loaded into
     * memory.
     */
    public static Bitmap getBitmapFormUri(Activity ac, Uri uri, int dstWidth, int dstHeight) throws Exception {
        InputStream input = ac.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        // Dimensions of -1 mean the stream could not be decoded as an image, and null is returned
        // without a second read.
        if ((originalWidth == -1) || (originalHeight == -1))
            return null;
        int wRatio = 1;
        int hRatio = 1;
        // The longer side is divided by the target size and truncated. For a 4000 by 3000 photo
        // and a 360 target, 4000 / 360 = 11.1 gives a sample size of 11; a photo whose longer side
        // is at most 360 keeps 1.
        if (originalWidth > originalHeight && originalWidth > dstHeight) {
            wRatio = (int) ((float) originalWidth / dstHeight);
        } else if (originalHeight >= originalWidth && originalHeight > dstWidth) {
            hRatio = (int) ((float) originalHeight / dstWidth);
        }
        // at most one of the two ratios differs from 1
        int ratio = wRatio * hRatio;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        if (ratio > 0)
            bitmapOptions.inSampleSize = ratio;
        else
            bitmapOptions.inSampleSize = 1;
        bitmapOptions.inDither = true;
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        InputStream realInput = ac.getContentResolver().openInputStream(uri);
        // The whole second stream is read into memory and decoded with the sample size before
        // being passed to compressImage.
        Bitmap bmp = CocUtils.getBitmapFromByte(CocUtils.readStream(realInput), bitmapOptions);
        input.close();
        return compressImage(bmp);
    }

    /**
     * 压缩图片至100kb以下
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
        // Sizes are measured in whole KB by integer division, so up to 102399 bytes still pass.
        // The first loop pass re-encodes at quality 100 before options falls to 90, so the
        // qualities tried are 100, 100, 90, 80 and so on.
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // The result is decoded from the compressed JPEG bytes, so it carries the compression loss
        // but keeps the input's pixel dimensions.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * When permission is missing this only requests it; the chooser is not opened on this call,
     * and the permission outcome reaches Unity through onRequestPermissionsResult.
     */
    public void OpenGallery(Activity activity) throws Exception {
        if (!NativeGallery.checkPermission(activity)) {
            NativeGallery.requestPermission(activity);
        } else {
            NativeGallery.choosePicture(activity);
        }
    }

    /**
     * permissionFlag is always true here; a null url is sent as an empty string, which is what
     * Unity receives when uploadOriImage could not decode or save the image.
     */
    private void SendHeadImgUrl(String url){
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("permissionFlag", true);
            data.put("url", url == null ? "" : url);
            CocUtils.CallUnity(CocUtils.BuildMessage("SendHeadImgUrl", data),true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * A device without the camera feature returns without requesting permission or sending any
     * message to Unity.
     */
    public void OpenCamera(Activity activity) throws Exception {
        if (checkCameraHardware(activity)) {
            if (!NativeCamera.checkPermission(activity)) {
                NativeCamera.requestPermission(activity);
            } else {
                NativeCamera.takePicture(activity);
            }
        }
    }

    /**
     * Returns true once the crop activity has been launched, not once cropping has finished; the
     * outcome arrives later in onActivityResult with OPEN_PICTURE_CROP.
     */
    public boolean StartPhotoCrop(Activity activity, Uri originUri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(originUri, "image/*");
            // crop为true是设置在开启的intent中设置显示的view可以剪裁
            intent.putExtra("crop", "true");
            // Devices whose manufacturer or model matches this string are given different aspectX
            // and aspectY values from the 1:1 used everywhere else.
            if (Build.MANUFACTURER.equals("HUAWEI") || Build.MODEL.contains("HUAWEI")) {
                intent.putExtra("aspectX", 9998);
                intent.putExtra("aspectY", 9999);
            } else {
                // aspectX,aspectY 是宽高的比例，这里设置正方形
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
            }
            // outputX,outputY 是剪裁图片的宽高
            intent.putExtra("outputX", 360);
            intent.putExtra("outputY", 360);
            // With return-data false, the cropper writes its output to EXTRA_OUTPUT rather than
            // putting it in the result intent, which is why onActivityResult reads uritempFile.
            intent.putExtra("return-data", false);
            // createImageFile can return null; the URI call below then throws, the catch returns
            // false, and cropAndCallBack falls back to uploadOriImage.
            File imageFile = createImageFile(activity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uritempFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", imageFile);
                // The cropper has to write into the content URI, so read and write access is
                // granted to every activity that resolves the crop intent, on top of the flags set
                // on the intent itself.
                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, uritempFile, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                uritempFile = Uri.fromFile(imageFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            activity.startActivityForResult(intent, OPEN_PICTURE_CROP);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    private boolean checkCameraHardware(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Tries the app's external Pictures directory first and the internal cache second;
     * createTempFile inserts a generated part between "screenshot" and ".jpg", so names do not
     * collide. Returns null when both attempts fail.
     */
    private static File createImageFile(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile("screenshot", ".jpg", dir);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (image == null) {
            File cacheDir = activity.getCacheDir();
            try {
                image = File.createTempFile("screenshot", ".jpg", cacheDir);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return image;
    }

    /**
     * Passing null makes the two-argument overload return null at once, so this overload always
     * returns null.
     */
    public String saveImg(Activity activity) throws Exception {
        return saveImg(activity, null);
    }

    // 转化成字节流
    public static byte[] getBytesFromInputStream(InputStream is) throws IOException {
        int len;
        int size = 1024;
        byte[] buf;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        buf = new byte[size];
        while ((len = is.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        buf = bos.toByteArray();
        bos.close();

        return buf;
    }

    /**
     * Directories are tried in order: external files, external cache, internal files, internal
     * cache; the first that exists and is writable wins, and later checks are skipped once one
     * passes.
     */
    public String saveImg(Activity activity, Bitmap bmp) throws Exception {
        if (null == bmp)
            return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 75, baos);
        File file = null;
        try {
            file = activity.getExternalFilesDir(null);
        } catch (Exception e) {
        }
        if (file == null || !file.exists() || !file.canWrite()) {
            try {
                file = activity.getExternalCacheDir();
            } catch (Exception e) {
            }
        }
        if (file == null || !file.exists() || !file.canWrite()) {
            try {
                file = activity.getFilesDir();
            } catch (Exception e) {
            }
        }
        if (file == null || !file.exists() || !file.canWrite()) {
            try {
                file = activity.getCacheDir();
            } catch (Exception e) {
            }
        }
        // The file is named from the current milliseconds, and saveToLocal deletes any existing
        // file with that name, so two saves in the same millisecond leave only the later image.
        return saveToLocal(bmp, file.getAbsolutePath(), System.currentTimeMillis() + "");
    }

    /**
     * Writes the bitmap as a quality-100 JPEG and returns its absolute path, or null when an
     * exception occurs or the file is missing after writing.
     */
    public String saveToLocal(Bitmap bitmap, String directory, String fileName) {
        BufferedOutputStream bos = null;
        try {
            File f = new File(directory, fileName + ".jpg");
            if (f.exists()) {
                f.delete();
            }
            bos = new BufferedOutputStream(new FileOutputStream(f));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            if (!f.exists()) {
                return null;
            }
            return f.getAbsolutePath();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 保存照片到 SD 卡
     */
    public String savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
        // Returns the empty string when external storage is not mounted or writing fails; on
        // failure the partly written file is deleted.
        String ret = "";
        if (checkSDCardAvailable()) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs(); // 创建文件夹
            }
            File photoFile = new File(path, photoName + ".jpg");
            ret = photoFile.getAbsolutePath();
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                if (photoBitmap != null) {
                    if (photoBitmap.compress(
                            Bitmap.CompressFormat.JPEG, 100,
                            fileOutputStream)) {
                        fileOutputStream.flush();

                    }
                }
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(photoFile));
                photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            } catch (Exception e) {
                photoFile.delete();
                ret = "";
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (Throwable e) {
                }
            }
        }
        return ret;
    }

    public boolean checkSDCardAvailable() {
        // MEDIA_MOUNTED means the external storage is present and mounted for both reading and
        // writing.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Sends Unity a CameraOrGalleryPermissionsResult message holding the type ("gallery" or
     * "camera") and the integer code from the permission handler.
     */
    private void sendRequestPermissionsResult(String type, int code) {
        try {
            Map<String, Object> valueMap = new HashMap<>();
            valueMap.put("type",type);
            valueMap.put("result", code);
            CocUtils.CallUnity(CocUtils.BuildMessage("CameraOrGalleryPermissionsResult", valueMap), true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
