/*
 * Builds the tab strip above a sticker ViewPager: fixed tabs at positions 0 and 1, an optional
 * collection tab at 2, one tab per owned or default pack, and a trailing add button that opens
 * MyPacksActivity. loadOwnerPacks issues two requests whose results arrive through listeners, and
 * pendingRequests lets refreshPackViews rebuild the strip and the StickerPackAdapter only once
 * both have answered. Each tab's view id equals its position, so clicks, check marks and adapter
 * pages share one index. The adapter reports page changes through onPackSelected, which stores
 * selectedPackId so reloads can reselect the same pack; EventBus events trigger reloads and Lottie
 * play switches.
 */
package com.beltadex.ant.sticker.view.custom;

import android.annotation.SuppressLint;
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
import com.beltadex.ant.sticker.view.CheckedImageButton;
import com.beltadex.ant.ui.view.ScrollableViewPager;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;
import com.beltadex.ant.util.event.NetworkStateChangedEvent;

import ui.kit.base.res.layout.InflaterProvider;

import ui.theme.skin.core.widget.ThemeAware;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.log.LogUtil;
import app.base.core.sticker.StickerPackListener;
import app.shared.core.sticker.StickerSelectedListener;
import com.beltadex.ant.sticker.data.DataRepository;
import client.messaging.core.sticker.panel.pager.StickerPackAdapter;
import client.messaging.core.ui.skin.SkinUtil;
import app.base.core.util.DensityUtil;
import app.base.core.util.ScreenUtil;
import com.beltadex.ant.util.concurrent.ListenableFuture;

import remote.api.request.RequestParams;
import data.account.AppAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rlottie.RLottieDrawable;

/**
 * 底部标签控件
 */
public class StickerPickerView extends LinearLayout implements StickerPackListener, ThemeAware {

    /**
     * Identifies the selected tab across reloads: -1 for the tab at 0, -2 for the tab at 1, -3 for
     * the collection tab, otherwise the selected pack's id, as set in onPackSelected.
     */
    public long selectedPackId = -1;
    /**
     * Between an owned-packs response and refreshPackViews this can hold the negative
     * selectedPackId, which refreshPackViews maps back to a position.
     */
    public int selectedIndex  ; // 当前选中的索引
    public int pageOffset;
    public Handler handler;
    /**
     * Passed as forceRefresh to the collected-packs request in loadOwnerPacks and cleared right
     * after; set in init and when the network comes back.
     */
    public boolean needRefresh;
    public CheckedImageButton secondButton;
    public CheckedImageButton firstButton;
    public CheckedImageButton collectButton;
    public ScrollableViewPager viewPager;
    public LinearLayout packContainer;
    public HorizontalScrollView scrollView;
    public StickerPackAdapter packAdapter;
    /**
     * Owned and default pack buttons in display order, excluding the fixed and collection tabs;
     * code that rebuilds or iterates the list holds its monitor.
     */
    public List<CheckedImageButton> packButtons = new ArrayList<>();
    public Context context;
    /**
     * Responses still outstanding; refreshPackViews does nothing while this is above zero. A
     * standalone collection reload can drive it below zero, for example from 0 to -1 after a full
     * load, and the rebuild still runs.
     */
    public int pendingRequests = 2;
    /**
     * Set once loadIfNeeded has started the first load.
     */
    public boolean initialized;
    public ImageView addButton;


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

    /**
     * A click uses the clicked view's id as the tab position, which refreshPackViews keeps equal
     * to the child index.
     */
    public View.OnClickListener itemClickListener = v -> onPackClick(v);

    private void onPackClick(View view) {
        int pos = view.getId();
        selectPack(pos);
    }

    /**
     * Updates check marks, scrolls the tab into view on a later main-thread turn, and switches the
     * adapter page.
     */
    public final void selectPack(int pos){
        updateCheckedState(pos);
        setSelectedVisible(pos);
        packAdapter.setCurrentPage(pos);
    }

