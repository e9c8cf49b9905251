/*
 * Shows one sticker pack in a bottom sheet over the conversation. It loads the pack's data and
 * lets the user add or remove the pack, or collect or send single stickers. A show call resets the
 * panel and stores the Realm, request source, pack id and request in fields. It then wraps an
 * asynchronous load from a fresh PackStickersView in a Flowable, whose subscriber sets the buttons
 * from which owner-pack records in Realm contain the pack. The disposable field and the dismissing
 * and sheetPreparing flags are shared by the load callbacks, click handlers and dismiss(), which
 * disposes the load so late results are dropped. Sheet movement becomes a screen rectangle posted
 * on the event bus, and pack changes are reported through PackOperationListener.
 */
package com.beltadex.ant.sticker.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.beans.StickerRecord;
import com.beltadex.ant.beans.TGStickerRequest;
import com.beltadex.ant.events.HandleConversationTouchEvent;
import com.beltadex.ant.events.QuickylySendStickersViewShownEvent;
import com.beltadex.ant.events.SwitchStickerPlayStateEvent;
import com.beltadex.ant.network.exception.ApiException;
import com.beltadex.ant.network.exception.CustomException;
import com.beltadex.ant.sticker.bean.OwnerPacksBean;
import com.beltadex.ant.sticker.bean.PackBean;
import com.beltadex.ant.sticker.bean.StickerBean;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;
import com.beltadex.ant.widget.bottomsheet.BottomSheetLayout;

import ui.kit.base.res.layout.InflaterProvider;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.sticker.data.DataRepository;
import base.shared.app.conversation.touch.BoundsHolder;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.concurrent.ListenableFuture;
import com.beltadex.ant.util.rx.ResultObserver;
import lib.im.base.AppLogger;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import io.realm.Realm;

