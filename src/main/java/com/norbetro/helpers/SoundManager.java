/*
 * Plays short sounds through one SoundPool held by a process-wide singleton. init builds the pool,
 * and loadSounds registers resource ids as Sound entries with their sample ids. The play, pause,
 * resume and stop calls look entries up by resource id and act on the stream ids recorded for
 * them. A resource that is not loaded is skipped and makes the call return false; isSoundOn gates
 * playing and resuming but not pausing or stopping.
 */
package com.norbetro.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.ArrayList;

public class SoundManager {
    // Member variables
    private ArrayList<Sound> listOfSounds;
    private Context context;
    private float curVolume;
    private float maxVolume;
    private float leftVolume;
    private float rightVolume;
    private SoundPool mSoundPool;
    private AudioManager mAudioManager;
    /**
     * Built once by getInstance. The first context passed is kept for loading sounds and for
     * system services, and later contexts are ignored.
     */
    private static SoundManager soundManager;
    private boolean isSoundOn = true;

    private SoundManager(Context context) {
        this.context = context;
        listOfSounds = new ArrayList<>();

    }

    public static SoundManager getInstance(Context context) {
        if (soundManager == null) {
            soundManager = new SoundManager(context);
        }
        return soundManager;
    }

    /**
     * Must be called before loadSounds, which loads into mSoundPool. numberOfSounds caps how many
     * streams play at once, and later calls leave the existing pool as it is.
     */
    public void init(final int numberOfSounds) {
        // initialize soundPool
        buildSoundPool(numberOfSounds);
    }


    @TargetApi(21)
    private SoundPool buildSoundPool(final int numberOfSounds) {

        if (mSoundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

                mSoundPool = new SoundPool.Builder()
                        .setMaxStreams(numberOfSounds)
                        .setAudioAttributes(attributes)
                        .build();
                rightVolume = 1;
                leftVolume = 1;
            } else {
                // Before API 21 the volume follows the music stream's current level: at 6 of 15,
                // both channels play at 0.4. The ratio is read once here and not updated
                // afterwards.
                mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                rightVolume = curVolume / maxVolume;
                leftVolume = curVolume / maxVolume;
                mSoundPool = new SoundPool(numberOfSounds, AudioManager.STREAM_MUSIC, 0);
            }
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                }
            });
        }
        return mSoundPool;
    }

    public void loadSounds(int... args) {
        for (int resId : args) {
            // Resources already registered are skipped, so repeated calls load no duplicates. The
            // id SoundPool.load returns is stored as soon as loading is queued, before it
            // completes.
            if (!isSoundLoaded(resId)) {
                soundManager.listOfSounds.add(new Sound(resId, soundManager.mSoundPool.load(soundManager.context, resId, 1)));
            }
        }
    }

    public void setSoundState(boolean state) {
        isSoundOn = state;
    }

    public boolean isSoundOn() {
        return isSoundOn;
    }

    public boolean isSoundLoaded(int resId) {
        Sound s = getSoundByResID(resId);
        // True once an entry with a valid sample id exists; it does not wait for the load-complete
        // callback.
        return (s != null) && s.soundID > -1;
    }

    public boolean playSounds(int... args) {
        boolean soundPlayed = true;
        if (!isSoundOn) {
            // With sound off, nothing plays and the result is still true.
            return soundPlayed;
        }
        for (int resId : args) {
            if (isSoundLoaded(resId)) {
                Sound s = getSoundByResID(resId);
                // Each play records its stream id so that later stop, pause and resume calls reach
                // it. The ids pile up until stopSounds clears them.
                s.streamID.add(mSoundPool.play(s.soundID, leftVolume, rightVolume, 1, 0, 1f));

            } else {
                soundPlayed = soundNotLoaded(resId);
            }
        }
        return soundPlayed;
    }

    public boolean playSoundsWithLoop(int... args) {
        boolean soundPlayed = true;
        if (!isSoundOn) {
            return soundPlayed;
        }
        for (int resId : args) {
            if (isSoundLoaded(resId)) {
                Sound s = getSoundByResID(resId);
                // A loop count of -1 makes SoundPool repeat the sound until it is stopped.
                s.streamID.add(mSoundPool.play(s.soundID, leftVolume, rightVolume, 1, -1, 1f));

            } else {
                soundPlayed = soundNotLoaded(resId);
            }
        }
        return soundPlayed;
    }

    public boolean stopSounds(int... args) {
        boolean soundStoped = true;
        for (int resId : args) {
            if (isSoundLoaded(resId)) {
                Sound s = getSoundByResID(resId);
                for (int i = 0; i < s.streamID.size(); i++) {
                    mSoundPool.stop(s.streamID.get(i));
                }
                // Clearing drops the stopped stream ids, so a later resume has nothing to act on
                // for this resource.
                s.streamID.clear();
            } else {
                soundStoped = soundNotLoaded(resId);

            }
        }
        return soundStoped;
    }

    /**
     * A linear search that returns the first entry with the resource id, or null when none
     * matches.
     */
    private Sound getSoundByResID(int resID) {
        if (soundManager.listOfSounds != null && soundManager.listOfSounds.size() > 0) {
            for (int i = 0; i < soundManager.listOfSounds.size(); i++) {
                if (soundManager.listOfSounds.get(i).resID == resID) {
                    return soundManager.listOfSounds.get(i);
                }
            }
        }
        return null;
    }

    public boolean pauseSounds(int... args) {
        boolean soundPause = true;
        for (int resId : args) {
            if (isSoundLoaded(resId)) {
                Sound s = getSoundByResID(resId);
                for (int i = 0; i < s.streamID.size(); i++)
                    mSoundPool.pause(s.streamID.get(i));
            } else {
                soundPause = soundNotLoaded(resId);
            }
        }
        return soundPause;
    }

    public boolean resumeSounds(int... args) {
        boolean soundResumed = true;
        if (!isSoundOn) {
            return soundResumed;
        }
        for (int resId : args) {
            if (isSoundLoaded(resId)) {
                Sound s = getSoundByResID(resId);
                for (int i = 0; i < s.streamID.size(); i++)
                    mSoundPool.resume(s.streamID.get(i));
            } else {
                soundResumed = soundNotLoaded(resId);
            }
        }
        return soundResumed;
    }

    private boolean soundNotLoaded(int resId) {
        return false;
    }

    class Sound {
        /**
         * A soundID of -1 marks an entry without a sample id. streamID holds every stream started
         * for the sample.
         */
        int soundID = -1, resID;
        ArrayList<Integer> streamID;

        public Sound(int resID, int soundID) {
            this.resID = resID;
            this.soundID = soundID;
            streamID = new ArrayList<>();
        }
    }
}
