package com.norbetro.models;

/**
 * Two-player settings read from gameplay.xml.
 */
public class Multiplayer {
    /**
     * Package-private, so code outside com.norbetro.models sets it only through the setter.
     */
    int needToUnlock;

    public void setNeedToUnlock(int needToUnlock) {
        this.needToUnlock = needToUnlock;
    }
}
