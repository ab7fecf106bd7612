package com.norbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.norbetro.helpers.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseTest {

    static String seconds(PlayActivity play) {
        String time = ((TextView) play.findViewById(R.id.timeTextView)).getText().toString();
        return time.substring(time.indexOf(':') + 1);
    }

    @Test
    public void theTimeBoxPausesTheClockAndThePauseTogglesAreSaved() throws Exception {
        PlayActivity play = PlayGameTest.openGame(AppHost.startHome(), 1, 0).get();
        AppHost.cards(play).get(0).performClick();
        AppHost.run(2100);
        assertEquals("02", seconds(play));

        play.findViewById(R.id.timeContainer).performClick();
        AppHost.run(800);
        assertEquals(View.VISIBLE, play.findViewById(R.id.pause).getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.mask).getVisibility());
        AppHost.run(5000);
        assertEquals("02", seconds(play));

        play.findViewById(R.id.soundBtn).performClick();
        assertFalse(SoundManager.getInstance(play).isSoundOn());
        assertFalse(AppHost.prefs().getBoolean("is_sound_on", true));
        play.findViewById(R.id.musicBtn).performClick();
        assertFalse(UIAplication.mediaPlayer.isPlaying());
        assertFalse(AppHost.prefs().getBoolean("is_music_on", true));

        play.findViewById(R.id.resumeBtn).performClick();
        AppHost.run(1100);
        assertEquals(View.GONE, play.findViewById(R.id.mask).getVisibility());
        assertEquals("03", seconds(play));
        assertTrue(play.findViewById(R.id.cardsContainer).isShown());
    }
}
