/*
 * Checks that setting a download URL or a local path makes ImageUtil save the image to the app
 * cache, ask the media scanner to scan it, close the wait dialog and show a success or failure
 * toast. The work ends on the main looper, so each test waits through TestServer.await until a
 * toast appears.
 */
package utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {
    private AppActivity activity;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void savesDownloadedImageToGallery() throws Exception {
        // Opens the wait dialog first so the test can check that saving closes it.
        AppActivity.showWait();
        ImageUtil.setDownloadUrl(TestServer.url(server, "/imgs/pic.jpg"));
        TestServer.await(() -> ShadowToast.getLatestToast() != null);

        // The saved path keeps the URL's folder and name but ends in .png: /imgs/pic.jpg becomes
        // imgs/pic.png under the cache dir.
        File saved = new File(activity.getCacheDir(), "imgs/pic.png");
        assertArrayEquals(TestServer.png(), Files.readAllBytes(saved.toPath()));
        // The last broadcast must be the scan request for the saved file.
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.parse("file://" + saved), scan.getData());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("图片已成功保存至系统相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savesLocalImageAndReportsFailure() throws Exception {
        File local = new File(activity.getFilesDir(), "local.png");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(TestServer.png());
        }
        ImageUtil.setDownloadUrl(local.getPath());
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("图片已成功保存至系统相册", ShadowToast.getTextOfLatestToast());

        // Clears the earlier toast so the next wait stops on the new one.
        ShadowToast.reset();
        // This path serves text instead of an image, so saving fails.
        ImageUtil.setDownloadUrl(TestServer.url(server, "/bad/pic.jpg"));
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("图片保存失败，请重试", ShadowToast.getTextOfLatestToast());
    }
}
