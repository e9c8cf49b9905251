/*
 * Shows a conversation's media in a sticky-header grid, fed by a BucketedThreadMediaLoader.
 * onCreateView builds the grid, keeps it invisible and shows a progress dialog. onCreateLoader
 * creates the loader and subscribes to its observable through observeLoader, so results arrive in
 * the observer's onNext rather than in onLoadFinished. onNext fills the adapter, toggles the empty
 * view and may scroll to the end, using the scroll-tracked nearBottom flag and the counts saved
 * from the previous emission.
 */
package com.beltadex.ant.ui.chatfile;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager;
import com.beltadex.ant.R;
import com.beltadex.ant.database.loaders.BucketedThreadMediaLoader;
import com.beltadex.ant.ui.chatfile.adapter.ChatAlbumAdapter;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.mms.AvatarCacheFactory;
import com.beltadex.ant.util.ViewUtil;
import com.beltadex.ant.util.rx.ResultObserver;

@Deprecated
public class ChatAlbumOverviewFragment extends MediaOverviewFragment<BucketedThreadMediaLoader.BucketedMediaSource> {

    /**
     * Created in onCreateView; onDestroyView clears it and onLoaderReset swaps its source.
     */
    public ChatAlbumAdapter          adapter;
    public StickyHeaderGridLayoutManager layoutManager;
    /**
     * Starts true so the first load can auto-scroll; after that only the scroll listener updates
     * it.
     */
    public boolean                   nearBottom            = true;
    /**
     * Stays true until the first auto-scroll, which forces that one scroll whatever the other
     * conditions are.
     */
    public boolean                   needsInitialScroll    = true;
    /**
     * Saved after each non-empty emission so the next one can tell whether items were added.
     */
    public int                       lastItemCount;
    public boolean                   lastRowComplete;

    /**
     * Does nothing until the fragment is ready and both adapter and listener exist, then reports
     * whether the adapter holds any items.
     */
    public void updateEmptyState() {
        if (!isReady || adapter == null || mediaListener == null)
            return;
        mediaListener.onEmptyStateChanged(adapter.getItemCount() > 0);
    }

    @Override @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_chat_album_layout, container, false);
        recyclerView = (RecyclerView) ViewUtil.findById(result, R.id.recycler_view);
        emptyView = ViewUtil.findById(result, (R.id.emptyView));

        // Column count comes from a resource, so onConfigurationChanged builds a new manager to
        // read it again.
        this.layoutManager = new StickyHeaderGridLayoutManager(getResources().getInteger(R.integer.count_sticky_album));
        this.adapter = new ChatAlbumAdapter(getContext(), AvatarCacheFactory.with(this), new BucketedThreadMediaLoader.BucketedMediaSource(getContext()), locale, recipient, mediaListener);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                // Reads the layoutManager field on every scroll, so it also uses a manager
                // replaced in onConfigurationChanged; with 20 items the threshold is 16.
                nearBottom = layoutManager.p() > (adapter.getItemCount() - 4);

            }
        });
        // Stays hidden behind the progress dialog until the first onNext makes it visible and
        // dismisses the dialog.
        recyclerView.setVisibility(View.INVISIBLE);
        ProgressDialogUtil.show(result.getContext());

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.clear();
    }

    @Override
    public void onLoadFinished(Loader<BucketedThreadMediaLoader.BucketedMediaSource> loader, BucketedThreadMediaLoader.BucketedMediaSource data) {
        // Results are handled by the observer registered in observeLoader.
    }

    @Override
    public Loader<BucketedThreadMediaLoader.BucketedMediaSource> onCreateLoader(int id, Bundle args) {
        BucketedThreadMediaLoader loader = new BucketedThreadMediaLoader(getContext(), recipient.getAddress());
        // Subscribing here, before the loader is returned and started, lets the observer receive
        // its emissions.
        observeLoader(loader);
        return loader;
    }

    public void observeLoader(BucketedThreadMediaLoader loader) {
        loader.getObservable().subscribe(new ResultObserver<BucketedThreadMediaLoader.BucketedMediaSource>() {

            private void scrollAfterLayout() {

                // Extra scroll of a quarter of the screen width, e.g. 270 px on a 1080 px wide
                // screen; it is posted so it runs after scrollToPosition has been laid out.
                recyclerView.scrollBy(0, getContext().getResources().getDisplayMetrics().widthPixels / 4);
            }

            @Override
            public void onNext(BucketedThreadMediaLoader.BucketedMediaSource data) {
                super.onNext(data);
                ProgressDialogUtil.dismiss();
                LogUtil.e("testfileloader","onLoadFinished............");
                adapter.setBucketSource(data);
                adapter.v();

                if (adapter.getItemCount() > 0) {
                    // Follows new content only while near the bottom: always on the first load,
                    // otherwise only when the count grew, the previous check gave a value
                    // divisible by 4, and the new one does not.
                    if (nearBottom &&
                            (needsInitialScroll ||
                                    (adapter.getItemCount() > lastItemCount &&
                                            lastRowComplete &&
                                            (adapter.q(adapter.n() - 1) % 4) != 0)))
                    {
                        needsInitialScroll = false;
                        layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                        recyclerView.post(() -> scrollAfterLayout());
                    }

                    emptyView.setVisibility(View.GONE);
                    // Saves this emission's result and count for the test above on the next
                    // emission.
                    lastRowComplete = (adapter.q(adapter.n() - 1) % 4) == 0;
                    lastItemCount = adapter.getItemCount();
                    recyclerView.setVisibility(View.VISIBLE);

                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

                // Runs for empty and non-empty data alike, so listeners hear both transitions.
                updateEmptyState();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Subscribes a fresh observer to the same loader after an error.
                observeLoader(loader);
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<BucketedThreadMediaLoader.BucketedMediaSource> loader) {
        // Points the adapter at a newly built source so it stops using the data of the reset
        // loader.
        adapter.setBucketSource(new BucketedThreadMediaLoader.BucketedMediaSource(getContext()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A null manager means onCreateView has not run yet, so there is no grid to update.
        if (layoutManager != null) {

            layoutManager = new StickyHeaderGridLayoutManager(getResources().getInteger(R.integer.count_sticky_album));
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void refresh() {
        // Also reports the empty state again to the listener after the base refresh.
        super.refresh();
        updateEmptyState();
    }
}
