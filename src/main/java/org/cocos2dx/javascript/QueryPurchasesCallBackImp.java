/*
 * Reports a purchase query's outcome to JavaScript on the GL thread: a found purchase sends
 * onQueryPurchasesResponse with its productId quoted as a JS string, while an empty result sends
 * onNoneQueryPurchases with no argument.
 */
package org.cocos2dx.javascript;

import com.xiaoxi.googleplay.GooglePlay;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

class QueryPurchasesCallBackImp implements GooglePlay.QueryPurchasesCallBack {

    @Override
    public void onQueryPurchasesResponse(final JSONObject ret) {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                // A missing productId leaves arg null, which concatenates as the JS literal null.
                String arg = null;
                try {
                    arg = toJsString(ret.getString("productId"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                Cocos2dxJavascriptJavaBridge.evalString("nativeTococos('onQueryPurchasesResponse',"+arg+")");

            }
        });

    }

    @Override
    public void onNoneQueryPurchases(JSONObject ret) {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("nativeTococos('onNoneQueryPurchases')");

            }
        });
    }

    /**
     * Quotes the id as a JSON string and escapes U+2028/U+2029 so it is a valid JS literal.
     */
    private static String toJsString(String value) {
        return JSONObject.quote(value)
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }
}
