/*
 * Runs the in-game shop as a dialog over a HomeActivity. It spends the coin balance stored under
 * "coins_earned" to unlock three multiplayer options, each recorded as a boolean flag under "18",
 * "30" or "50". It also adds coins from a rewarded-video button and a daily reward. While the
 * dialog is started it is registered with TelvoZa as a DRObserver, so tick and finish callbacks
 * keep the countdown label and the reward button's state current. The preference store is the
 * shared state: purchase, video and reward clicks write it, and checkVisibility reads the flags
 * back to hide rows that are already bought.
 */
package com.norbetro.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvoza.helpers.TelvoZa;
import com.telvoza.helpers.DRObserver;
import com.norbetro.HomeActivity;
import com.norbetro.R;
import com.norbetro.helpers.PreferencesManager;
import com.norbetro.helpers.SoundManager;
import com.norbetro.models.Settings;
import com.norbetro.start.AdHelper;

public class ShopDialog extends Dialog implements DRObserver {

    /**
     * Purchase rows; each is hidden for good once its matching preference flag is true.
     */
    LinearLayout multiplayer18, multiplayer30, multiplayer50;
    RelativeLayout video;
    /**
     * Held as an Activity because the purchase path casts it to HomeActivity and uses it for
     * toasts and for looking up resources.
     */
    Activity mContext;
    /**
     * timeLeft receives the formatted countdown in onTimeTick and is shown only while the daily
     * reward is on cooldown.
     */
    TextView oneMoveTextView, timeLeft, rewardExpected;
    ImageView back;
    LinearLayout reward;

    /**
     * A successful purchase casts the context to HomeActivity, so any other Activity type causes a
     * ClassCastException on the first unlock.
     */
    public ShopDialog(Activity context) {
        super(context, R.style.Dialog);
        this.mContext = context;
    }

    /**
     * Shared by all three rows, so it branches on the clicked view's id. Prices come from string
     * resources parsed with Integer.valueOf, which throws NumberFormatException if a string is not
     * numeric. The check uses >=, so an exact balance is enough: with 120 coins and a price of
     * 100, the stored balance becomes 20 and flag "18" is set.
     */
    View.OnClickListener multiplayerUnlockClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Read once per click; the balance defaults to 0 when nothing has been stored yet.
            int coins = PreferencesManager.getInstance(getContext()).getIntValue("coins_earned", 0);
            switch (view.getId()) {
                case R.id.multiplayer18:
                    if (coins >= Integer.valueOf(getContext().getString(R.string.need_to_unlock_18_multiplayer))) {
                        coins -= Integer.valueOf(getContext().getString(R.string.need_to_unlock_18_multiplayer));
                        PreferencesManager.getInstance(getContext()).setIntValue("coins_earned", coins);
                        PreferencesManager.getInstance(getContext()).setBooleanValue("18", true);
                        ((HomeActivity) mContext).updateActivity();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.no_enough_coins_message), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.multiplayer30:
                    if (coins >= Integer.valueOf(getContext().getString(R.string.need_to_unlock_30_multiplayer))) {
                        coins -= Integer.valueOf(getContext().getString(R.string.need_to_unlock_30_multiplayer));
                        PreferencesManager.getInstance(getContext()).setIntValue("coins_earned", coins);
                        PreferencesManager.getInstance(getContext()).setBooleanValue("30", true);
                        ((HomeActivity) mContext).updateActivity();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.no_enough_coins_message), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.multiplayer50:
                    if (coins >= Integer.valueOf(getContext().getString(R.string.need_to_unlock_50_multiplayer))) {
                        coins -= Integer.valueOf(getContext().getString(R.string.need_to_unlock_50_multiplayer));
                        PreferencesManager.getInstance(getContext()).setIntValue("coins_earned", coins);
                        PreferencesManager.getInstance(getContext()).setBooleanValue("50", true);
                        ((HomeActivity) mContext).updateActivity();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.no_enough_coins_message), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            // Runs after every click, including the insufficient-coins case, so a row whose flag
            // was just set disappears at once.
            checkVisibility();
            SoundManager.getInstance(mContext).playSounds(R.raw.click);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shop);

