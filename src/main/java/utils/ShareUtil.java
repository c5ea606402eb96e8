/*
 * Shares text or images through other apps. Text goes straight to a chooser; a local image path is
 * shared through the FileProvider, while an http image is first downloaded on a worker thread,
 * saved as a timestamped PNG in the cache directory and gallery, then handed to the handler, which
 * starts the send intent with the image and the SMS text. setApp must be called before any share,
 * because every path uses the stored activity for context, cache directory and startActivity.
 */
package utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;

public class ShareUtil {
    private static final int Flag_Download_Done = 1;
    private static final int Flag_Download_Fail = 0;
    private static AppActivity mApp;
    private static String TAG = "ShareUtil";
    private static String mShareContent;
    /**
     * The no-argument constructor binds this handler to the Looper of the thread that first loads
     * the class; the download worker posts Done with the PNG path or Fail here.
     */
    @SuppressLint("HandlerLeak")
    private static final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case Flag_Download_Fail:
                    Toast.makeText(mApp, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case Flag_Download_Done:
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // msg.obj carries the PNG path written by setDownloadUrl; it is shared through
                        // the FileProvider, as Android 7 and later refuse a file:// URI.
                        Uri uri = FileProvider.getUriForFile(mApp, mApp.getPackageName() + ".JKProvider", new File(msg.obj.toString()));
                        intent.putExtra(Intent.EXTRA_STREAM, uri);//添加分享内容
                        // The URI is also put in ClipData, because the read grant flag below
                        // applies to the intent's data and clip URIs.
                        intent.setClipData(ClipData.newRawUri("output", uri));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Messaging apps read address as the recipient and sms_body as the
                        // prefilled text; an empty address leaves the recipient to the user.
                        intent.putExtra("address", "");
                        // The worker hands back the text that was stored when its download started.
                        intent.putExtra("sms_body", msg.getData().getString("sms_body"));
                        intent.setType("image/*");
                        startActivity(mApp, intent);
                    } catch (Exception e) {
                        Log.e("ShareUtil", e.toString());
                        Toast.makeText(mApp, "分享失败", Toast.LENGTH_SHORT).show();
                    }
                default:
                    break;
            }
        }
    };

    public static void setApp(AppActivity activity) {
        mApp = activity;
    }

    /**
     * 通过系统应用分享内容到指定应用
     */
    public static void toShareByApp(String shareContent) {
        // createChooser shows the picker every time, even when the user has a default app for
        // text/plain.
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_TEXT, shareContent);//添加分享内容
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");

        startActivity(mApp, Intent.createChooser(intent, "Share"));

    }

    /**
     * Three cases: a null or empty imgUrl sends only the text with SMS extras; an http or https
     * URL is downloaded first and shared later from the handler; anything else is treated as a
     * local path and goes to shareUrl with no target package, so a chooser opens.
     */
    public static void toShareBySMS(String imgUrl, String shareContent) {
        Log.d("ImageUtil", "toShareBySMS imageUrl = " + imgUrl);
        if (TextUtils.isEmpty(imgUrl)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("address", "");
            intent.putExtra("sms_body", shareContent);
            startActivity(mApp, intent);
        } else {
            if (imgUrl.startsWith("http")) {
                // 先下载图片到缓存目录再分享
                mShareContent = shareContent;
                // setDownloadUrl copies mShareContent before its thread starts, so a second share
                // begun during a download does not change the first one's text.
                setDownloadUrl(imgUrl);
            } else {
                shareUrl(imgUrl, shareContent, "");
            }
        }

    }

    /**
     * Shares a local file with msg as subject and text; packageName picks the target app, and when
     * it is empty or not installed a chooser is shown instead.
     */
    public static void shareUrl(String url, String msg, String packageName) {
        Log.d(TAG, "shareUrl:  url = " + url + " msg = " + msg + " appId = " + packageName);
        checkFileUriExposure();
        File file = new File(url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本大于等于7.0
            // authorities 需与清单文件中配置的一致
            fileUri = FileProvider.getUriForFile(mApp, mApp.getApplicationContext().getPackageName() + ".JKProvider", file);
            // 给目标应用一个临时授权
            intent.setClipData(ClipData.newRawUri("output", fileUri));
        } else {
            fileUri = Uri.fromFile(file);
        }
        Log.d(TAG, "shareUrl: fileUri = " + fileUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (fileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, msg);
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // When the package is found installed, the intent is pinned to it and started directly,
        // skipping the chooser.
        if (packageName == null || packageName == "" || packageName.length() <= 0 || !isInstallApp(mApp, packageName)) {
            //无指定应用或应用未安装
            startActivity(mApp, Intent.createChooser(intent, "Share Intent"));
        } else {
            Log.d(TAG, "shareUrl: appId = " + packageName);

            if (!isInstallApp(mApp, packageName)) {
                jumpToAppStore(packageName);
            }
            intent.setPackage(packageName);
            startActivity(mApp, intent);
        }


    }

    /**
     * Installs a VM policy from a fresh builder, which replaces any StrictMode VM checks set
     * earlier in the process; the builder call after setVmPolicy does not change the installed
     * policy.
     */
    private static void checkFileUriExposure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    /**
     * 判断APP 是否安装
     */
    public static boolean isInstallApp(Context context, String packageName) {

        // Linear scan comparing package names exactly, false on a null or empty list; on Android
        // 11 and later the list holds only packages visible to this app.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);

        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (packageName.equals(pn)) {
                    return true;
                }
            }
        }
        return false;

    }

    public static void jumpToAppStore(String packageName) {
        Log.d(TAG, "jumpToAppStore: appId = " + packageName);

        Uri url = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mApp, intent);

    }

    /**
     * Copies mShareContent into a final local on the caller's thread, then downloads, saves and
     * publishes the image on a new thread, posting Done with path and text or Fail.
     */
    private static void setDownloadUrl(final String imgUrl) {
        final String shareContent = mShareContent;
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // 下载图片
                    URL url = new URL(imgUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(1000 * 10);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);// 不缓存，最新的
                    InputStream is = conn.getInputStream();// 获取流
                    // A stream that is not a decodable image gives a null bitmap, so compress
                    // below throws and the catch posts Fail.
                    Bitmap bitmap = BitmapFactory.decodeStream(is); // 根据流生成图片
                    is.close();
                    conn.disconnect();

                    // 创建目录；
                    File file = new File(mApp.getCacheDir().toString());
                    if (!file.exists()) {
                        file.mkdirs();
                    }


                    // 保存图片到缓存目录
                    String imgPath = file.toString() + "/" + System.currentTimeMillis() + ".png";
                    // The name is the current time in milliseconds, e.g. a clock of 123456 gives
                    // 123456.png, so each download writes a new file.
                    try (FileOutputStream fos = new FileOutputStream(imgPath)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    }

                    // 将文件插入系统图库
                    MediaStore.Images.Media.insertImage(mApp.getContentResolver(), imgPath, new File(imgPath).getName(), null);
                    // 通知图库刷新
                    mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imgPath)));
                    // The share starts only after the gallery insert and scan request succeed; if
                    // either throws, Fail is posted even though the PNG was written.
                    Message msg = new Message();
                    msg.what = Flag_Download_Done;
                    msg.obj = imgPath;
                    msg.getData().putString("sms_body", shareContent);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Log.e("ImageUtil", e.toString());
                    Message msg = new Message();
                    msg.what = Flag_Download_Fail;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    public static void startActivity(AppActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lorg/cocos2dx/javascript/AppActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }


}
