/*
 * Starts the activity under Robolectric and checks the exact script text sent to the bridge for
 * start-up, ads and billing. The bridge logs each evaluated line under its tag, and bridge() reads
 * and then clears those entries, so each call returns only what arrived since the previous call.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.xiaoxi.ad.AdManager;
import com.xiaoxi.firebase.FireBaseManager;
import com.xiaoxi.googleplay.GooglePlay;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /** What the script would receive: the lines evaluated through the bridge since the last call. */
    private static List<String> bridge() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            lines.add(item.msg);
        }
        ShadowLog.clear();
        return lines;
    }

    private static void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void startReportsPurchasesAndConfig() throws Exception {
        // The quotes and the U+2028 character test escaping. The config JSON is quoted again as a
        // script string: its quotes become \", its backslashes \\, and U+2028 becomes the
        // six-character escape, because a raw one ends a line in older JavaScript.
        FireBaseManager.setConfigValue("motd", "say \"hi\"\u2028now");
        start();
        assertEquals(Arrays.asList("nativeTococos('onNoneQueryPurchases')",
                "nativeTococos('onFetchAndActivate',\"{\\\"motd\\\":\\\"say \\\\\\\"hi\\\\\\\"\\u2028now\\\"}\")"),
                bridge());

        // An object without a data key leaves the argument after the comma empty.
        new FireBaseCallbackImp().getDataCallbcak(new JSONObject());
        assertEquals(Arrays.asList("nativeTococos('onFetchAndActivate',)"), bridge());
    }

    @Test
    public void adResultReachesScript() throws Exception {
        start();
        // Drops the start-up lines.
        bridge();
        // show reports a start and a finish; with the two direct reports, the script must get
        // exactly these two lines in this order.
        AdManager.show();
        new AdCallBackImp().onFinish(new JSONObject().put("Status", false));
        new AdCallBackImp().onFinish(new JSONObject());
        assertEquals(Arrays.asList("nativeTococos('onFinish',true)", "nativeTococos('onFinish',false)"), bridge());
    }

    @Test
    public void purchaseReachesScript() {
        start();
        bridge();
        GooglePlay.pay("vip");
        assertEquals(Arrays.asList("nativeTococos('onSkuDetailsListEmpty')"), bridge());
        // The paid flag is static, so finally turns it off even if an assertion fails, which keeps
        // later tests unpaid.
        GooglePlay.setPaid(true);
        try {
            GooglePlay.pay("vip");
            assertEquals(Arrays.asList("nativeTococos('onLaunchBillingFlow')", "nativeTococos('onPayFinish',\"vip\")"),
                    bridge());
            // A second start reads the purchase saved to preferences above and reports it as the
            // first line.
            start();
            assertEquals("nativeTococos('onQueryPurchasesResponse',\"vip\")", bridge().get(0));
        } finally {
            GooglePlay.setPaid(false);
        }

        // With empty objects a missing productId is sent as null, and onError and onVIPPayFinish
        // send no argument.
        new PayCallBackImp().onPayFinish(new JSONObject());
        new QueryPurchasesCallBackImp().onQueryPurchasesResponse(new JSONObject());
        new PayCallBackImp().onError(new JSONObject());
        new PayCallBackImp().onVIPPayFinish(new JSONObject());
        assertEquals(Arrays.asList("nativeTococos('onPayFinish',null)", "nativeTococos('onQueryPurchasesResponse',null)",
                "nativeTococos('onError')", "nativeTococos('onVIPPayFinish')"), bridge());
    }
}
