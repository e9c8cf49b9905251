package com.beltadex.ant.ui.view.letterView.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row of a letter-indexed list; rootView is the row's view. */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    public final View rootView;

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }
}
