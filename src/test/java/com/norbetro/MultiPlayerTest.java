/*
 * Drives a two-player match on the free 6-card board from the home screen to its end, checking
 * turns, scores and the round dialogs. A miss passes the turn and recolours the card backs, while
 * a found pair scores and keeps the turn. After each solved round the latest dialog offers either
 * the next round or, once the match is won, the home button. AppHost starts the screens, finds the
 * cards and advances the clock, so the test itself only clicks and reads views.
 */
package com.norbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.norbetro.customComponents.DialogPlayerWinRound;
import com.norbetro.customComponents.FlipImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiPlayerTest {

    /**
     * Reads a player's score label as text, so the asserts compare strings such as "3".
     */
    static String score(MultiPlayerActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void playersTakeTurnsAndTheFirstToThreeRoundsEndsTheMatch() throws Exception {
        ActivityController<HomeActivity> home = AppHost.startHome();
        View boards = AppHost.pageOf(home.get(), 0);
        // On a fresh start the 18- and 50-card boards still show their unlock marks, while the
        // 6-card board opens at once.
        assertEquals(View.VISIBLE, boards.findViewById(R.id.unlock18).getVisibility());
        assertEquals(View.VISIBLE, boards.findViewById(R.id.unlock50).getVisibility());
        boards.findViewById(R.id.cards6).performClick();
        MultiPlayerActivity match = AppHost.openNext(home, MultiPlayerActivity.class).get();

        List<FlipImageView> cards = AppHost.cards(match);
        assertEquals(6, cards.size());
        // A player waits until a missed pair has turned back: each miss passes the turn and
        // recolours the hidden backs, and a pair found scores and keeps it.
        FlipImageView first = cards.get(0);
        AppHost.tapPair(first, AppHost.otherFaceThan(cards, first));
        // One second of clock lets the missed pair turn back before the next tap; the first miss
        // hands the turn to player 2, whose back colour is cards_bg_2.
        AppHost.run(1000);
        assertEquals(R.drawable.cards_bg_2, match.cardColorId);
        assertEquals(R.drawable.cards_bg_2, shadowOf(first.getDrawable()).getCreatedFromResId());
        AppHost.tapPair(first, AppHost.otherFaceThan(cards, first));
        AppHost.run(1000);
        // The second miss, made by player 2, hands the turn back and restores player 1's colour.
        assertEquals(R.drawable.cards_bg_1, match.cardColorId);
        AppHost.tapPair(first, AppHost.partnerOf(cards, first));
        AppHost.run(1000);
        assertEquals("1", score(match, R.id.player1Moves));
        assertEquals(R.drawable.cards_bg_1, match.cardColorId);

        AppHost.solveAll(match);
        // Six cards make three pairs, and player 1 keeps the turn through all of them.
        assertEquals("3", score(match, R.id.player1Moves));
        assertEquals("0", score(match, R.id.player2Moves));
        Dialog round = ShadowDialog.getLatestDialog();
        assertTrue(round instanceof DialogPlayerWinRound && round.isShowing());
        round.findViewById(R.id.nextRoundButton).performClick();
        AppHost.run(100);
        // Next round clears the scores and deals a fresh 6-card board.
        assertEquals("0", score(match, R.id.player1Moves));
        assertEquals(6, AppHost.cards(match).size());

        int rounds = 1;
        // The cap of six rounds stops the loop if the screen never finishes; solveAll plays each
        // round for whoever holds the turn.
        while (!match.isFinishing() && rounds < 6) {
            AppHost.solveAll(match);
            rounds++;
            round = ShadowDialog.getLatestDialog();
            // Only the dialog after the match's last round shows roundFinishedContainer, so home
            // is pressed there and every other round goes on.
            if (round.findViewById(R.id.roundFinishedContainer).getVisibility() == View.VISIBLE) {
                round.findViewById(R.id.homeBtn).performClick();
            } else {
                round.findViewById(R.id.nextRoundButton).performClick();
            }
            AppHost.run(100);
        }
        // Each round after the first goes to the player who starts it: 1, 2, 1, 2, 1 makes three
        // for player 1, and home on the last round's dialog closes the screen.
        assertTrue(match.isFinishing());
        assertEquals(5, rounds);
    }
}
