package com.beltadex.ant.ui.view.letterView.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A list sorted by first letter, with optional header and footer rows around the data rows, that
 * a letter side bar can jump through (getPositionForLetter).
 */
public abstract class RecycleViewBaseAdapter<T, U extends BaseRecyclerViewHolder> extends RecyclerView.Adapter<U> {

    protected Context context;
    public List<T> dataList;
    protected RequestManager requestManager;

    public RecycleViewBaseAdapter() {
        this.dataList = new ArrayList<>();
    }

    public RecycleViewBaseAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.requestManager = Glide.with(context);
    }

    /** Shows the given data rows. */
    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /** Rows before the data rows. */
    public int getHeaderCount() {
        return 0;
    }

    /** Rows after the data rows. */
    public int getFooterCount() {
        return 0;
    }

    /** The adapter position of the first row under the letter (a char code), or -1. */
    public int getPositionForLetter(int letter) {
        return -1;
    }

    /** The holder of a data row's view; null where the subclass makes its holders in onCreateViewHolder. */
    public U createItemHolder(View view, int viewType) {
        return null;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + (dataList == null ? 0 : dataList.size()) + getFooterCount();
    }

    /** Shows the given data rows (the same as setDataList). */
    public void setData(List<T> data) {
        setDataList(data);
    }

    /** The letter section the row at the position belongs to. */
    public int getSectionForPosition(int position) {
        return -1;
    }

    /** The holder of a header row's view; null where there are no headers. */
    public U createHeaderViewHolder(View view, int viewType) {
        return null;
    }
}
