/*
 * Forwards the ad SDK's finish event to the Cocos JavaScript side: onFinish posts to the GL thread
 * and evaluates nativeTococos('onFinish', true or false) from the result's Status, while start and
 * click events are dropped.
 */
package org.cocos2dx.javascript;

import com.xiaoxi.ad.AdManager;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

class AdCallBackImp implements AdManager.AdCallBack{
    @Override
    public void onFinish(final JSONObject ret) {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // A missing or non-boolean Status throws here, so JS gets no onFinish call at all.
                try {
                    Cocos2dxJavascriptJavaBridge.evalString("nativeTococos('onFinish',"+ret.getBoolean("Status")+")");
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
        ret.toString();

    }

    @Override
    public void onStart(JSONObject ret) {
    }

    @Override
    public void onClick(JSONObject ret) {
    }
}
