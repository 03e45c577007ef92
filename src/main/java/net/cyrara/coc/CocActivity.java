/*
 * The game's activity extends com.brasaria.gamesdk.MainActivity. After the parent handles activity
 * and permission results, it passes them on to the camera/gallery manager and CocLibrary.
 */
package net.cyrara.coc;

import android.content.Intent;

import net.cyrara.cameragallery.CameraGalleryManager;

/**
 * The launcher activity: the Brasaria SDK's activity, handing the head-image flow its results.
 */
public class CocActivity extends com.brasaria.gamesdk.MainActivity {
    public boolean isUseBrasariaSdk() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handles each result first, and the manager then gets all of them, whatever
        // the request code.
        super.onActivityResult(requestCode, resultCode, data);
        CameraGalleryManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // CocLibrary receives the permission results before the camera/gallery manager does.
        CocLibrary.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraGalleryManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
