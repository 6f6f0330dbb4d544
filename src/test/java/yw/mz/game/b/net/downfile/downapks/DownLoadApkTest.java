/*
 * One Robolectric test of DownLoadApk.isDownLoad: the first call answers false and downloads the
 * APK from AdServer, after which an install view intent is started. The test polls for that
 * intent, checks its action and APK MIME type, and reads its content URI to compare the bytes with
 * the resource AdServer serves. A second call for the same URL answers true and offers the install
 * again at once.
 */
package yw.mz.game.b.net.downfile.downapks;

import static com.jalneren.cubecat.GameRun.serve;
import static standin.Wait.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

/** An ad's APK: downloaded, its install offered, known the next time. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadApkTest {

    @Test
    public void theApkIsDownloadedItsInstallOfferedAndKnownTheNextTime() throws Exception {
        serve("house");
        Application app = RuntimeEnvironment.getApplication();
        String url = "https://media.mzgame.example/cubepuzzle.apk";
        assertFalse(DownLoadApk.isDownLoad(app, url, "Downloading...", null));
        Intent[] install = new Intent[1];
        // The array holds the intent because a lambda cannot assign a local;
        // getNextStartedActivity removes the intent it returns, so it is caught once.
        assertTrue(until(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        try (InputStream apk = app.getContentResolver().openInputStream(install[0].getData());
                InputStream served = getClass().getResourceAsStream("/standin/game/house/media/cubepuzzle.apk")) {
            assertArrayEquals(served.readAllBytes(), apk.readAllBytes());
        }
        // The second call must start the install view again without waiting for a download.
        assertTrue(DownLoadApk.isDownLoad(app, url, "Downloading...", null));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }
}
