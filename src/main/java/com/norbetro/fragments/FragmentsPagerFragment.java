/*
 * Hosts a horizontal pager. The layout is inflated once and its root is kept across view
 * re-creation. Each onViewCreated builds a FragmentsAdapter over the child fragment manager and
 * hands it, the pager view and this fragment to a RecycleViewController, which sets up layout,
 * padding and scaling.
 */
package com.norbetro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.norbetro.R;
import com.norbetro.adapters.FragmentsAdapter;
import com.norbetro.helpers.RecycleViewController;

public class FragmentsPagerFragment extends Fragment {
    public static boolean PAGE_CHANGED;
    public static int PREVIOUS_PAGE;
    private View mViewRoot;

    public RecyclerViewPager recyclerView;
    RecycleViewController recycleViewController;
    public FragmentsAdapter mFragmentsAdapter;


    public FragmentsPagerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // After the first inflation the root is reused. If it is still attached to an old parent
        // it is detached first, because a view that already has a parent cannot be added to
        // another container.
        if (mViewRoot == null) {
            mViewRoot = inflater.inflate(R.layout.layout_horizontal, container, false);
        } else if (mViewRoot.getParent() != null) {
            ((ViewGroup) mViewRoot.getParent()).removeView(mViewRoot);
        }
        return mViewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.list);

        mFragmentsAdapter = new FragmentsAdapter(getChildFragmentManager());
        recycleViewController = new RecycleViewController(recyclerView, getActivity(), mFragmentsAdapter, this);
    }

}
