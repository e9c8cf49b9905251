/*
 * Shows the official sticker packs in a list and lets the user install them. Loading runs in a
 * fixed order: the user's own packs are fetched first into userPacks, and only after that is the
 * official list requested and handed to the adapter. Each row can then mark a pack as installed by
 * checking whether userPacks contains it. Tapping a row opens BottomPackStickersView, and pack
 * changes made there reload the list. Each row holder registers on the event bus by itself, pauses
 * its animated thumbnail while the panel shows, and releases itself on a close-panel event, which
 * the activity posts in onDestroy.
 */
package com.beltadex.ant.sticker.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.events.BottomPackStickersViewShownEvent;
import com.beltadex.ant.events.CloseStickerPanelEvent;
import com.beltadex.ant.events.HandleConversationTouchEvent;
import com.beltadex.ant.events.SwitchStickerPlayStateEvent;
import com.beltadex.ant.network.exception.CustomException;
import com.beltadex.ant.network.response.ResponseTransformer;
import com.beltadex.ant.sticker.bean.IStickerData;
import com.beltadex.ant.sticker.bean.OfficialPackBean;
import com.beltadex.ant.sticker.bean.OwnerPacksBean;
import com.beltadex.ant.sticker.bean.PackBean;
import com.beltadex.ant.sticker.view.BottomPackStickersView;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.mms.AvatarCacheFactory;
import com.beltadex.ant.network.SyncManager;
import com.beltadex.ant.network.scheduler.SchedulerHelper;
import com.beltadex.ant.network.url.StickerUrlUtil;
import com.beltadex.ant.sticker.data.DataRepository;
import com.beltadex.ant.sticker.data.StickerManager;
import com.beltadex.ant.util.DebouncedClickListener;
import com.beltadex.ant.util.rx.ResultObserver;
import com.beltadex.ant.util.concurrent.ListenableFuture;

import io.realm.Realm;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rlottie.RLottieDrawable;

//贴纸管理界面
public class OfficialPacksActivity extends PassphraseRequiredActionBarActivity {

  /**
   * Opened in initViews and closed in onDestroy. It is passed to DataRepository and to the bottom
   * panel for every pack lookup.
   */
  public Realm                               realm;
  public PackAdapter                        adapter;
  public RecyclerView                       recyclerView;
  public BottomPackStickersView             bottomStickersView;
  /**
   * Set from the owner-packs result in loadPacks and appended to by addPack. Rows test it with
   * contains, which matches a PackBean by id only.
   */
  public List<PackBean>                     userPacks;
  public Context                            context;

  @Override
  public void onCreate(Bundle savedInstanceState, boolean ready) {
    super.onCreate(savedInstanceState, ready);
    this.context = this;
    setContentView(R.layout.activity_official_pack);
    // initViews must run before loadPacks, because the load callbacks use adapter and realm.
    initViews();
    loadPacks();
    EventBusUtils.register(this);

  }

  public final void initViews() {
    realm                                      = Realm.getDefaultInstance();
    recyclerView = findViewById(R.id.rv_packs);
    bottomStickersView = findViewById(R.id.bottom_pack_stickers_view);
    // The adapter's constructor attaches itself to recyclerView with a vertical
    // LinearLayoutManager, so there is no separate setAdapter call here.
    adapter                                    = new PackAdapter(recyclerView);
    adapter.setOnItemClickListener(this::onPackItemClick);
    // Any pack operation in the panel reloads the whole list through onPackChanged.
    bottomStickersView.setPackOperationListener(this::onPackChanged);
  }


  /**
   * Binds PackBean rows. Each holder owns its own thumbnail load and reacts to bus events by
   * itself.
   */
  public class PackAdapter extends BaseQuickAdapter<PackBean, PackAdapter.PackViewHolder> {

    public PackAdapter(RecyclerView recyclerView){
      super(R.layout.item_pack);
      recyclerView.setHasFixedSize(true);
      recyclerView.setLayoutManager(new LinearLayoutManager(context));
      recyclerView.setAdapter(this);
    }

    @Override
    public void convert(PackViewHolder helper, PackBean item) {
        helper.bind(helper,item);
    }

    public class PackViewHolder extends BaseViewHolder {

         public ImageView thumbnailView;
         public TextView  nameView;
         public TextView  amountView;
         /**
          * Holds the subscriber of an animated thumbnail load, so release can cancel it if the row
          * is rebound before the load finishes.
          */
         public TextView  actionView; public DisposableSubscriber<Drawable>  disposable; //缩略图加载请求

         /**
          * Set from BottomPackStickersViewShownEvent. While it is true, play-state events are
          * ignored, so the thumbnail stays paused.
          */
         public boolean   shown; //表情面板是否正在显示

