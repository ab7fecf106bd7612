/*
 * Supplies the pages of a pager, with a fixed count of seven. Each page is a new stage preview
 * fragment, and HomeActivity.isGrid, read at creation time, picks which of the two preview classes
 * is used. The page's position is passed in the fragment's arguments.
 */
package com.norbetro.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lsjwzh.widget.recyclerviewpager.FragmentStatePagerAdapter;
import com.norbetro.HomeActivity;
import com.norbetro.customComponents.StagePreview;
import com.norbetro.customComponents.StagePreview2;

public class FragmentsAdapter extends FragmentStatePagerAdapter {

    public FragmentsAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public Fragment getItem(int position, Fragment.SavedState savedState) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        Fragment fragment=null;
        if (HomeActivity.isGrid){
            fragment =new StagePreview2();
        }else {
            fragment =new StagePreview();
        }
        fragment.setArguments(args);

        // The "index" argument, equal to the position, is added only for a fragment that starts
        // without saved state.
        if(savedState ==null){
            args.putInt("index", position);
            fragment.setArguments(args);
        }

        fragment.setInitialSavedState(savedState);

        return fragment;
    }

    /**
    * Removes fragments whose position is beyond the item count.
    */
    @Override
    public void onDestroyItem(int position, Fragment fragment) {
        // The fragment is removed through its own manager only when its position is at or past the
        // current item count.
        if(position>=getItemCount()) {
            FragmentManager manager = fragment.getFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove(fragment);
            trans.commit();
        }
    }

    @Override
    public int getItemCount() {
        // The count is fixed, so positions run from 0 to 6.
        return 7;
    }
}
