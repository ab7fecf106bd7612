/*
 * Shows a level-result dialog with the earned points, time and stars. The constructor only stores
 * those values, and onCreate binds the views. Once the dialog is shown, its show listener starts a
 * half-second star reveal, which in turn starts a coin count-up. When Settings holds native ads,
 * the listener also resizes the layout and auto-scrolls an ad pager. All loops post to Handlers
 * created on the calling thread, and clicking retry or next records the choice in flag before
 * dismissing.
 */
package com.norbetro.customComponents;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.norbetro.HomeActivity;
import com.norbetro.R;
import com.norbetro.adapters.NativeAdsAdapter;
import com.norbetro.helpers.SoundManager;
import com.norbetro.models.Settings;
import com.norbetro.start.AdHelper;

public class DialogSuccess extends Dialog{

    /**
     * Stays 0 until a button is clicked, then holds 1 for retry or 2 for next; other ways of
     * closing leave it unchanged.
     */
    public int flag;

    Activity mContext;
    private Handler customHandler;
    Runnable nativeAdScrollRunnable;
    private Runnable updateTimerThread;
    ImageView retryButton,nextButton,starsEarned;
    RelativeLayout viewDown;
    View viewUp;
    RecyclerViewPager recycleViewNative;
    NativeAdsAdapter mNativeAdAdapter;
    TextView pointsEarned,timeSpent;
    int points;
    String time;
    /**
     * Set by the first touch on the ad pager; from then on the scroll runnable stops re-posting
     * itself for the rest of this dialog's life.
     */
    boolean touched = false;
    Handler nativeAdHandler;
    /**
     * numOfBlink is the star index shown on the next half-second tick, and previousTick is the
     * tick at which the image last changed.
     */
    int previousTick, numOfBlink;
    boolean blink;

    Handler coinsHandler;
    int counter,numOfStars,numberOfLoops;
    float currentDisplayOfCoins, moneyPer;
    Runnable updateCoinsThread;


