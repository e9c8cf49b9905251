package com.beltadex.ant.sticker.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.sticker.bean.IStickerData;

import java.io.File;
import java.io.FileNotFoundException;

import app.base.core.media.keys.MediaKeys;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import rlottie.RLottieDrawable;

/**
 * Loads sticker images from the local sticker store (files/stickers/&lt;key&gt;), keeping the
 * decoded ones in memory. A sticker whose file is not on the device is fetched from the server
 * first; one the server can't give fails with FileNotFoundException. Animated stickers come back
 * as RLottieDrawable.
 */
public final class StickerManager {

    private static final StickerManager INSTANCE = new StickerManager();

    private final LruCache<String, Drawable> cache = new LruCache<>(64);

    private StickerManager() {
    }

    public static StickerManager getInstance() {
        return INSTANCE;
    }

    /** The sticker image at its original size. */
    public Flowable<Drawable> loadDrawable(IStickerData sticker) {
        return load(ApplicationContext.getInstance(), sticker, sticker.getOriginalPathKey(), "");
    }

    /** The sticker image scaled to a size given as "width_height" in dp. */
    public Flowable<Drawable> loadSticker(Context context, IStickerData sticker, String size) {
        return load(context, sticker, sticker.getOriginalPathKey(), size);
    }

    public Flowable<Drawable> loadSized(Context context, IStickerData sticker, String size) {
        return loadSticker(context, sticker, size);
    }

    /** The small thumbnail shown while the sticker itself loads. */
    public Flowable<Drawable> loadPreview(IStickerData sticker) {
        return load(ApplicationContext.getInstance(), sticker, sticker.getThumbnailPathKey(), "");
    }

    public void clearCache() {
        cache.evictAll();
    }

    private Flowable<Drawable> load(Context context, IStickerData sticker, String key, String size) {
        return Flowable.<Drawable>create(emitter -> {
            if (TextUtils.isEmpty(key)) {
                emitter.onError(new FileNotFoundException("sticker has no key"));
                return;
            }
            String cacheKey = key + "@" + size;
            Drawable drawable = cache.get(cacheKey);
            if (drawable == null) {
                File file = MediaKeys.fetch(key);
                if (!file.exists()) {
                    emitter.onError(new FileNotFoundException(file.getPath()));
                    return;
                }
                if (sticker.getStickerType() == IStickerData.TYPE_ANIM_COMPRESSED) {
                    drawable = new RLottieDrawable();
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    if (bitmap == null) {
                        emitter.onError(new FileNotFoundException(file.getPath()));
                        return;
                    }
                    int[] dp = parseSize(size);
                    if (dp != null) {
                        float density = context.getResources().getDisplayMetrics().density;
                        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(dp[0] * density), Math.round(dp[1] * density), true);
                    }
                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                }
                cache.put(cacheKey, drawable);
            }
            emitter.onNext(drawable);
            emitter.onComplete();
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static int[] parseSize(String size) {
        if (TextUtils.isEmpty(size)) return null;
        String[] parts = size.split("_");
        if (parts.length != 2) return null;
        try {
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The user's own and default sticker packs, from the sticker store (kept in the realm, where
     * the sticker views look them up).
     */
    public static com.beltadex.ant.util.concurrent.ListenableFuture<com.beltadex.ant.sticker.bean.OwnerPacksBean> fetchOwnerPacks(
            io.realm.Realm realm, io.reactivex.disposables.CompositeDisposable requests, boolean force, boolean includeDefault) {
        return DataRepository.getOwnerPacks(realm, requests, force, includeDefault);
    }

    /** A pack's own picture (its thumbnail) at the size, e.g. "35_35" (dp). */
    public Flowable<Drawable> loadPackDrawable(Context context, com.beltadex.ant.sticker.bean.PackBean pack, String size) {
        return loadSized(context, pack, size);
    }
}
