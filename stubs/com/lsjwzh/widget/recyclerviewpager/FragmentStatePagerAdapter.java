/*
 * Stand-in for com.lsjwzh.widget.recyclerviewpager.FragmentStatePagerAdapter, which no registry
 * here serves: each page of a RecyclerViewPager is a frame holding a fragment from getItem. A
 * page that leaves the screen saves its fragment's state, which getItem gets back when the page
 * returns.
 */
package com.lsjwzh.widget.recyclerviewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class FragmentStatePagerAdapter extends RecyclerView.Adapter<FragmentStatePagerAdapter.PageHolder> {

    private final FragmentManager mFragmentManager;
    private final SparseArray<Fragment.SavedState> mStates = new SparseArray<>();

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position, Fragment.SavedState savedState);

    public void onDestroyItem(int position, Fragment fragment) {
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout page = new FrameLayout(parent.getContext());
        page.setId(View.generateViewId());
        page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new PageHolder(page);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        holder.position = position;
    }

    /** The frame is in the pager now, so the fragment manager finds it as the container. */
    @Override
    public void onViewAttachedToWindow(PageHolder holder) {
        int position = holder.position;
        holder.fragment = getItem(position, mStates.get(position));
        mStates.remove(position);
        mFragmentManager.beginTransaction().add(holder.itemView.getId(), holder.fragment, null).commit();
    }

    @Override
    public void onViewDetachedFromWindow(PageHolder holder) {
        Fragment fragment = holder.fragment;
        if (fragment == null) {
            return;
        }
        holder.fragment = null;
        mStates.put(holder.position, mFragmentManager.saveFragmentInstanceState(fragment));
        mFragmentManager.beginTransaction().remove(fragment).commit();
        onDestroyItem(holder.position, fragment);
    }

    public static class PageHolder extends RecyclerView.ViewHolder {
        int position;
        Fragment fragment;

        PageHolder(View itemView) {
            super(itemView);
        }
    }
}
