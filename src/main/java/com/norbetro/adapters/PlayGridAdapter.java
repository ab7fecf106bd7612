/*
 * Supplies a given number of play-grid cells. Each cell is inflated from item_grid_play, and its
 * card image is looked up once when the holder is created. Binding sets nothing per position, so
 * every cell shows the layout as inflated.
 */
package com.norbetro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norbetro.R;

public class PlayGridAdapter extends RecyclerView.Adapter<PlayGridAdapter.ItemHolder> {
    Context mContext;
    /**
     * The element count is fixed at construction, and getItemCount returns it as it is; 0 gives an
     * empty grid.
     */
    public PlayGridAdapter(Context context, int numOfElements) {
        mContext = context;
        this.numOfElements = numOfElements;
        layoutInflater= LayoutInflater.from(mContext);
    }

    LayoutInflater layoutInflater;
    int numOfElements;
    int idStar;
    int idMask;
    @Override
    public PlayGridAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout inflate=(RelativeLayout) layoutInflater.inflate(R.layout.item_grid_play,parent,false);
        return new ItemHolder(inflate);
    }


    @Override
    public int getItemCount() {
        return numOfElements;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {

    }

    /**
     * The holder only caches the card ImageView so other code can reach it without another lookup.
     */
    class ItemHolder extends RecyclerView.ViewHolder{
        ImageView card;
        public ItemHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);

        }
    }
}
