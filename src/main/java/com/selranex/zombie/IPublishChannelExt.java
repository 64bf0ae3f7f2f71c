package com.selranex.zombie;

import android.content.Intent;

/**
 * The game activity's lifecycle, forwarded to the publish channel.
 */
public interface IPublishChannelExt {
    void onCreate(ZombieActivity activity);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
