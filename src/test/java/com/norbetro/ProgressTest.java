/*
 * Wins game 1, closes the home screen and starts it again, then checks that the saved progress,
 * stars and coins come back and that the game list is rebuilt the same. boards() keys each game by
 * its level's rows and columns and its move count, so the lists from before and after the restart
 * can be compared as strings.
 */
package com.norbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.norbetro.models.Game;
import com.norbetro.models.OneGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

    static List<String> boards() {
        List<String> boards = new ArrayList<>();
        for (OneGame game : Game.getInstance().games) {
            boards.add(game.getMyLevel().getRow() + "x" + game.getMyLevel().getCol() + ":" + game.getNumOfMoves());
        }
        return boards;
    }

    @Test
    public void aWonGameAndTheTotalsSurviveARestartOfTheApp() throws Exception {
        ActivityController<HomeActivity> home = AppHost.startHome();
        List<String> freshBoards = boards();
        ActivityController<PlayActivity> game = PlayGameTest.openGame(home, 1, 0);
        AppHost.solveAll(game.get());
        // The dialog counts the coins and shows the stars before it is closed.
        AppHost.run(2500);
        ShadowDialog.getLatestDialog().onBackPressed();
        AppHost.run(100);
        AppHost.returnTo(home, game);
        int stars = Game.getInstance().games.get(0).getStarsEarned();
        String coins = PlayGameTest.text(home.get(), R.id.coinsTextView);
        // Ending the first home screen before starting a second one makes the checks below run on
        // a new screen.
        home.pause().stop().destroy();

        HomeActivity restarted = AppHost.startHome().get();
        // After the restart there are still 91 games, each with the same board and moves as on the
        // fresh start.
        assertEquals(91, Game.getInstance().games.size());
        assertEquals(freshBoards, boards());
        OneGame first = Game.getInstance().games.get(0);
        assertTrue(first.isLevelPast());
        assertEquals(stars, first.getStarsEarned());
        assertEquals(String.valueOf(stars), PlayGameTest.text(restarted, R.id.numOfStarsTextView));
        assertEquals(coins, PlayGameTest.text(restarted, R.id.coinsTextView));
        View stageOne = AppHost.pageOf(restarted, 1);
        // On the stage 1 page game 1 shows its stars marker, game 2 is open and numbered, and game
        // 3 shows no number.
        assertEquals(View.VISIBLE, AppHost.cell(stageOne, 0).findViewById(R.id.starts).getVisibility());
        assertEquals("2", ((TextView) AppHost.cell(stageOne, 1).findViewById(R.id.gameNumberTextView)).getText().toString());
        assertEquals(View.GONE, AppHost.cell(stageOne, 2).findViewById(R.id.gameNumberTextView).getVisibility());
    }
}
