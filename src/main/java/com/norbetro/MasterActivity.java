/*
 * Base screen for the card game: on creation it collects every drawable named with a "card_"
 * prefix into two parallel lists, counts the pairs from them and loads sound effects, some at once
 * and the rest on a background thread. Lifecycle hooks share the application-wide media player and
 * its isPause flag to stop music on pause and restart it on resume, and save the game on stop.
 * openPauseDialog and closePauseDialog animate a pause overlay; container, mask, soundBtn and
 * musicBtn must be set before either runs, since nothing here assigns them.
 */
package com.norbetro;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbetro.customComponents.FlipImageView;
import com.norbetro.helpers.PreferencesManager;
import com.norbetro.helpers.SoundManager;
import com.norbetro.models.Game;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MasterActivity extends Activity
{

    RelativeLayout container,mask;
    LinearLayout pause;
    ImageView restartBtn, musicBtn, soundBtn, resumeBtn,
            homeBtn;
    /**
     * Parallel to names: the entry at index i is the drawable identifier for names at index i.
     */
    public ArrayList<Integer> resources;
    public ArrayList<String> names;
    /**
     * One card drawable per pair, so this equals the number of matched "card_" drawables.
     */
    int numberOfPairs;
    public int numOfTouched = 0;
    /**
     * Becomes true only when the opening rotation ends and false as soon as closing starts, so it
     * stays false during the 700 ms opening animation.
     */
    boolean pauseDialogOpened = false;
    /**
     * Scratch list reused by both dialog methods; each batch clears it first so earlier animators
     * are not replayed.
     */
    ArrayList<ObjectAnimator> animators=new ArrayList<ObjectAnimator>();




    @Override
    public void onPause() {

        musicOnPause();
        super.onPause();
    }


    /**
     * Stops the shared player only when isPause is set; musicOnResume sets it on every resume.
     */
    public void musicOnPause() {
        if (UIAplication.isPause) {
            UIAplication.mediaPlayer.stop();

        }
    }

    @Override
    public void onResume() {
        musicOnResume();
        super.onResume();
    }
    public void musicOnResume(){

        // Arms musicOnPause so the next onPause stops the music.
        UIAplication.isPause = true;
        boolean music = PreferencesManager.getInstance(getApplicationContext()).getBooleanValue(
                "is_music_on", true);
        // A stopped MediaPlayer cannot simply start again, so when music is enabled but not
        // playing the old player is released and a fresh looping one is created.
        if(!UIAplication.mediaPlayer.isPlaying() && music){
            UIAplication.mediaPlayer.release();
            UIAplication.mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bg_music);
            UIAplication.mediaPlayer.setLooping(true);
            UIAplication.mediaPlayer.setVolume(100, 100);
            UIAplication.mediaPlayer.start();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before numberOfPairs is read, because resources is null until listDrawables
        // creates it.
        listDrawables("card_");
        numberOfPairs = resources.size();
        loadSounds();

    }

    /**
     * Recursively releases background bitmaps and child views. Only a BitmapDrawable background
     * has a bitmap to recycle; any background is detached from the view.
     */
    public void unbindDrawables(View v) {
        // Children are released before removeAllViews, and an exception in one child is caught
        // inside that child's own call, so its siblings are still processed.
        try {
            Log.d("unbinding",v.toString());
            if (v.getBackground() != null) {
                if (v.getBackground() instanceof BitmapDrawable)
                    ((BitmapDrawable) v.getBackground()).getBitmap().recycle();
                // Detaches the drawable's callback so it no longer refers back to the view.
                v.getBackground().setCallback(null);
            }
            if (v instanceof FlipImageView) {
                ((FlipImageView) v).setImageResource(0);
                ((FlipImageView) v).setImageDrawable(null);
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) v).getChildAt(i));
                }
                ((ViewGroup) v).removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadSounds(){
        // These six sounds load on the calling thread, so flip, wrong-move, pause and match sounds
        // are ready before play begins.
        SoundManager.getInstance(getApplicationContext()).loadSounds(
                R.raw.filp_card,
                R.raw.wrong_move,
                R.raw.pause_entry,
                R.raw.pause_exit,R.raw.cards_guessed1,R.raw.cards_guessed2);

        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        new LoadSounds().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);



    }

    public void openPauseDialog(){
        SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.pause_entry);

        animators.clear();
        // The overlay reference is assigned only here, so closePauseDialog works only after
        // openPauseDialog has run at least once.
        pause = findViewById(R.id.pause);
        pause.setVisibility(View.VISIBLE);
        // With the pivot at the bottom-left corner, the overlay swings around that corner; the
        // zero-duration set then places it at once, for example at X 702 on a 1080-pixel-wide
        // screen (0.65 × 1080).
        pause.setPivotX(0);
        pause.setPivotY(pause.getHeight());
        ObjectAnimator transitionX = ObjectAnimator.ofFloat(pause, "X", HomeActivity.SCREEN_WIDTH*0.65f);
        ObjectAnimator transitionY = ObjectAnimator.ofFloat(pause, "Y", HomeActivity.SCREEN_HEIGHT*0.3f);
        animators.add(transitionX);
        animators.add(transitionY);
        ObjectAnimator[] animatorsArray = animators.toArray(new ObjectAnimator[animators.size()]);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorsArray);
        animatorSet.setDuration(0);
        animatorSet.start();

        animators.clear();
        // The overlay swings from 40 to -15 degrees with an overshoot while it fades in and the
        // game container fades to 0.2 alpha, all over 700 ms.
        ObjectAnimator pauseAnim = ObjectAnimator.ofFloat(pause, "rotation", 40f, -15f);
        pauseAnim.setInterpolator(new AnticipateOvershootInterpolator());
        animators.add(pauseAnim);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(pause, "alpha", 0f, 1f);
        ObjectAnimator containerAlpha =  ObjectAnimator.ofFloat(container, "alpha", 1f, 0.2f);
        ObjectAnimator pauseTitleAlpha = ObjectAnimator.ofFloat(findViewById(R.id.pauseTitle), "alpha", 0f, 1f);
        animators.add(alpha);
        animators.add(containerAlpha);
        animators.add(pauseTitleAlpha);
        animatorsArray = animators.toArray(new ObjectAnimator[animators.size()]);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorsArray);
        animatorSet.setDuration(700);
        animatorSet.start();

        boolean sound = PreferencesManager.getInstance(getApplicationContext()).getBooleanValue(
                "is_sound_on", true);
        // The drawable name is built from the preference, so sound on selects "sound_on" and off
        // selects "sound_off".
        soundBtn.setImageResource(getResources().getIdentifier("sound_"+(sound?"on":"off"), "drawable",
                getPackageName()));

        boolean music = PreferencesManager.getInstance(getApplicationContext()).getBooleanValue(
                "is_music_on", true);
        musicBtn.setImageResource(getResources().getIdentifier("music_"+(music?"on":"off"), "drawable",
                getPackageName()));


        mask.setVisibility(View.VISIBLE);


        // Adding the listener after start still works, because the animation ends on a later
        // frame.
        pauseAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
              pauseDialogOpened=true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    public void closePauseDialog(){
        // Cleared before the animation starts, so anything checking the flag sees the dialog as
        // closed right away.
        pauseDialogOpened=false;
        SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.pause_exit);
        animators.clear();
        // Reverses the opening values: rotation back to 40 degrees, overlay and title to 0 alpha,
        // and the container back to full alpha.
        ObjectAnimator pauseAnim = ObjectAnimator.ofFloat(pause, "rotation", -15f, 40f);
        pauseAnim.setInterpolator(new AnticipateInterpolator());
        animators.add(pauseAnim);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(pause, "alpha", 1f, 0f);
        ObjectAnimator containerAlpha =  ObjectAnimator.ofFloat(container, "alpha", 0.2f, 1f);
        ObjectAnimator pauseTitleAlpha = ObjectAnimator.ofFloat(findViewById(R.id.pauseTitle), "alpha", 1f, 0f);
        animators.add(alpha);
        animators.add(containerAlpha);
        animators.add(pauseTitleAlpha);
        ObjectAnimator[] animatorsArray = animators.toArray(new ObjectAnimator[animators.size()]);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorsArray);
        animatorSet.setDuration(700);
        animatorSet.start();

        // The mask hides immediately, while the overlay is still fading out.
        mask.setVisibility(View.GONE);

        pauseAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

    }


    @Override
    protected void onStop ()
    {
        // Saves the game on every stop, before the superclass handles stopping.
        Game.getInstance().saveGame(getApplicationContext());
        super.onStop();
    }


    public void listDrawables(String prefix)
    {

        // Reads every public field of R.drawable by reflection; each field name is a drawable's
        // resource name.
        Field[] fields = R.drawable.class.getFields();

        if (resources!=null)
        {
            // Clearing the old lists empties them for any other holder of those references, and
            // new lists then take their place.
            resources.clear();
        }
        resources = new ArrayList<Integer>();

        if (names!=null)
        {
            names.clear();
        }
        names = new ArrayList<String>();

        for (Field field : fields)
        {

            if (field.getName().startsWith(prefix))
            {

                // Looks the identifier up again by field name, so names and resources gain one
                // entry each and stay aligned.
                int i = getResources().getIdentifier(field.getName(),"drawable",getPackageName());
                names.add(field.getName());
                resources.add(i);
            }
        }
    }

    public class LoadSounds extends AsyncTask<Void, Integer, Boolean>
    {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Loads the seven level-result, match and star sounds that are not needed the moment
            // play starts.
            SoundManager.getInstance(getApplicationContext()).loadSounds(R.raw.level_solved, R.raw.level_failed, R.raw.cards_guessed3,
                    R.raw.cards_guessed4,R.raw.star1,R.raw.star2,R.raw.star3);
            // Always reports success; no callback on the main thread uses the result.
            return true;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

        }
    }

}
