/*
 * Shows a floating preview of one sticker: a large image, its emoji, and an optional background. A
 * caller makes it visible with show() and then calls bindSticker() for each sticker to preview.
 * bindSticker first loads a preview drawable and then a 100_100 sized drawable, and plays an entry
 * animation. The first sticker after show() pops in, and later ones get a short pulse; pendingShow
 * tells the two cases apart. hideWithAnimation() shrinks and fades the content, cancels the
 * pending load and stops Lottie playback. Each of show() and hideWithAnimation() cancels the
 * other's running animator, so calls can interleave freely.
 */
package com.beltadex.ant.sticker.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.emoji.widget.EmojiTextView;

import com.beltadex.ant.R;
import com.beltadex.ant.sticker.bean.StickerBean;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.sticker.data.StickerManager;
import com.beltadex.ant.util.rx.ResultObserver;

import io.reactivex.subscribers.DisposableSubscriber;

import rlottie.RLottieDrawable;

public class StickerPreviewView extends FrameLayout {
    public Animator currentAnimator;
    private Animator hideAnimator;
    public boolean pendingShow;
    /**
     * Holds whichever load stage is current: the preview subscriber at first, then the sized
     * subscriber once the first completes, so one dispose() reaches either stage.
     */
    public DisposableSubscriber<Drawable> loadDisposable;

    public LinearLayout backgroundLayout;
    public EmojiTextView emojiView;
    public ImageView    imageView;

    public Context       context;
    public StickerBean     sticker;


    public StickerPreviewView(@NonNull Context context) {
        this(context, null);
    }

    public StickerPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerPreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.view_sticker_preview, this);
        emojiView = inflate.findViewById(R.id.emojiView);
        imageView = inflate.findViewById(R.id.imageView);
        backgroundLayout = inflate.findViewById(R.id.backgroundLayout);
    }

    public void hideWithAnimation() {
        // Cancelling stops the entry animation from writing scale and alpha while the shrink runs
        // over the same properties.
        if (currentAnimator != null && (currentAnimator.isRunning() || currentAnimator.isStarted())) {
            currentAnimator.cancel();
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(150);
        animatorSet.playTogether(ObjectAnimator.ofFloat(imageView,View.SCALE_Y,1.0f,0.0f),
        ObjectAnimator.ofFloat(imageView,View.SCALE_X,1.0f,0.0f),
        ObjectAnimator.ofFloat(emojiView,View.TRANSLATION_Y,0.0f,getHeight()/2f - emojiView.getTop()),
        ObjectAnimator.ofFloat(emojiView,View.ALPHA, 1.0f, 0.0f));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Visibility only drops when the 150 ms shrink ends. Until then show() ends the
                // shrink first and then shows the preview again.
                setVisibility(View.GONE);
            }
        });
        hideAnimator = animatorSet;
        animatorSet.start();
        // Cleared so that only a later show() re-arms the pop-in.
        pendingShow = false ;

        if(loadDisposable != null && !loadDisposable.isDisposed()){
            loadDisposable.dispose();
        }
        if(imageView.getDrawable() instanceof RLottieDrawable){
            ((RLottieDrawable) imageView.getDrawable()).stop();
        }
        // Cleared so that binding the same sticker again after a hide reloads it instead of being
        // skipped by the id check in bindSticker.
        this.sticker = null;
    }

    public void show(){
        if(hideAnimator != null && (hideAnimator.isRunning() || hideAnimator.isStarted())){
            hideAnimator.cancel();
        }
        if(getVisibility() == View.VISIBLE){
            return;
        }
        pendingShow = true ;
        setVisibility(View.VISIBLE);

        // The hide animation leaves alpha and scale at 0, so they are restored before content
        // becomes visible.
        emojiView.setAlpha(1.0f);
        imageView.setScaleX(1.0f);
        imageView.setScaleY(1.0f);
    }

    public void showBackground(){
        backgroundLayout.setBackgroundResource(R.drawable.chat_attach_cancel);
    }

    public final void playEntryAnimation() {
        synchronized (StickerPreviewView.this) {
            if (currentAnimator != null && (currentAnimator.isRunning() || currentAnimator.isStarted())) {
                // end() jumps the previous animation to its final values, so the new one starts
                // from settled scale and alpha.
                currentAnimator.end();
            }
            AnimatorSet animatorSet = new AnimatorSet();
            currentAnimator = animatorSet;
            // first sticker after show() pops in, later ones get a short pulse
            if (pendingShow) {
                pendingShow = false;
                animatorSet.setDuration(200);
                emojiView.setAlpha(0.0f);
                imageView.setScaleX(0.0f);
                imageView.setScaleY(0.0f);
                animatorSet.playTogether(ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 0.0f, 1.0f),
                        ObjectAnimator.ofFloat(imageView, View.SCALE_X, 0.0f, 1.0f),
                        ObjectAnimator.ofFloat(emojiView, View.TRANSLATION_Y, getHeight() / 2f - emojiView.getTop(), 0.0f),
                        ObjectAnimator.ofFloat(emojiView, View.ALPHA, 0.0f, 1.0f));
                animatorSet.setInterpolator(new OvershootInterpolator());
            } else {
                animatorSet.setDuration(300);
                // Lifts the emoji by half of the image's 10% growth, e.g. an image 200 px high
                // gives -200 * 0.1 * 0.5 = -10 px at the pulse peak.
                float transY = -imageView.getHeight() * (1.1f - 1.0f) * 0.5f;
                LogUtil.error("teststickerload", "show anim......." + transY + " - " + 1.1f);
                animatorSet.playTogether(ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 1f, 1.1f, 1f),
                        ObjectAnimator.ofFloat(imageView, View.SCALE_X, 1f, 1.1f, 1f),
                        ObjectAnimator.ofFloat(emojiView, View.TRANSLATION_Y, 0.0f, transY, 0.0f));
                animatorSet.setInterpolator(new DecelerateInterpolator());
            }

            animatorSet.start();
        }
    }

    public void bindSticker(StickerBean sticker) {
        // A second bind with the same id is ignored, so moving within one cell does not restart
        // loads or animation; sticker must be non-null.
        if(this.sticker != null && this.sticker.getId() == sticker.getId()){
            return ;
        }
        this.sticker = sticker;
        // Disposing the older load keeps a slow result for the previous sticker from replacing
        // this one's image.
        if(loadDisposable != null && !loadDisposable.isDisposed()){
            loadDisposable.dispose();
        }
        System.currentTimeMillis();
        StickerManager.getInstance().loadPreview(sticker)
                .subscribe(loadDisposable = new ResultObserver<Drawable>() {
                    @Override
                    public void onNext(Drawable drawable) {
                        imageView.setImageDrawable(drawable);
                    }

                    @Override
                    public void onComplete() {
                        StickerManager.getInstance().loadSized(getContext(),sticker,"100_100")
                                .subscribe(loadDisposable = new ResultObserver<Drawable>() {
                                    @Override
                                    public void onNext(Drawable drawable) {
                                        imageView.setImageDrawable(drawable);
                                        if(drawable instanceof RLottieDrawable){
                                            ((RLottieDrawable) drawable).start();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

        // The animation starts at once and does not wait for either load to deliver a drawable.
        playEntryAnimation();
        emojiView.setText(sticker.getEmoji());
    }
}
