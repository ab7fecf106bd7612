/*
 * Stand-in for the support library's FragmentTransaction: a list of adds and removes that
 * commit() applies, in order, at once. A transaction that is never committed does nothing.
 */
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {

    private final FragmentManager mManager;
    private final ArrayList<Runnable> mOps = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(final int containerViewId, final Fragment fragment, String tag) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                mManager.addFragment(containerViewId, fragment);
            }
        });
        return this;
    }

    public FragmentTransaction remove(final Fragment fragment) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                mManager.removeFragment(fragment);
            }
        });
        return this;
    }

    /**
     * Applies ops at once, unlike the library, which schedules them.
     */
    public int commit() {
        for (Runnable op : mOps) {
            op.run();
        }
        mOps.clear();
        return 0;
    }
}
