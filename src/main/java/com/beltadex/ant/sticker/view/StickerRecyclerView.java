/*
 * Runs a four-column sticker grid that shows thumbnails and handles a press-and-hold preview
 * gesture. A long press on an item marks the list active, and while active it intercepts the rest
 * of the gesture. Moving the finger over other cells reports each new sticker to
 * StickerSelectListener.onLongPress, and lifting or cancelling reports onDismiss once. During the
 * hold it posts SwitchStickerPlayStateEvent to pause Lottie playback in every registered holder,
 * and resumes playback afterwards. Each holder loads a preview drawable, then a 50_50 drawable,
 * and retries every 5 s on error while the panel is alive and shown. A matching
 * CloseStickerPanelEvent sets destroyed, which makes holders unregister and stop when they are
 * next bound or notified.
 */
package com.beltadex.ant.sticker.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.emoji.widget.EmojiTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.beltadex.ant.R;
import com.beltadex.ant.events.CloseStickerPanelEvent;
import com.beltadex.ant.events.SwitchStickerPlayStateEvent;
import com.beltadex.ant.sticker.bean.StickerBean;
import com.beltadex.ant.util.event.EventBusUtils;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.sticker.data.StickerManager;
import base.app.core.util.LogHelper;
import com.beltadex.ant.util.rx.ResultObserver;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import rlottie.RLottieDrawable;

public class StickerRecyclerView extends RecyclerView implements RecyclerView.OnItemTouchListener {
    public StickersAdapter           stickerAdapter;
    public StickerSelectListener     selectListener;
    /**
     * True once the current hold has been dismissed, so repeated up or cancel events call
     * onDismiss only once; a long press or a move clears it.
     */
    public boolean                   touchUp;
    /**
     * The last sticker sent to onLongPress, compared by reference so that dragging within one cell
     * reports it only once.
     */
    public Object                    pressedSticker;
    public boolean                   active;
    public boolean                   hasEmoji;
    /**
     * Matched against CloseStickerPanelEvent.pageGroup; an event with group 0 closes every list.
     */
    public int                       pageGroup;
    public boolean                   destroyed;
    public boolean                   shown;

    public StickerRecyclerView(Context context) {
        this(context, null);
    }

