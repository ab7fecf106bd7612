/*
 * Shows the end-of-round popup: which player won, each player's star count, and either a
 * next-round button or, on the last game, home and retry buttons whose choice goes into the public
 * flag. onCreate picks drawables by building resource names from the constructor arguments. It
 * then starts a 250 ms Handler loop that blinks the winner's star image between the new and
 * previous count. Both click listeners and onBackPressed remove the pending blink callback before
 * closing. A show listener fills a horizontal ad pager and auto-scrolls it when native ads are
 * loaded, and onStop removes that scroll callback.
 */
package com.norbetro.customComponents;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.norbetro.R;
import com.norbetro.adapters.NativeAdsAdapter;
import com.norbetro.models.Settings;
import com.norbetro.start.AdHelper;

public class DialogPlayerWinRound extends Dialog {


    Activity mContext;
    boolean isPlayer1Win = false;
    boolean lastGame = false;
    /**
     * Star counts after this round; the blink also shows the winner's count minus one, so
     * drawables for both values are looked up.
     */
    int player1Stars, player2Stars;


    /**
     * Created once by checkIsRunnableInitialize and runs updateTimerThread; the back key and both
     * click listeners remove that runnable from it.
     */
    private Handler customHandler;
    View currentViewForBlink;
    boolean blink;
    /**
     * Incremented each time the full star count is redrawn.
     */
    int numOfBlink;


    /**
     * 1 for retry and 2 for home; next round and the back key leave it unchanged, so it stays 0
     * unless one of those two buttons was pressed.
     */
    public int flag;

    public DialogPlayerWinRound(Activity context, boolean isPlayer1Win, int player1Stars, int player2Stars, boolean lastGame) {
        super(context, R.style.Dialog);
        mContext = context;
        this.isPlayer1Win = isPlayer1Win;
        this.player1Stars = player1Stars;
        this.player2Stars = player2Stars;
        this.lastGame = lastGame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_player_won_round);

        // Drawable names are built at runtime: a player-two win selects player_two_won, and
        // player1Stars = 2 selects player_one_star_2; getIdentifier returns 0 when no drawable has
        // that name.
        int resID = mContext.getResources().getIdentifier("player_" + (isPlayer1Win ? "one" : "two") + "_won", "drawable", mContext.getPackageName());
        findViewById(R.id.whoWon).setBackgroundResource(resID);


        resID = mContext.getResources().getIdentifier("player_one_star_" + player1Stars, "drawable", mContext.getPackageName());
        ((ImageView) findViewById(R.id.stars1)).setImageResource(resID);

        resID = mContext.getResources().getIdentifier("player_two_star_" + player2Stars, "drawable", mContext.getPackageName());
        ((ImageView) findViewById(R.id.stars2)).setImageResource(resID);

        findViewById(R.id.nextRoundButton).setOnClickListener(nextRoundClickListener);
        findViewById(R.id.nextRoundButton).setSoundEffectsEnabled(false);

        // On the last game only the home/retry container is visible, otherwise only the next-round
        // container, so the two sets of buttons never show together.
        findViewById(R.id.nextRoundContainer).setVisibility(lastGame ? View.GONE : View.VISIBLE);
        findViewById(R.id.roundFinishedContainer).setVisibility(lastGame ? View.VISIBLE : View.GONE);

        findViewById(R.id.homeBtn).setOnClickListener(homeRetryClickListener);
        findViewById(R.id.homeBtn).setSoundEffectsEnabled(false);

        findViewById(R.id.retryButton).setOnClickListener(homeRetryClickListener);
        findViewById(R.id.retryButton).setSoundEffectsEnabled(false);


        initSettings();


        currentViewForBlink = isPlayer1Win ? findViewById(R.id.stars1) : findViewById(R.id.stars2);
        checkIsRunnableInitialize();

        // A zero delay still runs asynchronously: the first blink frame comes after onCreate
        // returns and the current message finishes.
        customHandler.postDelayed(updateTimerThread, 0);

