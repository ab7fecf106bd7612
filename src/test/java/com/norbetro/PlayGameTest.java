/*
 * Plays single-player games opened from a stage page. A miss flips back at once and costs one of
 * the board's moves, and solving every pair shows the success dialog, saves coins and progress and
 * lets next load the following game. Using up the moves shows the failed dialog instead. openGame
 * clicks a cell of a stage page and returns the controller of the PlayActivity that the click
 * started; the other test classes open their games through it.
 */
package com.norbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norbetro.customComponents.DialogFailed;
import com.norbetro.customComponents.DialogSuccess;
import com.norbetro.customComponents.FlipImageView;
import com.norbetro.models.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayGameTest {

    /**
     * Stage 1, cell 0 is game 1, a 6-card board with 7 moves.
     */
    static ActivityController<PlayActivity> openGame(ActivityController<HomeActivity> home, int stage, int cell) {
        AppHost.cell(AppHost.pageOf(home.get(), stage), cell).performClick();
        return AppHost.openNext(home, PlayActivity.class);
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aMissTurnsBackAndCostsAMoveAndFindingAllPairsWinsTheGame() throws Exception {
        ActivityController<HomeActivity> home = AppHost.startHome();
        PlayActivity play = openGame(home, 1, 0).get();
        List<FlipImageView> cards = AppHost.cards(play);
        assertEquals(6, cards.size());
        assertEquals("7", text(play, R.id.movesLeftTextView));

        FlipImageView first = cards.get(0);
        AppHost.tapPair(first, AppHost.otherFaceThan(cards, first));
        // The missed first card is already face down right after the second tap, and the move
        // count drops from 7 to 6.
        assertFalse(first.isFlipped());
        assertEquals("6", text(play, R.id.movesLeftTextView));

        AppHost.solveAll(play);
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success instanceof DialogSuccess && success.isShowing());
        // Winning saves coins, marks game 1 as passed and unlocks game 2 at index 1.
        assertTrue(AppHost.prefs().getInt("coins_earned", 0) > 0);
        assertTrue(Game.getInstance().games.get(0).isLevelPast());
        assertFalse(Game.getInstance().games.get(1).isLocked());

        success.findViewById(R.id.nextButton).performClick();
        AppHost.run(100);
        // Next stays on the same screen and loads game 2, a 12-card board.
        assertEquals("2", text(play, R.id.gameNumber));
        assertEquals(12, AppHost.cards(play).size());
    }

    @Test
    public void runningOutOfMovesOffersMovesForCoinsAndHomeClosesTheGame() throws Exception {
        ActivityController<HomeActivity> home = AppHost.startHome();
        ActivityController<PlayActivity> game = openGame(home, 1, 0);
        PlayActivity play = game.get();
        List<FlipImageView> cards = AppHost.cards(play);
        // Seven misses use up every move of the 7-move board.
        for (int move = 0; move < 7; move++) {
            AppHost.tapPair(cards.get(0), AppHost.otherFaceThan(cards, cards.get(0)));
        }
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed instanceof DialogFailed && failed.isShowing());
        // No native ads exist, so the dialog's ad pager gets no adapter.
        assertNull(((RecyclerView) failed.findViewById(R.id.recycleViewNative)).getAdapter());

        failed.findViewById(R.id.one_move).performClick();
        // With no coins saved, buying a move shows a toast and leaves the dialog open.
        assertEquals(play.getString(R.string.no_enough_coins_message), ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isShowing());

        AppHost.prefs().edit().putInt("coins_earned", 25).commit();
        failed.findViewById(R.id.one_move).performClick();
        AppHost.run(100);
        assertFalse(failed.isShowing());
        // One move costs 10 coins: 25 saved leaves 15, and the moves label shows the single move
        // bought.
        assertEquals(15, AppHost.prefs().getInt("coins_earned", 0));
        assertEquals("1", text(play, R.id.movesLeftTextView));

        AppHost.tapPair(cards.get(0), AppHost.otherFaceThan(cards, cards.get(0)));
        failed = ShadowDialog.getLatestDialog();
        // Missing with that last move brings the failed dialog back; home finishes the game, and
        // the home screen's coin label then shows the 15 left.
        failed.findViewById(R.id.homeButton).performClick();
        AppHost.run(100);
        assertTrue(play.isFinishing());
        AppHost.returnTo(home, game);
        assertEquals("15", text(home.get(), R.id.coinsTextView));
    }
}
