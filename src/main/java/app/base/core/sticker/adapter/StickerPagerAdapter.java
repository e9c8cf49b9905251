/*
 * The adapter attaches itself to the ViewPager it is given. It keeps one slot in packs for each
 * page, and the index of a slot is its page number; slot 0 is reserved for the emoji grid. Callers
 * fill the slots with clearPacks and addPack, then call notifyPacksChanged to rebuild the pages.
 * The pack listener and the sticker listener are read from fields, so they can be set after
 * construction.
 */
package app.base.core.sticker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.beltadex.ant.sticker.bean.PackBean;
import com.beltadex.ant.sticker.view.EmojiView;
import com.beltadex.ant.sticker.view.StickerRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.base.core.sticker.StickerPackListener;
import app.shared.core.sticker.StickerSelectedListener;

/**
 * The pages of the sticker panel, one per tab: page 0 is the emoji grid, the others show the
 * stickers of one pack each (the collection first when there is one). Turning the page tells the
 * pack listener.
 */
public class StickerPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ViewPager viewPager;
    private final List<PackBean> packs = new ArrayList<>();
    private StickerPackListener packListener;
    private StickerSelectedListener stickerListener;

    public StickerPagerAdapter(Context context, ViewPager viewPager) {
        this.context = context;
        this.viewPager = viewPager;
        // This reserves page 0 so the count is never below 1. clearPacks depends on it, because
        // subList(1, size) would throw on an empty list.
        packs.add(null);
        // The page position is passed to the listener unchanged, so index 0 means the emoji page
        // and index n means packs.get(n).
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (packListener != null) packListener.onPackSelected(position);
            }
        });
        // The adapter is set last, after the emoji slot exists, so the pager's first getCount
        // returns at least 1.
        viewPager.setAdapter(this);
    }

    public void setPackListener(StickerPackListener packListener) {
        this.packListener = packListener;
    }

    public void setStickerListener(StickerSelectedListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    /** The pack of each page; page 0 (the emoji grid) has none. */
    public List<PackBean> getPacks() {
        return packs;
    }

    /** Keeps only the emoji page. */
    public void clearPacks() {
        // Slot 0 is kept. For example, a size of 4 becomes 1.
        packs.subList(1, packs.size()).clear();
    }

    /** Puts a pack on the given page. */
    public void addPack(int page, PackBean pack) {
        while (packs.size() <= page) packs.add(null);
        // The loop above pads any gap with nulls. For example, addPack(3, p) on a list of size 1
        // adds nulls at 1 and 2, then sets slot 3; the null slots are drawn as emoji grids.
        packs.set(page, pack);
    }

    public void notifyPacksChanged() {
        // Pages only change after this call. Because getItemPosition returns POSITION_NONE, every
        // page is rebuilt.
        notifyDataSetChanged();
    }

    public void setCurrentPage(int page) {
        // An out-of-range page is ignored. The jump to a valid page is not animated.
        if (page >= 0 && page < getCount()) viewPager.setCurrentItem(page, false);
    }

    @Override
    public int getCount() {
        return packs.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes the pager drop and re-create every page on each
        // notifyDataSetChanged, so a replaced pack at the same index is redrawn.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so identity comparison is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page;
        PackBean pack = packs.get(position);
        // A null slot also gets an emoji grid.
        if (position == 0 || pack == null) {
            EmojiView emojiView = new EmojiView(context);
            // The listener is captured now, so an emoji page built earlier keeps the old listener
            // until it is rebuilt.
            emojiView.setSelectedListener(stickerListener);
            page = emojiView;
        } else {
            StickerRecyclerView stickers = new StickerRecyclerView(context);
            stickers.setNewData(pack.getStickerVos());
            stickers.setSelectPreviewListener(new StickerRecyclerView.StickerSelectListener() {
                @Override
                public void onSelect(com.beltadex.ant.sticker.bean.StickerBean sticker) {
                    // The field is read at tap time, so a listener set later still receives the
                    // event.
                    if (stickerListener != null) stickerListener.onStickerSelected(sticker);
                }

                @Override
                public void onLongPress(com.beltadex.ant.sticker.bean.StickerBean sticker) {
                    if (stickerListener != null) stickerListener.onStickerPreview(sticker);
                }

                @Override
                public void onDismiss() {
                    if (stickerListener != null) stickerListener.onStickerBack();
                }
            });
            page = stickers;
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast holds because instantiateItem always returns a View.
        container.removeView((View) object);
    }
}
