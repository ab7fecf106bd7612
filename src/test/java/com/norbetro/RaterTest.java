/*
 * Covers the rating prompt that opens with game 5. While the prompt shows, the clock's tick
 * listener is removed; choosing stars closes the prompt, restores the listener and starts another
 * screen. Two stars start a feedback mail and the prompt is not shown again, while five stars open
 * the app's store page. openGameFive unlocks game 5 directly in the Game singleton and refreshes
 * the home pages, because a fresh start leaves that game locked.
 */
package com.norbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RatingBar;

import com.norbetro.customComponents.RaterDialog;
import com.norbetro.models.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RaterTest {

    /** Game show_rate_after (5), opened from the stage page once it is unlocked. */
    static ActivityController<PlayActivity> openGameFive(ActivityController<HomeActivity> home) {
        // Index 4 is game 5; updateActivity redraws the stage pages, and 50 ms lets that finish
        // before cell 4 is clicked.
        Game.getInstance().games.get(4).setIsLocked(false);
        home.get().updateActivity();
        AppHost.run(50);
        return PlayGameTest.openGame(home, 1, 4);
    }

    static Intent rate(PlayActivity play, int stars) {
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof RaterDialog && prompt.isShowing());
        assertNull(play.timeTextView.getOnChronometerTickListener());
        ((RatingBar) prompt.findViewById(R.id.raterStars)).setRating(stars);
        AppHost.run(100);
        assertFalse(prompt.isShowing());
        assertNotNull(play.timeTextView.getOnChronometerTickListener());
        // The result of the rating is whatever screen the activity asked to start next.
        return shadowOf(play).getNextStartedActivity();
    }

    @Test
    public void aLowRatingWritesAMailAndThePromptIsNotOfferedAgain() throws Exception {
        ActivityController<HomeActivity> home = AppHost.startHome();
        ActivityController<PlayActivity> game = openGameFive(home);
        Intent mail = rate(game.get(), 2);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + game.get().getString(R.string.feedbackMail), mail.getDataString());

        game.get().finish();
        AppHost.returnTo(home, game);
        // Clearing the dialog record means a null latest dialog proves that no prompt was shown on
        // the second opening.
        ShadowDialog.reset();
        PlayActivity again = openGameFive(home).get();
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(again.timeTextView.getOnChronometerTickListener());
    }

    @Test
    public void aHighRatingOpensTheStorePage() throws Exception {
        ActivityController<HomeActivity> home = AppHost.startHome();
        Intent store = rate(openGameFive(home).get(), 5);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.norbetro", store.getDataString());
    }
}
