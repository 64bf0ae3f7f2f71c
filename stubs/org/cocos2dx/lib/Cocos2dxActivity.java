/*
 * Stand-in for the Cocos2d-x engine's activity, which is not in this repository. The renderer is
 * not rebuilt: there is no GL thread, so runOnGLThread runs each task in order on the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Cocos2dxActivity extends Activity {
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    public void hideVirtualButton() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
