/*
 * Starts the game screen and links native helpers to it. onCreate stores the instance in the
 * static app, hands it to the image, share and mail utilities, and registers callback objects with
 * the ad, billing and remote-config managers. The static showWait, hideWait and showTips post
 * their work to the UI thread through app, so they work from any thread but only after onCreate
 * has set app.
 */
package org.cocos2dx.javascript;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.xiaoxi.ad.AdManager;
import com.xiaoxi.firebase.FireBaseManager;
import com.xiaoxi.googleplay.GooglePlay;

import org.cocos2dx.lib.Cocos2dxActivity;

import utils.ImageUtil;
import utils.MailUtil;
import utils.ShareUtil;

/**
 * The game's activity: hands itself to the script's utilities and the SDK callbacks to the SDKs.
 */
public class AppActivity extends Cocos2dxActivity {
    public static AppActivity app;
    private static ProgressDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate, so the static helpers below can reach the activity from
        // then on.
        app = this;
        // Called on the main thread, so the utilities' handlers bind to its looper.
        ImageUtil.setApp(getApplication());
        ShareUtil.setApp(this);
        MailUtil.setActivity(this);
        AdManager.init(new AdCallBackImp());
        GooglePlay.init(this, new PayCallBackImp(), new QueryPurchasesCallBackImp());
        FireBaseManager.init(new FireBaseCallbackImp());
    }

    public static void showWait() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is indeterminate and not cancelable, so the user cannot close it;
                // only hideWait does.
                waitDialog = ProgressDialog.show(app, null, null, true, false);
            }
        });
    }

    public static void hideWait() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes hideWait do nothing when no dialog is showing, and clearing
                // the field makes a repeated call harmless.
                if (waitDialog != null) {
                    waitDialog.dismiss();
                    waitDialog = null;
                }
            }
        });
    }

    public static void showTips(final String tips) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, tips, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