        viewUp = findViewById(R.id.viewUp);
        viewDown = findViewById(R.id.viewDown);
        recycleViewNative = findViewById(R.id.recycleViewNative);

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Ad setup runs only when at least one native ad is loaded; weights of 165 and 365
                // then set how viewUp and viewDown share their parent.
                if (Settings.getInstance(getContext()).mynativeAds.size() > 0) {
                    LinearLayout.LayoutParams lp_viewUp = (LinearLayout.LayoutParams) viewUp.getLayoutParams();
                    lp_viewUp.weight = 165f;
                    LinearLayout.LayoutParams lp_viewDown = (LinearLayout.LayoutParams) viewDown.getLayoutParams();
                    lp_viewDown.weight = 365f;
                    viewDown.invalidate();
                    viewUp.invalidate();

                    recycleViewNative.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                    mNativeAdAdapter = new NativeAdsAdapter(mContext, AdHelper.getInstance(mContext).getAdMobNativeAds());
                    recycleViewNative.setAdapter(mNativeAdAdapter);

                    // A touch marks touched so the scroll loop stops at its next tick; returning
                    // false leaves the gesture to the pager.
                    recycleViewNative.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            touched = true;
                            return false;
                        }
                    });


                    // Clearing the old runnable first keeps a repeated show from leaving two
                    // scroll loops running.
                    if ((nativeAdHandler != null) && (nativeAdScrollRunnable != null)) {
                        nativeAdHandler.removeCallbacks(nativeAdScrollRunnable);
                    }

                    nativeAdHandler = new Handler();
                    // Auto-scrolls the ads until the user touches the pager
                    nativeAdScrollRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (!touched) {
                                try {

                                    int itemCount = Settings.getInstance(getContext()).mynativeAds.size();
                                    // Zero is mapped to one so the modulo never divides by zero;
                                    // with 4 ads on page 3, (3 + 1) % 4 = 0 wraps to the first ad.
                                    itemCount = itemCount == 0 ? 1 : itemCount;
                                    recycleViewNative.smoothScrollToPosition((recycleViewNative.getCurrentPosition() + 1) % itemCount);

                                    // The loop continues only by re-posting itself; a delay string
                                    // that isn't a number throws, the catch swallows it and
                                    // scrolling ends.
                                    nativeAdHandler.postDelayed(nativeAdScrollRunnable, Long.valueOf(mContext.getString(R.string.delayToNextnative)));
                                } catch (Exception ex) {
                                }
                            }
                        }
                    };

                    try {
                        nativeAdHandler.postDelayed(nativeAdScrollRunnable, Long.valueOf(mContext.getString(R.string.delayToNextnative)));
                    } catch (Exception ex) {
                    }
                }

                // Slides the pager's Y from its height to 0 over 500 ms, whether or not ads were
                // loaded.
                ObjectAnimator animation = ObjectAnimator.ofFloat(recycleViewNative, "Y", recycleViewNative.getHeight(), 0f);
                animation.setDuration(500);
                animation.start();
            }
        });
    }

    Handler nativeAdHandler;
    Runnable nativeAdScrollRunnable;

    NativeAdsAdapter mNativeAdAdapter;
    RecyclerViewPager recycleViewNative;
    RelativeLayout viewDown;
    View viewUp;
    boolean touched = false;

    /**
     * A call while the handler already exists does nothing, so a running blink loop is never
     * replaced.
     */
    public void checkIsRunnableInitialize() {
        if (customHandler == null)
            initRunnable();
    }

    /**
     * Resets the blink state and builds a fresh handler and runnable without posting anything, so
     * onCreate must post updateTimerThread afterwards.
     */
    public void initRunnable() {
        numOfBlink = 0;
        blink = false;
        customHandler = new Handler();
        // Makes the winner's newest star blink by toggling between the current and previous star count
        updateTimerThread = new Runnable() {
            @Override
            public void run() {

                // Frames alternate, starting with blink false: a player-one win with 3 stars shows
                // player_one_star_2, then player_one_star_3, then 2 again, one frame per 250 ms.
                if (blink) {
                    numOfBlink++;

                    if (isPlayer1Win) {
                        int resID = mContext.getResources().getIdentifier("player_one_star_" + player1Stars, "drawable", mContext.getPackageName());
                        ((ImageView) currentViewForBlink).setImageResource(resID);
                    } else {
                        int resID = mContext.getResources().getIdentifier("player_two_star_" + player2Stars, "drawable", mContext.getPackageName());
                        ((ImageView) currentViewForBlink).setImageResource(resID);
                    }
                } else {
                    if (isPlayer1Win) {
                        int resID = mContext.getResources().getIdentifier("player_one_star_" + (player1Stars - 1), "drawable", mContext.getPackageName());
                        ((ImageView) currentViewForBlink).setImageResource(resID);
                    } else {
                        int resID = mContext.getResources().getIdentifier("player_two_star_" + (player2Stars - 1), "drawable", mContext.getPackageName());
                        ((ImageView) currentViewForBlink).setImageResource(resID);
                    }
                }
                blink = !blink;

                // Re-posting with this keeps the blink going until removeCallbacks is called on
                // customHandler.
                customHandler.postDelayed(this, 250);
            }
        };

    }

    private Runnable updateTimerThread;


    @Override
    protected void onStop() {
        // However the dialog closes, its ads stop turning with it.
        if (nativeAdHandler != null)
            nativeAdHandler.removeCallbacks(nativeAdScrollRunnable);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (customHandler != null) {
            customHandler.removeCallbacks(updateTimerThread);
        }

        // The blink is stopped first, then the default back handling cancels the dialog with flag
        // unchanged.
        super.onBackPressed();


    }

    View.OnClickListener nextRoundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (customHandler != null) {
                customHandler.removeCallbacks(updateTimerThread);
            }
            dismiss();
        }
    };

    View.OnClickListener homeRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.homeBtn:
                    flag = 2;
                    break;

                case R.id.retryButton:
                    flag = 1;
                    break;
            }
            // The blink is removed before dismiss() so the runnable doesn't keep redrawing the
            // star image after the dialog is gone.
            if (customHandler != null) {
                customHandler.removeCallbacks(updateTimerThread);
            }
            dismiss();
        }
    };

    public void initSettings() {
    }


}
