package com.beltadex.ant.sticker.data;

import com.beltadex.ant.beans.TGStickerRequest;
import com.beltadex.ant.sticker.bean.CollectPackBean;
import com.beltadex.ant.sticker.bean.OwnerPacksBean;
import com.beltadex.ant.sticker.bean.PackBean;
import com.beltadex.ant.util.concurrent.ListenableFuture;
import com.beltadex.ant.util.concurrent.SettableFuture;

import org.whispersystems.signalservice.internal.push.SpeechResponse;
import org.whispersystems.signalservice.internal.push.Translate;

import java.io.IOException;

import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;

/**
 * The client of the sticker, speech-to-text and translation services. These services are not
 * part of the messaging server here, so every request ends in an IOException that the callers
 * show as a failed load.
 */
public final class DataRepository {

    private DataRepository() {
    }

    public static ListenableFuture<OwnerPacksBean> getOwnerPacks(Realm realm, CompositeDisposable disposables, boolean forceRefresh, boolean includeDefault) {
        return unavailable();
    }

    public static ListenableFuture<CollectPackBean> getCollectPacks(Realm realm, CompositeDisposable disposables, boolean forceRefresh) {
        return unavailable();
    }

    public static ListenableFuture<PackBean> loadPackDetail(Realm realm, CompositeDisposable disposables, long packId, TGStickerRequest request, boolean forceRefresh) {
        return unavailable();
    }

    public static ListenableFuture<PackBean> addPack(Realm realm, CompositeDisposable disposables, long packId) {
        return unavailable();
    }

    public static ListenableFuture<Boolean> removePack(Realm realm, CompositeDisposable disposables, long packId) {
        return unavailable();
    }

    public static ListenableFuture<Boolean> addSticker(Realm realm, CompositeDisposable disposables, long stickerId) {
        return unavailable();
    }

    public static ListenableFuture<Boolean> removeSticker(Realm realm, CompositeDisposable disposables, long stickerId) {
        return unavailable();
    }

    /** Adds the sticker to the user's collected stickers. */
    public static ListenableFuture<Boolean> collectSticker(Realm realm, CompositeDisposable disposables, long stickerId) {
        return unavailable();
    }

    /** Turns a voice message (the speech request as JSON) into text. */
    public static ListenableFuture<SpeechResponse> speechToText(CompositeDisposable disposables, String speechJson) {
        return unavailable();
    }

    public static ListenableFuture<SpeechResponse> translate(CompositeDisposable disposables, Translate translate) {
        return unavailable();
    }

    private static <T> ListenableFuture<T> unavailable() {
        SettableFuture<T> future = new SettableFuture<>();
        future.setException(new IOException("The sticker service is not available"));
        return future;
    }

    /** The languages the translation service offers; the observers hear on the main thread. */
    public static ListenableFuture<java.util.List<org.whispersystems.signalservice.internal.push.Language>> fetchTranslationLanguages(remote.api.request.RequestParams params) {
        SettableFuture<java.util.List<org.whispersystems.signalservice.internal.push.Language>> future = new SettableFuture<>();
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                java.util.List<org.whispersystems.signalservice.internal.push.Language> languages =
                        com.beltadex.ant.push.AccountManagerFactory.createManager(com.beltadex.ant.ApplicationContext.getInstance()).getTranslationLanguages();
                main.post(() -> future.set(languages));
            } catch (IOException e) {
                main.post(() -> future.setException(e));
            }
        });
        return future;
    }
}
