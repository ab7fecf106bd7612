/*
 * Holds the app-wide game state as one lazily created instance: the list of OneGame entries, six
 * stages, multiplayer data and the current selection. saveGame turns every stage and game into an
 * XML string and stores the two lists in preferences. loadGame parses them back when both keys
 * exist, then lets GameParser's current level reattach its Level to the restored games. Without
 * saved data, loadGame builds the level set from GameParser and unlocks the first game.
 */
package com.norbetro.models;

import android.content.Context;

import com.norbetro.helpers.PreferencesManager;
import com.norbetro.parsers.GameComponentsParsers.OneGameParser;
import com.norbetro.parsers.GameComponentsParsers.StageParser;
import com.norbetro.parsers.GameParser;

import java.util.ArrayList;

public class Game {
    private static Game ourInstance;
    public int STARS = 25;
    public ArrayList<OneGame> games;
    public ArrayList<Stage> stages;

    public static boolean IS_DIALOG_UP=false;
    public Multiplayer multiplayer;
    public OneGame selectedGame;
    public Level selectedLevel;
    public int selectedStageindex;


    /**
     * Created on first call; later calls return the same object, so the lists below are shared by
     * every caller.
     */
    public static Game getInstance() {
        if(ourInstance==null)
            ourInstance = new Game();
        return ourInstance;
    }

    private Game() {
        games = new ArrayList<>();
        stages = new ArrayList<>();

        // Stages are numbered 1 to 6; Stage.isLocked uses this index to find a stage's first game.
        for (int i = 0; i < 6; i++) {
            stages.add(new Stage(i + 1));
        }
        multiplayer = new Multiplayer();
    }

    public void saveGame(Context context){
        ArrayList<String> gamesInStage = new ArrayList<>();
        for (Stage stage : stages) {
            gamesInStage.add(stage.parseMeToXML());
        }
        ArrayList<String> oneGameInGames = new ArrayList<>();
        for (OneGame oneGame : games) {
            oneGameInGames.add(oneGame.parseMeToXML());
        }
        PreferencesManager.getInstance(context).setStringList("game_stages", gamesInStage);
        PreferencesManager.getInstance(context).setStringList("game_games", oneGameInGames);
    }

    public boolean loadGame(Context context){
        if (PreferencesManager.getInstance(context).isContain("game_stages") && PreferencesManager.getInstance(context).isContain("game_games")){
            ArrayList<String> StageArray = PreferencesManager.getInstance(context).getStringList("game_stages");
            StageParser stageParser = new StageParser(context);
            boolean isOk = true;
            // Cleared first so loading twice does not duplicate entries; an entry that fails to
            // parse is skipped and only turns the result to false.
            getInstance().stages.clear();
            for (String str:StageArray) {
                try {
                    getInstance().stages.add(stageParser.loadStage(str));
                } catch (Exception e) {
                    isOk = false;
                    e.printStackTrace();
                }
            }
            ArrayList<String> GamesArray = PreferencesManager.getInstance(context).getStringList("game_games");
            OneGameParser gamesParser = new OneGameParser(context);
            getInstance().games.clear();
            for (String str:GamesArray) {
                try {
                    getInstance().games.add(gamesParser.loadOneGame(str));
                } catch (Exception e) {
                    isOk = false;
                    e.printStackTrace();
                }
            }
            // Runs after the games are restored, since setMeToOneGame indexes into that list.
            GameParser parser = new GameParser(context);
            try {
                parser.loadGame();
                if (parser.currentLevel!=null) {
                    parser.currentLevel.setMeToOneGame();
                    return isOk;
                }
                return isOk;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        else {
            GameParser parser = new GameParser(context);
            try {
                parser.loadGame();
                if (parser.currentLevel!=null)
                    parser.currentLevel.setLevel();
                // Needs at least one game in the list; an empty list throws, which the catch turns
                // into false.
                getInstance().games.get(0).setIsLocked(false);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
