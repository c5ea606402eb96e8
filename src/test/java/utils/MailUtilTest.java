/*
 * Checks the mail intent that MailUtil builds. When an app handles mailto for the address, the
 * send intent targets that app; in both cases it is wrapped in a chooser. The body is JSON
 * carrying the device brand, the third argument as uuid, and the SDK level.
 */
package utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MailUtilTest {
    private AppActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    @Test
    public void sendsMailThroughMailApp() throws Exception {
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        // Registers the mail app only for ACTION_SENDTO with this exact mailto URI, so only a
        // lookup for that address resolves to it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:help@example.com")), mailApp);

        MailUtil.sendEmail("help@example.com", "Feedback", "nonce-1");
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals("请选择邮件类应用", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", mail.getPackage());
        assertArrayEquals(new String[]{"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        JSONObject body = new JSONObject(mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Build.BRAND, body.getString("mobileName"));
        assertEquals("nonce-1", body.getString("uuid"));
        // sysVersion is compared as a string, so the body must hold the SDK level as text.
        assertEquals("" + Build.VERSION.SDK_INT, body.getString("sysVersion"));
    }

    @Test
    public void sendsMailWithoutSubjectOrMailApp() {
        // No mail app is registered here, so the inner intent is a plain ACTION_SEND with no
        // package, and an empty subject adds no subject extra.
        MailUtil.sendEmail("help@example.com", "", "nonce-2");
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(mail.getPackage());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertFalse(mail.hasExtra(Intent.EXTRA_SUBJECT));
    }
}
