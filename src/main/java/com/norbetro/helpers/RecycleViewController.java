/*
 * Configures a RecyclerViewPager as a horizontal carousel. It computes a size-dependent scale and
 * the screen size into public static fields, then sets a horizontal LinearLayoutManager, side
 * padding and the adapter, and opens on position 1. Listeners then set the visible pages' scale on
 * every scroll and layout change. Each new controller rewrites the static fields.
 */
package com.norbetro.helpers;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.norbetro.adapters.FragmentsAdapter;

public class RecycleViewController {

    RecyclerViewPager recyclerView;
    FragmentsAdapter mFragmentsAdapter;
    public static float scale;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    /**
     * scale starts at the display density; it is doubled when the physical diagonal exceeds 9
     * inches and raised by half above 6. For 1600×2560 at 320 dpi the diagonal is about 3019 px,
     * or 9.43 inches, so a density of 2 becomes 4. For 1080×1920 at 480 dpi it is about 4.59
     * inches, so the density stays as it is.
     */
    public void setScale(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        double screenDiagonal = Math.sqrt(displayMetrics.widthPixels * displayMetrics.widthPixels + displayMetrics.heightPixels * displayMetrics.heightPixels);
        double screenSize = screenDiagonal / displayMetrics.densityDpi;
        this.scale = displayMetrics.density;
        if (screenSize > 9) {
            this.scale = scale * 2f;
        } else if (screenSize > 6) {
            this.scale = (float) (scale * 1.5d);
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        SCREEN_WIDTH = size.x;
        SCREEN_HEIGHT = size.y;
    }

    /**
     * view cycling and controller
     * set and scale it and set condition
     */
    public RecycleViewController(RecyclerViewPager recyclerView, final Context mContext, FragmentsAdapter mFragmentsAdapter, final Fragment fragment) {
        // Must run first, because the padding below reads the SCREEN_WIDTH set here.
        setScale(mContext);
        this.recyclerView = recyclerView;

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

        this.recyclerView.setLayoutManager(layoutManager);
        // Each side gets 9/64 of the screen width. On a 1080 px screen that is 1080 × 0.140625 =
        // 151.875, truncated to 151 px per side.
        this.recyclerView.setPadding((int) (SCREEN_WIDTH * 0.140625f), 0, (int) (SCREEN_WIDTH * 0.140625f), 0);

        this.mFragmentsAdapter = mFragmentsAdapter;
        this.recyclerView.setAdapter(mFragmentsAdapter);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLongClickable(true);

        // Opens on adapter position 1 rather than on the first item.
        this.recyclerView.scrollToPosition(1);

        this.recyclerView.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {


            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each scroll measures the first attached child, then gives every attached child
                // 98% width scale and full height. This happens on whichever side of the
                // half-visible offset its left edge falls.
                int firstItem = 0;
                int childCount = recyclerView.getChildCount();

                int v_width = recyclerView.getChildAt(firstItem).getWidth();
                int f_half_visible = ((recyclerView.getWidth() - v_width) / 2);
                for (int i = 0; i < childCount; i++) {
                    View v = recyclerView.getChildAt(i);
                    if (v.getLeft() <= f_half_visible) {
                        v.setScaleX(0.98f);
                        v.setScaleY(1.0f);

                    } else {// its right neighbour
                        v.setScaleX(0.98f);
                        v.setScaleY(1.0f);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

        });

        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // With fewer than three children and a second one attached, only the child away
                // from the current page is narrowed: child 1 on position 0, otherwise child 0.
                // With three or more, children 0 and 2, on either side of the middle, are
                // narrowed.
                if (recyclerView.getChildCount() < 3) {
                    if (recyclerView.getChildAt(1) != null) {
                        if (recyclerView.getCurrentPosition() == 0) {
                            View v1 = recyclerView.getChildAt(1);
                            v1.setScaleY(1f);
                            v1.setScaleX(0.98f);
                        } else {
                            View v1 = recyclerView.getChildAt(0);
                            v1.setScaleY(1f);
                            v1.setScaleX(0.98f);
                        }
                    }

                } else {
                    if (recyclerView.getChildAt(0) != null) {
                        View v1 = recyclerView.getChildAt(0);
                        v1.setScaleX(0.98f);
                        v1.setScaleY(1f);
                    }
                    if (recyclerView.getChildAt(2) != null) {
                        View v1 = recyclerView.getChildAt(2);
                        v1.setScaleY(1f);
                        v1.setScaleX(0.98f);
                    }
                }
            }
        });


    }

}
