/*
 * Lists a conversation's documents in a reversed vertical RecyclerView with sticky section
 * headers, fed by cursor loader callbacks through the base MediaOverviewFragment. Each finished
 * load swaps the cursor into the adapter, rebuilds the headers and section sizes, toggles the
 * empty view and reports to mediaListener whether there is content. A scroll listener decides
 * whether a load jumps back to position 0, so a reader who has scrolled away keeps their place.
 */
package com.beltadex.ant.ui.chatfile;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.legacy.preference.R;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.ui.chatfile.adapter.ChatDocsAdapter;
import com.beltadex.ant.util.StickyHeaderDecoration;

import com.beltadex.ant.util.ViewUtil;

@Deprecated
public class ChatDocsOverviewFragment extends MediaOverviewFragment<Cursor> {

    /**
     * Decides whether the next non-empty load jumps to position 0. It starts true and is then set
     * by the scroll listener.
     */
    private boolean firstLoad = true;

    ChatDocsAdapter docsAdapter;

    private StickyHeaderDecoration stickyHeader;

    private LinearLayoutManager layoutManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.beltadex.ant.R.layout.fragment_chat_docs_overview,container,false);
        // The adapter starts without a cursor and is also handed the RecyclerView it is attached
        // to.
        docsAdapter = new ChatDocsAdapter(getContext(),null,locale,mediaListener);
        recyclerView = ViewUtil.findChildById(view, R.id.recycler_view);
        emptyView = ViewUtil.findChildById(view, 2131297663);
        docsAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(docsAdapter);
        // With no item animator, cursor swaps redraw the rows without change animations.
        recyclerView.setItemAnimator(null);
        // A reversed layout that stacks from the end puts position 0 at the bottom edge.
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL,true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        stickyHeader = new StickyHeaderDecoration(docsAdapter,false,true);
        recyclerView.addItemDecoration(stickyHeader);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Near the start, with the first visible position at 0 or 1, the next load snaps
                // back to 0. From position 5, say, the flag becomes false and the reader's place
                // is kept.
                firstLoad = layoutManager.findFirstVisibleItemPosition() < 2;
            }
        });

        // A recreated view scrolls to the start again on its next non-empty load.
        firstLoad = true;

        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        docsAdapter.release();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Hands the adapter a null cursor so it stops reading the old one once the loader resets.
        docsAdapter.swapCursor(null);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        updateEmptyState();
    }

    /**
     * Skips until the view exists and both the adapter and the listener are set, then reports true
     * when the adapter holds at least one item.
     */
    public void updateEmptyState() {
        if (!viewCreated || docsAdapter == null || mediaListener == null) return;
        mediaListener.onEmptyStateChanged(docsAdapter.getItemCount() > 0);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The cursor is swapped in before the headers and section sizes are recomputed, so both
        // read the new data.
        docsAdapter.swapCursor(cursor);

        if(stickyHeader != null){
            stickyHeader.invalidateHeaders();
        }

        docsAdapter.computeSectionSizes(cursor);

        // An empty cursor shows the empty view; otherwise the empty view is hidden and the list
        // scrolls to 0 only while firstLoad holds.
        if(cursor.getCount() > 0){
            emptyView.setVisibility(View.GONE);
            if (firstLoad) {
                firstLoad = false;
                layoutManager.scrollToPosition(0);
            }
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }

        updateEmptyState();
    }
}
