/*
 * Shows the 15 levels of one stage as grid cells. Each bind turns the cell position into a global
 * level number and reads that level's OneGame from the Game singleton. It then picks lock, past or
 * unlocked backgrounds, a star image and a text color from Settings. Tapping an unlocked level
 * stores the stage and game in the Game singleton and starts PlayActivity for a result. Tapping a
 * locked level makes that cell blink through one Handler and Runnable. The Handler and Runnable
 * share their counters and target view across all cells.
 */
package com.norbetro.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbetro.HomeActivity;
import com.norbetro.PlayActivity;
import com.norbetro.R;
import com.norbetro.UIAplication;
import com.norbetro.models.Game;
import com.norbetro.models.OneGame;
import com.norbetro.models.Settings;
import com.norbetro.models.Stage;

public class HomeGridAdapter extends RecyclerView.Adapter<HomeGridAdapter.ItemHolder>{

    Stage stage;

    OneGame oneGame;
    int idStar;
    int idMask;
    public HomeGridAdapter(Context context, Stage stage) {
        mContext = context;
        this.stage = stage;
        layoutInflater= LayoutInflater.from(mContext);
    }

    Context mContext;
    LayoutInflater layoutInflater;
    @Override
    public HomeGridAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout inflate=(RelativeLayout) layoutInflater.inflate(R.layout.item_grid_home,parent,false);
        return new ItemHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // The global level is found as position + 1 + (stage index − 1) × 15. For example, stage 2
        // at position 0 gives level 16, which is games index 15.
        final int currentlevel = position+1+(stage.getIndex()-1)*15;
        oneGame = Game.getInstance().games.get(currentlevel-1);
        idMask = 0;
        // In the locked case idStar is not reassigned, so the star view keeps the previous bind's
        // id while it is hidden.
        if (oneGame.isLocked()){
            holder.gameNumberTextView.setVisibility(View.GONE);
            holder.starts.setVisibility(View.GONE);
            idMask = mContext.getResources().getIdentifier("level_lock", "drawable", mContext.getPackageName());
        }else {
            holder.gameNumberTextView.setText(String.valueOf(currentlevel));
            if (oneGame.isLevelPast()){
                idMask = mContext.getResources().getIdentifier("level_past", "drawable", mContext.getPackageName());
                // The star drawable is found by name. For example, 2 stars earned looks up
                // "level_star_2".
                idStar = mContext.getResources().getIdentifier("level_star_"+oneGame.getStarsEarned(), "drawable",  mContext.getPackageName());
                // The stored color has no leading "#", so it is prefixed before parsing.
                holder.gameNumberTextView.setTextColor(Color.parseColor("#"+ Settings.getInstance(mContext).getValue("levelPassedColor")));
            }else{
                idMask = mContext.getResources().getIdentifier("level_unlock", "drawable", mContext.getPackageName());
                idStar = mContext.getResources().getIdentifier("level_star_"+oneGame.getStarsEarned(), "drawable",  mContext.getPackageName());
                holder.gameNumberTextView.setTextColor(Color.parseColor("#"+ Settings.getInstance(mContext).getValue("levelLockedColor")));
            }
            holder.gameNumberTextView.setVisibility(View.VISIBLE);
            holder.starts.setVisibility(View.VISIBLE);
        }

        holder.starts.setImageResource(idStar);

        holder.itemRoot.setBackgroundResource(idMask);
        // The tag carries this cell's game because the field oneGame is overwritten on every bind;
        // the listener reads the game from the tag.
        holder.itemRoot.setTag(oneGame);
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (! ((OneGame)view.getTag()).isLocked()){
                    Game.getInstance().selectedStageindex = stage.getIndex();
                    Game.getInstance().selectedGame = (OneGame)view.getTag();

                    Intent i = new Intent(mContext, PlayActivity.class);
                    ((HomeActivity)mContext).startActivityForResult(i, 1);
                    UIAplication.isPause = false;
                }else{
                    // Tapping a locked level makes that cell blink; only the last tapped view is
                    // tracked, so a cell cut off mid-blink is shown again and its chain removed.
                    if (currentViewForBlink != null)
                        currentViewForBlink.setVisibility(View.VISIBLE);
                    currentViewForBlink = view;
                    // Any pending blink run is removed and the counters are reset, so a new tap
                    // restarts the blink from the beginning instead of running two chains.
                    checkIsRunnableInitialize();
                    customHandler.removeCallbacks(updateTimerThread);
                    numOfBlink = 0;
                    blink = false;
                    customHandler.postDelayed(updateTimerThread, 0);
                }


            }
        });
    }


    /**
     * Creates the handler and runnable lazily on the first locked tap.
     */
    public void checkIsRunnableInitialize(){
        if(customHandler==null)
            initRunnable();
    }

    /**
     * This blink state is shared by all cells, so only one cell blinks at a time.
     */
    View currentViewForBlink;

    int numOfBlink;
    boolean blink;
    /**
     * previousTick holds the last quarter-second seen, so visibility changes at most once per
     * quarter-second.
     */
    int previousTick;

    //UI thread handler driving the blink animation
    private  Handler customHandler;

    public void initRunnable(){

        numOfBlink = 0;
        blink = false;
        previousTick = 0;

        customHandler = new Handler();
        updateTimerThread =  new Runnable() {
            public void run() {
                // The runnable reposts itself with no delay and polls the clock. It toggles only
                // when the value of uptime / 250 changes. Starting with blink false, the runs are:
                // hide, show (count 1), hide, show (2), hide, show (3), hide, show (4). That is
                // eight toggles in about two seconds.
                int tick = (int) (SystemClock.uptimeMillis()/250) ; //in quarter seconds
                if (previousTick != tick){
                    if (blink){
                        numOfBlink++;
                        currentViewForBlink.setVisibility(View.VISIBLE);
                    }else{
                        currentViewForBlink.setVisibility(View.GONE);
                    }
                    blink = !blink;
                    previousTick = tick;
                }

                // The chain stops after the fourth show, so the cell ends visible, and the count
                // is reset for the next tap.
                if (numOfBlink < 4){
                    customHandler.postDelayed(this, 0);
                }else{
                    numOfBlink = 0;
                }

            }
        };

    }
    private Runnable updateTimerThread ;

    @Override
    public int getItemCount() {
        // The fixed count of 15 matches the 15 levels per stage used in the level formula.
        return 15;
    }

    /**
     * ItemHolder is an inner class so it can reach mContext; every holder loads the font asset
     * again when it is created.
     */
    class ItemHolder extends RecyclerView.ViewHolder{
        ImageView starts;
        RelativeLayout itemRoot;
        TextView gameNumberTextView;

        public ItemHolder(View itemView) {
            super(itemView);
            starts = itemView.findViewById(R.id.starts);
            itemRoot = itemView.findViewById(R.id.itemRoot);
            gameNumberTextView = itemView.findViewById(R.id.gameNumberTextView);
            gameNumberTextView.setTypeface(Typeface		.createFromAsset(mContext.getAssets(), "font.otf"));

        }
    }
}