         private PackViewHolder(View itemView) {
             super(itemView);
             thumbnailView = (ImageView) getView(R.id.iv_pack_thumbnail);
             nameView      = (TextView) getView(R.id.tv_pack_name);
             amountView    = (TextView) getView(R.id.tv_pack_amount);
             actionView    = (TextView) getView(R.id.tv_pack_add);
             // Every holder subscribes on its own and unregisters only in onCloseStickerPanel.
             EventBusUtils.register(this);
         }

      private void bind(PackViewHolder holder, PackBean item) {
             holder.bindPack(item);
      }

      /**
       * Clears what the previous bind left behind: it cancels a pending animated load, stops a
       * running Lottie animation and clears any Glide request on the view. Without this, a
       * recycled row could show, or keep animating, the previous pack's thumbnail.
       */
      public final void release() {
          if (disposable != null && !disposable.isDisposed()){
              disposable.dispose();
          }
          if (thumbnailView.getDrawable() instanceof RLottieDrawable){
              RLottieDrawable drawable = (RLottieDrawable) thumbnailView.getDrawable();
              drawable.stop();
          }
          Glide.with(context.getApplicationContext()).clear(thumbnailView);
      }

      public final void loadThumbnail(PackBean pack) {
          // The animated path needs both the compressed-animation type and a non-empty animated
          // key. A type-1 pack with an empty key falls back to the static thumbnail.
          if (pack.getType() == IStickerData.TYPE_ANIM_COMPRESSED
                  && !TextUtils.isEmpty(pack.getShowAnimatedKey())){
              StickerManager.getInstance().loadPackDrawable(OfficialPacksActivity.this, pack, "35_35")
                      .subscribe(disposable = new ResultObserver<Drawable>() {
                        @Override
                        public void onNext(Drawable drawable) {
                          thumbnailView.setImageDrawable(drawable);
                          // A Lottie drawable is started explicitly; other drawables are only
                          // shown.
                          if (drawable instanceof RLottieDrawable){
                            ((RLottieDrawable)drawable).start();
                          }
                        }
                      });
        }else {
            // The static thumbnail is loaded from the URL built from the thumbnail key, with disk
            // caching set to ALL.
            AvatarCacheFactory.with(context)
                    .load(StickerUrlUtil.getUrl(pack.getShowThumbnailKey()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(thumbnailView);
        }
      }

      public final void bindPack(PackBean pack) {
          // release runs first, so an old pack's request cannot land on this row after the new
          // pack is bound.
          release();
          loadThumbnail(pack);
          nameView.setText(pack.getShowName());
          // The amount is converted to a string and filled into the pack_amount format. For
          // example, an amount of 24 fills in "24".
          amountView.setText(String.format(getString(R.string.pack_amount), String.valueOf(pack.getAmount())));
          // contains relies on PackBean.equals. An official pack whose id matches a user pack
          // therefore counts as installed, even though it is a different object.
          if (userPacks.contains(pack)) {
              actionView.setText(R.string.pack_installed);
              actionView.setEnabled(false);
          } else {
              actionView.setText(R.string.pack_install);
              actionView.setEnabled(true);
          }
          actionView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
              // Installed packs have a disabled button, so addPack is sent only for packs not
              // found in userPacks.
              if (actionView.isEnabled()){
                addPack(pack.getId());
              }
            }
          });
      }

         //设置播放状态
      public final void setPlaying(boolean play){
             // Only an RLottieDrawable is started or stopped; any other thumbnail is left as it
             // is.
             if(thumbnailView.getDrawable() instanceof RLottieDrawable){
                 if (play){
                     ((RLottieDrawable)thumbnailView.getDrawable()).start();
                 }else {
                     ((RLottieDrawable)thumbnailView.getDrawable()).stop();
                 }
             }
      }

      //表情面板显示状态发生改变
         @Subscribe(threadMode = ThreadMode.MAIN)
         public void onBottomStickerViewShownChange(BottomPackStickersViewShownEvent event) {
             // An open panel pauses the thumbnail and a closed one resumes it. For example,
             // shown=true gives setPlaying(false).
             shown = event.shown;
             setPlaying(!shown);
         }

         //关闭表情面板
         @Subscribe(threadMode = ThreadMode.MAIN)
         public void onCloseStickerPanel(CloseStickerPanelEvent event) {
             // A null event, or a pageGroup of 0 or 4, releases this holder. Any other group is
             // ignored and the row keeps running.
             if (event != null &&
                     event.pageGroup != 0 &&
                     event.pageGroup != 4) {
                 return;
             }
             // Unregistering before release means this holder receives no more bus events once it
             // is cleared.
             EventBusUtils.unregister(this);
             release();
         }

