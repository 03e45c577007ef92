/*
 * Bridges a Unity game and Android for a singleton obtained through getInstance, which also stores
 * the calling activity in the static MainActivity that almost every method uses. Its main path is
 * avatar picking: OpenCameraOrGallery starts the camera, the gallery or a crop, onActivityResult
 * and onRequestPermissionsResult receive the outcomes, and the chosen image is cropped, or else
 * resized and compressed, saved and reported back. Every result goes to Unity as a message built
 * by CocUtils, usually through Android2Unity. The other methods read device and SDK identifiers,
 * open system settings, drive app updates and notification permission, and wrap the AIHelp support
 * SDK.
 */
package net.cyrara.coc;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import net.aihelp.config.UserConfig;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;
import net.cyrara.cameragallery.CameraGalleryManager;
import net.cyrara.update.UpdateManager;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.servicecode.entry.Brasaria_ServiceCode_Entry;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.Brasaria_AdvertisingIdClient;

public class CocLibrary
{
    /**
     * Used as a log tag for the SDK, settings and AIHelp calls, and also as the base name of the
     * file PrintLog writes.
     */
    public static final String LOG_TAG = "COC_LOG_";

    /**
     * Replaced on every getInstance call, so all instance and static helpers act on the activity
     * passed most recently.
     */
    public static Activity MainActivity;
    public static String GameUid = "";
    public static String SdkUid = "";
    public static String AdjustAdid = "";
    public static Uri headUri;

    private String m_showUnityLog = "0";
    /**
     * Cache for GetSdkInfo; it stays empty until a lookup succeeds, and a non-empty map is
     * returned as is on later calls.
     */
    private HashMap<String,Object> SdkInfo = new HashMap<String,Object>();

    public final static String EVENT_CLICK_NOTIFICATION = "ClickNotification";

    /**
     * Set by SdkStartNewGame, true only when Unity sends the exact string "true".
     */
    private static boolean startNewGameFlag = true;

    private static ExecutorService adCallbackExecutor;

    /**
     * Set to true by PlatformNativeAgencyInit; no code in this class sets it back to false.
     */
    private static boolean PlatformNativeAgencyInited = false;
    public static boolean isPlatformNativeAgencyInited(){
        return PlatformNativeAgencyInited;
    }

    /**
     * Double-checked locking creates the single instance once, while the activity reference is
     * overwritten even when the instance already exists.
     */
    public static CocLibrary getInstance(Activity act){
        MainActivity = act;
        if(_cocLibrary == null) {
            synchronized (CocLibrary.class) {
                if(_cocLibrary == null) {
                    _cocLibrary = new CocLibrary ();
                }
            }

        }

        return _cocLibrary;
    }

    private static CocLibrary _cocLibrary;


    //头像选择开始
    private static boolean needCropPhoto=true;

