/*
 * Buys the 18-card two-player board in the shop dialog with saved coins. The coins drop and both
 * the shop and the home label update. A board the player cannot afford is refused, and the bought
 * board then opens a match from the two-player page.
 */
package com.norbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.norbetro.customComponents.ShopDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Test
    public void aBoardBoughtWithCoinsOpensOnTheTwoPlayerPage() throws Exception {
        AppHost.prefs().edit().putInt("coins_earned", 150).commit();
        ActivityController<HomeActivity> home = AppHost.startHome();
        AppHost.pageOf(home.get(), 0).findViewById(R.id.unlock18).performClick();
        AppHost.run(100);
        Dialog shop = ShadowDialog.getLatestDialog();
        assertTrue(shop instanceof ShopDialog && shop.isShowing());
        // The shop's video control stays hidden.
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.video).getVisibility());

        shop.findViewById(R.id.multiplayer18).performClick();
        // The 18-card board costs 100 coins: 150 saved leaves 50.
        assertEquals(50, AppHost.prefs().getInt("coins_earned", 0));
        assertEquals(View.GONE, shop.findViewById(R.id.multiplayer18).getVisibility());
        assertEquals("50", ((TextView) home.get().findViewById(R.id.coinsTextView)).getText().toString());

        shop.findViewById(R.id.multiplayer30).performClick();
        // 50 coins are not enough for the 30-card board, so a toast shows and nothing is taken.
        assertEquals(home.get().getString(R.string.no_enough_coins_message), ShadowToast.getTextOfLatestToast());
        assertEquals(50, AppHost.prefs().getInt("coins_earned", 0));

        shop.findViewById(R.id.back).performClick();
        AppHost.run(100);
        View boards = AppHost.pageOf(home.get(), 0);
        // Once the shop closes, the two-player page drops the lock on 18 cards and keeps the one
        // on 30.
        assertEquals(View.GONE, boards.findViewById(R.id.unlock18).getVisibility());
        assertEquals(View.VISIBLE, boards.findViewById(R.id.unlock30).getVisibility());
        boards.findViewById(R.id.cards18).performClick();
        assertEquals(18, AppHost.cards(AppHost.openNext(home, MultiPlayerActivity.class).get()).size());
    }
}
