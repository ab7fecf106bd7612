/*
 * Checks the home screen's first show: the saved star and coin totals, a stage pager that opens on
 * stage one with only level one's number visible, the cards6 button on page 0, and back finishing
 * the activity.
 */
package com.norbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void homeShowsSavedTotalsAndStageOneAndBackClosesIt() throws Exception {
        // Written before the start, so home reads these as saved totals.
        AppHost.prefs().edit().putInt("stars_earned", 7).putInt("coins_earned", 42).commit();
        HomeActivity home = AppHost.startHome().get();

        assertEquals("7", ((TextView) home.findViewById(R.id.numOfStarsTextView)).getText().toString());
        assertEquals("42", ((TextView) home.findViewById(R.id.coinsTextView)).getText().toString());
        // All 25 card faces are there, so no warning.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The pager opens at position 1; position 0 is the page that holds the cards6 button.
        assertEquals(1, ((RecyclerViewPager) home.findViewById(R.id.list)).getCurrentPosition());
        View stageOne = AppHost.pageOf(home, 1);
        TextView level1 = AppHost.cell(stageOne, 0).findViewById(R.id.gameNumberTextView);
        assertEquals(View.VISIBLE, level1.getVisibility());
        assertEquals("1", level1.getText().toString());
        // The second cell of stage one hides its number.
        assertEquals(View.GONE, AppHost.cell(stageOne, 1).findViewById(R.id.gameNumberTextView).getVisibility());
        assertTrue(AppHost.pageOf(home, 0).findViewById(R.id.cards6).isShown());

        // Back on home finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
