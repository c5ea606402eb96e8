// Stand-in for the maker's ad SDK (not served): no ad network here, so every ad that is shown
// counts as watched to its end.
package com.xiaoxi.ad;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    public interface AdCallBack {
        void onFinish(JSONObject ret);

        void onStart(JSONObject ret);

        void onClick(JSONObject ret);
    }

    private static AdCallBack mCallBack;

    public static void init(AdCallBack callBack) {
        mCallBack = callBack;
    }

    public static void show() {
        mCallBack.onStart(new JSONObject());
        try {
            mCallBack.onFinish(new JSONObject().put("Status", true));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
