/*
 * Tracks a stage's number, lock flag and the star count needed to open it. isLocked recomputes the
 * flag from the stars_earned preference and, when the stage is open, unlocks its first game in the
 * shared Game list; parseMeToXML saves index, lock and threshold but not the oneGames list.
 */
package com.norbetro.models;

import android.content.Context;

import com.norbetro.helpers.PreferencesManager;

import java.util.ArrayList;

public class Stage {
    ArrayList<OneGame> oneGames;
    boolean isLocked;
    int index;
    int needToUnlock;

    public boolean isLocked(Context context) {
        // Locked only while the threshold exceeds the stars earned, which default to 0; equal
        // counts unlock.
        isLocked = getNeedToUnlock() > PreferencesManager.getInstance(context).getIntValue("stars_earned", 0);
        if(!isLocked){
            // Treats each stage as 15 games starting at stage 1, so stage 3 opens game 30; the
            // Game list must be at least that long.
            int i = (getIndex()-1)*15;
            Game.getInstance().games.get(i).setIsLocked(false);
        }
        return isLocked;
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public int getNeedToUnlock() {
        return needToUnlock;
    }

    public void setNeedToUnlock(int needToUnlock) {
        this.needToUnlock = needToUnlock;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Stage(int i) {
        index = i;
        oneGames = new ArrayList<>();
    }

    public Stage() {
        oneGames = new ArrayList<>();
    }

    public String parseMeToXML(){
        String xmlStr = "<Stage>";
        xmlStr += "<index>" + index + "</index>";
        xmlStr += "<isLocked>" + (isLocked ? "YES" : "NO") + "</isLocked>";
        xmlStr += "<needToUnlock>" + needToUnlock + "</needToUnlock>";
        xmlStr += "</Stage>";
        return xmlStr;
    }
}
