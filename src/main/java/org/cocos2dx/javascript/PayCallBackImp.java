/*
 * Relays the billing library's purchase events to JavaScript. Each callback posts a Runnable to
 * the GL thread, where the JS bridge is evaluated, and builds a nativeTococos call named after the
 * event. Only onPayFinish passes data, the purchased productId quoted as a JS string; the launch,
 * empty SKU list, error and VIP callbacks send the event name alone and ignore their JSON.
 */
package org.cocos2dx.javascript;

import com.xiaoxi.googleplay.GooglePlay;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

class PayCallBackImp implements GooglePlay.PayCallBack {

    @Override
    public void onPayFinish(final JSONObject ret) {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // If productId is missing, arg stays null and concatenation writes the word null,
                // so JS receives a null argument.
                String arg = null;
                try {
                    arg=toJsString(ret.getString("productId"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                Cocos2dxJavascriptJavaBridge.evalString("nativeTococos('onPayFinish',"+arg+")");
            }
        });

    }

    @Override
    public void onLaunchBillingFlow(JSONObject ret) {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                Cocos2dxJavascriptJavaBridge.evalString("nativeTococos('onLaunchBillingFlow')");
            }
        });
    }

    @Override
    public void onSkuDetailsListEmpty(JSONObject ret) {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                Cocos2dxJavascriptJavaBridge.evalString("nativeTococos('onSkuDetailsListEmpty')");
            }
        });
    }

    @Override
    public void onError(JSONObject ret) {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                Cocos2dxJavascriptJavaBridge.evalString("nativeTococos('onError')");
            }
        });
    }

    @Override
    public void onVIPPayFinish(JSONObject ret) {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                Cocos2dxJavascriptJavaBridge.evalString("nativeTococos('onVIPPayFinish')");
            }
        });
    }

    /**
     * Same quoting as the other bridge callbacks: a JSON string literal with U+2028/U+2029
     * escaped, so the evaluated script stays one valid statement.
     */
    private static String toJsString(String value) {
        return JSONObject.quote(value)
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }
}
