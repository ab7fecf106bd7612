/*
 * Builds one page of a paged stage picker. Position 0 shows the multiplayer page, with four
 * board-size cards and three lock overlays. Any later position shows stage position - 1, either as
 * a locked cover with the number of stars needed or as rows of level tiles. A tap on a card or an
 * open tile writes the choice into the shared Game singleton and starts MultiPlayerActivity or
 * PlayActivity for a result, while a tap on a lock overlay opens a full-screen ShopDialog.
 * Game.IS_DIALOG_UP and this page's openedMultiplayer and singlePlayerOpen flags stop a second
 * screen from opening over the first. A tap on anything locked blinks a view through one Handler
 * and Runnable, which are created on first use and cancelled in onPause.
 */
package com.norbetro.customComponents;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norbetro.HomeActivity;
import com.norbetro.MultiPlayerActivity;
import com.norbetro.PlayActivity;
import com.norbetro.R;
import com.norbetro.UIAplication;
import com.norbetro.helpers.PreferencesManager;
import com.norbetro.helpers.SoundManager;
import com.norbetro.models.Game;
import com.norbetro.models.Level;
import com.norbetro.models.OneGame;
import com.norbetro.models.Settings;
import com.norbetro.models.Stage;

public class StagePreview extends Fragment {
    RelativeLayout gridContainer;
    GridLayoutManager gridLayoutManager;
    TableRow.LayoutParams itemParams;
    LayoutInflater layoutInflater;
    LinearLayout listLayout;
    RelativeLayout itemGridHome;
    LinearLayout lockInfo;
    TextView numOfStarsNeed;
    int position;
    View view;
    RelativeLayout pageRoot;
    int idMask;
    int idStar;
    Stage stage;
    boolean openedMultiplayer = false;
    int previousTick;
    private Runnable updateTimerThread;
    private Handler customHandler;
    /**
     * numOfBlink counts finished hide-then-show cycles, blink says whether the next run shows the
     * view, and currentViewForBlink is the view being toggled. All three are shared by every
     * locked tile and by the locked-stage cover of this page, so only one view blinks at a time.
     */
    int numOfBlink;
    boolean blink;
    View currentViewForBlink;
    int mIndex;

    /**
     * Set when a level is launched. Together with openedMultiplayer, it makes the card, lock and
     * open-tile handlers return early.
     */
    boolean singlePlayerOpen = false;

    OneGame oneGame;

    /**
     * Maps the tapped card to a board given as columns by rows: cards6 is 3 by 2, cards18 is 3 by
     * 6, cards30 is 5 by 6 and cards50 is 5 by 10, giving 6, 18, 30 and 50 cards. Any other id
     * leaves selectedLevel unchanged.
     */
    View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (Game.IS_DIALOG_UP) {
                return;
            }

            if (openedMultiplayer) {
                return;
            }
            if (singlePlayerOpen) return;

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

            // This is set before the activity starts, so a quick second tap returns at the guard
            // above instead of launching a second MultiPlayerActivity.
            openedMultiplayer = true;

            Intent intent = new Intent(getActivity(), MultiPlayerActivity.class);

            getActivity().startActivityForResult(intent, 1);

