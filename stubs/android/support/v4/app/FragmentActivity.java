/*
 * Stand-in for the support library's FragmentActivity: an Activity that hosts fragments and
 * passes its pause and state saving on to them.
 */
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Unlike the library, only pause and saving reach fragments.
 */
public class FragmentActivity extends Activity {

    private FragmentManager mFragments;

    public FragmentManager getSupportFragmentManager() {
        if (mFragments == null) {
            mFragments = new FragmentManager(this, null);
        }
        return mFragments;
    }

    @Override
    protected void onPause() {
        super.onPause();
        getSupportFragmentManager().dispatchPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().dispatchSaveInstanceState(outState);
    }
}
