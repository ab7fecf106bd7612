/*
 * Marked @Deprecated, this fragment builds a stage page much like StagePreview. Position 0 wires
 * the same multiplayer cards and lock overlays, and later positions show either a locked-stage
 * cover or a three-column RecyclerView filled by a HomeGridAdapter for stage position - 1. A card
 * tap sets Game.selectedLevel and starts MultiPlayerActivity for a result, and a lock tap opens a
 * full-screen ShopDialog guarded by Game.IS_DIALOG_UP. A tap on a locked cover blinks the star
 * count through a Handler created on first use. Its runnable reposts itself with no delay and
 * toggles the view only when a 250 ms clock tick changes.
 */
package com.norbetro.customComponents;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbetro.HomeActivity;
import com.norbetro.MultiPlayerActivity;
import com.norbetro.R;
import com.norbetro.UIAplication;
import com.norbetro.adapters.HomeGridAdapter;
import com.norbetro.helpers.PreferencesManager;
import com.norbetro.models.Game;
import com.norbetro.models.Level;
import com.norbetro.models.OneGame;
import com.norbetro.models.Settings;

@Deprecated
public class StagePreview2 extends Fragment {
    RelativeLayout gridContainer;
    RecyclerView gridLayout;
    GridLayoutManager gridLayoutManager;

    int position;
    View view;
    RelativeLayout pageRoot;
    LinearLayout lockInfo;
    TextView numOfStarsNeed;

    int previousTick;
    private Runnable updateTimerThread;
    private Handler customHandler;
    int numOfBlink;
    boolean blink;
    View currentViewForBlink;
    int mIndex;


    /**
     * Uses the same board mapping as StagePreview: cards6 is 3 by 2, cards18 is 3 by 6, cards30 is
     * 5 by 6 and cards50 is 5 by 10. Any other id leaves selectedLevel unchanged.
     */
    View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.cards6:
                    Game.getInstance().selectedLevel = findLevelWith(3,2);
                    break;
                case R.id.cards18:
                    Game.getInstance().selectedLevel = findLevelWith(3,6);

                    break;
                case R.id.cards30:
                    Game.getInstance().selectedLevel = findLevelWith(5,6);

