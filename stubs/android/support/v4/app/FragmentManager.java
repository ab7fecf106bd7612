/*
 * Stand-in for the support library's FragmentManager: adds and removes the fragments of one
 * activity, or the children of one fragment, when a FragmentTransaction is committed.
 */
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Adds and removes fragments at once with only a few callbacks, where the support library moves
 * them through every lifecycle state.
 */
public class FragmentManager {

    private final FragmentActivity mActivity;
    private final Fragment mParent;
    private final ArrayList<Fragment> mAdded = new ArrayList<>();

    FragmentManager(FragmentActivity activity, Fragment parent) {
        mActivity = activity;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment.SavedState saveFragmentInstanceState(Fragment fragment) {
        return fragment.performSaveInstanceState();
    }

    void addFragment(int containerId, Fragment fragment) {
        fragment.mActivity = mActivity;
        fragment.mFragmentManager = this;
        mAdded.add(fragment);

        Bundle savedState = fragment.mSavedFragmentState;
        // onAttach is never called, unlike the support library, which calls it before onCreate.
        fragment.onCreate(savedState);
        // The container is looked up in the parent fragment's view for child fragments, otherwise
        // in the activity.
        ViewGroup container = (ViewGroup) (mParent != null
                ? mParent.mView.findViewById(containerId) : mActivity.findViewById(containerId));
        View view = fragment.onCreateView(LayoutInflater.from(mActivity), container, savedState);
        fragment.mView = view;
        if (view != null) {
            container.addView(view);
            fragment.onViewCreated(view, savedState);
        }
    }

    void removeFragment(Fragment fragment) {
        if (!mAdded.remove(fragment)) {
            return;
        }
        fragment.performPause();
        View view = fragment.mView;
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    void dispatchPause() {
        for (Fragment fragment : new ArrayList<>(mAdded)) {
            fragment.performPause();
        }
    }

    void dispatchSaveInstanceState(Bundle outState) {
        for (int i = 0; i < mAdded.size(); i++) {
            outState.putBundle("fragment:" + i, saveFragmentInstanceState(mAdded.get(i)).mState);
        }
    }
}
