// Stand-in for the maker's Firebase remote-config SDK (not served): the console's values are
// those put in through setConfigValue, fetched and activated at init.
package com.xiaoxi.firebase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class FireBaseManager {
    public interface FireBaseCallback {
        void getDataCallbcak(JSONObject object);
    }

    private static final Map<String, String> mConfig = new LinkedHashMap<>();

    public static void setConfigValue(String key, String value) {
        mConfig.put(key, value);
    }

    public static void init(FireBaseCallback callback) {
        try {
            callback.getDataCallbcak(new JSONObject().put("data", new JSONObject(mConfig).toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
