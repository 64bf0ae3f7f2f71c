/*
 * Lets the game pick an image in one or two steps. pickPhoto opens the system picker at once when
 * READ_EXTERNAL_STORAGE is held; otherwise it requests the permission, and
 * onRequestPermissionsResult opens the picker on a grant. onPhotoActivityResult takes the picked
 * content Uri and passes it as a string to Native.nativeOnPhotoPicked on the GL thread. The game
 * activity forwards both callbacks here, and each step reaches that activity through GameContext.
 */
package com.selranex.zombie.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.selranex.zombie.GameContext;
import com.selranex.zombie.Native;
import com.selranex.zombie.ZombieActivity;

/**
 * Picks a photo for the game: asks for READ_EXTERNAL_STORAGE when needed, opens the system's image
 * picker and hands the picked image's Uri to the native side.
 */
public class PhotoPicker {
    /**
     * The two request codes differ, so each callback can tell its own request apart from others
     * that reach the activity.
     */
    private static final int RC_READ_STORAGE = 7001;
    private static final int RC_PICK_PHOTO = 7002;
    private static PhotoPicker instance = new PhotoPicker();

    public static PhotoPicker getInstance() {
        return instance;
    }

    public void pickPhoto() {
        ZombieActivity activity = GameContext.getGameActivity();
        if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, RC_READ_STORAGE);
        } else {
            openPicker(activity);
        }
    }

    private void openPicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, RC_PICK_PHOTO);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial opens nothing, and neither does an empty grantResults, which Android gives when
        // the request is cancelled. The player must call pickPhoto again.
        if (requestCode == RC_READ_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openPicker(GameContext.getGameActivity());
        }
    }

    public void onPhotoActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_PICK_PHOTO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;
        final String uri = data.getData().toString();
        GameContext.getGameActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Native.nativeOnPhotoPicked(uri);
            }
        });
    }
}
