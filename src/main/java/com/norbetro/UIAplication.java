package com.norbetro;

import android.app.Application;
import android.media.MediaPlayer;

/**
 * The application: holds the background-music player that every screen shares, and the flag that
 * tells a screen's onPause whether to stop it.
 */
public class UIAplication extends Application {

    /**
     * Static, so every screen reaches the same player for as long as the process lives.
     */
    public static MediaPlayer mediaPlayer;
    public static boolean isPause;

    @Override
    public void onCreate() {
        super.onCreate();
        // An idle player, so the screens can ask isPlaying() before they make a playing one.
        mediaPlayer = new MediaPlayer();
    }
}