            SoundManager.getInstance(getActivity()).playSounds(R.raw.click);
            UIAplication.isPause = false;
        }
    };

    /**
     * Scans Game.games in order and returns the level of the first game whose level matches both
     * counts, so games that share a board size resolve to the earliest one. When nothing matches
     * it returns null, and the card handler stores that null as selectedLevel.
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

            if (openedMultiplayer) {
                return;
            }
            if (singlePlayerOpen) return;

            // Raised before the dialog shows, so every handler here that checks the static flag
            // ignores taps until onDismiss clears it.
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
                    // The sound and the refresh are wrapped so that a failure there, such as the
                    // activity not being a HomeActivity, still reaches the line that clears
                    // IS_DIALOG_UP.
                    try {
                        SoundManager.getInstance(getActivity()).playSounds(R.raw.popup_exit);
                        ((HomeActivity) getActivity()).updateActivity();
                    }catch(Exception ex) {}
                    Game.IS_DIALOG_UP = false;
                }
            });

            SoundManager.getInstance(getActivity()).playSounds(R.raw.popup_enter);

        }
    };



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment needs its arguments set with an int "position". A value of 0 picks the
        // multiplayer page, and any n above 0 shows entry n - 1 of Game.stages.
        position = getArguments().getInt("position");


        if (position == 0) {
            view = inflater.inflate(R.layout.page_multiplayer, container, false);

            view.findViewById(R.id.cards6).setOnClickListener(onItemClick);
            view.findViewById(R.id.cards6).setSoundEffectsEnabled(false);
            view.findViewById(R.id.cards18).setOnClickListener(onItemClick);
            view.findViewById(R.id.cards18).setSoundEffectsEnabled(false);
            view.findViewById(R.id.cards30).setOnClickListener(onItemClick);
            view.findViewById(R.id.cards30).setSoundEffectsEnabled(false);
            view.findViewById(R.id.cards50).setOnClickListener(onItemClick);
            view.findViewById(R.id.cards50).setSoundEffectsEnabled(false);

            view.findViewById(R.id.unlock18).setOnClickListener(onLockClick);
            view.findViewById(R.id.unlock18).setSoundEffectsEnabled(false);
            view.findViewById(R.id.unlock30).setOnClickListener(onLockClick);
            view.findViewById(R.id.unlock30).setSoundEffectsEnabled(false);
            view.findViewById(R.id.unlock50).setOnClickListener(onLockClick);
            view.findViewById(R.id.unlock50).setSoundEffectsEnabled( false );

            // The preference keys "18", "30" and "50" record whether that board size is unlocked.
            // A missing key reads as false, which leaves the lock overlay covering its card.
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
            view = inflater.inflate(R.layout.page_home_2, container, false);
            gridContainer = view.findViewById(R.id.gridContainer);
            pageRoot = view.findViewById(R.id.pageRoot);
            // A locked stage gets the lock background, hides the level grid and shows how many
            // stars it needs. A tap anywhere on the page then blinks that number.
            if (Game.getInstance().stages.get(position - 1).isLocked(getContext())) {
                int id = getResources().getIdentifier("lock_popup", "drawable", getActivity().getPackageName());
                pageRoot.setBackgroundResource(id);
                gridContainer.setVisibility(View.GONE);

                numOfStarsNeed = view.findViewById(R.id.numOfStarsNeed);
                lockInfo = view.findViewById(R.id.lockInfo);
                lockInfo.setVisibility(View.VISIBLE);
                numOfStarsNeed.setText(String.valueOf(Game.getInstance().stages.get(position - 1).getNeedToUnlock()));
                numOfStarsNeed.setTypeface(HomeActivity.typeface);

                // The settings value is stored without a leading #, so one is prefixed here.
                // Color.parseColor throws IllegalArgumentException if the resulting string is not
                // a valid color.
                numOfStarsNeed.setTextColor(Color.parseColor("#" + Settings.getInstance(getActivity()).getValue("unlockAtStarsColor")));
                view.setSoundEffectsEnabled(false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // if playing animation, then don't play sound (animation blink star)
                        // because two same sound will overlay
                        if (!animationStarted) {
                            SoundManager.getInstance(getActivity()).playSounds(R.raw.level_locked);
                        }
                        // Makes any tile left hidden mid-blink visible again before the star count
                        // becomes the blinking view.
                        setCurrentViewForBlink(numOfStarsNeed);

                        checkIsRunnableInitialize();
                        // Pending runs are removed before posting so that only one blink chain
                        // runs. Unlike the tile handler, this one does not reset numOfBlink or
                        // blink, so a tap during a blink continues the running count instead of
                        // restarting it.
                        customHandler.removeCallbacks(updateTimerThread);
                        customHandler.post(updateTimerThread);
                        animationStarted = true;
                    }
                });
            } else {
                int id = getResources().getIdentifier("bg_home_popup", "drawable", getActivity().getPackageName());
                pageRoot.setBackgroundResource(id);
                gridContainer.setVisibility(View.VISIBLE);

                listLayout = view.findViewById(R.id.listLayout);
                layoutInflater = LayoutInflater.from(getActivity());
                stage = Game.getInstance().stages.get(position - 1);


                // Each child of listLayout is a row that receives three tiles. The tile index row
                // * 3 + col therefore runs 0, 1, 2 in the first row and 3, 4, 5 in the second.
                for (int row = 0; row < listLayout.getChildCount(); row++) {
                    LinearLayout rowLayout = (LinearLayout) listLayout.getChildAt(row);
                    for (int col = 0; col < 3; col++) {
                        itemGridHome = (RelativeLayout) layoutInflater.inflate(R.layout.item_grid_home, null);
                        // A width of 0 with a weight of 1 shares each row's width equally among
                        // its three tiles.
                        itemParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                        itemGridHome.setLayoutParams(itemParams);


                        bindItem(itemGridHome, row * 3 + col);

                        rowLayout.addView(itemGridHome);
                    }
                }
            }

        }
        return view;
    }
    boolean animationStarted = false;


    /**
     * Turns a tile index within the stage into a 1-based game number, then styles the tile as
     * locked, passed or open and attaches its click handling.
     */
    public void bindItem(RelativeLayout item, int position) {

        // Stages hold 15 games each and stage indices start at 1. For example, in stage 2, tile 4
        // gives realPosition 4 + 1 + 15 = 20, which is read from games index 19.
        int realPosition = position + 1 + (stage.getIndex() - 1) * 15;
        oneGame = Game.getInstance().games.get(realPosition - 1);

        // oneGame, idMask and idStar are fields that every tile reuses, so each call overwrites
        // them.
        idMask = 0;
        if (oneGame.isLocked()) {
            item.findViewById(R.id.gameNumberTextView).setVisibility(View.GONE);
            item.findViewById(R.id.starts).setVisibility(View.GONE);
            idMask = getResources().getIdentifier("level_lock", "drawable", getActivity().getPackageName());
        } else {
            ((TextView) item.findViewById(R.id.gameNumberTextView)).setText(String.valueOf(realPosition));

            if (oneGame.isLevelPast()) {
                idMask = getResources().getIdentifier("level_past", "drawable", getActivity().getPackageName());
                // The star image name is built from the number of stars earned, so 2 stars selects
                // level_star_2. getIdentifier returns 0 when no drawable has that name.
                idStar = getResources().getIdentifier("level_star_" + oneGame.getStarsEarned(), "drawable", getActivity().getPackageName());

                ((TextView) item.findViewById(R.id.gameNumberTextView)).setTextColor(Color.parseColor("#" + Settings.getInstance(getActivity()).getValue("levelPassedColor")));
            } else {
                idMask = getResources().getIdentifier("level_unlock", "drawable", getActivity().getPackageName());
                idStar = getResources().getIdentifier("level_star_" + oneGame.getStarsEarned(), "drawable", getActivity().getPackageName());
                ((TextView) item.findViewById(R.id.gameNumberTextView)).setTextColor(Color.parseColor("#" + Settings.getInstance(getActivity()).getValue("levelLockedColor")));
            }

            item.findViewById(R.id.gameNumberTextView).setVisibility(View.VISIBLE);
            item.findViewById(R.id.starts).setVisibility(View.VISIBLE);

        }

        ((ImageView) item.findViewById(R.id.starts)).setImageResource(idStar);
        item.findViewById(R.id.itemRoot).setBackgroundResource(idMask);
        // The tag carries this tile's own game to the listener. By the time the tile is tapped,
        // the oneGame field holds whichever tile was bound last.
        item.findViewById(R.id.itemRoot).setTag(oneGame);
        item.findViewById(R.id.itemRoot).setSoundEffectsEnabled(false);
        item.findViewById(R.id.itemRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!((OneGame) view.getTag()).isLocked()) {

                    if (Game.IS_DIALOG_UP) {
                        return;
                    }

                    if (openedMultiplayer) {
                        return;
                    }

                    if (singlePlayerOpen) return;

                    // The flag is set before launching so a second tap is ignored. The chosen
                    // stage index and game are stored on the Game singleton before PlayActivity
                    // starts.
                    singlePlayerOpen = true;

                    Game.getInstance().selectedStageindex = stage.getIndex();
                    Game.getInstance().selectedGame = (OneGame) view.getTag();

                    Intent intent = new Intent(getActivity(), PlayActivity.class);

                    getActivity().startActivityForResult(intent, 1);

                    SoundManager.getInstance(getActivity()).playSounds(R.raw.click);
                    UIAplication.isPause = false;
                } else {


                    // if playing animation, then don't play sound (animation blink star)
                    // because two same sound will overlay
                    if (!animationStarted || view != currentViewForBlink ) {
                        SoundManager.getInstance(getActivity()).playSounds(R.raw.level_locked);
                    }
                    // A locked tile restarts the blink from zero. The previous view is made
                    // visible, pending runs are removed and the counters are cleared before a
                    // fresh chain is posted at once.
                    setCurrentViewForBlink(view);
                    checkIsRunnableInitialize();
                    customHandler.removeCallbacks(updateTimerThread);
                    numOfBlink = 0;
                    blink = false;
                    previousTick = 0;
                    customHandler.post(updateTimerThread);
                    animationStarted = true;
                }
            }
        });

    }

    /**
     * Makes the previously blinking view visible again and remembers the new one.
     */
    public void setCurrentViewForBlink(View view) {
        if (currentViewForBlink != null) {
            currentViewForBlink.setVisibility(View.VISIBLE);
        }
        currentViewForBlink = view;
    }

    /**
     * Creates the blink handler and runnable on first use.
     */
    public void checkIsRunnableInitialize() {
        if (customHandler == null) {
            initRunnable();
        }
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

    /**
     * Creates the handler and the runnable that blinks the current view.
     */
    public void initRunnable() {
        numOfBlink = 0;
        blink = false;
        customHandler = new Handler();

        // Each run toggles the view, and numOfBlink rises on each shown half: hide, show (1),
        // hide, show (2), and so on. The eighth run reaches 4 and stops the chain with the view
        // visible, about 1.75 seconds after the first run because seven waits of 250 ms separate
        // the runs. blink ends false, so the next chain starts by hiding.
        updateTimerThread = new Runnable() {

            public void run() {

                if (blink) {
                    numOfBlink++;
                    currentViewForBlink.setVisibility(View.VISIBLE);
                } else {
                    currentViewForBlink.setVisibility(View.INVISIBLE);
                }
                blink = !blink;
                if (numOfBlink < 4) {
                    customHandler.postDelayed(this, 250);
                } else {
                    numOfBlink = 0;
                    // Clearing the flag here lets the next locked tap play its sound again.
                    animationStarted = false;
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
