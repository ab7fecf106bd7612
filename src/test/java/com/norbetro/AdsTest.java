package com.norbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norbetro.helpers.FireInterstitalOnStartHelper;
import com.norbetro.start.AdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    static boolean startInterstitialDue(HomeActivity home) {
        return FireInterstitalOnStartHelper.getInstance().checkForFireStartInterstitial(home, "no");
    }

    @Test
    public void theLaunchCountDecidesTheStartInterstitialAndNoneShows() throws Exception {
        HomeActivity home = AppHost.startHome().get();
        assertEquals(1, AppHost.prefs().getInt("com.norbetro_onCreateCounter", 0));
        assertFalse(startInterstitialDue(home));
        assertTrue(FireInterstitalOnStartHelper.getInstance().checkForFireStartInterstitial(home, "YES"));

        AppHost.startHome();
        home = AppHost.startHome().get();
        // The count stops at two, which makes a start interstitial due from the second start on.
        assertEquals(2, AppHost.prefs().getInt("com.norbetro_onCreateCounter", 0));
        assertTrue(startInterstitialDue(home));
        assertFalse(AdHelper.isInterstitialDisplayed);
    }
}
