/*
 * Image button that swaps between a normal and a checked image and background, and can also show a
 * sticker thumbnail that it upgrades to an animated sticker. The drawables are kept in fields so
 * setChecked and applyTheme can apply them again, and the resource ids are kept so applyTheme can
 * resolve them again from ThemeColors. For stickers, callers set the keys with setStickerKeys and
 * the type with setStickerType, then call loadFaceImage. It loads the thumbnail through Glide and,
 * whether that succeeds or fails, then calls loadAnimSticker. The loading, loadSuccess and
 * loadFailed flags are shared by both loads and decide whether loadFaceImage starts again.
 */
package com.beltadex.ant.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.beltadex.ant.sticker.bean.IStickerData;

import ui.theme.skin.core.widget.ThemeAware;
import com.beltadex.ant.theme.ThemeColors;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.sticker.data.StickerManager;
import com.beltadex.ant.util.rx.ResultObserver;

import rlottie.RLottieDrawable;

public class CheckedImageButton extends AppCompatImageButton implements ThemeAware {
    /**
     * Request data for the animated load, reused while its original key still matches
     * originalPathKey.
     */
    public IStickerData stickerData;
    public String thumbnailKey, originalPathKey;
    public int stickerType;
    /**
     * Load state written by the Glide and sticker callbacks; loadFaceImage does nothing while
     * loading or after a success, and a failure clears loading and loadSuccess so a later call
     * retries.
     */
    public boolean loadFailed, loadSuccess, loading;


    /**
     * Paddings are stored so applyBackground can set them again after each background change.
     */
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    public Drawable normalImage;
    public Drawable checkedImage;

    public Drawable normalBackground;
    public Drawable checkedBackground;

    public boolean checked;

    /**
     * Resource ids behind the themed drawables; applyTheme treats 0 or below as unset and skips
     * those.
     */
    public int normalBkResId, checkedBkResId, checkedImageId, normalImageId;

    /**
     * Stores the values as well as applying them, so later background swaps keep this padding.
     */
    public void setPaddings(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        setPadding(left, top, right, bottom);
    }

    public void setPaddingValue(int padds) {
        setPaddings(padds, padds, padds, padds);
    }

    public CheckedImageButton(Context context) {
        this(context, null);
    }

