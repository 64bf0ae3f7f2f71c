package com.selranex.zombie;

/**
 * Process-wide game state: whether the native library is ready, the game activity and the
 * publish channel of this build.
 */
public class GameContext {
    private static boolean nativeLibraryReady = false;
    private static ZombieActivity gameActivity;
    private static AbstractPublishChannel gamePublisher;

    public static boolean isNativeLibraryReady() {
        return nativeLibraryReady;
    }

    public static void setNativeLibraryReady(boolean ready) {
        nativeLibraryReady = ready;
    }

    public static ZombieActivity getGameActivity() {
        return gameActivity;
    }

    public static void setGameActivity(ZombieActivity activity) {
        gameActivity = activity;
    }

    public static AbstractPublishChannel getGamePublisher() {
        return gamePublisher;
    }

    public static void setGamePublisher(AbstractPublishChannel publisher) {
        gamePublisher = publisher;
    }
}
