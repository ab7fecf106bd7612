/*
 * Shows a failure popup over an Activity that offers retry, going home, or buying extra moves with
 * stored coins, and records the choice in the public flag before dismissing. onCreate wires all
 * four buttons to one shared click listener, colors the two price labels and registers a show
 * listener. When native ads are loaded, that listener resizes the layout, fills a horizontal pager
 * with the ads and starts a Handler loop that moves it one page per configured delay. The loop's
 * handler and runnable are kept in fields so that a repeated show and onStop can remove the
 * pending callback.
 */
package com.norbetro.customComponents;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.norbetro.R;
import com.norbetro.adapters.NativeAdsAdapter;
import com.norbetro.helpers.PreferencesManager;
import com.norbetro.helpers.SoundManager;
import com.norbetro.models.Settings;
import com.norbetro.start.AdHelper;

public class DialogFailed extends Dialog {

    TextView oneMoveTextView, twoMoveTextView;
    /**
     * Records the choice that closed the dialog: 1 retry, 2 home, 3 bought the move priced by
     * R.string.extra_move, 4 bought the one priced by R.string.extra_5_move; it is left unchanged
     * when a purchase is refused.
     */
    public int flag;


    Activity mContext;
    RelativeLayout one_move;
    RelativeLayout two_move;
    ImageView retryButton, homeButton;


    public DialogFailed(Activity context) {
        super(context, R.style.Dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_failed);

        oneMoveTextView = findViewById(R.id.oneMoveTextView);
        twoMoveTextView = findViewById(R.id.twoMoveTextView);

        // A missing or unreadable font asset only leaves the default typeface, because the
        // exception is swallowed.
        try {
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "HelveticaRoundedLT-Bold.otf");
            oneMoveTextView.setTypeface(typeface);
            twoMoveTextView.setTypeface(typeface);
        } catch (Exception ex) {

        }


        one_move = findViewById(R.id.one_move);
        one_move.setOnClickListener(clickListener);
        // Platform click sounds are turned off on all four buttons; the purchase branches play
        // their own click sound instead.
        one_move.setSoundEffectsEnabled(false);

        two_move = findViewById(R.id.two_move);
        two_move.setOnClickListener(clickListener);
        two_move.setSoundEffectsEnabled(false);

        retryButton = findViewById(R.id.retryButton);
        retryButton.setOnClickListener(clickListener);
        retryButton.setSoundEffectsEnabled(false);

        homeButton = findViewById(R.id.homeButton);
        homeButton.setOnClickListener(clickListener);
        homeButton.setSoundEffectsEnabled(false);

        viewUp = findViewById(R.id.viewUp);
        viewDown = findViewById(R.id.viewDown);
        recycleViewNative = findViewById(R.id.recycleViewNative);

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Layout changes and auto-scroll happen only when at least one ad is loaded;
                // otherwise the XML weights stay and the pager gets no adapter.
                if (Settings.getInstance(getContext()).mynativeAds.size() > 0) {
                    LinearLayout.LayoutParams lp_viewUp = (LinearLayout.LayoutParams) viewUp.getLayoutParams();
                    // Weights of 130 and 330 set how viewUp and viewDown share their parent's
                    // space once ads are present.
                    lp_viewUp.weight = 130f;
                    LinearLayout.LayoutParams lp_viewDown = (LinearLayout.LayoutParams) viewDown.getLayoutParams();
                    lp_viewDown.weight = 330f;
                    viewDown.invalidate();
                    viewUp.invalidate();

                    recycleViewNative.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                    mNativeAdAdapter = new NativeAdsAdapter(mContext, AdHelper.getInstance(mContext).getAdMobNativeAds());
                    recycleViewNative.setAdapter(mNativeAdAdapter);

                    // Any touch sets touched, which stops the scroll loop at its next tick;
                    // returning false lets the pager still handle the gesture.
                    recycleViewNative.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            touched = true;
                            return false;
                        }
                    });


                    // Removing the earlier runnable before the handler is replaced keeps a second
                    // show from running two scroll loops at once.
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
                                    // The size is read again on each tick, and zero is treated as
                                    // one so the modulo never divides by zero; with 3 ads on page
                                    // 2, (2 + 1) % 3 = 0 wraps back to the first ad.
                                    itemCount = itemCount == 0 ? 1 : itemCount;
                                    recycleViewNative.smoothScrollToPosition((recycleViewNative.getCurrentPosition() + 1) % itemCount);

                                    // The loop continues only by re-posting itself; a delay string
                                    // that isn't a number throws here, the catch swallows it and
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

                // Runs whether or not ads exist, sliding the pager's Y from its own height to 0
                // over 500 ms.
                ObjectAnimator animation = ObjectAnimator.ofFloat(recycleViewNative, "Y", recycleViewNative.getHeight(), 0f);
                animation.setDuration(500);
                animation.start();
            }
        });


        initSettings();
    }

    @Override
    protected void onStop() {
        // However the dialog closes, its ads stop turning with it.
        if (nativeAdHandler != null)
            nativeAdHandler.removeCallbacks(nativeAdScrollRunnable);
        super.onStop();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.retryButton:
                    flag = 1;
                    break;
                case R.id.homeButton:
                    flag = 2;
                    break;
                case R.id.one_move:
                    // Buying is all or nothing: with 40 coins and a price of 50 the toast shows
                    // and the method returns before dismiss(), so the dialog stays open; with 60
                    // coins, 10 are stored and flag becomes 3.
                    int coins = PreferencesManager.getInstance(mContext).getIntValue("coins_earned", 0);
                    int price = Integer.valueOf(mContext.getString(R.string.extra_move));
                    if (coins < price) {
                        Toast.makeText(mContext, mContext.getString(R.string.no_enough_coins_message), Toast.LENGTH_LONG).show();
                        return;
                    }

                    PreferencesManager.getInstance(mContext).setIntValue("coins_earned", coins - price);

                    flag = 3;
                    SoundManager.getInstance(mContext).playSounds(R.raw.click);

                    break;
                case R.id.two_move:
                    coins = PreferencesManager.getInstance(mContext).getIntValue("coins_earned", 0);
                    price = Integer.valueOf(mContext.getString(R.string.extra_5_move));
                    if (coins < price) {
                        Toast.makeText(mContext, mContext.getString(R.string.no_enough_coins_message), Toast.LENGTH_LONG).show();
                        return;
                    }

                    PreferencesManager.getInstance(mContext).setIntValue("coins_earned", coins - price);

                    flag = 4;
                    SoundManager.getInstance(mContext).playSounds(R.raw.click);

                    break;
            }
            // Only retry, home and successful purchases get here, since a refused purchase returns
            // early.
            dismiss();
        }
    };

    /**
     * Each stored color value must be hex digits without the leading #, because one is prepended
     * before parsing.
     */
    public void initSettings() {

        ((TextView) findViewById(R.id.oneMoveTextView)).setTextColor(Color.parseColor("#" + Settings.getInstance(mContext).getValue("priceForOneMoveColor")));
        ((TextView) findViewById(R.id.twoMoveTextView)).setTextColor(Color.parseColor("#" + Settings.getInstance(mContext).getValue("priceForFiveMovesColor")));
    }


    Handler nativeAdHandler;
    Runnable nativeAdScrollRunnable;

    NativeAdsAdapter mNativeAdAdapter;
    RecyclerViewPager recycleViewNative;
    RelativeLayout viewDown;
    View viewUp;
    /**
     * Only ever set to true here, so after the first touch the pager stops auto-scrolling for this
     * dialog instance.
     */
    boolean touched = false;
}
