/*
 * Stand-in for com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager, which no registry here
 * serves: a horizontal RecyclerView that settles on whole pages and reports page changes.
 */
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Snaps to whichever page's centre is nearest the middle once scrolling stops, and tells listeners
 * when the page number changes. The library's pager also weighs fling speed and a trigger offset
 * to choose the page, which this one does not.
 */
public class RecyclerViewPager extends RecyclerView {

    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }

    private final ArrayList<OnPageChangedListener> mPageListeners = new ArrayList<>();
    private int mCurrentPosition;

    public RecyclerViewPager(Context context) {
        super(context);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        mPageListeners.add(listener);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        setCurrentPosition(position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        super.smoothScrollToPosition(position);
        setCurrentPosition(position);
    }

    /** After a drag or fling, settles on the page whose centre is nearest the middle. */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || getChildCount() == 0) {
            return;
        }
        int middle = getWidth() / 2;
        View nearest = getChildAt(0);
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (Math.abs(centerOf(child) - middle) < Math.abs(centerOf(nearest) - middle)) {
                nearest = child;
            }
        }
        int offset = centerOf(nearest) - middle;
        if (offset != 0) {
            smoothScrollBy(offset, 0);
        }
        setCurrentPosition(getChildAdapterPosition(nearest));
    }

    private static int centerOf(View child) {
        return (child.getLeft() + child.getRight()) / 2;
    }

    private void setCurrentPosition(int position) {
        if (position == mCurrentPosition || position == NO_POSITION) {
            return;
        }
        int oldPosition = mCurrentPosition;
        mCurrentPosition = position;
        for (OnPageChangedListener listener : mPageListeners) {
            listener.OnPageChanged(oldPosition, position);
        }
    }
}
