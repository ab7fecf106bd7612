package com.norbetro.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.norbetro.R;

/**
 * Asks the player to rate the game with 1 to 5 stars. A rating at or above minStarsForStore opens
 * the game's store page, a lower one a feedback mail; either answer is remembered, so the prompt
 * is offered only until it has been answered. It is due once the game was first started at least
 * daysUntilPrompt days ago and this prompt was made at least launchesUntilPrompt times.
 */
public class RaterDialog extends Dialog {

    private static final String ANSWERED = "rater_answered";
    private static final String FIRST_LAUNCH = "rater_first_launch";
    private static final String LAUNCHES = "rater_launches";

    private final Context context;
    private final SharedPreferences preferences;
    private final int daysUntilPrompt;
    private final int launchesUntilPrompt;
    private final int minStarsForStore;
    private final String feedbackMail;

    public RaterDialog(Context context, SharedPreferences preferences, int daysUntilPrompt,
                       int launchesUntilPrompt, int minStarsForStore, String feedbackMail) {
        super(context, R.style.Dialog);
        this.context = context;
        this.preferences = preferences;
        this.daysUntilPrompt = daysUntilPrompt;
        this.launchesUntilPrompt = launchesUntilPrompt;
        this.minStarsForStore = minStarsForStore;
        this.feedbackMail = feedbackMail;
        // Written only once, so the day count runs from the first time this dialog was built.
        if (!preferences.contains(FIRST_LAUNCH)) {
            preferences.edit().putLong(FIRST_LAUNCH, System.currentTimeMillis()).apply();
        }
        // Every construction counts as a launch, whether or not the dialog is then shown.
        preferences.edit().putInt(LAUNCHES, preferences.getInt(LAUNCHES, 0) + 1).apply();
    }

    /**
     * True once the player has answered, and while the prompt is not yet due, so that the caller
     * goes on without it.
     */
    public boolean isAlreadyShown() {
        // Whole days, rounded down: 47 hours since the first launch count as one day.
        long daysSinceFirst = (System.currentTimeMillis() - preferences.getLong(FIRST_LAUNCH, 0)) / (24L * 60 * 60 * 1000);
        boolean due = daysSinceFirst >= daysUntilPrompt && preferences.getInt(LAUNCHES, 0) >= launchesUntilPrompt;
        return preferences.getBoolean(ANSWERED, false) || !due;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rater);
        ((RatingBar) findViewById(R.id.raterStars)).setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A rating below one star records nothing and leaves the dialog open.
                if (rating < 1) {
                    return;
                }
                // With minStarsForStore 4, four or five stars open the store. One to three stars,
                // or a half star such as 3.5, open the mail.
                if (rating >= minStarsForStore) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                } else {
                    context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackMail)));
                }
                // Only a star rating marks the prompt answered. Later just closes it, so the
                // prompt comes back on a later launch.
                preferences.edit().putBoolean(ANSWERED, true).apply();
                dismiss();
            }
        });
        findViewById(R.id.raterLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