                    break;
                case R.id.cards50:
                    Game.getInstance().selectedLevel = findLevelWith(5,10);
                    break;
                default:
                    break;
            }

            Intent intent = new Intent(getActivity(), MultiPlayerActivity.class);

            getActivity().startActivityForResult(intent, 1);

            UIAplication.isPause = false;
        }
    };

    /**
     * The first game whose level matches both counts wins. It returns null when none does.
     */
    public Level findLevelWith(int col, int row) {
        for (OneGame game : Game.getInstance().games) {
            if (game.getMyLevel().getRow() == row && game.getMyLevel().getCol() == col) {
                return game.getMyLevel();
            }
        }
        return null;
    }

    View.OnClickListener onLockClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (Game.IS_DIALOG_UP) {
                return;
            }

            // The flag is raised before the dialog shows and cleared only in onDismiss, so another
            // lock tap while the dialog is up returns at the check above.
            Game.IS_DIALOG_UP = true;
            ShopDialog shopDialog = new ShopDialog(getActivity());
            shopDialog.show();
            shopDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            shopDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            shopDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog){
                    // Catching here means IS_DIALOG_UP is still cleared if the activity is not a
                    // HomeActivity or if the refresh throws.
                    try {
                        ((HomeActivity) getActivity()).updateActivity();
                    }catch(Exception ex) {}
                    Game.IS_DIALOG_UP = false;
                }
            });

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A position of 0 picks the multiplayer page, and n above 0 shows entry n - 1 of
        // Game.stages.
        position = getArguments().getInt("position");


        if (position == 0) {
            view = inflater.inflate(R.layout.page_multiplayer, container, false);

            view.findViewById(R.id.cards6).setOnClickListener(onItemClick);
            view.findViewById(R.id.cards18).setOnClickListener(onItemClick);
            view.findViewById(R.id.cards30).setOnClickListener(onItemClick);
            view.findViewById(R.id.cards50).setOnClickListener(onItemClick);

            view.findViewById(R.id.unlock18).setOnClickListener(onLockClick);
            view.findViewById(R.id.unlock30).setOnClickListener(onLockClick);
            view.findViewById(R.id.unlock50).setOnClickListener(onLockClick);

            // A preference key that is true hides the lock overlay for that board size. A missing
            // key reads as false.
            if (PreferencesManager.getInstance(getActivity()).getBooleanValue("18", false)) {
                view.findViewById(R.id.unlock18).setVisibility(View.GONE);
            }
            if (PreferencesManager.getInstance(getActivity()).getBooleanValue("30", false)) {
                view.findViewById(R.id.unlock30).setVisibility(View.GONE);
            }
            if (PreferencesManager.getInstance(getActivity()).getBooleanValue("50", false)) {
                view.findViewById(R.id.unlock50).setVisibility(View.GONE);
            }

        } else {
            view = inflater.inflate(R.layout.page_home, container, false);
            gridContainer = view.findViewById(R.id.gridContainer);
            pageRoot = view.findViewById(R.id.pageRoot);
            if (Game.getInstance().stages.get(position - 1).isLocked(getContext())) {
                int id = getResources().getIdentifier("lock_popup", "drawable", getActivity().getPackageName());
                pageRoot.setBackgroundResource(id);
                gridContainer.setVisibility(View.GONE);

                numOfStarsNeed = view.findViewById(R.id.numOfStarsNeed);
                lockInfo = view.findViewById(R.id.lockInfo);
                lockInfo.setVisibility(View.VISIBLE);
                numOfStarsNeed.setText(String.valueOf(Game.getInstance().stages.get(position - 1).getNeedToUnlock()));
                numOfStarsNeed.setTypeface(HomeActivity.typeface);
                // The stored color has no leading #, so one is added before parsing.
                numOfStarsNeed.setTextColor(Color.parseColor("#" +Settings.getInstance(getActivity()).getValue("unlockAtStarsColor") )  );
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentViewForBlink = numOfStarsNeed;
                        checkIsRunnableInitialize();
                        // The delay is 0, so the runnable starts at once. A pending run is removed
                        // first, so repeated taps keep one chain.
                        customHandler.removeCallbacks(updateTimerThread);
                        customHandler.postDelayed(updateTimerThread, 0);
                    }
                });
            } else {
                int id = getResources().getIdentifier("bg_home_popup", "drawable", getActivity().getPackageName());
                pageRoot.setBackgroundResource(id);
                gridContainer.setVisibility(View.VISIBLE);

                gridLayout = view.findViewById(R.id.gridLayout);
                // The adapter is given stage position - 1 and fills the grid. setHasFixedSize
                // tells the RecyclerView that adapter changes will not change its own size.
                gridLayout.setAdapter(new HomeGridAdapter(getActivity(), Game.getInstance().stages.get(position - 1)));
                gridLayoutManager = new GridLayoutManager(getActivity(), 3);
                gridLayout.setLayoutManager(gridLayoutManager);
                gridLayout.setHasFixedSize(true);
            }

        }


        return view;
    }


    @Override
    public void onPause() {
        if (customHandler != null) {
            customHandler.removeCallbacks(updateTimerThread);
        }
        // A blink cut off in its hidden half would leave the view hidden.
        if (currentViewForBlink != null) {
            currentViewForBlink.setVisibility(View.VISIBLE);
        }
        super.onPause();
    }

    public void checkIsRunnableInitialize() {
        if (customHandler == null) {
            initRunnable();
        }
    }

    public void initRunnable() {
        numOfBlink = 0;
        blink = false;
        // previousTick starts at 0, so the tick of the first run differs from it and the view
        // hides immediately.
        previousTick = 0;
        customHandler = new Handler();

        updateTimerThread = new Runnable() {

            public void run() {
                // Dividing uptime by 250 gives a tick that changes every 250 ms. For example, any
                // uptime from 1000 to 1249 ms gives tick 4, and runs within the same tick only
                // repost.
                int tick = (int) (SystemClock.uptimeMillis() / 250);
                if (previousTick != tick) {

                    if (blink) {
                        numOfBlink++;
                        currentViewForBlink.setVisibility(View.VISIBLE);
                    } else {
                        currentViewForBlink.setVisibility(View.INVISIBLE);
                    }
                    blink = !blink;
                    previousTick = tick;
                }
                // Reposting with zero delay checks the clock on each pass of the main thread until
                // the fourth shown half. That lands 1.5 to 1.75 seconds after the first toggle,
                // because seven tick changes are needed. The view is then left visible, numOfBlink
                // returns to 0 and blink stays false for the next chain.
                if (numOfBlink < 4) {
                    customHandler.postDelayed(this, 0);
                } else {
                    numOfBlink = 0;
                }


            }

        };
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", mIndex);
    }
}
