// Stand-in for the Cocos2d-x engine's JavaScript bridge (the engine is not served): there is no
// JS engine here, so the script text that it would evaluate is logged under this class's name.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    /**
     * Only logs the text, unlike Cocos2d-x, which evaluates it as JavaScript.
     */
    public static void evalString(String value) {
        Log.d("Cocos2dxJavascriptJavaBridge", value);
    }
}
