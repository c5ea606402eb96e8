/*
 * Saves an image, given as a URL or a local path, into the system gallery on a background thread,
 * and reports the outcome through a handler that hides the wait indicator and shows a tip. setApp
 * must be called first, because the worker uses the stored Application for the cache directory,
 * content resolver and broadcast. A volatile flag, set under the class lock, lets one save run at
 * a time; a call made while it is set is ignored, not queued. Remote images are decoded, written
 * as PNG into a cache subfolder, then inserted into MediaStore and announced to the media scanner.
 */
package utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.javascript.AppActivity;

/**
 * 图片工具类
 */
public class ImageUtil {
    private static final int Flag_Download_Done = 1;
    private static final int Flag_Download_Fail = 0;
    private static Application mApp;

    // 是否正在保存图片
    private static volatile boolean isDownloadingUrl = false;
    /**
     * The no-argument constructor binds this handler to the Looper of the thread that first loads
     * the class, so the worker's result messages run there.
     */
    @SuppressLint("HandlerLeak")
    private static final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case Flag_Download_Fail:
                    AppActivity.hideWait();
                    AppActivity.showTips("图片保存失败，请重试");
                    break;
                case Flag_Download_Done:
                    AppActivity.hideWait();
                    AppActivity.showTips("图片已成功保存至系统相册");
                default:
                    break;
            }
        }
    };

    public static void setApp(Application app) {
        mApp = app;
    }

    /**
     * 保存图片
     */
    public static void setDownloadUrl(final String imgUrl) {
        Log.d("ImageUtil", "setDownloadUrl imgUrl = " + imgUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checking and setting the flag under one lock stops two workers started together
                // from both passing; the try and the catch each clear it at their end.
                synchronized (ImageUtil.class) {
                    if (isDownloadingUrl) {
                        return;
                    }
                    isDownloadingUrl = true;
                }

                try {
                    String imgPath = imgUrl;
                    Bitmap bitmap = null;
                    File imageFile = null;
                    // Names come from the URL path: for .../icons/cat.jpg, imgName is cat.jpg,
                    // imgSimpleName is cat, and the segment icons becomes the cache subfolder
                    // below.
                    String splitArr[] = imgUrl.split("/");
                    String imgName = splitArr[splitArr.length - 1];
                    String imgSimpleName = imgName.split("\\.")[0];

                    File file = new File(MediaStore.Images.Media.getContentUri(imgSimpleName).toString());
                    Log.d("ImageUtil", "setDownloadUrl getContentUri = " + MediaStore.Images.Media.getContentUri(imgSimpleName).toString());
                    if (file.exists()) {
//                        保存过了，直接跳出
                        return;
                    } else {
                        if (imgUrl.startsWith("http")) {
                            // 下载图片
                            URL url = new URL(imgUrl);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setConnectTimeout(1000 * 10);
                            conn.setDoInput(true);
                            conn.setUseCaches(false);// 不缓存，最新的
                            InputStream is = conn.getInputStream();// 获取流
                            // Bytes that are not a decodable image give a null bitmap, so compress
                            // below throws and the catch reports failure.
                            bitmap = BitmapFactory.decodeStream(is); // 根据流生成图片
                            is.close();
                            conn.disconnect();

                            // With fewer than two path segments this index goes negative; the
                            // exception is caught and the fail tip is shown.
                            File imgDir = new File(mApp.getCacheDir().toString() + "/" + splitArr[splitArr.length - 2] + "/");
                            if (!imgDir.exists()) {
                                imgDir.mkdirs();
                            }

                            // 保存图片到缓存目录
                            imgPath = imgDir.toString() + "/" + imgSimpleName + ".png";
                            try (FileOutputStream fos = new FileOutputStream(imgPath)) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            }
                            imageFile = new File(imgPath);
                        } else {
//                            本地文件
                            imageFile = new File(imgUrl);
                        }
                    }

                    // 将文件插入系统图库
                    MediaStore.Images.Media.insertImage(mApp.getContentResolver(), imgPath, imageFile.getName(), null);
                    // 通知图库刷新
                    mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imgPath)));
                    // Success is reported only after the insert and the scan request both return;
                    // the flag is cleared last so a new save can start.
                    Message msg = new Message();
                    msg.what = Flag_Download_Done;
                    msg.obj = imgPath;
                    handler.sendMessage(msg);
                    isDownloadingUrl = false;
                } catch (Exception e) {
                    Log.e("ImageUtil", e.toString());
                    Message msg = new Message();
                    msg.what = Flag_Download_Fail;
                    handler.sendMessage(msg);
                    isDownloadingUrl = false;
                }
            }
        }).start();
    }


}
