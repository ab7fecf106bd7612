/*
 * Robolectric tests of the ads around play. The first checks that the stored start count decides
 * whether a start interstitial is due. The second checks that the native-ad pager inside each
 * result dialog turns on a timer and stops once the dialog closes, for a single-player loss and
 * win and for a two-player round.
 */
package com.norbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.android.gms.ads.formats.NativeAd;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.norbetro.customComponents.FlipImageView;
import com.norbetro.helpers.FireInterstitalOnStartHelper;
import com.norbetro.models.Settings;
import com.norbetro.start.AdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    static boolean startInterstitialDue(HomeActivity home) {
        return FireInterstitalOnStartHelper.getInstance().checkForFireStartInterstitial(home, "no");
    }

    @Test
    public void theLaunchCountDecidesTheStartInterstitialAndNoneShows() throws Exception {
        HomeActivity home = AppHost.startHome().get();
        // A fresh process and a first start leave the stored count at 1.
        assertEquals(1, AppHost.prefs().getInt("com.norbetro_onCreateCounter", 0));
        assertFalse(startInterstitialDue(home));
        // With "YES" passed, the check reports due even on the first start.
        assertTrue(FireInterstitalOnStartHelper.getInstance().checkForFireStartInterstitial(home, "YES"));

        // Two more starts; each begins a fresh process but keeps the preferences.
        AppHost.startHome();
        home = AppHost.startHome().get();
        // The count stops at two, which makes a start interstitial due from the second start on.
        assertEquals(2, AppHost.prefs().getInt("com.norbetro_onCreateCounter", 0));
        assertTrue(startInterstitialDue(home));
        // The interstitial is due, yet none is displayed.
        assertFalse(AdHelper.isInterstitialDisplayed);
    }

    /** The dialog's ads turn to the next one after three seconds, and stop when it closes. */
    static void assertTheAdsStopWithTheDialog(int closeButton) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerViewPager ads = dialog.findViewById(R.id.recycleViewNative);
        // Three seconds turn the pager from the first ad to the second.
        AppHost.run(3000);
        assertEquals(1, ads.getCurrentPosition());
        dialog.findViewById(closeButton).performClick();
        AppHost.run(3000);
        assertFalse(dialog.isShowing());
        // Three more seconds after the close leave it on the second ad, so its timer stopped with
        // the dialog.
        assertEquals(1, ads.getCurrentPosition());
    }

    @Test
    public void eachResultDialogsAdsStopTurningWhenItCloses() throws Exception {
        ActivityController<HomeActivity> home = AppHost.startHome();
        // Two native ads have come in from the network.
        Settings.getInstance(home.get()).mynativeAds.add(new NativeAd() { });
        Settings.getInstance(home.get()).mynativeAds.add(new NativeAd() { });
        ActivityController<PlayActivity> game = PlayGameTest.openGame(home, 1, 0);
        List<FlipImageView> cards = AppHost.cards(game.get());
        // Seven mismatched pairs, each tapping the first card against a card of another face,
        // bring up the dialog with the retry button.
        for (int move = 0; move < 7; move++) {
            AppHost.tapPair(cards.get(0), AppHost.otherFaceThan(cards, cards.get(0)));
        }
        assertTheAdsStopWithTheDialog(R.id.retryButton);
        // Finding every pair brings up another result dialog, again with a retry button.
        AppHost.solveAll(game.get());
        assertTheAdsStopWithTheDialog(R.id.retryButton);

        game.get().findViewById(R.id.timeContainer).performClick();
        AppHost.run(800);
        game.get().findViewById(R.id.homeBtn).performClick();
        AppHost.returnTo(home, game);
        // Back on home, page 0's cards6 button opens MultiPlayerActivity, and solving its board
        // shows the round dialog with the next-round button.
        AppHost.pageOf(home.get(), 0).findViewById(R.id.cards6).performClick();
        AppHost.solveAll(AppHost.openNext(home, MultiPlayerActivity.class).get());
        assertTheAdsStopWithTheDialog(R.id.nextRoundButton);
    }
}
