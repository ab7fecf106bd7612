/*
 * Checks the game's rules at the model level: how a Level fills in its times and the move counts
 * of its games, how a solved game's coins are figured against its best solve, and how stars follow
 * the solve time and add to the saved total. It also checks that Stage and OneGame survive a round
 * trip through their XML and that next after game 90 closes the game screen. The model tests call
 * AppHost.freshProcess() first, while the others go through the home screen.
 */
package com.norbetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norbetro.models.Game;
import com.norbetro.models.Level;
import com.norbetro.models.OneGame;
import com.norbetro.models.Stage;
import com.norbetro.parsers.GameComponentsParsers.OneGameParser;
import com.norbetro.parsers.GameComponentsParsers.StageParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void aLevelSetsItsTimesAndTheMovesOfItsGames() throws Exception {
        AppHost.freshProcess();
        Level level = new Level(4, 4, 1, 4);
        // A 4x4 board has 16 cards, so 8 pairs.
        assertEquals(8, level.getPairs());
        assertEquals(29, level.getGoldTime());
        assertEquals(37, level.getSilverTime());
        assertEquals(51, level.getBronzeTime());
        int[] moves = new int[4];
        for (int i = 0; i < 4; i++) {
            // Building the level attaches it to the first four games, whose move counts are
            // asserted below.
            assertSame(level, Game.getInstance().games.get(i).getMyLevel());
            moves[i] = Game.getInstance().games.get(i).getNumOfMoves();
        }
        assertArrayEquals(new int[] {12, 12, 11, 10}, moves);

        // A restored level with n games goes back on games n(n-1)/2 to n(n-1)/2 + n - 1.
        for (int i = 0; i < 6; i++) {
            // Six empty games make sure the list has entries at indices 3 to 5.
            Game.getInstance().games.add(new OneGame());
        }
        Level restored = new Level();
        restored.setRow(2);
        restored.setCol(3);
        restored.setLevels(3);
        restored.setMeToOneGame();
        // With n = 3, 3·2/2 = 3, so the restored level takes games 3, 4 and 5 and leaves game 2 on
        // the first level.
        assertSame(level, Game.getInstance().games.get(2).getMyLevel());
        for (int i = 3; i < 6; i++) {
            assertSame(restored, Game.getInstance().games.get(i).getMyLevel());
        }
    }

    @Test
    public void aSolvedGameEarnsOnlyWhatBeatsItsBestSolve() throws Exception {
        AppHost.freshProcess();
        OneGame game = new OneGame(10, new Level(4, 4, 1, 1), true);
        // The expected coins read as bronze time plus moves left minus seconds plus one: 51 + 4 -
        // 10 + 1 = 46 on the first solve.
        assertEquals(51 + 4 - 10 + 1, game.calculateLevelSolved(4, 10000));
        // A better solve scores 51 + 6 - 5 + 1 = 53 and earns only the 7 it gains over the best of
        // 46.
        assertEquals((51 + 6 - 5 + 1) - 46, game.calculateLevelSolved(6, 5000));
        // Repeating 53 beats nothing, and 1 move in 30 s scores 23, below the best, so both earn
        // 0.
        assertEquals(0, game.calculateLevelSolved(6, 5000));
        assertEquals(0, game.calculateLevelSolved(1, 30000));
    }

    @Test
    public void starsGoByTimeAndTheTotalOnlyGrowsByAGamesBest() throws Exception {
        PlayActivity play = PlayGameTest.openGame(AppHost.startHome(), 1, 0).get();
        // The 6-card board: gold 11 s, silver 14 s, bronze 19 s.
        assertEquals(0, play.setStars(20000));
        assertEquals(1, play.setStars(19999));
        assertEquals(1, AppHost.prefs().getInt("stars_earned", 0));
        assertEquals(2, play.setStars(14000));
        assertEquals(3, play.setStars(11000));
        // A slower solve after three stars earns one, but the game keeps its best of three and the
        // total grows only up to that best.
        assertEquals(1, play.setStars(15000));
        assertEquals(3, AppHost.prefs().getInt("stars_earned", 0));
        assertEquals(3, Game.getInstance().games.get(0).getStarsEarned());
    }

    @Test
    public void stagesAndGamesComeBackFromTheirSavedXml() throws Exception {
        Stage stage = new Stage(3);
        stage.setNeedToUnlock(45);
        stage.setIsLocked(true);
        // The parsers get a null context and read the XML string back; equal XML output shows that
        // no field was lost.
        Stage loadedStage = new StageParser(null).loadStage(stage.parseMeToXML());
        assertEquals(3, loadedStage.getIndex());
        assertEquals(45, loadedStage.getNeedToUnlock());
        assertEquals(stage.parseMeToXML(), loadedStage.parseMeToXML());

        OneGame game = new OneGame(12, null, false);
        game.setBestTimeInMilliSeconds(65432);
        game.setStarsEarned(2);
        game.setSolvedGameMovesLeft(3);
        // A time left above the int range checks that the long value survives the round trip.
        game.setSolvedGameTimeLeft(4000000000L);
        game.setLevelPast(true);
        OneGame loadedGame = new OneGameParser(null).loadOneGame(game.parseMeToXML());
        assertFalse(loadedGame.isLocked());
        assertTrue(loadedGame.isLevelPast());
        assertEquals(game.parseMeToXML(), loadedGame.parseMeToXML());
    }

    @Test
    public void nextAfterTheLastGameOfTheLastStageGoesHome() throws Exception {
        // 150 saved stars open the later stages; with fifteen cells to a page, stage 6 cell 14 is
        // game 90, unlocked here through index 89.
        AppHost.prefs().edit().putInt("stars_earned", 150).commit();
        ActivityController<HomeActivity> home = AppHost.startHome();
        Game.getInstance().games.get(89).setIsLocked(false);
        home.get().updateActivity();
        AppHost.run(50);
        PlayActivity play = PlayGameTest.openGame(home, 6, 14).get();
        assertEquals("90", PlayGameTest.text(play, R.id.gameNumber));
        AppHost.solveAll(play);
        ShadowDialog.getLatestDialog().findViewById(R.id.nextButton).performClick();
        AppHost.run(100);
        // Next on the success dialog finishes the game screen instead of loading another game.
        assertTrue(play.isFinishing());
    }
}
