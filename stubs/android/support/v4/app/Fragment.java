/*
 * Stand-in for the support library's android.support.v4.app.Fragment, which no registry here
 * serves: a piece of a screen with its own view, hosted by a FragmentActivity through a
 * FragmentManager. Only the members this project uses are here.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    /** The state a fragment saved, handed back to it as savedInstanceState. */
    public static class SavedState {
        final Bundle mState;

        SavedState(Bundle state) {
            mState = state;
        }
    }

    private Bundle mArguments;
    Bundle mSavedFragmentState;
    FragmentActivity mActivity;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    View mView;

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final FragmentActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * With no activity attached, this stub fails with a NullPointerException, unlike the support
     * library, which throws IllegalStateException.
     */
    public final Resources getResources() {
        return mActivity.getResources();
    }

    public final FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(mActivity, this);
        }
        return mChildFragmentManager;
    }

    public void setInitialSavedState(SavedState state) {
        mSavedFragmentState = state != null ? state.mState : null;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The library also throws SuperNotCalledException when an onPause override skips super; this
     * stub makes no such check.
     */
    void performPause() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.dispatchPause();
        }
        onPause();
    }

    SavedState performSaveInstanceState() {
        Bundle state = new Bundle();
        onSaveInstanceState(state);
        if (mChildFragmentManager != null) {
            mChildFragmentManager.dispatchSaveInstanceState(state);
        }
        return new SavedState(state);
    }
}
