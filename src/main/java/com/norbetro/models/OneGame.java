/*
 * Keeps one playable game's move budget, lock flag, owning Level and the results of its best
 * solve. calculateLevelSolved compares a new result against the stored best, keeps the better one
 * and returns only the score gained, so repeated solves are not counted twice. parseMeToXML writes
 * the state as tags with YES/NO booleans; the Level is not written and has to be reattached with
 * setMyLevel.
 */
package com.norbetro.models;

public class OneGame {
    int numOfMoves;
    long bestTimeInMilliSeconds;
    int starsEarned;
    boolean isLocked;
    Level myLevel;
    int solvedGameMovesLeft;
    long solvedGameTimeLeft;
    boolean levelPast;

    public int getSolvedGameMovesLeft() {
        return solvedGameMovesLeft;
    }

    public void setSolvedGameMovesLeft(int solvedGameMovesLeft) {
        this.solvedGameMovesLeft = solvedGameMovesLeft;
    }

    public long getSolvedGameTimeLeft() {
        return solvedGameTimeLeft;
    }

    public void setSolvedGameTimeLeft(long solvedGameTimeLeft) {
        this.solvedGameTimeLeft = solvedGameTimeLeft;
    }

    public int getStarsEarned() {
        return starsEarned;
    }

    public void setStarsEarned(int starsEarned) {
        this.starsEarned = starsEarned;
    }

    public boolean isLevelPast() {
        return levelPast;
    }

    public void setLevelPast(boolean levelPast) {
        this.levelPast = levelPast;
    }


    /**
     * New games start unsolved with no stars; the no-argument form leaves myLevel null until
     * setMyLevel, and calculateLevelSolved needs it set.
     */
    public OneGame(int numOfMoves, Level myLevel, boolean isLocked) {
        this.myLevel = myLevel;
        this.numOfMoves = numOfMoves;
        this.isLocked = isLocked;
        this.levelPast=false;
        this.starsEarned=0;
    }

    public OneGame() {

    }

    /**
     * Returns only the extra stars beyond the best solve's score, never negative. Score is
     * bronzeTime + movesLeft - whole seconds left + 1; e.g. bronze 51, 4 moves, 10000 ms gives 46.
     */
    public long calculateLevelSolved(int movesLeft, long timeLeft){
        // Zero on the first solve; later it is the score of the stored best. Whole seconds come
        // from integer division, so 10999 ms counts as 10.
        long oldStars = !isLevelPast()?0:(getMyLevel().getBronzeTime())+ getSolvedGameMovesLeft() -(getSolvedGameTimeLeft()/1000)+1;
        // The best solve's results are kept, so later attempts are compared against it.
        if(!isLevelPast() || movesLeft - timeLeft/1000 > getSolvedGameMovesLeft() - getSolvedGameTimeLeft()/1000){
            // Reached on a first solve or when moves left minus whole seconds beats the stored
            // pair; ties keep the older result.
            setSolvedGameMovesLeft(movesLeft);
            setSolvedGameTimeLeft(timeLeft);
        }
        long newStars = (getMyLevel().getBronzeTime())+ movesLeft -timeLeft/1000+1;
        setLevelPast(true);
        // Example with bronze 51 after a stored 46: 6 moves and 5000 ms score 53 and return 7; a
        // later 2 moves and 20000 ms score 34 and return 0.
        return (newStars-oldStars)>0 ? newStars-oldStars : 0;
    }

    public int getNumOfMoves() {
        return numOfMoves;
    }

    public void setNumOfMoves(int numOfMoves) {
        this.numOfMoves = numOfMoves;
    }

    public long getBestTimeInMilliSeconds() {
        return bestTimeInMilliSeconds;
    }

    public void setBestTimeInMilliSeconds(long bestTimeInMilliSeconds) {
        this.bestTimeInMilliSeconds = bestTimeInMilliSeconds;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public Level getMyLevel() {
        return myLevel;
    }

    public void setMyLevel(Level myLevel) {
        this.myLevel = myLevel;
    }

    public String parseMeToXML() {
        String xmlStr = "<OneGame>";
        xmlStr += "<isLocked>" + (isLocked ? "YES" : "NO") + "</isLocked>";
        xmlStr += "<bestTimeInMilliSeconds>" + bestTimeInMilliSeconds + "</bestTimeInMilliSeconds>";
        xmlStr += "<numOfMoves>" + numOfMoves + "</numOfMoves>";
        xmlStr += "<starsEarned>" + starsEarned + "</starsEarned>";
        xmlStr += "<solvedGameMovesLeft>" + solvedGameMovesLeft + "</solvedGameMovesLeft>";
        xmlStr += "<solvedGameTimeLeft>" + solvedGameTimeLeft + "</solvedGameTimeLeft>";
        xmlStr += "<levelPast>" + (levelPast ? "YES" : "NO") + "</levelPast>";
        xmlStr += "</OneGame>";
        return xmlStr;
    }
}
