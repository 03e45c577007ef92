/*
 * Tests the game's app-update calls by replacing UpdateManager's static appUpdateManager with Play
 * Core's FakeAppUpdateManager. Each test plays SdkCheckAppUpdate or SdkInstallAppUpdate through
 * GameStart, then checks the fake's dialog state or the JSON messages logged for Unity, by
 * position in the list.
 */
package net.cyrara.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import java.util.List;

import net.cyrara.coc.GameTestBase;

import org.junit.Test;

public class UpdateManagerTest extends GameTestBase {

    @Test
    public void checkSendsTheUpdateInfoOrTheFailure() throws Exception {
        // Index 0 already holds a message from launch, so the answer to the first check is at
        // index 1.
        launch(null);
        game.play("CocLibrary.SdkCheckAppUpdate 1");
        assertTrue(unity().get(1).contains("\"des\":\"CheckAppUpdateError\",\"errMsg\":\"com.google.android.play.core.install.InstallException: -9"));

        FakeAppUpdateManager fake = new FakeAppUpdateManager(activity);
        fake.setUpdateAvailable(300);
        // UpdateManager uses this static manager; GameTestBase sets it back to null before each
        // test.
        UpdateManager.appUpdateManager = fake;
        game.play("CocLibrary.SdkCheckAppUpdate 1");
        String status = unity().get(2);
        // In Play Core, updateAvailability 2 is UPDATE_AVAILABLE and installStatus 0 is UNKNOWN,
        // because no download has begun.
        assertTrue(status.contains("\"event\":\"AppUpdateStatus\"") && status.contains("\"availableVersionCode\":300")
                && status.contains("\"updateAvailability\":2") && status.contains("\"installStatus\":0"));
    }

    @Test
    public void flexibleUpdateStartsAndReportsItsDownload() throws Exception {
        launch(null);
        FakeAppUpdateManager fake = new FakeAppUpdateManager(activity);
        UpdateManager.appUpdateManager = fake;
        // With argument 0 and no update set on the fake, no flow starts, so no confirmation dialog
        // shows.
        game.play("CocLibrary.SdkCheckAppUpdate 0");
        assertFalse(fake.isConfirmationDialogVisible());

        fake.setUpdateAvailable(300);
        game.play("CocLibrary.SdkCheckAppUpdate 0");
        assertTrue(fake.isConfirmationDialogVisible());
        fake.userAcceptsUpdate();
        fake.downloadStarts();
        fake.setTotalBytesToDownload(1000);
        fake.setBytesDownloaded(400);
        fake.downloadCompletes();
        List<String> sent = unity();
        // After three earlier messages, index 3 carries the progress reported once 400 of 1000
        // bytes are down (installStatus 2, DOWNLOADING), and index 4 the finished download.
        assertEquals(5, sent.size());
        assertTrue(sent.get(3).contains("\"event_data\":{\"totalBytesToDownload\":1000,\"bytesDownloaded\":400,\"installStatus\":2}"));
        assertTrue(sent.get(4).contains("\"event\":\"AppUpdateDownloaded\""));
    }

    @Test
    public void installCompletesTheDownloadedUpdate() throws Exception {
        launch(null);
        FakeAppUpdateManager fake = new FakeAppUpdateManager(activity);
        fake.setUpdateAvailable(300);
        UpdateManager.appUpdateManager = fake;
        game.play("CocLibrary.SdkCheckAppUpdate 0");
        fake.userAcceptsUpdate();
        fake.downloadStarts();
        fake.downloadCompletes();
        // The fake shows its install splash screen when the update is completed, which only works
        // once the download has completed.
        game.play("CocLibrary.SdkInstallAppUpdate");
        assertTrue(fake.isInstallSplashScreenVisible());
    }
}
