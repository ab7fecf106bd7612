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

    static String score(MultiPlayerActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void playersTakeTurnsAndTheFirstToThreeRoundsEndsTheMatch() throws Exception {
        ActivityController<HomeActivity> home = AppHost.startHome();
        View boards = AppHost.pageOf(home.get(), 0);
        assertEquals(View.VISIBLE, boards.findViewById(R.id.unlock18).getVisibility());
        assertEquals(View.VISIBLE, boards.findViewById(R.id.unlock50).getVisibility());
        boards.findViewById(R.id.cards6).performClick();
        MultiPlayerActivity match = AppHost.openNext(home, MultiPlayerActivity.class).get();

        List<FlipImageView> cards = AppHost.cards(match);
        assertEquals(6, cards.size());
        FlipImageView first = cards.get(0);
        AppHost.tapPair(first, AppHost.partnerOf(cards, first));
        assertEquals("1", score(match, R.id.player1Moves));
        // The turn passes on every second miss, as MultiPlayerActivity's moveLeftFlag has it.
        FlipImageView hidden = AppHost.otherFaceThan(cards, first);
        AppHost.tapPair(hidden, AppHost.otherFaceThan(cards, hidden));
        assertEquals(R.drawable.cards_bg_1, match.cardColorId);
        AppHost.tapPair(hidden, AppHost.otherFaceThan(cards, hidden));
        assertEquals(R.drawable.cards_bg_2, match.cardColorId);
        assertEquals(R.drawable.cards_bg_2, shadowOf(hidden.getDrawable()).getCreatedFromResId());

        AppHost.solveAll(match);
        assertEquals("2", score(match, R.id.player2Moves));
        Dialog round = ShadowDialog.getLatestDialog();
        assertTrue(round instanceof DialogPlayerWinRound && round.isShowing());
        round.findViewById(R.id.nextRoundButton).performClick();
        AppHost.run(100);
        assertEquals("0", score(match, R.id.player2Moves));
        assertEquals(6, AppHost.cards(match).size());

        int rounds = 1;
        while (!match.isFinishing() && rounds < 6) {
            AppHost.solveAll(match);
            rounds++;
            round = ShadowDialog.getLatestDialog();
            if (round.findViewById(R.id.roundFinishedContainer).getVisibility() == View.VISIBLE) {
                round.findViewById(R.id.homeBtn).performClick();
            } else {
                round.findViewById(R.id.nextRoundButton).performClick();
            }
            AppHost.run(100);
        }
        // Each round after the first goes to the player who starts it: 2, 1, 2 makes three for
        // player 2, and home on the last round's dialog closes the screen.
        assertTrue(match.isFinishing());
        assertEquals(4, rounds);
    }
}
