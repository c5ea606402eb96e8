/*
 * Checks the intents that ShareUtil starts. Plain text goes through a chooser. SMS sharing starts
 * its intent directly and first downloads the image when given a URL. File sharing either opens a
 * chooser or targets an installed package. Images leave the app as content URIs under the
 * JKProvider authority with read permission granted. Downloads finish on the main looper, so the
 * image cases wait through TestServer.await.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
    private AppActivity activity;
    private ShadowActivity shadow;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadow = shadowOf(activity);
        server = TestServer.start();
        // FileProvider keeps the roots it resolved; each Robolectric test has a new data folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so reflection opens it and reads it with a null
        // instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void sharesTextThroughChooser() {
        ShareUtil.toShareByApp("come play");
        // The send intent arrives inside the chooser as EXTRA_INTENT.
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("come play", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharesBySms() throws Exception {
        // An empty image URL shares text only and starts the intent directly, without a chooser.
        ShareUtil.toShareBySMS("", "come play");
        Intent text = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("come play", text.getStringExtra("sms_body"));

        ShareUtil.toShareBySMS(TestServer.url(server, "/imgs/pic.jpg"), "with image");
        // The download runs off the main thread, so the test waits until an activity has been
        // started.
        TestServer.await(() -> shadow.peekNextStartedActivity() != null);
        Intent image = shadow.getNextStartedActivity();
        assertEquals("image/*", image.getType());
        assertEquals("with image", image.getStringExtra("sms_body"));
        // Android 7 and later refuse a file:// URI leaving the app; the image goes out through the provider.
        Uri stream = image.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file name is generated, so the regex drops the last segment before comparing; for
        // .../cache/x.png it leaves .../cache.
        assertEquals("content://org.cocos2dx.javascript.JKProvider/cache", stream.toString().replaceAll("/[^/]*$", ""));
        // The last segment names the file directly under the cache dir, and that file must exist.
        assertTrue(stream.getPath().endsWith(".png") && new File(activity.getCacheDir(), stream.getLastPathSegment()).isFile());
        assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // This path does not serve an image, so the share shows a failure toast instead of
        // starting an intent.
        ShareUtil.toShareBySMS(TestServer.url(server, "/bad/pic.jpg"), "broken");
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesFileToChooserOrInstalledApp() throws Exception {
        File file = new File(activity.getCacheDir(), "score.png");
        assertTrue(file.createNewFile());
        // An empty package name sends the file through a chooser.
        ShareUtil.shareUrl(file.getPath(), "my score", "");
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://org.cocos2dx.javascript.JKProvider/cache/score.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.chat";
        // The package must be installed before the intent is aimed at it directly.
        shadowOf(activity.getPackageManager()).installPackage(other);
        ShareUtil.shareUrl(file.getPath(), "my score", "com.example.chat");
        assertEquals("com.example.chat", shadow.getNextStartedActivity().getPackage());

        // Opens the store page for the package through a market URI.
        ShareUtil.jumpToAppStore("com.example.chat");
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.chat"), store.getData());
    }
}