        video = findViewById(R.id.video);
        // Checked only once, at creation. INVISIBLE hides the button but keeps its place in the
        // layout.
        if (AdHelper.getInstance(mContext).isVideoReady() == false) {
            video.setVisibility(View.INVISIBLE);
        }
        video.setSoundEffectsEnabled(false);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdHelper.getInstance(mContext).showRewardedVideo();
                // Adds a fixed 100 coins by reading, modifying and writing the stored balance,
                // right after the video is requested.
                int coinsEarned = PreferencesManager.getInstance(getContext()).getIntValue("coins_earned", 0);
                coinsEarned += 100;
                PreferencesManager.getInstance(getContext()).setIntValue("coins_earned", coinsEarned);
            }
        });

        multiplayer18 = findViewById(R.id.multiplayer18);
        multiplayer30 = findViewById(R.id.multiplayer30);
        multiplayer50 = findViewById(R.id.multiplayer50);

        multiplayer18.setOnClickListener(multiplayerUnlockClick);
        multiplayer18.setSoundEffectsEnabled(false);
        multiplayer30.setOnClickListener(multiplayerUnlockClick);
        multiplayer30.setSoundEffectsEnabled(false);
        multiplayer50.setOnClickListener(multiplayerUnlockClick);
        multiplayer50.setSoundEffectsEnabled(false);

        // Must run after the three rows are looked up, because checkVisibility dereferences those
        // fields.
        checkVisibility();

        oneMoveTextView = findViewById(R.id.oneMoveTextView);
        timeLeft = findViewById(R.id.timeLeft);
        rewardExpected = findViewById(R.id.rewardExpected);

        reward = findViewById(R.id.reward);
        back = findViewById(R.id.back);

        back.setSoundEffectsEnabled(false);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShopDialog.this.dismiss();
            }
        });

        // Each Settings value is prefixed with "#" and passed to Color.parseColor, which throws
        // IllegalArgumentException if the stored value is not a valid color.
        initSettings();

        // Sets only the initial state of the reward button and countdown; after this, onTimeTick
        // and onTimeFinish keep them in step.
        if (TelvoZa.getInstance().isDailyRewardAvailable(getContext()) == true) {
            // getIdentifier looks the drawable up by name and returns 0 when no drawable of that
            // name exists.
            reward.setBackgroundResource(mContext.getResources().getIdentifier("collect_btn", "drawable", mContext.getPackageName()));
            timeLeft.setVisibility(View.INVISIBLE);
        } else {
            reward.setBackgroundResource(mContext.getResources().getIdentifier("reward_btn", "drawable", mContext.getPackageName()));
            timeLeft.setVisibility(View.VISIBLE);
        }

        reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again on click, so pressing the button during the cooldown does nothing
                // at all, not even the click sound.
                if (TelvoZa.getInstance().isDailyRewardAvailable(getContext())) {
                    int coins = PreferencesManager.getInstance(mContext).getIntValue("coins_earned", 0);
                    // The daily reward amount is a string resource parsed as an integer and added
                    // to the current balance.
                    PreferencesManager.getInstance(mContext).setIntValue("coins_earned", coins + Integer.valueOf(mContext.getString(R.string.daily_reward)));

                    // Starts the next cooldown, using a length in minutes taken from a string
                    // resource.
                    TelvoZa.getInstance().rewardCollected(getContext(), Integer.valueOf(getContext().getString(R.string.dailyRewardTimeInMinutes)));

                    // Switches to the waiting state straight away rather than waiting for the next
                    // tick.
                    reward.setBackgroundResource(mContext.getResources().getIdentifier("reward_btn", "drawable", mContext.getPackageName()));
                    timeLeft.setVisibility(View.VISIBLE);
                    timeLeft.invalidate();

                    SoundManager.getInstance(mContext).playSounds(R.raw.click);
                }
            }
        });
    }

    public void initSettings() {
        ((TextView) findViewById(R.id.oneMoveTextView)).setTextColor(Color.parseColor("#" + Settings.getInstance(mContext).getValue("watchVideoCoinsColor")));
        ((TextView) findViewById(R.id.oneMoveTextView)).setTypeface(HomeActivity.typeface);

        ((AutoResizeTextView) findViewById(R.id.numCoins18)).setTextColor(Color.parseColor("#" + Settings.getInstance(mContext).getValue("multiplayerPriceColor")));
        ((AutoResizeTextView) findViewById(R.id.numCoins18)).setTypeface(HomeActivity.typeface);

        ((AutoResizeTextView) findViewById(R.id.numCoins30)).setTextColor(Color.parseColor("#" + Settings.getInstance(mContext).getValue("multiplayerPriceColor")));
        ((AutoResizeTextView) findViewById(R.id.numCoins30)).setTypeface(HomeActivity.typeface);

        ((AutoResizeTextView) findViewById(R.id.numCoins50)).setTextColor(Color.parseColor("#" + Settings.getInstance(mContext).getValue("multiplayerPriceColor")));
        ((AutoResizeTextView) findViewById(R.id.numCoins50)).setTypeface(HomeActivity.typeface);

        ((AutoResizeTextView) findViewById(R.id.timeLeft)).setTextColor(Color.parseColor("#" + Settings.getInstance(mContext).getValue("shopRewardColor")));
        ((AutoResizeTextView) findViewById(R.id.timeLeft)).setTypeface(HomeActivity.typeface);

        ((AutoResizeTextView) findViewById(R.id.rewardExpected)).setTextColor(Color.parseColor("#" + Settings.getInstance(mContext).getValue("shopRewardColor")));
        ((AutoResizeTextView) findViewById(R.id.rewardExpected)).setTypeface(HomeActivity.typeface);

    }

    /**
     * Only ever hides rows; nothing here makes a row visible again. It needs the rows to be found
     * first, so it cannot run before onCreate has assigned them.
     */
    public void checkVisibility() {
        if (PreferencesManager.getInstance(getContext()).getBooleanValue("18", false)) {
            multiplayer18.setVisibility(View.GONE);
        }
        if (PreferencesManager.getInstance(getContext()).getBooleanValue("30", false)) {
            multiplayer30.setVisibility(View.GONE);
        }
        if (PreferencesManager.getInstance(getContext()).getBooleanValue("50", false)) {
            multiplayer50.setVisibility(View.GONE);
        }
    }

    /**
     * Called by TelvoZa while this dialog is registered. During the cooldown it writes the
     * remaining milliseconds, formatted by HomeActivity.convert, into timeLeft. Once the reward is
     * available it switches the button to the collect drawable and hides the countdown.
     */
    @Override
    public void onTimeTick(long millisUntilFinished) {
        if (TelvoZa.getInstance().isDailyRewardAvailable(getContext()) == false) {
            timeLeft.setText(HomeActivity.convert(millisUntilFinished));
        } else {
            reward.setBackgroundResource(mContext.getResources().getIdentifier("collect_btn", "drawable", mContext.getPackageName()));
            timeLeft.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Puts the button into the collect state when the countdown ends, the same state that
     * onTimeTick sets once the reward is available.
     */
    @Override
    public void onTimeFinish() {
        reward.setBackgroundResource(mContext.getResources().getIdentifier("collect_btn", "drawable", mContext.getPackageName()));
        timeLeft.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        // Registration with TelvoZa is paired with onStop below, so the dialog gets no ticks
        // after it stops.
        TelvoZa.getInstance().onResume(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Unregisters before the dialog stops, so no further callbacks touch its views.
        TelvoZa.getInstance().onStop(this);
        super.onStop();
    }
}
