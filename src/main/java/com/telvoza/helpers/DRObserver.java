package com.telvoza.helpers;

/**
 * Told of the daily-reward countdown while registered with TelvoZa.
 */
public interface DRObserver {

    /**
     * Called about once a second with the milliseconds left.
     */
    void onTimeTick(long millisUntilFinished);

    /**
     * Also called at once when the reward is already available on registering.
     */
    void onTimeFinish();
}
