/*
 * Owns the single PublishChannelIK instance. onCreate creates it, registers it and the activity in
 * GameContext, and calls the channel's onCreate before anything else reaches it. Every later
 * lifecycle callback runs the superclass first and then the channel. showToast posts to the UI
 * thread, so GL-thread code can call it.
 */
package com.selranex.zombie;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.selranex.zombie.util.PhotoPicker;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Cocos2d-x host activity kept in portrait. It forwards permission and activity results to
 * PhotoPicker, and its lifecycle and activity results to the publish channel.
 */
public class ZombieActivity extends Cocos2dxActivity {
    private static final String TAG = ZombieActivity.class.getName();
    private IPublishChannelExt publishChannelExt;

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode,
            permissions, grantResults);
        PhotoPicker.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is added before super.onCreate builds the Cocos2d-x view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        // Set after super.onCreate; from then on WasteLandApplication's memory callbacks call into
        // native code.
        GameContext.setNativeLibraryReady(true);
        GameContext.setGameActivity(this);
        PublishChannelIK publishChannel = new PublishChannelIK();
        GameContext.setGamePublisher(publishChannel);
        publishChannelExt = publishChannel;
        // publishChannelExt must be set here, because the later lifecycle callbacks use it without
        // a null check.
        publishChannelExt.onCreate(this);
        super.hideVirtualButton();
        forcePortrait();
    }

    @Override
    protected void onStart() {
        super.onStart();
        publishChannelExt.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        publishChannelExt.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        publishChannelExt.onResume();
        // Orientation is checked again on every resume, so the activity returns to portrait if it
        // comes back in landscape.
        forcePortrait();
    }

    @Override
    protected void onPause() {
        super.onPause();
        publishChannelExt.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        publishChannelExt.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        publishChannelExt.onDestroy();
    }

    public void forcePortrait() {
        // Portrait is requested only when the current orientation is landscape; any other reported
        // orientation is left alone.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PhotoPicker.getInstance().onPhotoActivityResult(requestCode, resultCode, data);
        // The channel receives every result after PhotoPicker and filters by its own request code.
        publishChannelExt.onActivityResult(requestCode, resultCode, data);
    }

    public ClassLoader getJniClassLoader()
    {
        Log.d(TAG, "getJniclassLoader");
        return getClassLoader();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void showToast(final String showMsg) {
        Log.d(TAG, "showToast: " + showMsg);
        // Toasts must be shown on the UI thread, while callers such as the publish channel may be
        // on the GL thread; the message is logged first.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ZombieActivity.this, showMsg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
