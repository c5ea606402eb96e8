/*
 * Opens a mail composer: sendEmail builds an ACTION_SEND intent with the recipient, an optional
 * subject and a JSON body of device brand, SDK level and the given nonce, then shows it through a
 * chooser limited to apps that handle mailto. setActivity must run first, since the package query
 * and startActivity both use the stored activity. Any failure is logged and swallowed.
 */
package utils;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.safedk.android.utils.Logger;

import java.util.List;
import java.util.Stack;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class MailUtil {
    private static AppActivity mApp;

    public static void setActivity(AppActivity activity) {
        mApp = activity;
    }

    public static void sendEmail(String email, String subject, String nonce) {
        try {
            String mobile_brand = Build.BRAND;//手机品牌
            int mobile_sdk = Build.VERSION.SDK_INT;//SDK版本

            Intent intent = new Intent(Intent.ACTION_SEND);
            String[] addr = {email};
            intent.putExtra(Intent.EXTRA_EMAIL, addr);
            intent.setType("*/*");
            if (!TextUtils.isEmpty(subject)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }

            // Example: brand X, SDK 33 and nonce n1 give keys mobileName X, uuid n1 and sysVersion
            // "33" as a string; a null nonce leaves uuid out, and if a put throws the mail opens
            // with no body.
            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("mobileName", mobile_brand);
                jsonObject.put("uuid", nonce);
                jsonObject.put("sysVersion", "" + mobile_sdk);

                intent.putExtra(Intent.EXTRA_TEXT, jsonObject.toString());
            } catch (Exception e) {
                Log.e("BaseUtil", "邮件参数数据");
            }
            String title = "请选择邮件类应用";
            startActivity(mApp, createEmailOnlyChooserIntent(intent, email, title));
        } catch (Exception e) {
            Log.e("sendEmail", e.toString());
        }
    }

    private static Intent createEmailOnlyChooserIntent(Intent source, String address, String chooserTitle) {
        Stack<Intent> intents = new Stack<>();
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        List<ResolveInfo> activities = mApp.getPackageManager()
                .queryIntentActivities(i, 0);

        for (ResolveInfo ri : activities) {
            Intent target = new Intent(source);
            target.setPackage(ri.activityInfo.packageName);
            intents.add(target);
        }

        if (!intents.isEmpty()) {
            Intent chooserIntent = Intent.createChooser(intents.remove(0), chooserTitle);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
            return chooserIntent;
        } else {
            return Intent.createChooser(source, chooserTitle);
        }
    }

    public static void startActivity(AppActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lorg/cocos2dx/javascript/AppActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