    /**
     * The values are only stored here; views are bound in onCreate, and the animations start only
     * when the dialog is shown.
     */
    public DialogSuccess(Activity context,int points, String time, int numOfStars) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.points = points;
        this.time = time;
        this.numOfStars = numOfStars;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_success);
        pointsEarned = findViewById(R.id.pointsEarned);
        pointsEarned.setTypeface(HomeActivity.typeface);
        timeSpent = findViewById(R.id.timeSpent);
        timeSpent.setTypeface(HomeActivity.typeface);
        pointsEarned.setText(String.valueOf(points));
        timeSpent.setText(time);
        starsEarned = findViewById(R.id.starsEarned);
        retryButton = findViewById(R.id.retryButton);
        retryButton.setOnClickListener(click);
        retryButton.setSoundEffectsEnabled(false);
        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(click);
        nextButton.setSoundEffectsEnabled(false);

        //nativeAds
        viewUp = findViewById(R.id.viewUp);
        viewDown = findViewById(R.id.viewDown);
        recycleViewNative = findViewById(R.id.recycleViewNative);
        initSettings();

        setOnShowListener(new OnShowListener(){
            public void onShow(DialogInterface di)
            {
                initRunnable();
                // Zero delay queues the first star frame right after the show callback returns.
                customHandler.postDelayed(updateTimerThread, 0);
                //native ad
                if (Settings.getInstance(getContext()).mynativeAds.size() > 0) {
                    ((LinearLayout.LayoutParams) viewUp.getLayoutParams()).weight = 130;
                    ((LinearLayout.LayoutParams) viewDown.getLayoutParams()).weight = 330;
                    viewDown.invalidate();
                    viewUp.invalidate();
                    recycleViewNative.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                    mNativeAdAdapter = new NativeAdsAdapter(mContext, AdHelper.getInstance(mContext).getAdMobNativeAds());
                    recycleViewNative.setAdapter(mNativeAdAdapter);
                    recycleViewNative.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // Returning false lets the pager still receive and handle the touch.
                            touched = true;
                            return false;
                        }
                    });

                    //start nativeAds view pager
                    if (nativeAdHandler != null && nativeAdScrollRunnable != null)
                        nativeAdHandler.removeCallbacks(nativeAdScrollRunnable);
                    // Any earlier scroll runnable was removed just above, so showing the dialog
                    // again does not stack two scroll loops.
                    nativeAdHandler = new Handler();
                    nativeAdScrollRunnable = new Runnable() {
                        public void run() {
                            if (!touched)
                                try {
                                    int size = Settings.getInstance(getContext()).mynativeAds.size();
                                    // Wraps to the first ad after the last one: with 3 ads at
                                    // position 2, (2+1)%3 gives 0. The size==0 branch avoids a
                                    // modulo by zero.
                                    int nextPosition = (recycleViewNative.getCurrentPosition() + 1) % (size == 0 ? 1:size);
                                    recycleViewNative.smoothScrollToPosition(nextPosition);
                                    // Re-posting happens only here, so a failed parse of the delay
                                    // string is swallowed and simply ends the cycle.
                                    nativeAdHandler.postDelayed(nativeAdScrollRunnable, Long.valueOf(mContext.getString(R.string.delayToNextnative)));
                                } catch (Exception e) {
                                }
                        }
                    };
                    try {
                        nativeAdHandler.postDelayed(nativeAdScrollRunnable, Long.valueOf(mContext.getString(R.string.delayToNextnative)));
                    }
                    catch (Exception e){}
                }

                // slide the native ads in
                ObjectAnimator  animation = ObjectAnimator.ofFloat(recycleViewNative, "Y", recycleViewNative.getHeight(), 0);
                // The slide from the pager's height up to Y=0 runs whether or not ads were set up
                // above.
                animation.setDuration(500);
                animation.start();
            }
        });



    }

    @Override
    protected void onStop() {
        // However the dialog closes, its ads stop turning with it.
        if (nativeAdHandler != null)
            nativeAdHandler.removeCallbacks(nativeAdScrollRunnable);
        super.onStop();
    }

    /**
     * The colors are stored as hex digits without a leading '#', which is added here;
     * Color.parseColor throws IllegalArgumentException on a malformed value.
     */
    public void initSettings() {
        ((TextView) findViewById(R.id.pointsEarned)).setTextColor(Color.parseColor("#" + Settings.getInstance(mContext).getValue("earnedCoinsColor")));
        ((TextView) findViewById(R.id.timeSpent)).setTextColor(Color.parseColor("#" + Settings.getInstance(mContext).getValue("solvedTimeColor")));

    }
    /**
     * Builds the runnables only if initRunnable has not run yet; because initRunnable also posts
     * the coin count-up, this call starts that count-up too.
     */
    public void checkIsRunnableInitialize() {
        if (customHandler == null )
            initRunnable();
    }

    public void initRunnable() {
        // Starting at -1 with previousTick 0 makes the first run change the image at once.
        numOfBlink=-1;
        blink=false;
        previousTick=0;
        customHandler = new Handler();
        updateTimerThread = new Runnable() {

            public void run() {

                long timeInMilliseconds = SystemClock.uptimeMillis() ;
                // The tick counts half-seconds of uptime; the runnable re-posts itself with no
                // delay and polls until the tick changes. With numOfStars=2, the images go -1, 0,
                // 1, 2 and the sounds star1 and star2 play.
                int tick = (int) (timeInMilliseconds / 500);
                // show the next star every half second


                if (previousTick != tick) {
                    // play the sound of the star being shown
                    switch (numOfBlink) {
                        case 1:
                            SoundManager.getInstance(mContext).playSounds(R.raw.star1);
                            break;
                        case 2:
                            SoundManager.getInstance(mContext).playSounds(R.raw.star2);
                            break;
                        case 3:
                            SoundManager.getInstance(mContext).playSounds(R.raw.star3);
                            break;
                    }
                    // The drawable is looked up by name, with the index clamped to numOfStars so
                    // it never names more stars than were earned.
                    starsEarned.setImageResource(mContext.getResources().getIdentifier("solved_stars_" + (numOfBlink<=numOfStars? numOfBlink : numOfStars), "drawable", mContext.getPackageName()));
                    numOfBlink++;
                    previousTick = tick;
                }



                // Loops until the index passes numOfStars, then resets it to 0.
                if (numOfBlink <= numOfStars)
                    customHandler.postDelayed(this, 0);
                else numOfBlink=0;
            }

        };

        // The coin count-up runs alongside the star reveal, not after it.
        initRunnableForCoins();
    }
    public void initRunnableForCoins() {

        currentDisplayOfCoins =0;
        counter=0;
        // Example with 3 stars and 50 points: numberOfLoops is 375 and moneyPer is 500/375≈1.33.
        // The counter rises by 10 per run, so after about 37 runs the display reaches roughly 50.
        numberOfLoops =(numOfStars*1000)/8;
        moneyPer =(float)(points*10)/numberOfLoops;
        coinsHandler = new Handler();
        updateCoinsThread = new Runnable() {

            public void run() {
                counter+=10;
                // Accumulating a float keeps fractional steps; the cast only truncates the value
                // for display.
                currentDisplayOfCoins +=moneyPer;
                pointsEarned.setText(String.valueOf((int)currentDisplayOfCoins));
                // Each step is posted with no delay, so the count-up advances once per
                // message-loop turn rather than by wall-clock time.
                if(counter <= numberOfLoops)
                    coinsHandler.post(this);
                else {
                    // The exact total overwrites the last float-rounded value.
                    pointsEarned.setText(String.valueOf(points));
                    SoundManager.getInstance(mContext).stopSounds(R.raw.adding_coins);
                }
            }
        };
        coinsHandler.post(updateCoinsThread);
        // The looping sound is started only for a positive score, while the stop call above runs
        // regardless.
        if(points > 0)
            SoundManager.getInstance(mContext).playSoundsWithLoop(R.raw.adding_coins);

    }
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.retryButton:
                    flag = 1;
                    break;
                case R.id.nextButton:
                    flag=2;
                    break;
            }
            // Any click on this listener dismisses the dialog, even for an id that leaves flag
            // untouched.
            DialogSuccess.this.dismiss();

        }
    };
}