    public StickerRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public StickerRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        LogHelper.info("StickersAdapter", "setOnItemClickListener");
        // The position indexes the adapter's data list directly.
        StickerBean sticker = stickerAdapter.getData().get(position);
        if(selectListener != null){
            selectListener.onSelect(sticker);
        }
    }

    private boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        LogHelper.info("StickersAdapter", "setOnItemLongClickListener");
        StickerBean sticker = stickerAdapter.getData().get(position);
        // Turning the list active makes onInterceptTouchEvent take the remaining events of this
        // gesture.
        setIsActive(true);
        // Reset so that the coming up event is not swallowed by the guard in onTouchUp.
        touchUp = false;
        onStickerLongPressed(sticker);
        return false;
    }

    public final void init() {
        hasEmoji = true;
        destroyed = false;
        shown = true;
        addOnItemTouchListener(this);

        stickerAdapter = new StickersAdapter(this);
        stickerAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        stickerAdapter.setOnItemLongClickListener((adapter, view, position) -> onItemLongClick(adapter, view, position));
        EventBusUtils.register(this);
    }

    public StickersAdapter getStickerAdapter() {
        return stickerAdapter;
    }

    public void setSelectPreviewListener(StickerSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public final void onStickerLongPressed(StickerBean sticker) {
        // Keeps a finger held still or moving inside one cell from re-reporting the same sticker.
        if (pressedSticker == sticker) return;
        LogUtil.error("teststickerrv1","long touch->="+sticker);
        pressedSticker = sticker;

        if(selectListener != null){
            selectListener.onLongPress(sticker);
        }

        // pause sticker playback while a preview is held
        EventBusUtils.post(new SwitchStickerPlayStateEvent(false));
    }

    public final void onTouchUp() {
        LogUtil.error("teststickerrv1","onTouchUp->=");
        if (touchUp) return;
        touchUp       = true;
        pressedSticker = null;

        // Once inactive, interception stops, so later gestures scroll and click normally.
        deactivate();

        if(selectListener != null){
            selectListener.onDismiss();
        }
        // resume sticker playback
        EventBusUtils.post(new SwitchStickerPlayStateEvent(true));
    }

    public final void deactivate() {
        setIsActive(false);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
        // Returning true for every event while active sends the rest of the gesture to
        // onTouchEvent, so the grid does not scroll during a hold; an empty list never intercepts.
        if (!active || rv.getAdapter().getItemCount() == 0) return false;

        // getAction() includes the pointer index bits, so ACTION_POINTER_UP only matches here when
        // the lifted pointer has index 0.
        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL  ||
                motionEvent.getAction() == MotionEvent.ACTION_UP    ||
                motionEvent.getAction() == MotionEvent.ACTION_POINTER_UP ||
                motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE)
        {
            // The hold is ended here as well as in onTouchEvent, so an up or cancel that arrives
            // during interception still dismisses the preview.
            onTouchUp();
        }

        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
        if (!active) return;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                touchUp = false;
                // A point that falls in a gap between cells finds no child and is ignored.
                View view = rv.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (view != null) {
                    int position = rv.getChildAdapterPosition(view);
                    // NO_POSITION is skipped, since a child that is being removed or not yet laid
                    // out has no adapter index.
                    if (position != NO_POSITION) {
                        onStickerLongPressed(stickerAdapter.getData().get(position));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                onTouchUp();
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    public interface StickerSelectListener{
        void onSelect(StickerBean sticker);
        void onLongPress(StickerBean sticker);
        void onDismiss();
    }

    public void setIsActive(boolean active) {
        this.active = active;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseStickerPanel(CloseStickerPanelEvent event){
        // A null event or a group of 0 closes every list, and other groups close only the matching
        // list, e.g. a list in group 2 ignores an event for group 3.
        if(event != null && event.pageGroup != 0 && event.pageGroup != pageGroup) { return;}
        LogUtil.error("teststickerrv","onCloseStickerPanel ="+event+" - "+pageGroup);
        EventBusUtils.unregister(this);
        // destroyed is set before the notify, so any holder bound from now on unregisters and
        // stops its drawable instead of loading.
        destroyed = true;
        getStickerAdapter()
                .notifyItemRangeChanged(0, getStickerAdapter()
                .getItemCount());
        setNewData(Collections.emptyList());
    }

    public void setPageGroup(int pageGroup) {
        this.pageGroup = pageGroup;
    }

    public void setHasEmoji(boolean hasEmoji) {
        this.hasEmoji = hasEmoji;
    }

    public void setNewData(List<StickerBean> data) {
        stickerAdapter.setNewData(data);
    }

    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    public void setShown(boolean shown) {
        this.shown = shown;

        // Rebinding every item applies the new flag: when hidden, bindItem stops Lottie playback
        // and skips reloads of the same sticker; when shown, it reloads or restarts playback.
        getStickerAdapter().notifyItemRangeChanged(0,getStickerAdapter().getItemCount());
    }

    /**
     * Creating the adapter wires the list: the constructor gives the RecyclerView a fixed size, a
     * 4-column grid layout and this adapter.
     */
    public class StickersAdapter extends BaseQuickAdapter<StickerBean,StickersAdapter.StickerViewHolder>{
        public long lastTouchTime;
        public boolean animating;

        public StickersAdapter(RecyclerView recyclerView) {
            super(R.layout.item_pack_cover);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(),
                    4));
            recyclerView.setAdapter(this);

        }

        @Override
        public void convert(StickerViewHolder helper, StickerBean item) {
            helper.bindItem(item);
            // One listener is shared by all items; it always returns false, so it never consumes
            // the touch itself.
            helper.touchTarget.setOnTouchListener(touchListener);
        }

        // a quick tap inside the item fades it back in from 0.4 alpha
        public View.OnTouchListener touchListener = new View.OnTouchListener() {
            public Rect bounds = new Rect();
            public View pressedView;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // While a fade started on this same view is still running, a new press is
                        // not recorded, so lastTouchTime stays 0 from the last up and that press's
                        // up fails the 300 ms test.
                        if (!animating && pressedView == view) return false;
                        lastTouchTime = System.currentTimeMillis();
                        view.getGlobalVisibleRect(bounds);
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap is an up within 300 ms of the down and inside the view's on-screen
                        // rectangle taken at down, e.g. up after 250 ms inside fades, and up after
                        // 350 ms does not; raw coordinates match the global rectangle.
                        if (System.currentTimeMillis() - lastTouchTime < 300 && bounds.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                            animating = false;
                            // Alpha jumps to 0.4, passes 0.5 and returns to 1.0 over 300 ms.
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0.4f, 0.5f, 1.0f).setDuration(300);
                            objectAnimator.addListener(new AnimatorListenerAdapter() {
                                // Alpha is forced back to 1 on cancel as well as on end, so an
                                // interrupted fade does not leave the cell dimmed.
                                public void restoreAlpha(View target) {
                                    target.setAlpha(1);
                                    animating = true;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    super.onAnimationCancel(animation);
                                    restoreAlpha(view);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    restoreAlpha(view);
                                }
                            });
                            objectAnimator.setInterpolator(new DecelerateInterpolator());
                            objectAnimator.start();
                            pressedView = view;
                        } else {
                            animating = true;
                        }
                        lastTouchTime = 0;
                        break;
                }

                return false;
            }
        };

        /**
         * Each holder registers with EventBus when it is created and unregisters only after it
         * sees destroyed, either in bindItem or in onSwitchStickerPlayState.
         */
        public class StickerViewHolder extends BaseViewHolder {
            public ImageView      imageView;
            public EmojiTextView   emojiView;
            public View            touchTarget;
            public StickerBean       sticker;
            /**
             * True when the latest bind was for a sticker equal to the previous one; loadOriginal
             * uses it with lastLoadTime to skip quick repeat loads.
             */
            public boolean         sameSticker;

            /**
             * True once the 50_50 load has completed for the current sticker; a bind for a
             * different sticker clears it.
             */
            public boolean           loaded ;

            public long            lastLoadTime ;

            public StickerViewHolder(View itemView) {
                super(itemView);
                imageView = getView(R.id.emoji_image_view);
                emojiView = getView(R.id.emojiView);
                touchTarget = getView(R.id.touch_target);
                EventBusUtils.register(this);
            }

            public final void stopAnimation(){
                if(imageView.getDrawable() instanceof RLottieDrawable){
                    ((RLottieDrawable) imageView.getDrawable()).stop();
                }
            }

            public final void loadThumbnail(){
                // After a completed load only a Lottie drawable is restarted; any other drawable
                // is loaded again.
                if(loaded && imageView.getDrawable() instanceof RLottieDrawable){
                    ((RLottieDrawable) imageView.getDrawable()).start();
                    return ;
                }
                // A holder reused for another sticker meanwhile drops this load's result.
                final StickerBean loading = sticker ;
                StickerManager.getInstance().loadSized(getContext(),sticker,"50_50")
                        .subscribe(new ResultObserver<Drawable>() {

                            // retry only while the panel is still alive and visible
                            private void retryThumbnail()
                            {
                                if ( StickerRecyclerView.this.destroyed ) return ;
                                if ( StickerRecyclerView.this.shown && imageView != null )
                                {
                                    loadThumbnail() ;
                                }
                            }

                            @Override
                            public void onNext(Drawable drawable) {
                                if ( ! loading.equals( sticker ) ) return ;
                                imageView.setImageDrawable(drawable);
                                if(drawable instanceof RLottieDrawable){
                                    ((RLottieDrawable) drawable).start();
                                }
                            }

                            @Override
                            public void onComplete() {
                                // loaded is set only if the holder still shows the sticker this
                                // load was for.
                                if ( loading.equals( sticker ) ) loaded = true ;
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The retry runs on the view's handler after 5000 ms and repeats
                                // every 5 s until it succeeds, the panel is destroyed or the panel
                                // is hidden; a later bind starts loading again.
                                postDelayed(() -> {
                                    retryThumbnail();
                                }, 5000);
                            }
                        });

            }


            public final void loadOriginal() {
                // Rebinding the same sticker within 200 ms of the last load is ignored, e.g. a
                // load at 1000 ms skips a rebind at 1150 ms and allows one at 1250 ms.
                if(sameSticker && SystemClock.elapsedRealtime() - lastLoadTime < 200){
                    return ;
                }
                lastLoadTime = SystemClock.elapsedRealtime() ;
                // With the thumbnail already loaded, the preview stage is skipped.
                if(loaded){
                    loadThumbnail();
                    return ;
                }
                final StickerBean loading = sticker ;
                // The preview drawable is shown first, and when it completes the 50_50 thumbnail
                // load replaces it.
                StickerManager.getInstance()
                        .loadPreview(sticker)
                        .subscribe(new ResultObserver<Drawable>() {

                            // retry only while the panel is still alive and visible
                            private void retryOriginal()
                            {
                                if ( StickerRecyclerView.this.destroyed ) return ;
                                if ( StickerRecyclerView.this.shown && imageView != null )
                                {
                                    loadOriginal() ;
                                }
                            }

                            @Override
                            public void onNext(Drawable drawable) {
                                if ( ! loading.equals( sticker ) ) return ;
                                imageView.setImageDrawable(drawable);
                            }

                            @Override
                            public void onComplete() {
                                if ( loading.equals( sticker ) ) loadThumbnail();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A retry repeats the whole chain from the preview stage.
                                postDelayed(() -> {
                                    retryOriginal();
                                }, 5000);
                            }
                        });
            }

            public final void bindItem(com.beltadex.ant.sticker.bean.StickerBean sticker) {
                LogUtil.error("teststickerrv","set item data->destroy="+StickerRecyclerView.this.destroyed+" -isshown="+StickerRecyclerView.this.shown+" - "+StickerRecyclerView.this);
                // A destroyed list leaves the image as it is and starts no loads.
                if(StickerRecyclerView.this.destroyed){
                    EventBusUtils.unregister(this);
                    stopAnimation();
                    return ;
                }
                // Compared with equals() against the sticker this holder showed before; a recycled
                // holder usually sees a different one.
                sameSticker = sticker.equals(this.sticker);
                this.sticker = sticker;
                if ( ! sameSticker )
                {
                    // For a different sticker, the old drawable's playback stops and loaded is
                    // cleared, so the thumbnail is fetched again.
                    stopAnimation();
                    loaded = false ;
                }
                if ( ! StickerRecyclerView.this.shown && imageView.getDrawable() instanceof RLottieDrawable ) ((RLottieDrawable) imageView.getDrawable()).stop() ;
                // A different sticker always loads; the same sticker loads again only while shown,
                // so a hidden rebind of the same sticker just stops playback.
                if ( ! sameSticker || StickerRecyclerView.this.shown )
                {
                    loadOriginal();
                    if(StickerRecyclerView.this.hasEmoji){
                        emojiView.setVisibility(VISIBLE);
                        emojiView.setText(sticker.getEmoji());
                    }else {
                        emojiView.setVisibility(GONE);
                    }
                }
            }

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onSwitchStickerPlayState(SwitchStickerPlayStateEvent event){
                LogUtil.error("teststickerrv","loadOriginal->refresh="+imageView.getDrawable()+" - "+event.play);
                // A destroyed list unregisters the holder on the first event after destruction and
                // ignores that event.
                if(StickerRecyclerView.this.destroyed){
                    EventBusUtils.unregister(this);
                    return ;
                }
                // Only Lottie drawables react to play and pause; static images are left alone.
                if(imageView.getDrawable() instanceof RLottieDrawable){
                    if(event.play){
                        ((RLottieDrawable) imageView.getDrawable()).start();
                    }else {
                        ((RLottieDrawable) imageView.getDrawable()).stop();
                    }
                }
            }
        }

    }

}
