/*
 * Checks the stage pages of the home screen with 19 stars saved. A locked game cell blinks and
 * starts nothing, and a locked stage shows and blinks the number of stars it needs. Reaching that
 * count and refreshing the pages opens its grid at game 16. An open cell starts a PlayActivity.
 */
package com.norbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StagePageTest {

    @Test
    public void lockedCellsBlinkOpenCellsPlayAndAStageOpensAtItsStars() throws Exception {
        AppHost.prefs().edit().putInt("stars_earned", 19).commit();
        ActivityController<HomeActivity> controller = AppHost.startHome();
        HomeActivity home = controller.get();

        View locked = AppHost.cell(AppHost.pageOf(home, 1), 1);
        locked.performClick();
        // The blink hides the cell within 10 ms and shows it again by 2.5 s.
        AppHost.run(10);
        assertEquals(View.INVISIBLE, locked.getVisibility());
        AppHost.run(2500);
        assertEquals(View.VISIBLE, locked.getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());

        View stageTwo = AppHost.pageOf(home, 2);
        assertEquals(View.GONE, stageTwo.findViewById(R.id.gridContainer).getVisibility());
        TextView starsNeeded = stageTwo.findViewById(R.id.numOfStarsNeed);
        // Stage 2 needs 20 stars, one more than saved, so its grid stays hidden.
        assertEquals("20", starsNeeded.getText().toString());
        stageTwo.performClick();
        AppHost.run(10);
        assertEquals(View.INVISIBLE, starsNeeded.getVisibility());
        AppHost.run(2500);

        AppHost.prefs().edit().putInt("stars_earned", 20).commit();
        // updateActivity redraws the pages from the new total, so stage 2's page is fetched again
        // afterwards.
        home.updateActivity();
        AppHost.run(50);
        stageTwo = AppHost.pageOf(home, 2);
        assertEquals(View.VISIBLE, stageTwo.findViewById(R.id.gridContainer).getVisibility());
        TextView game16 = AppHost.cell(stageTwo, 0).findViewById(R.id.gameNumberTextView);
        // With fifteen games to a stage, stage 2 starts at game 16.
        assertEquals("16", game16.getText().toString());

        AppHost.cell(AppHost.pageOf(home, 1), 0).performClick();
        assertSame(PlayActivity.class, AppHost.openNext(controller, PlayActivity.class).get().getClass());
    }
}
