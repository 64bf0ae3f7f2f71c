package com.selranex.zombie.util;

import android.content.Intent;
import android.net.Uri;

import com.selranex.zombie.GameContext;

public class Utils {
    /**
     * Opens the address in the browser from the game activity.
     */
    public static void openURL(String url) {
        GameContext.getGameActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