import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottomPackStickersView extends FrameLayout implements View.OnClickListener {
    public static final String TAG = BottomPackStickersView.class.getSimpleName();
    /**
     * Passed in by the show methods and reused by addPack, removePack and the pack load;
     * single-sticker changes use their own new CompositeDisposable instead.
     */
    public CompositeDisposable requestSource;

    public PackOperationListener packOperationListener;

    public Context context;
    public BottomSheetLayout bottomSheet;

    public View   contentView;
    public View dismissButton;
    public TextView actionButton;
    public View loadingView;
    public TextView priceText;
    public QuicklySendStickerView quicklySendView;

    public StickerPreviewView stickerPreview;
    public Realm user;
    /**
     * Holds -1 when the sheet is opened from a request without a known pack, until onNext replaces
     * it with the loaded pack's id.
     */
    public long packId;
    public TGStickerRequest stickerRequest;
    /**
     * Subscriber of the current pack load, assigned before the Flowable runs loadPack; loadPack's
     * callbacks drop results once it is disposed, which dismiss, onError and onComplete do.
     */
    public io.reactivex.subscribers.DisposableSubscriber disposable;
    /**
     * Set when dismiss starts and cleared only in finishDismiss, so repeated dismiss calls during
     * the closing animation return early.
     */
    public boolean dismissing;
    /**
     * Cleared at the start of every show and set when the pack arrives or the sheet reports
     * PREPARING; while it is set, taps on the dismiss zone do not close the sheet.
     */
    public boolean sheetPreparing;
    public PackStickersView packStickersView;
    public int maxHeight;
    public boolean shareEnabled;
    /**
     * Screen rectangle posted with touch events; initView sets it to a zero-height strip along the
     * bottom edge, and only its top moves afterwards.
     */
    public BoundsHolder boundsHolder = new BoundsHolder( new Rect() );

    public BottomSheetLayout.OnLayoutTranslationListener layoutTranslationListener = new BottomSheetLayout.OnLayoutTranslationListener() {
        @Override
        public void onLayoutTranslationEnd() {
        }

        @Override
        public void onLayoutTranslation( float translation ) {
            // The top follows the sheet upward, e.g. bottom 1920 and translation 800 give top
            // 1120, so the rectangle covers the part of the screen the sheet occupies.
            boundsHolder.getRect().top = boundsHolder.getRect().bottom - (int)translation;
            // A translation under 2 px counts as the sheet being down and posts code 2, the same
            // code finishDismiss posts; any higher translation posts code 1.
            if ( translation < 2.0f ) {
                EventBusUtils.post( new HandleConversationTouchEvent( 2, boundsHolder ) );
            }
            else {
                EventBusUtils.post( new HandleConversationTouchEvent( 1, boundsHolder ) );
            }
        }
    };

    public BottomPackStickersView( @NonNull Context context ) {
        this( context, null );
    }

    public BottomPackStickersView( @NonNull Context context, @Nullable AttributeSet attrs ) {
        this( context, attrs, 0 );
    }

    /**
     * The shorter constructors chain here; the context is kept in a field because initView and the
     * click and add handlers read it.
     */
    public BottomPackStickersView( @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
        this.context = context;
        initView();
    }

    /**
     * Hides the whole view once the sheet itself reports it was dismissed, independent of the
     * dismiss() animation path.
     */
    private void onSheetDismissed( BottomSheetLayout bottomSheetLayout ) {
        LogUtil.error( "testdismiss", "onsheet dismiss......" );
        setVisibility( GONE );
    }

    /**
     * Only PREPARING changes the flag; other states leave it as it is, and it is only cleared
     * again by the next show.
     */
    private void onSheetStateChanged( BottomSheetLayout.State state ) {
        if ( state == BottomSheetLayout.State.PREPARING ) {
            sheetPreparing = true;
        }
    }

    /**
     * Re-posts the stored request as event 1084; onClick calls this 500 ms later when the action
     * button still shows the requesting text.
     */
    private void postStickerRefresh() {
        EventBusUtils.post( new EventMessage( 1084, stickerRequest ) );
    }

    public void showPack(
            CompositeDisposable requestSource, final Realm user, final long packId, final int maxHeight, final boolean shareEnabled ) {
        // Unlike showPackWithRequest, this path applies DensityUtil2 to the view before showing.
        DensityUtil2.applyTo( this );
        showPackInternal( requestSource, user, packId, null, false, maxHeight, shareEnabled );
    }

    public void showPackWithRequest(
            CompositeDisposable requestSource,
            final Realm user,
            final long packId,
            TGStickerRequest request,
            boolean ownedPack,
            final int maxHeight ) {
        // Always passes shareEnabled as false; the caller's ownedPack flag decides the owned-pack
        // branch in onNext.
        showPackInternal( requestSource, user, packId, request, ownedPack, maxHeight, false );
    }

    public void showPackInternal(
            CompositeDisposable requestSource,
            final Realm user,
            final long packId,
            TGStickerRequest stickerRequest,
            boolean ownedPack,
            final int maxHeight,
            final boolean shareEnabled ) {
        // Resets the panel for a new pack: price and dismiss button are hidden until the load
        // decides them, the spinner shows, and dismiss-zone taps may close the sheet while
        // loading.
        this.maxHeight = maxHeight;
        this.shareEnabled = shareEnabled;
        priceText.setVisibility( GONE );
        dismissButton.setVisibility( View.GONE );
        //将该窗口显示
        setVisibility( VISIBLE );
        sheetPreparing = false;
        loadingView.setVisibility( View.VISIBLE );
        // Slides the content up from one full content height below to 0 over 100 ms, the reverse
        // of the dismiss animation.
        ObjectAnimator.ofFloat( contentView, View.TRANSLATION_Y, contentView.getHeight(), 0 ).setDuration( 100 ).start();
        this.requestSource = requestSource;
        this.user = user;
        this.packId = packId;
        // The fields must be set before the Flowable is built, because loadPack reads the packId
        // field rather than a parameter.
        this.stickerRequest = stickerRequest;

        // A new PackStickersView per show; loadPack attaches the preview listener to it and starts
        // the load through it.
        packStickersView = new PackStickersView( this.context );

        //初始化内部的几个功能
        quicklySendView.setmOnQuicklySendListener( new QuicklySendStickerView.OnQuicklySendListener() {
            // Sending posts event 1091 with the sticker wrapped as a StickerRecord, then closes
            // the whole sheet.
            @Override
            public void onSendSticker( StickerBean stickerBean ) {
                //发送贴纸
                EventBusUtils.post( new EventMessage( 1091, new StickerRecord( stickerBean ) ) );
                dismiss();
            }

            @Override
            public void onToggleCollect( StickerBean stickerBean, boolean sticked ) {
                // The sticked flag picks add or remove of the single sticker; either way the sheet
                // closes without waiting for the result.
                if ( sticked ) {
                    addSticker( new StickerRecord( stickerBean ) );
                }
                else {
                    removeSticker( new StickerRecord( stickerBean ) );
                }
                dismiss();
            }
        } );

        //请求贴包数据
        Flowable.<PackBean>create( emitter -> {
            loadPack( maxHeight, shareEnabled, requestSource, user, stickerRequest, emitter );
        }, BackpressureStrategy.LATEST )
                .subscribe( disposable = new ResultObserver<PackBean>() {
                    @Override
                    public void onNext( PackBean packBean ) {
                        // Once data is shown, taps outside the sheet no longer close it.
                        sheetPreparing = true;
                        loadingView.setVisibility( View.GONE );
                        AppLogger.log( "teststickerload", "loadpack success->" + ownedPack );
                        // For request-based opens, the loaded pack's id is adopted so the
                        // ownership queries and later addPack or removePack use it.
                        if ( BottomPackStickersView.this.packId == -1 ) { BottomPackStickersView.this.packId = packBean.getId(); }
                        //查询此贴纸贴包是否已经被拥有 (添加成功的是这个)
                        OwnerPacksBean defaultPack = user.where( OwnerPacksBean.class ).equalTo( "defaultPacks.id", BottomPackStickersView.this.packId ).findFirst();
                        // For owned packs the action row is hidden and sharing is offered only
                        // when the state is not 1 and the pack is not a default one.
                        if ( ownedPack ) {
                            //贴图请求 贴包拥有
                            dismissButton.setVisibility( GONE );
                            packStickersView.setVisibleShareView( packBean.getState() != 1 && defaultPack == null );
                        }
                        else {
                            //贴图请求 贴包未拥有
                            dismissButton.setVisibility( VISIBLE );
                            //查询此贴纸贴包是否已经被拥有(收藏)
                            OwnerPacksBean CollectedPack = user.where( OwnerPacksBean.class ).equalTo( "userPacks.id", BottomPackStickersView.this.packId ).findFirst();
                            //收藏贴包未拥有
                            if ( CollectedPack == null ) {
                                // Neither collected nor default: shows an unselected "add" button
                                // and the price, and for state 1 hides the add button and the
                                // price instead.
                                if ( defaultPack == null ) {
                                    actionButton.setText( R.string.sticker_add );
                                    actionButton.setSelected( false );
                                    actionButton.setVisibility( packBean.getState() == 1 ? GONE : VISIBLE );
                                    priceText.setVisibility( packBean.getState() != 1 ? VISIBLE : GONE );
                                    priceText.setText( String.valueOf( packBean.getAmount() ) );
                                }
                                else {
                                    // A default pack that is not collected gets no action button
                                    // at all.
                                    dismissButton.setVisibility( GONE );
                                }
                                packStickersView.setVisibleShareView( false );
                            }
                            else {
                                // A collected pack shows a selected "remove" button; onClick reads
                                // the selected flag to call removePack instead of addPack.
                                actionButton.setText( R.string.sticker_remove );
                                actionButton.setSelected( true );
                                priceText.setVisibility( GONE );
                                packStickersView.setVisibleShareView( packBean.getState() != 1 );
                            }
                        }
                    }

                    @Override
                    public void onError( Throwable e ) {
                        // Shows the network failure tip for every error, then chooses by API code
                        // whether the sheet stays open.
                        if ( disposable != null ) { disposable.dispose(); }
                        CustomException.tipsNetworkFailure( getContext(), e );
                        loadingView.setVisibility( View.GONE );
                        if ( e instanceof ApiException ) {
                            switch (((ApiException)e).getCode()) {
                                // Code 400001 shows the requesting text with both buttons; onClick
                                // later compares against this text to retry through
                                // postStickerRefresh rather than add.
                                case 400001:
                                    AppLogger.log( "teststickerload", "TG_STICKER_REQUESTING" );
                                    actionButton.setText( R.string.sticker_requesting );
                                    actionButton.setSelected( false );
                                    dismissButton.setVisibility( VISIBLE );
                                    actionButton.setVisibility( VISIBLE );
                                    break;
                                // Code 400002 only logs, leaving the sheet open with the spinner
                                // hidden.
                                case 400002:
                                    AppLogger.log( "teststickerload", "TGS_NOT_SUPPORT" );
                                    break;
                                default:
                                    AppLogger.log( "teststickerload", "default" );
                                    dismiss();
                                    break;
                            }
                        }
                        else {
                            // Any error that is not an ApiException closes the sheet.
                            dismiss();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Disposes this subscriber after the single value so it reads as disposed
                        // afterwards, then lets the base class finish completion.
                        if ( disposable != null ) { disposable.dispose(); }
                        super.onComplete();
                    }
                } );
    }

    /**
     * Sets up the sticker tap, long-press and dismiss handling on the pack view, then starts its
     * load using the packId field. The future's outcome is forwarded to the Flowable emitter.
     */
    private void loadPack(
            int maxHeight,
            boolean shareEnabled,
            CompositeDisposable requestSource,
            Realm user,
            TGStickerRequest stickerRequest,
            FlowableEmitter<PackBean> emitter ) throws Exception {
        packStickersView.setPreviewListener( new StickerRecyclerView.StickerSelectListener() {
            @Override
            public void onSelect( StickerBean sticker ) {
                // A maxHeight of zero or less disables the quick-send panel.
                if ( maxHeight <= 0 ) { return; }
                final int[] location = new int[2];
                packStickersView.getLocationOnScreen( location );
                LogUtil.debug( TAG, "onClick" );
                quicklySendView.bindSticker( sticker, shareEnabled );
                // The panel fills from the pack view's top to maxHeight, e.g. maxHeight 1800 with
                // the view at screen y 600 gives height 1200.
                quicklySendView.getLayoutParams().height = maxHeight - location[1];
                quicklySendView.requestLayout();
                quicklySendView.setVisibility( VISIBLE );
            }


            @Override
            public void onLongPress( StickerBean stickerBean ) {
                // Holding the sheet's translation keeps it from moving while the enlarged preview
                // is shown; onDismiss releases it.
                bottomSheet.setHoldTranslation( true );
                stickerPreview.show();
                stickerPreview.bindSticker( stickerBean );
            }

            @Override
            public void onDismiss() {
                bottomSheet.setHoldTranslation( false );
                stickerPreview.hideWithAnimation();
                quicklySendView.setVisibility( GONE );
            }
        } ).loadPack( bottomSheet, requestSource, user, packId, stickerRequest ).addListener( new ListenableFuture.IdentityObserver<PackBean>() {
            @Override
            public void onSuccess( @Nullable PackBean result ) {
                // A result arriving after dismiss or an error disposed the subscriber is dropped
                // instead of emitted.
                if ( disposable != null && disposable.isDisposed() ) { return; }
                emitter.onNext( result );
                emitter.onComplete();
            }

            @Override
            public void onFailure( ExecutionException e ) {
                e.printStackTrace();
                if ( disposable != null && disposable.isDisposed() ) { return; }
                // The cause is unwrapped from the ExecutionException so onError can check for
                // ApiException codes.
                emitter.onError( e.getCause() );
            }
        } );
    }

    public void showPackForRequest(
            CompositeDisposable requestSource, final Realm user, TGStickerRequest stickerRequest, final int maxHeight, final boolean shareEnabled ) {
        DensityUtil2.applyTo( this );
        // Passes -1 as the pack id so onNext takes the id from the loaded pack.
        showPackInternal( requestSource, user, -1, stickerRequest, false, maxHeight, shareEnabled );
    }

    /**
     * A null record is ignored. The method opens its own default Realm instance and closes it in
     * both callbacks, independent of the user Realm field.
     */
    public final void removeSticker( final StickerRecord stickerRecord ) {
        if ( stickerRecord == null ) {
            return;
        }
        final Realm realm = Realm.getDefaultInstance();
        DataRepository.removeSticker( realm, new CompositeDisposable(), stickerRecord.getId() )
                .addListener( new ListenableFuture.IdentityObserver<Boolean>() {
                    @Override
                    public void onSuccess( @Nullable Boolean result ) { realm.close(); }

                    @Override
                    public void onFailure( ExecutionException e ) {
                        realm.close();
                        CustomException.tipsNetworkFailure( getContext(), e.getCause() );
                    }
                } );
    }

    /**
     * Only a hidden notice acts, by closing the quick-send panel; a shown notice changes nothing.
     */
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onBottomStickerViewShownChange( QuickylySendStickersViewShownEvent event ) {
        LogUtil.error( TAG, "clicked close quickyly" );
        if ( !event.shown ) {
            //关闭
            quicklySendView.setVisibility( GONE );
        }
    }

    @Override
    public void onClick( View view ) {
        switch (view.getId()) {
            // The collections area only closes the sheet.
            case R.id.collections_layout:
                LogUtil.error( "testbottomlayout", "clicked detail->" + sheetPreparing );
                dismiss();
                break;
            case R.id.dismiss_button:
                // The sheet starts closing before the chosen action runs; the action then uses the
                // fields set by the last show.
                dismiss();
                if ( actionButton.isSelected() ) {
                    removePack();
                }
                else {
                    // The requesting state is recognised only by comparing the button's text with
                    // the requesting string, so that text must match exactly.
                    if ( TextUtils.equals( context.getResources().getString( R.string.sticker_requesting ), actionButton.getText().toString() ) ) {
                        LogUtil.error( "testbottomlayout", "retry" );

                        ApplicationContext.getInstance().postDelayedToHandler( () -> {
                            postStickerRefresh();
                        }, 500 );
                    }
                    else {
                        addPack();
                    }
                }
                break;
        }
    }

    public void setPackOperationListener( PackOperationListener packOperationListener ) { this.packOperationListener = packOperationListener; }

    /**
     * The progress dialog is dismissed in both callbacks. Success notifies the listener; failure
     * shows the network tip and, for API code 100012, also the pack-limit toast.
     */
    public final void addPack() {
        ProgressDialogUtil.show( context );
        DataRepository.addPack( user, requestSource, packId ).addListener( new ListenableFuture.IdentityObserver<PackBean>() {
            @Override
            public void onSuccess( @Nullable PackBean result ) {
                ProgressDialogUtil.dismiss();
                if ( packOperationListener != null ) {
                    packOperationListener.onPackOperationDone();
                }
            }

            @Override
            public void onFailure( ExecutionException e ) {
                ProgressDialogUtil.dismiss();
                CustomException.tipsNetworkFailure( getContext(), e.getCause() );
                if ( e.getCause() instanceof ApiException ) {
                    if ( ( (ApiException)e.getCause() ).getCode() == 100012 ) {
                        ToastUtil.showToast( getContext(), R.string.sticker_pack_add_failed_limit );
                    }
                }
            }
        } );
    }

    /**
     * A null record is ignored; as with removeSticker, a separate default Realm is opened and
     * closed in both callbacks.
     */
    public final void addSticker( final StickerRecord stickerRecord ) {
        if ( stickerRecord == null ) { return; }

        final Realm realm = Realm.getDefaultInstance();
        DataRepository.addSticker( realm, new CompositeDisposable(), stickerRecord.getId() ).addListener( new ListenableFuture.IdentityObserver<Boolean>() {
            @Override
            public void onSuccess( @Nullable Boolean result ) {
                realm.close();
            }

            @Override
            public void onFailure( ExecutionException e ) {
                realm.close();
                CustomException.tipsNetworkFailure( getContext(), e.getCause() );
                if ( e.getCause() instanceof ApiException ) {
                    LogUtil.error( TAG, "ADD_STICKER_TYPE code:" + ( (ApiException)e.getCause() ).getCode() );
                    // Code 100012 adds the sticker-limit toast on top of the network tip.
                    if ( ( (ApiException)e.getCause() ).getCode() == 100012 ) {
                        ToastUtil.showToast( getContext(), R.string.sticker_add_failed_limit );
                    }
                }
            }
        } );
    }

    /**
     * Uses the user Realm, request source and packId fields, so it acts on the pack shown last;
     * the listener is told only on success.
     */
    public final void removePack() {
        ProgressDialogUtil.show( context );
        DataRepository.removePack( user, requestSource, packId ).addListener( new ListenableFuture.IdentityObserver<Boolean>() {
            @Override
            public void onSuccess( @Nullable Boolean result ) {
                ProgressDialogUtil.dismiss();
                if ( packOperationListener != null ) {
                    packOperationListener.onPackOperationDone();
                }
            }

            @Override
            public void onFailure( ExecutionException e ) {
                ProgressDialogUtil.dismiss();
                CustomException.tipsNetworkFailure( getContext(), e.getCause() );
            }
        } );
    }

    public interface PackOperationListener {
        void onPackOperationDone();
    }

    /**
     * The quick-send panel is hidden on every call, even while a dismiss is already running.
     */
    public void dismiss() {
        quicklySendView.setVisibility( GONE );
        AppLogger.log( "testbottomlayout", "bottom dismiss->" + dismissing + " - " + ( disposable != null ? disposable.isDisposed() : "" ) );
        if ( dismissing ) {
            return;
        }
        dismissing = true;
        // Disposing the load here makes loadPack's callbacks drop any result that arrives while
        // closing.
        if ( disposable != null ) { disposable.dispose(); }
        bottomSheet.dismissSheet();
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            // Restores the idle state after the slide-out: hides the view, posts touch code 2 with
            // the bounds, allows the next dismiss, and posts a sticker play-state event with true.
            public void finishDismiss() {
                setVisibility( GONE );
                EventBusUtils.post( new HandleConversationTouchEvent( 2, boundsHolder ) );
                dismissing = false;
                EventBusUtils.post( new SwitchStickerPlayStateEvent( true ) );
                AppLogger.log( "testbottomlayout", "bottom dismiss 2->" + dismissing + " - " + ( disposable != null ? disposable.isDisposed() : "" ) );
            }

            // Cancel and end both finish the dismiss, so the view is hidden and the dismissing
            // flag cleared even if the animation is cut short.
            @Override
            public void onAnimationCancel( Animator animation ) {
                super.onAnimationCancel( animation );
                finishDismiss();
            }

            @Override
            public void onAnimationEnd( Animator animation ) {
                super.onAnimationEnd( animation );
                finishDismiss();
            }

        };

        // After a 150 ms delay the content slides down by its own height over 100 ms, the reverse
        // of the show animation.
        ObjectAnimator anim = ObjectAnimator.ofFloat( contentView, View.TRANSLATION_Y, 0, contentView.getHeight() ).setDuration( 100 );
        anim.addListener( listener );
        anim.setStartDelay( 150 );
        anim.start();
    }

    /**
     * Registers on the event bus, inflates the layout into this view and binds the child views and
     * listeners. It starts with a 800 peek translation.
     */
    public final void initView() {
        EventBusUtils.register( this );
        LayoutInflater inflater = InflaterProvider.from( context ).getInflater();
        View view = inflater.inflate( R.layout.bottom_pack_stickers_view, this );
        // Taps outside the sheet go through onLayoutClick, which ignores them while sheetPreparing
        // is set.
        view.findViewById( R.id.dismiss_zone ).setOnClickListener( v -> onLayoutClick( v ) );
        bottomSheet = view.findViewById( R.id.bottom_sheet );
        contentView = view.findViewById( R.id.content );
        stickerPreview = view.findViewById( R.id.sticker_preview );
        quicklySendView = view.findViewById( R.id.quicky_send_sticker_view );
        actionButton = view.findViewById( R.id.detail_text );
        priceText = view.findViewById( R.id.price_text );
        dismissButton = view.findViewById( R.id.dismiss_button );
        loadingView = view.findViewById( R.id.loading_view );
        view.findViewById( R.id.collections_layout ).setOnClickListener( this );
        dismissButton.setOnClickListener( this );
        dismissButton.setVisibility( GONE );
        bottomSheet.setPeekSheetTranslation( 800 );
        bottomSheet.addOnSheetDismissedListener( bottomSheet -> onSheetDismissed( bottomSheet ) );

        // Left 0, right the screen width, top and bottom both the screen height, so the rectangle
        // has no height until the sheet moves.
        boundsHolder.getRect().set( 0, context.getResources().getDisplayMetrics().heightPixels, context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels );

        bottomSheet.addOnSheetStateChangeListener( state -> onSheetStateChanged( state ) );
        bottomSheet.addOnLayoutTranslationListener( layoutTranslationListener );
        // An INVISIBLE view still takes part in layout, so one layout pass runs before the
        // listener below switches it to GONE and removes itself.
        setVisibility( INVISIBLE );
        getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener( this );
                setVisibility( GONE );
            }
        } );
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusUtils.register( this );
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaves the bus with its screen; attaching again registers it again.
        EventBusUtils.unregister( this );
        super.onDetachedFromWindow();
    }

    /**
     * Closes the sheet only when no pack data is shown and the sheet is not preparing; otherwise
     * the tap is ignored.
     */
    private void onLayoutClick( View v ) {
        LogUtil.error( "testbottomlayout", "clicked layout->" + sheetPreparing );
        if ( sheetPreparing ) { return; }
        dismiss();
    }

    /** Lays the shown pack out again (its size may have changed with the screen). */
    public void refresh() {
        // A GONE or INVISIBLE view returns without asking for layout.
        if (getVisibility() == VISIBLE) requestLayout();
    }
}