    public CheckedImageButton(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public CheckedImageButton(Context context, AttributeSet set, int style) {
        super(context, set, style);
    }

    public void setStickerKeys(String nKey, String oKey) {
        // Changing either key clears loadSuccess, so the next loadFaceImage fetches again.
        // Rebinding the same keys keeps a finished or running load. Changing them also clears loading.
        if (!TextUtils.equals(thumbnailKey, nKey) || !TextUtils.equals(originalPathKey, oKey)) {
            loadSuccess = false;
            loading = false;
        }
        originalPathKey = oKey;
        thumbnailKey = nKey;
    }

    public final void applyBackground(Drawable bkDrawable) {
        setBackground(bkDrawable);
        // setBackground can replace the padding with the drawable's own padding, so the stored
        // values are applied again afterwards.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public final void applyImage(Drawable imgDrawable) {
        setImageDrawable(imgDrawable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Image and background are chosen separately, and a null drawable for the new state leaves
     * whatever is currently shown.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            if (checkedImage != null) {
                applyImage(checkedImage);
            }
        } else if (normalImage != null) {
            applyImage(normalImage);
        }

        if (checked) {
            if (checkedBackground != null) {
                applyBackground(checkedBackground);
            }
        } else if (normalBackground != null) {
            applyBackground(normalBackground);
        }

    }

    /**
     * The normal image is shown at once even while checked, whereas setCheckedImageId only stores
     * its drawable until setChecked runs.
     */
    public void setNormalImageId(int resId) {
        this.normalImageId = resId;
        normalImage = ThemeColors.getInstance().getDrawable(this.normalImageId);
        applyImage(normalImage);
    }

    public void setCheckedImageId(int resId) {
        this.checkedImageId = resId;
        checkedImage = ThemeColors.getInstance().getDrawable(checkedImageId);
    }

    /**
     * A bitmap image has no resource id, so applyTheme keeps it unless a normal image id above 0
     * was also set.
     */
    public void setNormalImage(Bitmap bitmap) {
        normalImage = new BitmapDrawable(getResources(), bitmap);
        applyImage(normalImage);
    }

    public void setCheckedImage(Bitmap bitmap) {
        checkedImage = new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * The new background is shown only when the button is unchecked; setCheckedBkResId does the
     * same for the checked state.
     */
    public void setNormalBkResId(int resId) {
        this.normalBkResId = resId;
        normalBackground = ThemeColors.getInstance().getDrawable(normalBkResId);

        if (!checked) {
            applyBackground(normalBackground);
        }
    }

    public void setCheckedBkResId(int resId) {
        this.checkedBkResId = resId;
        checkedBackground = ThemeColors.getInstance().getDrawable(checkedBkResId);
        if (checked) {
            applyBackground(checkedBackground);
        }
    }

    /**
     * Returns early while a load runs or after one succeeded, so binding the same keys again does
     * not fetch again.
     */
    public void loadFaceImage() {
        if (loading || loadSuccess) {
            return;
        }
        loading = true;
        // Glide loads the thumbnail key into this button; both listener methods return false, so
        // Glide still applies the result or runs its own failure handling.
        Glide.with(getContext())
                .load(thumbnailKey)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        LogUtil.error("testloadstickerlistitem", "load face failed->....." + thumbnailKey);
                        // Whatever the thumbnail result, try the animated version next.
                        loadAnimSticker();
                        // These flags are written after loadAnimSticker has subscribed, so for a
                        // type 1 sticker the animated load's callbacks may change them again
                        // later.
                        loadFailed = true;
                        loadSuccess = false;
                        loading = false;
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        LogUtil.error("testloadstickerlistitem", "load face success->....." + thumbnailKey + " - " + stickerType + " - " + originalPathKey);
                        loadAnimSticker();
                        loadFailed = false;
                        loadSuccess = true;
                        loading = false;
                        return false;
                    }
                }).into(this);

    }

    public void setStickerType(int stickerType) {
        this.stickerType = stickerType;
    }

    /**
     * Only type 1 stickers with a non-empty original key get an animated version; the others keep
     * the Glide thumbnail. The request object is rebuilt only when the key changes, and its
     * getOriginalPathKey reads the outer field on each call.
     */
    public final void loadAnimSticker() {
        if (stickerType == 1 && !TextUtils.isEmpty(originalPathKey)) {
            LogUtil.error("testloadstickerlistitem", "load face anim->....." + originalPathKey);
            if (this.stickerData == null || !TextUtils.equals(originalPathKey, this.stickerData.getOriginalPathKey())) {
                this.stickerData = new IStickerData() {
                    @Override
                    public int getStickerType() {
                        return 1;
                    }

                    @Override
                    public String getOriginalPathKey() {
                        return CheckedImageButton.this.originalPathKey;
                    }

                    @Override
                    public String getThumbnailPathKey() {
                        return "";
                    }
                };
            }
            // Each onNext drawable replaces the image, and an RLottieDrawable is started so it
            // plays; completion and error set the shared load flags.
            StickerManager.getInstance().loadSticker(getContext(), stickerData, "25_25")
                    .subscribe(new ResultObserver<Drawable>() {
                        @Override
                        public void onNext(Drawable data) {
                            setImageDrawable(data);
                            if (data instanceof RLottieDrawable) {
                                ((RLottieDrawable)data).start();
                            }
                        }

                        @Override
                        public void onComplete() {
                            loadFailed = false;
                            loadSuccess = true;
                            loading = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            loadFailed = true;
                            loadSuccess = false;
                            loading = false;
                        }
                    });

        }
    }

    @Override
    public void applyTheme() {
        // Drawables are resolved again from ThemeColors for each id above 0, then setChecked
        // applies the image and background for the current state.
        if (this.normalImageId > 0) {
            normalImage = ThemeColors.getInstance().getDrawable(this.normalImageId);
        }
        if (checkedImageId > 0) {
            checkedImage = ThemeColors.getInstance().getDrawable(checkedImageId);
        }

        if (this.normalBkResId > 0) {
            normalBackground = ThemeColors.getInstance().getDrawable(normalBkResId);
        }

        if (checkedBkResId > 0) {
            checkedBackground = ThemeColors.getInstance().getDrawable(checkedBkResId);
        }
        setChecked(checked);
    }
}
