/*
 * Checks the pause panel that a tap on the clock opens: it stops the game clock, its sound and
 * music toggles are saved to preferences, resume restarts play, and each control of the panel lies
 * inside the window. The first test times the clock in a zone shifted from the hour, so the
 * default zone is kept per instance and put back after each test. The second lays out a real
 * 360x640 dp screen, so onScreen can map each control's box up the view tree into window
 * coordinates on both the single-player and the two-player screen.
 */
package com.norbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.norbetro.helpers.SoundManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PauseTest {

    static String time(PlayActivity play) {
        return ((TextView) play.findViewById(R.id.timeTextView)).getText().toString();
    }

    /**
     * TimeZone.setDefault changes the zone for the whole JVM, so the value read when the test
     * object is built is restored afterwards.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTheZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void theTimeBoxPausesTheClockAndThePauseTogglesAreSaved() throws Exception {
        // The clock shows the time played in any zone, here one half an hour off the hour.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        PlayActivity play = PlayGameTest.openGame(AppHost.startHome(), 1, 0).get();
        // Tapping the first card starts the clock; 2.1 s later it shows 00:02.
        AppHost.cards(play).get(0).performClick();
        AppHost.run(2100);
        assertEquals("00:02", time(play));

        play.findViewById(R.id.timeContainer).performClick();
        // 800 ms lets the panel open before its views are checked.
        AppHost.run(800);
        assertEquals(View.VISIBLE, play.findViewById(R.id.pause).getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.mask).getVisibility());
        AppHost.run(5000);
        // Five more seconds while paused leave the clock where it stopped.
        assertEquals("00:02", time(play));

        play.findViewById(R.id.soundBtn).performClick();
        assertFalse(SoundManager.getInstance(play).isSoundOn());
        assertFalse(AppHost.prefs().getBoolean("is_sound_on", true));
        play.findViewById(R.id.musicBtn).performClick();
        assertFalse(UIAplication.mediaPlayer.isPlaying());
        assertFalse(AppHost.prefs().getBoolean("is_music_on", true));

        play.findViewById(R.id.resumeBtn).performClick();
        AppHost.run(1100);
        assertEquals(View.GONE, play.findViewById(R.id.mask).getVisibility());
        // Another 1.1 s of play after resume makes 3.2 s in all, which shows as 00:03.
        assertEquals("00:03", time(play));
        assertTrue(play.findViewById(R.id.cardsContainer).isShown());
    }

    /** The box that a control covers on the screen, turned as the panel is. */
    static RectF onScreen(View control) {
        // Starts in the control's own coordinates, from 0,0 to its width and height.
        RectF box = new RectF(0, 0, control.getWidth(), control.getHeight());
        for (View view = control; view.getParent() instanceof View; view = (View) view.getParent()) {
            // Each view's matrix (rotation, scale, translation) is applied before its left and top
            // are added, which moves the box into the parent's coordinates; the walk ends at the
            // decor view, whose parent is not a View.
            view.getMatrix().mapRect(box);
            box.offset(view.getLeft(), view.getTop());
        }
        return box;
    }

    static void assertControlsOnScreen(MasterActivity screen) {
        int[] controls = {R.id.pauseTitle, R.id.resumeBtn, R.id.restartBtn, R.id.homeBtn, R.id.musicBtn, R.id.soundBtn};
        View root = screen.getWindow().getDecorView();
        for (int id : controls) {
            RectF box = onScreen(screen.findViewById(id));
            String where = screen.getResources().getResourceEntryName(id) + " at " + box;
            // The message gives the control's resource name and its box, so a failure shows which
            // control left the window and where.
            assertTrue(where, box.left >= 0 && box.top >= 0);
            assertTrue(where, box.right <= root.getWidth() && box.bottom <= root.getHeight());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void thePanelStaysOnTheScreenFromItsFirstOpeningInBothScreens() throws Exception {
        ActivityController<HomeActivity> home = AppHost.startHome();
        ActivityController<PlayActivity> game = PlayGameTest.openGame(home, 1, 0);
        PlayActivity play = game.get();
        play.findViewById(R.id.timeContainer).performClick();
        AppHost.run(800);
        assertControlsOnScreen(play);
        play.findViewById(R.id.homeBtn).performClick();
        // Home closes the game, and returnTo brings the home screen back before the two-player
        // board is opened.
        AppHost.returnTo(home, game);

        AppHost.pageOf(home.get(), 0).findViewById(R.id.cards6).performClick();
        MultiPlayerActivity match = AppHost.openNext(home, MultiPlayerActivity.class).get();
        // On the two-player screen back opens the pause panel, so this is the panel's first
        // opening there.
        match.onBackPressed();
        AppHost.run(800);
        assertControlsOnScreen(match);
    }
}
