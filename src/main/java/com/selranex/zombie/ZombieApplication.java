package com.selranex.zombie;

import android.app.Application;

/**
 * The game's base Application; WasteLandApplication adds this build's tracking to it.
 */
public class ZombieApplication extends Application {
}
