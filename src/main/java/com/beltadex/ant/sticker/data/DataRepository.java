package com.beltadex.ant.sticker.data;

import com.beltadex.ant.beans.TGStickerRequest;
import com.beltadex.ant.sticker.bean.CollectPackBean;
import com.beltadex.ant.sticker.bean.OwnerPacksBean;
import com.beltadex.ant.sticker.bean.PackBean;
import com.beltadex.ant.util.concurrent.ListenableFuture;
import com.beltadex.ant.util.concurrent.SettableFuture;

import org.whispersystems.signalservice.internal.push.SpeechResponse;
import org.whispersystems.signalservice.internal.push.Translate;

import com.google.gson.Gson;

import java.io.IOException;

import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;

/**
 * The client of the sticker, speech-to-text and translation services. The sticker store's packs
 * (the official ones, the ones the user installed) come from the server; the other services are
 * not part of the messaging server here, so their requests end in an IOException that the callers
 * show as a failed load.
 */
public final class DataRepository {

    private DataRepository() {
    }

    /** The packs the user installed (and the default packs), from the sticker store; kept in the realm. */
    public static ListenableFuture<OwnerPacksBean> getOwnerPacks(Realm realm, CompositeDisposable disposables, boolean forceRefresh, boolean includeDefault) {
        return kept(realm, OwnerPacksBean.class,
                fromStore(() -> new Gson().fromJson(accountManager().getOwnerStickerPacks(), OwnerPacksBean.class)));
    }

    /** The stickers the user collected, from the sticker store; kept in the realm. */
    public static ListenableFuture<CollectPackBean> getCollectPacks(Realm realm, CompositeDisposable disposables, boolean forceRefresh) {
        return kept(realm, CollectPackBean.class,
                fromStore(() -> new Gson().fromJson(accountManager().getCollectedStickers(), CollectPackBean.class)));
    }

    /** The pack with its stickers, from the sticker store. */
    public static ListenableFuture<PackBean> loadPackDetail(Realm realm, CompositeDisposable disposables, long packId, TGStickerRequest request, boolean forceRefresh) {
        return fromStore(() -> new Gson().fromJson(accountManager().getStickerPack(packId), PackBean.class));
    }

    /** Installs the official pack for the user; the answer is the pack. */
    public static ListenableFuture<PackBean> addPack(Realm realm, CompositeDisposable disposables, long packId) {
        return fromStore(() -> new Gson().fromJson(accountManager().addStickerPack(packId), PackBean.class));
    }

    /** Removes the pack from the user's installed packs. */
    public static ListenableFuture<Boolean> removePack(Realm realm, CompositeDisposable disposables, long packId) {
        return fromStore(() -> {
            accountManager().removeStickerPack(packId);
            return true;
        });
    }

    /** Adds the sticker to the user's collected stickers (the picker's collection then reloads). */
    public static ListenableFuture<Boolean> addSticker(Realm realm, CompositeDisposable disposables, long stickerId) {
        return collectionChanged(fromStore(() -> {
            accountManager().collectSticker(stickerId);
            return true;
        }));
    }

    /** Removes the sticker from the user's collected stickers (the picker's collection then reloads). */
    public static ListenableFuture<Boolean> removeSticker(Realm realm, CompositeDisposable disposables, long stickerId) {
        return collectionChanged(fromStore(() -> {
            accountManager().uncollectSticker(stickerId);
            return true;
        }));
    }

    /** Adds the sticker to the user's collected stickers. */
    public static ListenableFuture<Boolean> collectSticker(Realm realm, CompositeDisposable disposables, long stickerId) {
        return addSticker(realm, disposables, stickerId);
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

    /** Deletes what the app keeps in its cache folder (downloaded sticker and image files). */
    public static void clearCache() {
        deleteContents(com.beltadex.ant.ApplicationContext.getInstance().getCacheDir());
    }

    private static void deleteContents(java.io.File folder) {
        java.io.File[] files = folder.listFiles();
        if (files == null) return;
        for (java.io.File file : files) {
            if (file.isDirectory()) deleteContents(file);
            file.delete();
        }
    }

    private interface StoreCall<T> {
        T call() throws Exception;
    }

    /** Runs the request off the main thread; its answer (or failure) is told on the main thread. */
    private static <T> ListenableFuture<T> fromStore(StoreCall<T> call) {
        SettableFuture<T> future = new SettableFuture<>();
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                T result = call.call();
                main.post(() -> future.set(result));
            } catch (Exception e) {
                main.post(() -> future.setException(e));
            }
        });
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

    private static org.whispersystems.signalservice.api.SignalServiceAccountManager accountManager() {
        return com.beltadex.ant.push.AccountManagerFactory.createManager(com.beltadex.ant.ApplicationContext.getInstance());
    }

    /** Once loaded, the object replaces the realm's object of its class (before the callers hear of it). */
    private static <T extends io.realm.RealmObject> ListenableFuture<T> kept(Realm realm, Class<T> type, ListenableFuture<T> load) {
        SettableFuture<T> future = new SettableFuture<>();
        load.addListener(new ListenableFuture.Listener<T>() {
            @Override
            public void onSuccess(T result) {
                realm.executeTransaction(r -> {
                    r.delete(type);
                    r.insert(result);
                });
                future.set(result);
            }

            @Override
            public void onFailure(java.util.concurrent.ExecutionException e) {
                future.setException(e.getCause());
            }
        });
        return future;
    }

    /** Tells the sticker picker to reload the collection (EventMessage 1082) once the change is made. */
    private static ListenableFuture<Boolean> collectionChanged(ListenableFuture<Boolean> change) {
        change.addListener(new ListenableFuture.Listener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                com.beltadex.ant.util.event.EventBusUtils.post(new com.beltadex.ant.util.event.EventMessage(1082));
            }

            @Override
            public void onFailure(java.util.concurrent.ExecutionException e) {
            }
        });
        return change;
    }
}