    /**
     * 滚动标签
     */
    private void scrollToTab(int pos){
        View child = packContainer.getChildAt(pos);
        int offset = -1; // 标签与屏幕左右的返回，-1表示不用滑动
        if(child != null){
            Rect rect = new Rect();
            child.getGlobalVisibleRect(rect);
            // Scrolls only when the tab lies within two tab widths of a screen edge. Example: a
            // width of 100 px gives threshold 200; a left edge at 50 gives offset -150 (scroll
            // left), and on a 1080 px screen a right edge at 1000 leaves distance 80, giving
            // offset 120.
            int threshold = child.getWidth() * 2;
            if(rect.left < threshold) {
                offset = rect.left - threshold;
            } else {
                int distance = ScreenUtil.getScreenWidth() - rect.right;
                if (distance < threshold) {
                    offset = threshold - distance;
                }
            }
        }
        // -1 doubles as the no-scroll marker, so a computed offset of exactly -1 also causes no
        // scroll.
        if(offset != -1) {
            scrollView.smoothScrollBy(offset, 0);
        }

    }

    // 滑动到指定的Tab
    private void setSelectedVisible(int pos) {
        Runnable task = () -> scrollToTab(pos);
        // Posted to the main-looper handler instead of run now, so the tab is measured only after
        // the current work, including a rebuild of the strip, has returned.
        handler.post(task);
    }

    /**
     * 加载用户拥有的prack
     */
    public final void loadOwnerPacks() {
        // Resets state before both requests start; each response decrements pendingRequests, and
        // whichever arrives last performs the rebuild.
        selectedIndex = 0;
        pendingRequests = 2;
        pageOffset = 0;
        // The collection request uses initlize true, so if it answers last its rebuild applies the
        // same initial-load index shifts.
        loadCollectPacks(true, needRefresh);
        DataRepository.getOwnerPacks(AppAccount.getInstance(), new RequestParams(), false, true)
                .addListener(new ListenableFuture.IdentityObserver<OwnerPacksBean>() {
                    @Override
                    public void onSuccess(OwnerPacksBean resp) {
                        List<PackBean> ownerPacks = new ArrayList<>();
                        // Packs with state 1 are left out, and default packs are appended after
                        // the remaining user packs.
                        for(PackBean item : resp.getUserPacks()){
                            if(item.getState() == 1){
                                continue;
                            }
                            ownerPacks.add(item);
                        }
                        List<PackBean> defaultPacks = resp.getDefaultPacks();
                        ownerPacks.addAll(defaultPacks);
                        synchronized (packButtons) {
                            stopLottieAnimations();
                            packButtons.clear();
                            for(int i = 0; i < ownerPacks.size(); i++){
                                PackBean item = ownerPacks.get(i);
                                // A negative selectedPackId is copied as is, and a matching pack
                                // gets the provisional index i + 1. refreshPackViews adds 1 for
                                // the fixed tabs and 1 more if a collection tab exists, so a match
                                // at i = 0 ends at 2, or at 3 with a collection tab. With no
                                // match, selectedIndex stays 0.
                                if(selectedPackId < 0){
                                    selectedIndex = (int)selectedPackId;
                                }else if(item.getId() == selectedPackId) {
                                    selectedIndex = i + 1;
                                }
                                // Created with id 0; refreshPackViews replaces it with the
                                // button's position.
                                CheckedImageButton button = newPackButton(0, itemClickListener);
                                LogUtil.error("teststickerface","set face data->" + item);
                                button.setStickerType(item.getType());
                                button.setStickerKeys(SkinUtil.resolveKey(item.getShowThumbnailKey()),item.getShowAnimatedKey());
                                button.loadFaceImage();
                                button.setTag(R.id.sticker_pack_key, item);
                                packButtons.add(button);
                            }
                            // The decrement and the rebuild run under the same lock that guards
                            // the list rebuilt above.
                            pendingRequests--;
                            refreshPackViews(true);
                        }
                    }

                    @Override
                    public void onFailure(ExecutionException e) {
                        // On failure the first tab is selected, and the strip is rebuilt from
                        // whatever packButtons still holds.
                        selectPack(0);
                        pendingRequests--;
                        refreshPackViews(true);
                    }
                });
        // Cleared as soon as the request is issued, so only this load forces a collected-packs
        // refresh.
        needRefresh = false;
    }

