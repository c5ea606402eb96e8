/*
 * Hands fetched remote data to JavaScript: on the GL thread it turns the result's "data" string
 * into a JS literal and evaluates nativeTococos('onFetchAndActivate', literal).
 */
package org.cocos2dx.javascript;

import com.xiaoxi.firebase.FireBaseManager;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

class FireBaseCallbackImp implements FireBaseManager.FireBaseCallback {
    @Override
    public void getDataCallbcak(final JSONObject object) {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // If "data" is missing, arg stays empty and the call is still made with nothing
                // after the event name.
                String arg ="";
                try{
                    arg = toJsString(object.getString("data"));
                }catch (JSONException e){
                    e.printStackTrace();
                }
                Cocos2dxJavascriptJavaBridge.evalString("nativeTococos('onFetchAndActivate',"+arg+")");
            }
        });
    }

    /**
     * Builds a JS string literal: quote adds double quotes and escapes quotes, backslashes and
     * control characters, and U+2028/U+2029 are written as escapes because older JavaScript treats
     * them as line breaks inside strings.
     */
    private static String toJsString(String value) {
        return JSONObject.quote(value)
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }

}
