/*
 * Builds the tab strip and pager of a sticker picker: a fixed default tab at position 0, an
 * optional collection tab at position 1, one tab per owned or default pack, and a last button that
 * opens MyPacksActivity. loadOwnerPacks starts two asynchronous loads, the owner packs and the
 * collection, and pendingLoads lets refreshTabs rebuild the strip and the StickerPagerAdapter only
 * after both have reported. Each tab's view id equals its child position, so clicks, selectTab and
 * the adapter page share one index. The selection survives rebuilds through packId, and event bus
 * messages reload all packs or just the collection, or start and stop the tab animations.
 */
package com.beltadex.ant.sticker.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.beltadex.ant.R;
import com.beltadex.ant.events.SwitchStickerPlayStateEvent;
import com.beltadex.ant.sticker.activity.MyPacksActivity;
import com.beltadex.ant.sticker.bean.CollectPackBean;
import com.beltadex.ant.sticker.bean.OwnerPacksBean;
import com.beltadex.ant.sticker.bean.PackBean;
import com.beltadex.ant.ui.view.ScrollableViewPager;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;
import com.beltadex.ant.util.event.NetworkStateChangedEvent;

import com.beltadex.ant.log.LogUtil;
import app.base.core.media.keys.MediaKeys;
import app.base.core.sticker.StickerPackListener;
import app.shared.core.sticker.StickerSelectedListener;
import app.base.core.sticker.adapter.StickerPagerAdapter;
import com.beltadex.ant.sticker.data.DataRepository;
import app.base.core.util.DensityUtil;
import app.base.core.util.ScreenUtil;
import com.beltadex.ant.util.concurrent.ListenableFuture;

import ui.kit.base.res.layout.InflaterProvider;
import com.beltadex.ant.theme.ThemeColors;
import ui.theme.skin.core.widget.ThemeAware;

import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import rlottie.RLottieDrawable;

public class StickerPickerView extends LinearLayout implements StickerPackListener, ThemeAware {

  /**
   * Child positions of the fixed tabs; pack tabs start at 1 without a collection tab and at 2 with
   * one.
   */
  private static final int    TAB_DEFAULT             = 0;
  private static final int    TAB_COLLECT             = 1;
  private static final int    PADDING                 = 4;

  private static final int    MY_PACKS_BACKGROUND   = R.drawable.background_click_selector_white;

  public        Context             context;
  public        StickerPagerAdapter stickerAdapter;
  public        ScrollableViewPager viewPager;
  public        LinearLayout        tabContainer;
  public        HorizontalScrollView scrollView;
  public        ImageView           myPacksButton;
  public        Handler             handler;
  /**
   * Set once loadIfNeeded has started the first load; reload and the event handlers load
   * regardless.
   */
  public        boolean             loaded;
  // -1 selects the default tab, -2 the collection tab
  public        long                packId                = -1;
  /**
   * Index of the checked tab. During a rebuild it first holds the pack's position in the filtered
   * list, or -1 or -2 copied from packId, and refreshTabs turns it into a child position.
   */
  public        int                 selectedIndex;
  public        CheckedImageButton  defaultButton;
  public        CheckedImageButton  collectButton;
  /**
   * Passed to the collection load as its network flag; true at init and after the network returns,
   * and cleared once loadOwnerPacks has started its loads.
   */
  public        boolean             firstLoad;


  /**
   * Pack tabs only, in list order, without the default, collection and my-packs buttons; rebuilt
   * under its own lock.
   */
  public List<CheckedImageButton> buttons = new ArrayList<>();


  public int pendingIndex;

  // owner packs and collection both have to finish loading before the tabs are rebuilt
  public int pendingLoads = 2;

  public OnClickListener buttonClickListener = v -> onButtonClick(v);

  public StickerPickerView(Context context) {
    this(context, null);
  }