    /**
     * 加载收藏的prack
     */
    public final void loadCollectPacks(boolean initlize, boolean forceRefresh) {
        DataRepository.getCollectPacks(AppAccount.getInstance(), new RequestParams(), forceRefresh)
            .addListener(new ListenableFuture.IdentityObserver<CollectPackBean>() {
                @Override
                public void onSuccess(CollectPackBean resp) {
                    // An empty collection removes an existing collection tab; in an incremental
                    // reload (initlize false), a selection past position 1 moves down by one to
                    // stay on the same tab. With no tab to remove, only an initial load rebuilds.
                    if(resp.getStickerCollects().isEmpty()){
                        pendingRequests--;
                        if(collectButton != null) {
                            packContainer.removeView(collectButton);
                            collectButton = null;
                            if(!initlize){
                                if(selectedIndex > 1){
                                    selectedIndex--;
                                }
                            }
                            refreshPackViews(initlize);
                        }else if(initlize) {
                            refreshPackViews(initlize);
                        }
                    } else {
                        PackBean item = new PackBean();
                        item.setStickerVos(resp.getStickerCollects());
                        item.setCollection(true);
                        // A new tab is built on every initial load or when none exists; otherwise
                        // only its tag data is replaced and the adapter refreshed, without
                        // rebuilding the strip.
                        boolean rebuild = initlize || collectButton == null ? true : false;
                        if(rebuild){
                            collectButton = newPackButton(2, itemClickListener);
                            collectButton.setPaddingValue(DensityUtil.dp2px(context, 7.0F));
                            collectButton.setNormalImageId(R.drawable.sticker_col_icon_normal);
                            collectButton.setCheckedImageId(R.drawable.sticker_col_icon_selected);
                        }
                        collectButton.setTag(R.id.sticker_pack_key, item);
                        synchronized (packButtons) {
                            pendingRequests--;
                            if(rebuild) {
                                // Inserting a tab at 2 pushes later tabs right, so an incremental
                                // reload moves a selection past 1 up by one; initial loads get
                                // this shift inside refreshPackViews.
                                if (!initlize && selectedIndex > 1) {
                                    selectedIndex++;
                                }
                                refreshPackViews(initlize);
                            }else{
                                packAdapter.refresh();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(ExecutionException e) {
                    pendingRequests--;
                    refreshPackViews(initlize);
                }
            });
    }

    /**
     * 重构PackViews
     */
    @SuppressLint("ResourceType")
    public final void refreshPackViews(boolean initlize) {
        if(pendingRequests > 0){
            return;
        }
        // Rebuilds from scratch in this order: fixed tabs at 0 and 1, the collection tab at 2 if
        // it exists, then pack buttons with ids set to their positions and registered with the
        // adapter under that id, then the add button, whose id is one past the last pack.
        packContainer.removeAllViews();
        packAdapter.clearPacks();
        packContainer.addView(firstButton, 0);
        packContainer.addView(secondButton, 1);
        // On an initial load, a positive provisional index from loadOwnerPacks gains 1 here, and 1
        // more below when a collection tab exists.
        if(initlize && selectedIndex > 0){ selectedIndex++; }
        int index = 2;
        if(collectButton != null){
            packContainer.addView(collectButton);
            packAdapter.putPack(index, (PackBean) collectButton.getTag(R.id.sticker_pack_key));
            index++;
        }
        for(int i = 0;i < packButtons.size();i++,index++){
            ImageButton item = packButtons.get(i);
            item.setId(index);
            packContainer.addView(item);
            packAdapter.putPack(item.getId(), (PackBean) item.getTag(R.id.sticker_pack_key));
        }
        packAdapter.refresh();
        addButton.setId(index);
        packContainer.addView(addButton);

        if(initlize && collectButton != null && selectedIndex > 0){ selectedIndex++; }

        // Negative values taken from selectedPackId become positions: -1 to 0, -2 to 1, -3 to 2,
        // or to 0 when there is no collection tab.
        if(selectedIndex == -1){
            selectedIndex = 0;
        }else if(selectedIndex == -2){
            selectedIndex = 1;
        }else if(selectedIndex == -3){
            selectedIndex = collectButton != null ? 2 : 0;
        }
        selectPack(selectedIndex);
    }

    /**
     * Stops event delivery and halts pack icon animations; onResume reloads the packs and
     * registers again.
     */
    public void onPause(){
        EventBusUtils.unregister(this);
        synchronized (packButtons) {
            stopLottieAnimations();
        }
    }

    public void onResume(){
        loadOwnerPacks();
        EventBusUtils.register(this);
    }


    /**
     * Setting the listener also starts the first pack load, once.
     */
    public void setStickerListener(StickerSelectedListener listener){
        packAdapter.setSelectedListener(listener);
        loadIfNeeded();
    }


    /**
     * Checks only the child at pos and unchecks the rest, reaching a FrameLayout child through its
     * first child. Positions are child indexes, matching the ids set in refreshPackViews.
     */
    public final void updateCheckedState(int pos){
        for(int i = 0; i < packContainer.getChildCount(); i++){
            View view = packContainer.getChildAt(i);
            if(view instanceof FrameLayout){
                view = ((FrameLayout) view).getChildAt(0);
            }
            if(view instanceof CheckedImageButton){
                CheckedImageButton button = (CheckedImageButton) view;
                if(button.isChecked() && i != pos){
                    button.setChecked(false);
                }else if(!button.isChecked() && i == pos){
                    button.setChecked(true);
                }
            }
        }
    }


    @Override
    public void onPackSelected(int position) {
        // Only a change of position is recorded; the new position and its selectedPackId are
        // stored so the next reload can select the same tab.
        if(selectedIndex == position){
            return;
        }
        selectedIndex = position;
        if(position == 0){
            selectedPackId = -1;
        }else if(position == 1){
            selectedPackId = -2;
        }else if(collectButton != null && position == 2) {
            selectedPackId = -3;
        }else {
            // An owned pack is looked up in the adapter's pack list by the same position.
            selectedPackId = ((PackBean) packAdapter.getPacks().get(position)).getId();
        }
        updateCheckedState(position);
        setSelectedVisible(position);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both attach/detach and onResume/onPause register and unregister this view with EventBus.
        EventBusUtils.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusUtils.unregister(this);
    }

    /**
     * 响应网络状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateChangeEvent(NetworkStateChangedEvent event){
        // Regaining the network sets needRefresh, so this reload forces a fresh collected-packs
        // request.
        if(event.isNetworkAvailable){
            needRefresh = true;
            loadOwnerPacks();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveNotifyChatPacksEvent(EventMessage event) {
        // Code 1081 reloads both owned and collected packs.
        if (event.getCode() != 1081) return;
        loadOwnerPacks();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveNotifyCollectPackEvent(EventMessage event) {
        if (event.getCode() != 1082) return;
        // Code 1082 reloads only the collection, with forceRefresh and initlize false, so the
        // current selection is kept and moved if the collection tab appears or disappears.
        loadCollectPacks(false, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchStickerPlayState(SwitchStickerPlayStateEvent event) {
        // Starts or stops every pack icon that is an RLottieDrawable, holding the packButtons lock
        // while iterating.
        synchronized (packButtons) {
            for(int i=0, size=packButtons.size(); i < size; i++){
                CheckedImageButton button = packButtons.get(i);
                if (button.getDrawable() instanceof RLottieDrawable) {
                    if(event.play){
                        ((RLottieDrawable) button.getDrawable()).start();
                    }else{
                        ((RLottieDrawable) button.getDrawable()).stop();
                    }
                }
            }
        }
    }

    /**
     * Takes no lock itself; the callers shown hold the packButtons monitor around it.
     */
    public final void stopLottieAnimations() {
        for(int i=0, size=packButtons.size(); i < size; i++){
            CheckedImageButton button = packButtons.get(i);
            if (button.getDrawable() instanceof RLottieDrawable) {
                ((RLottieDrawable) button.getDrawable()).stop();
            }
        }
    }

    /**
     * viewType becomes the initial view id, which is already the tab position for the fixed and
     * collection tabs. Every button is a 36 dp square with 4 dp padding; the fixed and collection
     * tabs change it to 7 dp.
     */
    public final CheckedImageButton newPackButton(int viewType, OnClickListener listener) {
        CheckedImageButton button = new CheckedImageButton(context);
        button.setNormalBkResId(R.drawable.sticker_check_bk_normal);
        button.setCheckedBkResId(R.drawable.sticker_check_bk_checked);
        button.setId(viewType);
        button.setOnClickListener(listener);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setPaddingValue(DensityUtil.dp2px(context, 4.0F));
        button.setLayoutParams(new LinearLayoutCompat.LayoutParams(DensityUtil.dp2px(context, 36.0F), DensityUtil.dp2px(context, 36.0F)));
        return button;
    }

    public final void init(Context context) {
        this.context = context;
        needRefresh = true;
        // Bound to the main looper, and used by setSelectedVisible to defer scrolling.
        handler = new Handler(context.getMainLooper());
        View view = InflaterProvider.from(context).getInflater().inflate(R.layout.view_sticker_pack, this);
        viewPager = (ScrollableViewPager) view.findViewById(R.id.sticker_view_pager);
        packContainer = (LinearLayout) view.findViewById(R.id.sticker_pack_container);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.pack_list);
        // The adapter drives the ViewPager and reports page changes back through onPackSelected.
        packAdapter = new StickerPackAdapter(context, viewPager);
        packAdapter.setPackListener(this);
        firstButton = newPackButton(0, itemClickListener); // 默认表情
        firstButton.setPaddingValue(DensityUtil.dp2px(context, 7.0F));
        firstButton.setNormalImageId(R.drawable.sticker_default_icon_normal);
        firstButton.setCheckedImageId(R.drawable.sticker_default_icon_selected);
        secondButton = newPackButton(1, itemClickListener); // 历史选择
        secondButton.setPaddingValue(DensityUtil.dp2px(context, 7.0F));
        secondButton.setNormalImageId(R.drawable.sticker_his_icon_normal);
        secondButton.setCheckedImageId(R.drawable.sticker_his_icon_selected);
        addButton = new ImageView(getContext());
        addButton.setOnClickListener(this::openMyPacks);
        addButton.setScaleType(ImageView.ScaleType.FIT_XY);
        int padding = DensityUtil.dp2px(context, 7.0F);
        addButton.setPadding(padding, padding, padding, padding);
        LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(DensityUtil.dp2px(context, 36.0F), DensityUtil.dp2px(context, 36.0F));
        addButton.setLayoutParams(lp);
        // packContainer is still empty here, so this call only sets the add button's drawable.
        applyTheme();
    }

    private void openMyPacks(View view){
        MyPacksActivity.start(context);
    }

    public void loadIfNeeded(){
        LogUtil.error("teststickerload", "init load.......");
        // initialized is set after loadOwnerPacks, so only the first call starts a load.
        if(!initialized){
            loadOwnerPacks();
            initialized = true;
        }
    }

    @Override
    public void applyTheme() {
        if (addButton != null) addButton.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.sticker_pack_add_icon));
        synchronized (packButtons) {
            int childCount = packContainer.getChildCount();
            // Only direct CheckedImageButton children are re-themed; unlike updateCheckedState,
            // this loop does not look inside FrameLayout children.
            for(int i = 0; i < childCount; i++){
                View childView = packContainer.getChildAt(i);
                if(childView instanceof CheckedImageButton){
                    ((CheckedImageButton)childView).applyTheme();
                }
            }
        }
    }
}