    /**
     * Expects JSON with a boolean "crop" and an int "code": 0 opens the camera, 3 or 4 crop the
     * file named by "path", and any other code opens the gallery. For example
     * {"crop":true,"code":3,"path":"/x/a.jpg"} goes to cropImage("/x/a.jpg").
     */
    public void OpenCameraOrGallery(String message) {
        try {
            JSONObject obj = new JSONObject(message);
            needCropPhoto = obj.getBoolean("crop");
            int type = obj.getInt("code");
            CameraGalleryManager.getInstance().resetPermissionFlag();
            // Each missing activity is reported to Unity, with both references in the text, and
            // the dispatch below still runs.
            if (MainActivity == null) {
                String svalue = "OpenCameraOrGalleryError MainActivity is null, MainActivity:" + MainActivity + "  ----  UnityPlayer.currentActivity:" + UnityPlayer.currentActivity;
                Log.e("COC", svalue);
                CocUtils.CallUnity(CocUtils.BuildErrorMessage("OpenCameraOrGalleryError", "MainActivity null MainActivity:" + MainActivity + "  ----  UnityPlayer.currentActivity:" + UnityPlayer.currentActivity), true);
            }
            if (UnityPlayer.currentActivity == null) {
                String svalue = "OpenCameraOrGalleryError UnityPlayer.currentActivity is null , MainActivity:" + MainActivity + "  ----  UnityPlayer.currentActivity:" + UnityPlayer.currentActivity;
                Log.e("COC", svalue);
                CocUtils.CallUnity(CocUtils.BuildErrorMessage("OpenCameraOrGalleryError", "UnityPlayer.currentActivity null MainActivity:" + MainActivity + "  ----  UnityPlayer.currentActivity:" + UnityPlayer.currentActivity), true);
            }
            if (type == 0) {//拍照上传
                CameraGalleryManager.getInstance().OpenCamera(MainActivity);
            } else {
                if (type == 3) {
                    String path = obj.getString("path");
                    cropImage(path);
                } else if (type == 4) {
                    String path = obj.getString("path");
                    cropImage(path);
                } else {
                    CameraGalleryManager.getInstance().OpenGallery(MainActivity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            Throwable ex = new Throwable("OpenCameraOrGalleryError  MainActivity:" + MainActivity + "  ----  UnityPlayer.currentActivity:" + UnityPlayer.currentActivity, e);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void cropImage(String path) {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(MainActivity, MainActivity.getPackageName() + ".provider", file);
        }
        cropAndCallBack(uri);
    }
    //头像选择结束

    //log
    public void PrintLog(String params){
        File pkfolder = MainActivity.getApplicationContext().getExternalFilesDir("");
        String directory = pkfolder+ File.separator+"COC_LOG_.log";

        System.out.println(directory);
        String logCommand 	= "logcat -f "+ directory + " -v time *:V";

        Log.d(LOG_TAG , "command: " + logCommand);
        try {

            Runtime.getRuntime().exec(logCommand);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //log end

    //获取头像结束 start
    private void SendHeadImgUrlException(String msg){
        try {
            HashMap<String,Object> mapinfo = new HashMap<String,Object>();
            mapinfo.put("permissionFlag", true);
            mapinfo.put("url", "");
            mapinfo.put("exception", msg);
            Android2Unity(CocUtils.BuildMessage("SendHeadImgUrl", mapinfo));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * A null path is sent as an empty url, never as a JSON null.
     */
    private void SendHeadImgUrl(String msg){
        try {
            HashMap<String,Object> mapinfo = new HashMap<String,Object>();
            mapinfo.put("permissionFlag", true);
            if(msg == null)
                mapinfo.put("url", "");
            else
                mapinfo.put("url", msg);
            Android2Unity(CocUtils.BuildMessage("SendHeadImgUrl", mapinfo));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * showSetting is 0 unless no rationale flag was raised for the refused permissions. It is 1
     * for a camera request where neither camera nor storage was flagged, and 2 for a gallery
     * request where storage was not flagged.
     */
    private void SendRequestPermissionsFail(int requestCode){
        try {
            HashMap<String,Object> mapinfo = new HashMap<String,Object>();
            mapinfo.put("url", "");
            mapinfo.put("permissionFlag", false);
            int flag = 0;
            if(requestCode == CameraGalleryManager.CAMERA_PERMMISION){
                if(!CameraGalleryManager.shouldShowRequestPermissionRationaleCamera&&!CameraGalleryManager.shouldShowRequestPermissionRationaleStorage){
                    flag = 1;
                }
            }
            if(requestCode == CameraGalleryManager.GALLERY_STOREAGE_PERMISSION){
                if(!CameraGalleryManager.shouldShowRequestPermissionRationaleStorage){
                    flag = 2;
                }
            }
            mapinfo.put("showSetting", flag);
            Android2Unity(CocUtils.BuildMessage("SendHeadImgUrl",mapinfo));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Acts only on the two avatar request codes. A full grant returns quietly, and a partial or
     * empty result counts as a refusal.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        Log.d("COC","onRequestPermissionsResult  requestCode = " + requestCode);
        if((requestCode == CameraGalleryManager.CAMERA_PERMMISION||requestCode == CameraGalleryManager.GALLERY_STOREAGE_PERMISSION)){
            // No results counts as a refusal
            boolean ok = false;
            if( grantResults != null && grantResults.length > 0) {
                ok = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        ok = false;
                        break;
                    }
                }
            }
            if(ok)
                return;
            CameraGalleryManager.getInstance().resetPermissionFlag();
            // shouldShowRequestPermissionRationale is false after a permanent refusal, so each
            // flag is raised only while the user can still be asked again.
            // SendRequestPermissionsFail turns the absence of these flags into showSetting.
            if(requestCode == CameraGalleryManager.CAMERA_PERMMISION) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity, Manifest.permission.CAMERA)) {
                    CameraGalleryManager.shouldShowRequestPermissionRationaleCamera = true;
                }
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                CameraGalleryManager.shouldShowRequestPermissionRationaleStorage = true;
            }
            SendRequestPermissionsFail(requestCode);
        }
    }

    /**
     * When the crop screen cannot be started, the image is sent uncropped, shrunk to 360 by 360
     * pixels.
     */
    private void cropAndCallBack(Uri uri){
        boolean bRet	= CameraGalleryManager.getInstance().StartPhotoCrop(MainActivity, uri);
        if(!bRet)
        {
            uploadOriImage(uri);
        }
    }

    /**
     * Decodes with downsampling and JPEG compression, stretches the result to exactly 360x360,
     * saves it through CameraGalleryManager and sends the saved path to Unity.
     */
    private void uploadOriImage(Uri url){
        try {
            final int resizeWidth	= 360;
            final int resizeHeight	= 360;

            Bitmap bmp  = getBitmapFormUri(MainActivity, url, resizeWidth, resizeHeight);
            bmp         = scaleBitmap(bmp, resizeWidth, resizeHeight);
            String imgUrl = CameraGalleryManager.getInstance().saveImg(MainActivity, bmp);
            Logs.i("COC", "uploadOriImage " + url.getPath());
            SendHeadImgUrl(imgUrl);
        }catch(Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Width and height are scaled separately, so the aspect ratio is not kept. A 216x384 source is
     * scaled by 1.667 and 0.9375 and becomes 360x360.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int width, int height)
    {
        if(bitmap == null)
            return null;

        // The scale maps the source width to width and the height to height.
        int oh              = bitmap.getHeight();
        int ow              = bitmap.getWidth();
        Matrix mtx          = new Matrix();
        mtx.postScale((float) width / ow, (float) height / oh);
        Bitmap scaleBitMap  = Bitmap.createBitmap(bitmap, 0, 0, ow, oh, mtx, false);

        // createBitmap may hand back the same object when no change is needed, so the source is
        // recycled only when a new bitmap was made.
        if(!bitmap.isRecycled() && bitmap != scaleBitMap)
        {
            bitmap.recycle();
        }
        return scaleBitMap;
    }

    /**
     * Reads the stream twice: first for bounds only, then again in full to decode with the chosen
     * sample size. A -1 dimension means the bounds could not be read, and null is returned.
     */
    public static Bitmap getBitmapFormUri(Activity ac, Uri uri, int iBestHeight, int iBestWidth) throws Exception {
        InputStream input           = ac.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions     = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds        = true;
        onlyBoundsOptions.inDither                  = true;
        onlyBoundsOptions.inPreferredConfig         = Bitmap.Config.ARGB_8888;

        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();

        int originalWidth               = onlyBoundsOptions.outWidth;
        int originalHeight              = onlyBoundsOptions.outHeight;
        if ( (originalWidth == -1) || (originalHeight == -1) )
        {
            return null;
        }

        // Sample size from the longer side, only when it exceeds its limit
        float ratio = 1.0f;
        // Only the longer side sets the ratio, and the cast truncates it. A 1080x1920 image with a
        // 360 limit gives 1920/360 = 5.33, so the sample size is 5, while a 200x100 image keeps a
        // sample size of 1.
        if (originalWidth > originalHeight && originalWidth > iBestWidth)
            ratio = originalWidth / (float)iBestWidth;
        else if (originalHeight >= originalWidth && originalHeight > iBestHeight)
            ratio = originalHeight / (float)iBestHeight;

        int iSampleSize                 = (int) ratio;
        if (iSampleSize <= 0)
            iSampleSize = 1;

        BitmapFactory.Options opts      = new BitmapFactory.Options();
        opts.inSampleSize               = iSampleSize;
        opts.inDither                   = true;
        opts.inPreferredConfig          = Bitmap.Config.ARGB_8888;

        byte[] bytes                    = CocUtils.readStream(MainActivity.getContentResolver().openInputStream(uri));
        Bitmap bmp                      = CocUtils.getBitmapFromByte(bytes, opts);
        input.close();

        // The decoded bitmap then goes through JPEG re-encoding, so the result is the decoded
        // image of the compressed bytes, not the sampled bitmap.
        bmp         = compressImage(bmp);
        return bmp;
    }

    /**
     * Encodes as JPEG and, while the output is over 100 KB, re-encodes with quality 100, 90, 80
     * and so on. Integer division means 103,423 bytes (100 KB) stops the loop, while 103,424 bytes
     * (101 KB) continues.
     */
    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        while ( baos.toByteArray().length / 1024>100) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * Handles the results of the gallery, the camera and the crop requests started through
     * CameraGalleryManager, and any other request code is ignored.
     */
    public  void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Uri uri;
        // A cancelled or failed picker, camera or crop sends nothing to Unity.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        try {

            switch (requestCode) {
                case CameraGalleryManager.OPEN_GALLERY: // picked from gallery
                    if (data != null) {
                        uri = data.getData();
                        if(null == uri)
                            return;

                        // The picked URI is kept in CameraGalleryManager.uriOriFile before
                        // cropping, just as in the camera case below.
                        CameraGalleryManager.uriOriFile = uri;
                        cropAndCallBack(uri);
                    }
                    break;
                case CameraGalleryManager.OPEN_CAMERA: { // photo taken into the original file
                    // The camera result URI is rebuilt from the fixed name image.jpg rather than
                    // read from the intent: from Android N on it is in the app files directory
                    // behind the FileProvider, and before N it is in external storage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        uri = FileProvider.getUriForFile(MainActivity, MainActivity.getPackageName() + ".provider", new File(MainActivity.getFilesDir(),"image.jpg"));
                    }
                    else{
                        uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                    }

                    CameraGalleryManager.uriOriFile = uri;
                    cropAndCallBack(uri);
                }
                break;
                case CameraGalleryManager.OPEN_PICTURE_CROP: { // crop finished
                    // The cropped image is read from CameraGalleryManager.uritempFile, not from
                    // the returned intent, whose only role here is to be non-null.
                    if (data != null) {
                        if(CameraGalleryManager.uritempFile==null){
                            Android2Unity(CocUtils.BuildErrorMessage("upload_photo_tempFile_null", ""));
                            return;
                        }
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(MainActivity.getContentResolver(), CameraGalleryManager.uritempFile);
                        // When MediaStore yields no bitmap, the raw bytes are decoded as a second
                        // attempt, and each failing step sends its own error name to Unity.
                        if (bitmap == null) {
                            byte[] bytes = CocUtils.readStream(MainActivity.getContentResolver().openInputStream(CameraGalleryManager.uritempFile));
                            bitmap = CocUtils.getBitmapFromByte(bytes, null);
                        }

                        if (bitmap == null) {
                            Android2Unity(CocUtils.BuildErrorMessage("upload_photo_bitmap_fail", CameraGalleryManager.uritempFile.toString()));
                            return;
                        }

                        String imgUrl = CameraGalleryManager.getInstance().saveImg(MainActivity, bitmap);
                        if(null == imgUrl)
                        {
                            Android2Unity(CocUtils.BuildErrorMessage("upload_photo_saveImg_fail", CameraGalleryManager.uritempFile.toString()));
                            return;
                        }

                        SendHeadImgUrl(imgUrl);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    //获取头像结束 end

    public void ApplicationQuit(String message)
    {
        // Finishes the activity, then ends the process; the message is not used.
        MainActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * MainActivity must be a CocActivity, since the cast is outside the try. Without the Brasaria
     * SDK a fresh empty map comes back. A failure returns an empty map and leaves the cache empty,
     * so the next call tries again.
     */
    public HashMap<String,Object> GetSdkInfo(){
        // A null activity or a disabled SDK gives an empty map before the cache is read, so a
        // filled cache is not used in those cases.
        CocActivity act = (CocActivity)MainActivity;
        if((act==null)||(!act.isUseBrasariaSdk())){
            return new HashMap<String,Object>();
        }
        if(SdkInfo!=null&&!SdkInfo.isEmpty()){
            return SdkInfo;
        }
        try {
            String serviceCode = Brasaria_ServiceCode_Entry.getInstance(MainActivity).Brasaria_getServiceCode("");
            String opId = Brasaria_Entry.getInstance(MainActivity).getOpId();
            String localeId = Brasaria_Entry.getInstance(MainActivity).getLocaleId();
            String deviceGroupId = Brasaria_Entry.getInstance(MainActivity).getDeviceGroupId();
            String channelId = Brasaria_Entry.getInstance(MainActivity).getChannelId();
            String serviceId = Brasaria_Entry.getInstance(MainActivity).getServiceId();
            HashMap<String,Object> map = new HashMap<>();
            map.put("serviceCode",serviceCode);
            map.put("opId",opId);
            map.put("localeId",localeId);
            map.put("deviceGroupId",deviceGroupId);
            map.put("channelId",channelId);
            map.put("serviceId",serviceId);
            SdkInfo = map;
            return map;
        }catch (Exception e){
            return new HashMap<String,Object>();
        }
    }

    /**
     * Returns "" when the package is not found, and whatever Bundle.getString gives for a missing
     * key, which is null.
     */
    public String getMetadata(String name) {
        String msg = "";
        try {
            ApplicationInfo appInfo = MainActivity.getPackageManager()
                    .getApplicationInfo(MainActivity.getPackageName(),
                            PackageManager.GET_META_DATA);
            msg = appInfo.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return msg;
    }

    /**
     * Returns "NULL" only when reading the locale throws; a locale without a country gives an
     * empty string.
     */
    public String GetCountryCode(String message){
        String country = "NULL";
        try {
            country = MainActivity.getResources().getConfiguration().locale.getCountry();
        }catch(Exception e){

        }
        return country;
    }

    /**
     * Sends the Android ID to Unity under "android_id" with SendDataToGame; a null or empty ID
     * sends nothing.
     */
    private void getAndroidId() {
        try {
            String id = Settings.Secure.getString(MainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            if(null == id || "".equals(id))
                return;

            HashMap<String,Object> objInfo = new HashMap<String,Object>();
            objInfo.put("android_id", id);
            Android2Unity(CocUtils.BuildMessage("SendDataToGame", objInfo));
        }catch (Exception e){
        }
    }

    /**
     * The identifier is requested through a Brasaria channel call, and no reply is handled here.
     */
    private void getOaid() {
        Brasaria_Entry.getInstance(MainActivity).Brasaria_Channel_Spreads("getAdvertisingIdInfo");
    }

    /**
     * The ID is fetched on a background thread and sent from onPostExecute on the main thread. A
     * failure sends an empty string, whereas RetrieveAppsFlyerId skips empty results.
     */
    private void getGaid() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String advertId = Brasaria_AdvertisingIdClient.getAdvertisingIdInfo(MainActivity).getId();
                    return advertId;
                } catch (Exception e) {
                    Logs.e("COC", "getAdvertisingIdInfo ERR " + e.toString());
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String advertId) {
                Logs.i("COC", "getAdvertisingIdInfo RET=" + advertId);
                HashMap<String,Object> objInfo = new HashMap<String,Object>();
                objInfo.put("advertising_id", advertId);
                Android2Unity(CocUtils.BuildMessage("SendDataToGame", objInfo));
            }
        };
        task.execute();
    }

    /**
     * Sends the current static AdjustAdid, which is "" until something assigns it.
     */
    private void RetrieveAdjustAdid() {


        Logs.i("COC", "RetrieveAdjustAdid RET=" + AdjustAdid);
        HashMap<String,Object> objInfo = new HashMap<String,Object>();
        objInfo.put("adjust_id", AdjustAdid);
        Android2Unity(CocUtils.BuildMessage("SendDataToGame", objInfo));
    }

    /**
     * The ID comes from a Brasaria channel call off the main thread, and an empty or null result
     * sends nothing to Unity.
     */
    private void RetrieveAppsFlyerId() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String afId = "";
                try {
                    Logs.i("COC", "RetrieveAppsFlyerId doInBackground start");
                    afId = Brasaria_Entry.getInstance(MainActivity).Brasaria_Channel_Spreads("getAppsFlyerID");
                    Logs.i("COC", "RetrieveAppsFlyerId doInBackground end afId=" + afId);
                } catch (Exception e) {
                    Logs.e("COC", e.getMessage());
                    afId = "";
                }

                return afId;
            }

            @Override
            protected void onPostExecute(String afId) {
                Logs.i("COC", "RetrieveAppsFlyerId onPostExecute afId=" + afId);
                if(null == afId || "".equals(afId))
                    return;
                HashMap<String,Object> objInfo = new HashMap<String,Object>();
                objInfo.put("af_id", afId);
                Android2Unity(CocUtils.BuildMessage("SendDataToGame", objInfo));
            }
        };

        task.execute();
    }

    /**
     * Each message carries whether the activity is in the foreground, so CocUtils.CallUnity can
     * act on it.
     */
    public void Android2Unity(String message){
        Logs.i("COC", "message=" + message);
        boolean isForeground = CocUtils.isForeground(MainActivity);
        CocUtils.CallUnity(message,isForeground);
    }

    /**
     * Only logs the message, and the result is always true.
     */
    public boolean Unity2Android(String message){
        Logs.i("COC", "message=" + message);
        return true;
    }

    /**
     * Returns "" with no activity, or else "true" or "false". The cast needs MainActivity to be a
     * CocActivity.
     */
    public String IsUseBrasariaSdk(String message) {
        if(null == MainActivity) {
            return "";
        }
        CocActivity act = (CocActivity)MainActivity;
        Logs.i("COC", "IsUseBrasariaSdk:" + act.isUseBrasariaSdk());
        return String.valueOf(act.isUseBrasariaSdk());
    }

    public void SdkStartNewGame(String message){
        Logs.i("COC", "SdkStartNewGame: " + message);
        // Any message other than the exact string "true", including "True", clears the flag.
        startNewGameFlag = "true".equals(message);
        Brasaria_Entry.getInstance(MainActivity).Brasaria_Channel_Spreads("us_Playagain");
    }

    /**
     * Opens this app's system details page in a new task, from which the user can grant
     * permissions refused for good.
     */
    public void OpenAppSettings(String message){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", MainActivity.getPackageName(), null);
        intent.setData(uri);
        MainActivity.startActivity(intent);
    }

    /**
     * Runs on the UI thread: "1" only checks the update status, and any other value starts the
     * update.
     */
    public void SdkCheckAppUpdate(String message) {

        MainActivity.runOnUiThread(() -> {
            if("1".equals(message)){
                UpdateManager.checkAppUpdateStatus(MainActivity);
            }else{
                UpdateManager.doAppUpdate(MainActivity);
            }
        });

    }

    public void SdkInstallAppUpdate(String message) {
        MainActivity.runOnUiThread(() -> UpdateManager.install());
    }

    /**
     * Returns "true" or "false" as text for Unity, and "false" when the check throws.
     */
    public String SdkShouldShowRequestPermissionRationale(String permission) {
        try {
            boolean canShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(MainActivity, permission);
            return String.valueOf(canShowRequestPermissionRationale);
        } catch (Exception e) {
            return String.valueOf(false);
        }
    }

    /**
     * From Android 13 it asks for POST_NOTIFICATIONS with request code 0, unless already granted.
     * From Android 8 to 12 it creates a channel with id "-1" instead. Older versions do nothing.
     */
    public void SdkRequestNotificationPermission(String message){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.checkSelfPermission(MainActivity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    MainActivity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) MainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(new NotificationChannel("-1", "create", NotificationManager.IMPORTANCE_DEFAULT));
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Sets the flag, sends NativeInit with the foreground flag forced to true, then asks CocUtils
     * to process its queue of pending Unity calls.
     */
    public void PlatformNativeAgencyInit(String message){
        Logs.i("COC", "callUnity PlatformNativeAgencyInit");
        PlatformNativeAgencyInited = true;
        CocUtils.CallUnity(CocUtils.BuildMessage("NativeInit"), true);
        CocUtils.processCallUnityQueue();
    }

    /**
     * Passes the raw message unchanged to the Brasaria login channel call.
     */
    public void SdkLoginByToken(String message) {
        Logs.i(LOG_TAG, "SdkLoginByToken");
        Brasaria_Entry.getInstance(MainActivity).Brasaria_Channel_Spreads("us_checkLoginUserId", message);
    }

    /**
     * Needs a JSON object with appKey, domain, appId and lang. A missing key throws before init,
     * so no callback is set and Unity gets no init message.
     */
    public void SdkInitAIHelp(String message) {
        Logs.i(LOG_TAG, "SdkInitAIHelp: " + message);

        try {
            JSONObject obj      = new JSONObject(message);
            String appKey       = obj.getString("appKey");
            String domain       = obj.getString("domain");
            String appId        = obj.getString("appId");
            String lang         = obj.getString("lang");

            AIHelpSupport.init(MainActivity, appKey, domain, appId, lang);
            // The callback is set after init, and reports to Unity either AIHELP_INIT_SUCCESS or
            // AIHELP_INIT_FAIL with the SDK's message.
            AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
                @Override
                public void onAIHelpInitialized(boolean isSuccess, String msg) {
                    if (isSuccess) {
                        Android2Unity(CocUtils.BuildMessage("AIHELP_INIT_SUCCESS"));
                    } else {
                        HashMap<String, Object> ret = new HashMap<String, Object>();
                        ret.put("msg", msg);
                        Android2Unity(CocUtils.BuildMessage("AIHELP_INIT_FAIL", ret));
                    }
                }
            });
        }
        catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * All five keys are required. customData must be a JSON object, and it is passed to the
     * builder serialized as a string.
     */
    public void SDKSetAIHelpUserInfo(String jsonMsg) {
        try {

            JSONObject obj      = new JSONObject(jsonMsg);
            String userId       = obj.getString("userId");
            String userName     = obj.getString("userName");
            String serverId     = obj.getString("serverId");
            String userTags     = obj.getString("userTags");
            JSONObject custom   = obj.getJSONObject("customData");

            AIHelpSupport.updateUserInfo(new UserConfig.Builder()
                    .setUserId(userId)
                    .setUserName(userName)
                    .setServerId(serverId)
                    .setUserTags(userTags)
                    .setCustomData(custom.toString())
                    .build()
            );
        }
        catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Passes the string unchanged to AIHelpSupport.show.
     */
    public void SdkOpenAIHelp(String faqId) {
        AIHelpSupport.show(faqId);
    }

    /**
     * Start polling unread messages
     * Each reported count is forwarded to Unity.
     */
    public void SdkStartAIHelpUnreadMessageCountPolling(String msg) {
        // Counts are sent to Unity directly, with the foreground flag forced to true, instead of
        // going through Android2Unity.
        AIHelpSupport.startUnreadMessageCountPolling(new OnMessageCountArrivedCallback() {
            @Override
            public void onMessageCountArrived(int msgCount) {
                HashMap<String, Object> ret = new HashMap<String, Object>();
                ret.put("count", msgCount);
                CocUtils.CallUnity(CocUtils.BuildMessage("AIHELP_MessageCountArrived", ret), true);
            }
        });
    }
}
