/*
 * Describes one board size and difficulty and derives from them the card count, pair count, three
 * time thresholds and a starting move count. Building a Level, or calling setLevel, appends one
 * OneGame per entry in levels to the shared Game list, with move budgets that shrink toward the
 * last added. setMeToOneGame instead points already restored games back at this Level. The
 * calculate methods read fields set before them, so they must run in the order used here.
 */
package com.norbetro.models;

public class Level {
    int row;
    int col;
    float difficulty;
    int size;
    int pairs;
    int levels;
    int goldTime;
    int silverTime;
    int bronzeTime;
    float startNumberOfMoves;

    public Level() {

    }

    /**
     * Example: 4 by 4 at difficulty 2 gives size 16, pairs 8, gold 59, silver 76, bronze 106 and
     * 19.2 starting moves.
     */
    public Level(int row, int col, int difficulty, int levels) {
        this.row = row;
        this.col = col;
        this.difficulty =difficulty;
        this.levels = levels;
        this.size = row * col;
        this.pairs = size / 2;
        this.goldTime = calculateGoldTime();
        this.silverTime = calculateSilverTime();
        this.bronzeTime = calculateBronzeTime();
        this.startNumberOfMoves = calculateStartNumberOfMouves();
        // Counting down means the first game added gets the largest budget; with 19.2 starting
        // moves and 5 levels, index 4 gives 27 and index 0 gives 19.
        for (int i = levels-1; i >=0 ; i--) {
            Game.getInstance().games.add(new OneGame(calculateNumberOfMovesByIndex(i), this, true));
        }
    }

    /**
     * Repeats the constructor's derivation for a Level whose row, col, difficulty and levels were
     * set separately; any exception gives false.
     */
    public boolean setLevel(){
        try {
            this.size = row * col;
            this.pairs = size / 2;
            this.goldTime = calculateGoldTime();
            this.silverTime = calculateSilverTime();
            this.bronzeTime = calculateBronzeTime();
            this.startNumberOfMoves = calculateStartNumberOfMouves();
            for (int i = levels-1; i >=0 ; i--) {
                Game.getInstance().games.add(new OneGame(calculateNumberOfMovesByIndex(i), this, true));
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    public void setMeToOneGame(){
        this.size = row * col;
        this.pairs = size / 2;
        this.goldTime = calculateGoldTime();
        this.silverTime = calculateSilverTime();
        this.bronzeTime = calculateBronzeTime();
        this.startNumberOfMoves = calculateStartNumberOfMouves();
        // The start index is 0+1+...+(levels-1); e.g. levels 5 starts at 10, so games 10 to 14 get
        // this Level.
        int gameIndex=0;
        for (int j = 0; j < levels; j++) {
            gameIndex+=j;
        }
        for (int i = levels-1; i >=0 ; i--) {
            Game.getInstance().games.get(gameIndex).setMyLevel(this);
            gameIndex++;
        }
    }

    public int calculateNumberOfMovesByIndex(int index){
        // Each index adds a tenth of the start count, then adding 0.5 before truncation rounds to
        // the nearest whole move.
        return (int) (startNumberOfMoves *(1+((float)index/10)) + 0.5f);
    }

    public int calculateGoldTime(){
        return (int) (difficulty * size *1.85f);
    }

    public int calculateSilverTime(){
        return (int) (goldTime *1.3f);
    }

    /**
     * Reads silverTime, so it is only correct after calculateSilverTime's result has been stored,
     * which in turn needs goldTime.
     */
    public int calculateBronzeTime(){
        return (int) (silverTime *1.4f);
    }

    public float calculateStartNumberOfMouves(){
        return size * difficulty * 0.6f;
    }

    /**
     * All fields are numbers, so the tags need no escaping; the games built from this Level are
     * not included.
     */
    public String parseMeToXML() {
        String xmlStr = "<Level>";
        xmlStr += "<row>" + row + "</row>";
        xmlStr += "<col>" + col + "</col>";
        xmlStr += "<difficulty>" + difficulty + "</difficulty>";
        xmlStr += "<size>" + size + "</size>";
        xmlStr += "<pairs>" + pairs + "</pairs>";
        xmlStr += "<levels>" + levels + "</levels>";
        xmlStr += "<goldTime>" + goldTime + "</goldTime>";
        xmlStr += "<silverTime>" + silverTime + "</silverTime>";
        xmlStr += "<bronzeTime>" + bronzeTime + "</bronzeTime>";
        xmlStr += "<startNumberOfMoves>" + startNumberOfMoves + "</startNumberOfMoves>";
        xmlStr += "</Level>";
        return xmlStr;
    }


    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public float getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(float difficulty) {
        this.difficulty = difficulty;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getPairs() {
        return pairs;
    }

    public void setPairs(int pairs) {
        this.pairs = pairs;
    }

    public int getLevels() {
        return levels;
    }

    public void setLevels(int levels) {
        this.levels = levels;
    }

    public int getGoldTime() {
        return goldTime;
    }

    public void setGoldTime(int goldTime) {
        this.goldTime = goldTime;
    }

    public int getSilverTime() {
        return silverTime;
    }

    public void setSilverTime(int silverTime) {
        this.silverTime = silverTime;
    }

    public int getBronzeTime() {
        return bronzeTime;
    }

    public void setBronzeTime(int bronzeTime) {
        this.bronzeTime = bronzeTime;
    }

    public float getStartNumberOfMoves() {
        return startNumberOfMoves;
    }

    public void setStartNumberOfMoves(int startNumberOfMoves) {
        this.startNumberOfMoves = startNumberOfMoves;
    }

}