         //表情播放状态改变
         @Subscribe(threadMode = ThreadMode.MAIN)
         public void onSwitchStickerPlayState(SwitchStickerPlayStateEvent event) {
             //预览时，则直接返回播放
             if (shown) return;
             setPlaying(event.play);
         }
     }
 }
    /**
     * Opens the bottom panel for the tapped pack's id. The height of the window content view is
     * passed as the panel's top Y coordinate.
     */
    private void onPackItemClick(BaseQuickAdapter adapter, View view, int position) {
        //获取贴图面板距离视图顶部的距离值
        int topViewHeight = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getHeight();
        int stickerAreaCoordinateTopY = topViewHeight;
        bottomStickersView.showPack(mDisposable,realm, this.adapter.getData().get(position).getId()
                , stickerAreaCoordinateTopY, false);
    }

    private void onPackChanged() {
        loadPacks();
        // After the reload starts, an EventMessage with code 1080 is posted for other subscribers.
        EventBusUtils.post(new EventMessage(1080));
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, OfficialPacksActivity.class));
    }

    //添加贴纸包
    public final void addPack(long packId) {
        // The progress dialog is dismissed in both the success and the failure callback.
        ProgressDialogUtil.show(context);
        DataRepository.addPack(realm, mDisposable, packId)
         .addListener(new ListenableFuture.IdentityObserver<PackBean>() {
            @Override
            public void onSuccess(PackBean result) {
                ProgressDialogUtil.dismiss();
                // The returned pack is appended and all rows are rebound. The pack's button then
                // shows installed through the contains check in bindPack.
                userPacks.add(result);
                adapter.notifyDataSetChanged();
            }

            @Override
             public void onFailure(ExecutionException e) {
                ProgressDialogUtil.dismiss();
                CustomException.tipsNetworkFailure(OfficialPacksActivity.this, e.getCause());
            }
        });
    }

    public final void loadPacks() {
        // The dialog is dismissed as soon as the owner packs arrive. The official-pack request
        // that follows runs without it showing.
        ProgressDialogUtil.show(context);
        DataRepository.getOwnerPacks(realm, mDisposable, false, true)
         .addListener(new ListenableFuture.IdentityObserver<OwnerPacksBean>() {
             @Override
             public void onFailure(ExecutionException e) {
                 ProgressDialogUtil.dismiss();
                 CustomException.tipsNetworkFailure(OfficialPacksActivity.this, e.getCause());

             }

             @Override
            public void onSuccess(OwnerPacksBean result) {
                ProgressDialogUtil.dismiss();
                // userPacks must be set before the official list reaches the adapter, because
                // binding a row reads it. Starting the official request only inside this callback
                // guarantees that order.
                userPacks = result.getUserPacks();
                 // The subscription is added to mDisposable, so it is disposed together with the
                 // others held there.
                 mDisposable.add(
                         SyncManager.getInstance().getOfficialPacks(0L, 100)
                                 .compose(ResponseTransformer.handleResult())
                                 .compose(SchedulerHelper.getInstance().applySchedulers())
                                 .subscribe(officialPack -> {
                                     onPacksLoaded(officialPack);
                                 }, throwable -> {
                                     ProgressDialogUtil.dismiss();
                                     CustomException.tipsNetworkFailure(OfficialPacksActivity.this, throwable);

                                 })
                 );
            }

             private void onPacksLoaded(OfficialPackBean packs) throws Exception {
                 ProgressDialogUtil.dismiss();
                 // setNewData replaces the adapter's list with the packs from this response.
                 adapter.setNewData(packs.getStickerPacks());
                 adapter.notifyDataSetChanged();
             }
         });
    }

    //用户按返回键的处理
    @Override
    public void onBackPressed() {
        // Back first closes an open panel; only a later back leaves the screen.
        if (bottomStickersView.getVisibility() == View.VISIBLE) {
            bottomStickersView.dismiss();
        } else
            super.onBackPressed();
    }

    @Override
    public boolean supportSlideBack() {
        // Slide-back is turned off while the panel is visible, so the gesture cannot close the
        // screen from under it.
        return bottomStickersView.getVisibility() != View.VISIBLE;
    }

    @Override
    public void onSlideBack() {
        super.onSlideBack();
        bottomStickersView.dismiss();
    }

    @Override
    public void onDestroy() {
        // Posted before unregistering, so row holders that are still subscribed receive it and
        // release their thumbnails.
        EventBusUtils.post(new CloseStickerPanelEvent(4));
        EventBusUtils.unregister(this);
        super.onDestroy();
        // Realm is closed after super.onDestroy, and the isClosed check prevents closing it twice.
        if (realm != null && !realm.isClosed())
            realm.close();
    }

    @Subscribe
    public void onHandleConversationTouchEvent(HandleConversationTouchEvent event) {
        // Touch events are handled only while inFront. ACTION_MOVE passes the event's rect to
        // removeDisableRect, ACTION_UP passes it to addDisableRect, and ACTION_DOWN does nothing.
        if (inFront) {
            switch (event.action) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    removeDisableRect(event.rect);
                    break;
                case MotionEvent.ACTION_UP:
                    LogUtil.error("testhandowtouch", "add->" + event.rect.hashCode());
                    addDisableRect(event.rect);
                    break;
            }
        }
    }
}
