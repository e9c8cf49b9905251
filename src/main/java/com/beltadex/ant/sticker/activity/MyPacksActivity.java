/*
 * Builds the page in code as a vertical LinearLayout inside a ScrollView. The layout is filled
 * once DataRepository.getOwnerPacks answers: one MyPackView per user pack, or one TextView holding
 * the failure's message. The activity owns the Realm and the CompositeDisposable it passes to that
 * load, and releases both in onDestroy.
 */
package com.beltadex.ant.sticker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.sticker.bean.OwnerPacksBean;
import com.beltadex.ant.sticker.bean.PackBean;
import com.beltadex.ant.sticker.data.DataRepository;
import com.beltadex.ant.sticker.view.MyPackView;
import com.beltadex.ant.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;

/**
 * "My stickers": the sticker packs the user has added, one row each, as the sticker service
 * lists them. When the service can't be reached the page says so.
 */
public class MyPacksActivity extends BaseActionBarActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, MyPacksActivity.class);
        // A context that is not an activity has no task to join, so startActivity needs
        // FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private final CompositeDisposable disposables = new CompositeDisposable();
    private LinearLayout list;
    private Realm realm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        setContentView(scroll);

        // Opened here because getOwnerPacks writes the loaded packs into this realm; it is closed
        // in onDestroy.
        realm = Realm.getDefaultInstance();
        DataRepository.getOwnerPacks(realm, disposables, true, false)
                .addListener(new ListenableFuture.IdentityObserver<OwnerPacksBean>() {
                    @Override
                    public void onSuccess(OwnerPacksBean result) {
                        // Rows are appended in the order getUserPacks lists them; an empty list
                        // leaves the page blank.
                        for (PackBean pack : result.getUserPacks()) {
                            MyPackView row = new MyPackView(MyPacksActivity.this);
                            row.setData(pack);
                            list.addView(row);
                        }
                    }

                    @Override
                    public void onFailure(ExecutionException e) {
                        TextView message = new TextView(MyPacksActivity.this);
                        // The failure arrives wrapped in an ExecutionException, so the underlying
                        // cause's message is shown when there is one, else the wrapper's own.
                        message.setText(e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
                        list.addView(message);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate created, the disposables first and then the realm opened for the
        // load.
        disposables.dispose();
        if (realm != null) realm.close();
        super.onDestroy();
    }
}
