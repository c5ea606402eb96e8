// Stand-in for the maker's Google Play billing SDK (not served): there is no store here, so it
// answers unpaid. Only a test's own call to setPaid lets a purchase through; the purchases it
// then holds are kept in the app's preferences, as the store keeps them for the account.
package com.xiaoxi.googleplay;

import android.app.Activity;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class GooglePlay {
    public interface PayCallBack {
        void onPayFinish(JSONObject ret);

        void onLaunchBillingFlow(JSONObject ret);

        void onSkuDetailsListEmpty(JSONObject ret);

        void onError(JSONObject ret);

        void onVIPPayFinish(JSONObject ret);
    }

    public interface QueryPurchasesCallBack {
        void onQueryPurchasesResponse(JSONObject ret);

        void onNoneQueryPurchases(JSONObject ret);
    }

    private static boolean mPaid = false;
    private static SharedPreferences mPurchases;
    private static PayCallBack mPayCallBack;

    public static void setPaid(boolean paid) {
        mPaid = paid;
    }

    public static void init(Activity activity, PayCallBack payCallBack, QueryPurchasesCallBack queryCallBack) {
        mPurchases = activity.getSharedPreferences("GooglePlay", Activity.MODE_PRIVATE);
        mPayCallBack = payCallBack;
        Set<String> held = mPurchases.getStringSet("purchases", new HashSet<String>());
        if (held.isEmpty()) {
            queryCallBack.onNoneQueryPurchases(new JSONObject());
        }
        for (String productId : held) {
            queryCallBack.onQueryPurchasesResponse(product(productId));
        }
    }

    public static void pay(String productId) {
        if (!mPaid) {
            mPayCallBack.onSkuDetailsListEmpty(new JSONObject());
            return;
        }
        mPayCallBack.onLaunchBillingFlow(product(productId));
        Set<String> held = new HashSet<>(mPurchases.getStringSet("purchases", new HashSet<String>()));
        held.add(productId);
        mPurchases.edit().putStringSet("purchases", held).apply();
        mPayCallBack.onPayFinish(product(productId));
    }

    private static JSONObject product(String productId) {
        try {
            return new JSONObject().put("productId", productId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
