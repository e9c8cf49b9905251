/*
 * Lists a conversation's audio attachments in a reversed vertical RecyclerView with sticky section
 * headers, fed by cursor loader callbacks through the base MediaOverviewFragment. Each finished
 * load swaps the cursor into the adapter, rebuilds the headers and section sizes, toggles the
 * empty view and reports to mediaListener whether there is content. The first non-empty load after
 * the view is created also scrolls to position 0.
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

import com.beltadex.ant.ui.chatfile.adapter.ChatAutdiosAdapter;
import com.beltadex.ant.util.StickyHeaderDecoration;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.ViewUtil;

@Deprecated
public class ChatAudiosOverviewFragment extends MediaOverviewFragment<Cursor> {

    private LinearLayoutManager layoutManager;

    /**
     * True until a non-empty load has scrolled to position 0; it is reset each time the view is
     * created.
     */
    private boolean firstLoad = true;

    ChatAutdiosAdapter audioAdapter;

    private StickyHeaderDecoration stickyHeader;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.beltadex.ant.R.layout.fragment_chat_attachs_overview,container,false);

        // The adapter starts without a cursor, and its data arrives in onLoadFinished.
        audioAdapter = new ChatAutdiosAdapter(getContext(),null,locale,mediaListener);
        recyclerView = ViewUtil.findChildById(view, R.id.recycler_view);
        emptyView = ViewUtil.findChildById(view, 2131297662);
        recyclerView.setAdapter(audioAdapter);
        // A reversed layout that stacks from the end puts position 0 at the bottom edge.
        layoutManager = new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        stickyHeader = new StickyHeaderDecoration(audioAdapter,false,true);
        recyclerView.addItemDecoration(stickyHeader);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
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
        audioAdapter.clear();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Hands the adapter a null cursor so it stops reading the old one once the loader resets.
        audioAdapter.swapCursor(null);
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
        if (!viewCreated || audioAdapter == null || mediaListener == null) return;
        mediaListener.onEmptyStateChanged(audioAdapter.getItemCount() > 0);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        LogUtil.e("testfileaudio", "load audio finish......................");
        // The cursor is swapped in before the headers and section sizes are recomputed, so both
        // read the new data.
        audioAdapter.swapCursor(cursor);

        if(stickyHeader != null){
            stickyHeader.invalidateHeaders();
        }

        audioAdapter.computeSectionSizes(cursor);

        // For example, a cursor with 4 rows hides the empty view and, on the first load only,
        // scrolls to position 0; a cursor with 0 rows shows the empty view.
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
