/*
 * Checks the music player and the sound switch. The home screen starts looping music, and its
 * toggles switch music and sound on and off and are remembered by a new home screen. A screen that
 * is paused and resumed starts a new player and releases the stopped one. UIAplication.mediaPlayer
 * is the shared player read after each step.
 */
package com.norbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.norbetro.helpers.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundAndMusicTest {

    @Test
    public void homeTogglesStartAndStopTheMusicAndTheSoundsAndRememberThem() throws Exception {
        HomeActivity home = AppHost.startHome().get();
        assertTrue(UIAplication.mediaPlayer.isPlaying());
        assertTrue(UIAplication.mediaPlayer.isLooping());

        home.findViewById(R.id.musicOnOff).performClick();
        assertFalse(UIAplication.mediaPlayer.isPlaying());
        home.findViewById(R.id.musicOnOff).performClick();
        assertTrue(UIAplication.mediaPlayer.isPlaying());
        // The third click leaves the music off for the restart below.
        home.findViewById(R.id.musicOnOff).performClick();

        home.findViewById(R.id.soundOnOff).performClick();
        assertFalse(SoundManager.getInstance(home).isSoundOn());

        // A second home screen reads the saved switches, so the music stays off and both buttons
        // show their off images.
        home = AppHost.startHome().get();
        assertFalse(UIAplication.mediaPlayer.isPlaying());
        assertFalse(SoundManager.getInstance(home).isSoundOn());
        assertEquals(R.drawable.music_off_btn,
                shadowOf(((ImageView) home.findViewById(R.id.musicOnOff)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.sound_off_btn,
                shadowOf(((ImageView) home.findViewById(R.id.soundOnOff)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aScreenThatComesBackReleasesTheStoppedPlayerItReplaces() throws Exception {
        ActivityController<HomeActivity> home = AppHost.startHome();
        MediaPlayer stopped = UIAplication.mediaPlayer;
        home.pause().resume();
        assertTrue(UIAplication.mediaPlayer.isPlaying());
        // ShadowMediaPlayer gives a released player the END state, so the player in use before the
        // pause has been released once the resumed screen has a new one playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());

        ActivityController<PlayActivity> game = PlayGameTest.openGame(home, 1, 0);
        stopped = UIAplication.mediaPlayer;
        // The same holds for the game screen.
        game.pause().resume();
        assertTrue(UIAplication.mediaPlayer.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
    }
}