  public StickerPickerView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public StickerPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    init(context);
  }

  public final void loadOwnerPacks() {

    // selectedIndex is reset so the loop below recomputes it from packId.
    selectedIndex = -1;
    pendingLoads = 2;
    pendingIndex = TAB_DEFAULT;
    // The collection load starts first, marked as part of a full reload, and uses the network only
    // on a first load.
    loadCollectPacks(true, firstLoad);

    DataRepository.getOwnerPacks(Realm.getDefaultInstance(), new CompositeDisposable(), false, true).addListener(new ListenableFuture.IdentityObserver<OwnerPacksBean>() {
      @Override
      public void onSuccess(OwnerPacksBean result) {
        // 用户表情包中状态为1的不显示，默认表情包都显示
        List<PackBean> packBeans = new ArrayList<>();
        for (PackBean bean : result.getUserPacks()){
          if (bean.getState() != 1)
            packBeans.add(bean);
        }

        // Default packs come after the user packs, so they get the later tabs.
        packBeans.addAll(result.getDefaultPacks());

        synchronized (buttons) {
          // Animations of the old buttons are recycled before the list is emptied, because those
          // buttons are dropped.
          recycleAnimations();
          buttons.clear();
          CheckedImageButton button;
          for (int i=0;i<packBeans.size();i++){
            PackBean packBean = packBeans.get(i);
            // A saved pack id that is no longer in the list leaves selectedIndex at -1, which
            // selects the default tab.
            if (packId < 0) {
              selectedIndex = (int)packId;
            } else {
              if (packBean.getId() == packId)
                selectedIndex = i;
            }
            // Each pack button is created with id TAB_DEFAULT; refreshTabs assigns its real id.
            button = createButtonFor(TAB_DEFAULT, buttonClickListener);
            LogUtil.error("teststickerface", "set face data->"+packBean);
            button.setStickerType(packBean.getType());
            button.setStickerKeys(MediaKeys.toModel(packBean.getShowThumbnailKey()), packBean.getShowAnimatedKey());
            button.loadFaceImage();
            button.setTag(R.id.sticker_pack_bean_tag, packBean);
            buttons.add(button);
          }

          // Whichever of the two loads finishes second does the rebuild.
          pendingLoads = pendingLoads - 1;
          refreshTabs(true);
        }

      }
      @Override
      public void onFailure(ExecutionException e) {
        // On failure the default tab is selected in the current strip, and the count still drops
        // so the collection load can trigger the rebuild.
        selectTab(TAB_DEFAULT);
        pendingLoads = pendingLoads - 1;
        refreshTabs(true);
      }
    });

    firstLoad = false;
  }

  /**
   * Walks every child, unwrapping a FrameLayout to its first child, and checks only the one at
   * index; an index outside the strip, such as -2, unchecks every tab.
   */
  public final void updateCheckedState(int index) {
    View v;
    for (int i=0;i<tabContainer.getChildCount();i++){
      v = tabContainer.getChildAt(i);
      if (v instanceof FrameLayout){
        v = ((FrameLayout)v).getChildAt(0);
      }
      if (v instanceof CheckedImageButton){
        CheckedImageButton dummy = (CheckedImageButton) v;
        if (dummy.isChecked() && i != index){
          dummy.setChecked(false);

        }else if (!dummy.isChecked() && i == index) {
          dummy.setChecked(true);

        }
      }
    }
  }

  public final void selectTab(int index) {
    // Keeps the checked tab, the strip's scroll position and the adapter page on the same index.
    updateCheckedState(index);
    setSelectedVisible(index);
    stickerAdapter.setCurrentPage(index);
  }

  public final void refreshTabs(boolean isOwner){
    // wait until both pack lists have loaded
    if (pendingLoads > 0 ){
      return;
    }

    // Rebuilds from scratch: the strip and the adapter's pack list are both emptied and refilled
    // in tab order.
    tabContainer.removeAllViews();
    stickerAdapter.clearPacks();
    tabContainer.addView(defaultButton,TAB_DEFAULT);
    // A pack position from the owner loop is shifted one place for the default tab, and one more
    // below if there is a collection tab. Example: packs A, B, C with packId of B give 1 in the
    // loop, 2 here and 3 with a collection tab, which matches the children default, collection, A,
    // B.
    if (isOwner && selectedIndex >= 0){
      selectedIndex = selectedIndex + 1;
    }
    int idx = TAB_COLLECT;
    if (collectButton != null){
      tabContainer.addView(collectButton);
      stickerAdapter.addPack(TAB_COLLECT, (PackBean)collectButton.getTag(R.id.sticker_pack_bean_tag));
      idx ++;
    }
    ImageButton dummy;
    for (int i=0;i<buttons.size();i++){
      dummy = buttons.get(i);
      // The id is set to the child position, which onButtonClick passes to selectTab.
      dummy.setId(idx);
      tabContainer.addView(dummy);
      stickerAdapter.addPack(dummy.getId(), (PackBean)dummy.getTag(R.id.sticker_pack_bean_tag));
      idx ++;
    }

    stickerAdapter.notifyPacksChanged();

    // The my-packs button always takes the last position.
    myPacksButton.setId(idx);
    tabContainer.addView(myPacksButton);

    if (isOwner && collectButton != null){
      if (selectedIndex >= 0){
        selectedIndex = selectedIndex + 1;
      }
    }

    // -1 falls back to the default tab, and -2 maps to the collection tab when it exists.
    int index = TAB_DEFAULT;
    if (selectedIndex != -1) {
      index = selectedIndex == -2 && collectButton != null ? TAB_COLLECT : selectedIndex;
    }
    selectedIndex = index;
    selectTab(index);
  }


  /**
   * Recycles the Lottie drawables of the pack buttons only; the shown callers hold the buttons
   * lock.
   */
  public final void recycleAnimations() {
    CheckedImageButton button;
    int size = buttons.size();
    for (int i=0;i<size;i++) {
      button = buttons.get(i);
      if (button.getDrawable() instanceof RLottieDrawable) {
        ((RLottieDrawable) button.getDrawable()).recycle();
      }
    }
  }

  /**
   * isCollection is true for a full reload, where this load counts toward pendingLoads and
   * refreshTabs adjusts the selection. It is false for a collection-only reload, where the
   * selection is shifted here.
   */
  public final void loadCollectPacks(boolean isCollection, boolean isNetwork) {
    DataRepository.getCollectPacks(Realm.getDefaultInstance(), new CompositeDisposable(), isNetwork).addListener(new ListenableFuture.IdentityObserver<CollectPackBean>() {
      @Override
      public void onSuccess(CollectPackBean result) {
        // An empty collection removes the collection tab. Outside a full reload, a selected pack
        // tab behind it moves one place left, for example from 3 to 2. With no tab present and no
        // full reload, the strip isn't touched.
        if (result.getStickerCollects().isEmpty()) {
          pendingLoads--;
          if (collectButton != null) {
            tabContainer.removeView(collectButton);
            collectButton = null;
            if (!isCollection && selectedIndex > TAB_COLLECT ){
              selectedIndex = selectedIndex - 1;
            }
            refreshTabs(isCollection);
          } else if (isCollection){
            refreshTabs(isCollection);
          }
        } else {
          CheckedImageButton button = collectButton;
          PackBean packBean = new PackBean();
          packBean.setStickerVos(result.getStickerCollects());
          packBean.setCollection(true);
          // A full reload always creates a new collection button; a collection-only reload reuses
          // an existing one and only puts the new pack on its tag.
          boolean isCreate = button == null || isCollection;
          if (isCreate) {
            collectButton = createButtonFor(TAB_COLLECT, buttonClickListener);
            collectButton.setPaddingValue(DensityUtil.dp2px(context,7));
            collectButton.setNormalImageId(R.drawable.ic_collect);
            collectButton.setCheckedImageId(R.drawable.ic_collect_checked);
          }
          collectButton.setTag(R.id.sticker_pack_bean_tag, packBean);

          synchronized (buttons) {
            pendingLoads--;
            if (isCreate) {
              // A newly added collection tab pushes every pack tab one place right, so a selected
              // pack at 1 becomes 2.
              if (!isCollection && selectedIndex > TAB_DEFAULT) {
                selectedIndex = selectedIndex + 1;
              }
              refreshTabs(isCollection);
            } else {

              // The tab already exists, so only the adapter is notified and the strip stays as it
              // is.
              stickerAdapter.notifyPacksChanged();
            }
          }
        }
      }

      @Override
      public void onFailure(ExecutionException err) {
        // A failed collection load still counts as finished, and any existing collection button is
        // kept.
        pendingLoads--;
        refreshTabs(isCollection);
      }
    });
  }

  private void setSelectedVisible(int selected) {
    // Scrolling is posted to the main-looper handler, so it runs after the current call returns.
    Runnable runnable = () -> scrollToChild(selected);
    handler.post(runnable);
  }

  private void scrollToChild(int selected) {
    View targetChild = tabContainer.getChildAt(selected);
    int dx = -1;
    if (targetChild != null) {
      Rect parentSize = new Rect();
      targetChild.getGlobalVisibleRect(parentSize);
      // Keeps two tab widths of room on each side. Example: a 100 px tab whose left edge is at 50
      // gives dx = 50 - 200 = -150, a scroll to the left; -1 means no scroll.
      int scrollGap = targetChild.getWidth() * 2;
      if (parentSize.left < scrollGap) {
        // too left.
        dx = parentSize.left - scrollGap;
      } else {
        // Room on the right is measured against the screen width, not the scroll view's width.
        int scrollRightGap = ScreenUtil.getScreenWidth() - parentSize.right;
        if (scrollRightGap < scrollGap) {
          dx = scrollGap - scrollRightGap;
        }
      }
    }
    if (dx != -1) {
      scrollView.smoothScrollBy(dx, 0);
    }
  }

  public void setStickerListener(StickerSelectedListener listener) {
    stickerAdapter.setStickerListener(listener);
    // Setting the listener also starts the first load.
    loadIfNeeded();
  }

  public void release() {
    // reload registers again after this.
    EventBusUtils.unregister(this);
    synchronized (buttons) {
      recycleAnimations();

    }
  }

  public void reload() {
    loadOwnerPacks();
    EventBusUtils.register(this);
  }

  public void loadIfNeeded() {
    LogUtil.error("teststickerload","init load.......");

    if (loaded)
      return;

    loadOwnerPacks();

    loaded = true;



  }

  @Override
  public void onPackSelected(int index) {
    // Stores the selection as -1 for the default tab, -2 for the collection tab, or the id of the
    // adapter's pack, so the next rebuild finds the same pack; unlike selectTab it doesn't set the
    // adapter page.
    if (selectedIndex == index){
      return;
    }
    selectedIndex = index;
    packId = index == TAB_DEFAULT? -1 : collectButton!=null && index == TAB_COLLECT? -2: stickerAdapter.getPacks().get(index).getId();
    updateCheckedState(index);
    setSelectedVisible(index);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    EventBusUtils.register(this);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    EventBusUtils.unregister(this);
  }



  public final void init(Context context) {
    this.context = context;
    firstLoad = true;
    // Main-looper handler used to post the tab scrolling.
    handler = new Handler(context.getMainLooper());
    View rootView = InflaterProvider.from(context).getInflater()
        .inflate(R.layout.conversation_sticker_pack_input_layout, this);
    viewPager    = rootView.findViewById(R.id.sticker_pack_pager);
    tabContainer = rootView.findViewById(R.id.sticker_layout);
    scrollView = rootView.findViewById(R.id.sticker_scroll_view);
    stickerAdapter = new StickerPagerAdapter(context, viewPager);
    stickerAdapter.setPackListener(this);
    // The default button is created once and added again on every rebuild; the collection button
    // exists only while the collection has stickers.
    defaultButton = createButtonFor(TAB_DEFAULT, buttonClickListener);
    defaultButton.setPaddingValue(DensityUtil.dp2px(context,7));
    defaultButton.setNormalImageId(R.drawable.ic_sticker_default);
    defaultButton.setCheckedImageId(R.drawable.ic_sticker_default_checked);
    myPacksButton = new ImageView(getContext());
    myPacksButton.setOnClickListener(this::onMyPacksClick);
    myPacksButton.setScaleType(ImageView.ScaleType.FIT_XY);
    int padding = DensityUtil.dp2px(context, 7);
    myPacksButton.setPadding(padding,padding,padding,padding);
    LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(DensityUtil.dp2px(context, 36), DensityUtil.dp2px(context, 36));
    myPacksButton.setLayoutParams(layoutParams);
    // applyTheme reads tabContainer and myPacksButton, so it runs last.
    applyTheme();
  }

  private void onButtonClick(View view) {
    selectTab(view.getId());
  }

  private void onMyPacksClick(View v) {
    MyPacksActivity.start(context);
  }


  public final CheckedImageButton createButtonFor(final int tabId, OnClickListener listener) {
    CheckedImageButton button = new CheckedImageButton(context);
    button.setNormalBkResId(R.drawable.background_click_selector_with_top_bottom_corner);
    button.setCheckedBkResId(R.drawable.background_corner_area);
    // Initial id only; refreshTabs renumbers the pack tabs.
    button.setId(tabId);
    button.setOnClickListener(listener);
    button.setScaleType(ImageView.ScaleType.FIT_CENTER);
    button.setPaddingValue(DensityUtil.dp2px(context,PADDING));
    button.setLayoutParams(new LinearLayoutCompat.LayoutParams(DensityUtil.dp2px(context,36),
            DensityUtil.dp2px(context,36)));
    return button;
  }

  @Override
  public void applyTheme() {
    if (null != myPacksButton) {
      // Gets the my-packs drawable from the current theme again and has each tab reload its
      // animated sticker.
      myPacksButton.setImageDrawable(ThemeColors.getInstance().getDrawable(MY_PACKS_BACKGROUND));
    }

    synchronized (buttons) {
      int count = tabContainer.getChildCount();
      View child;
      for (int i=0;i<count;i++){
        child = tabContainer.getChildAt(i);
        if (child instanceof CheckedImageButton) {
          ((CheckedImageButton) child).loadAnimSticker();
        }
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onNetworkStateChangeEvent(NetworkStateChangedEvent event){
    if (event.isNetworkAvailable){
      // Setting firstLoad makes the collection reload use the network as well.
      firstLoad = true;
      loadOwnerPacks();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReceiveNotifyChatPacksEvent(EventMessage event){
    // Code 1081 reloads all packs; code 1082 below reloads only the collection.
    if (event.getCode() != 1081) {
        return;
    }
    loadOwnerPacks();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReceiveNotifyCollectPackEvent(EventMessage event){
    if (event.getCode() != 1082) {
      return;
    }
    loadCollectPacks(false, true);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSwitchStickerPlayState(SwitchStickerPlayStateEvent event) {
    // Only pack buttons are started or stopped; the default and collection tabs aren't in this
    // list.
    synchronized (buttons) {
      int size = buttons.size();
      CheckedImageButton button;
      for (int i = 0; i < size; i++) {
        button = buttons.get(i);
        if (button.getDrawable() instanceof RLottieDrawable) {
          if (event.play) {
            ((RLottieDrawable)button.getDrawable()).start();
          } else {
            ((RLottieDrawable)button.getDrawable()).stop();
          }
        }
      }
    }

  }

}
