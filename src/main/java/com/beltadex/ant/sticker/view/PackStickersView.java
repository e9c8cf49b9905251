/*
 * Sheet content that previews one sticker pack, with a header holding the title and share button,
 * a status text and a sticker grid. loadPack asks DataRepository for the pack detail. When the
 * result arrives, it fills the views, sizes the bottom sheet's peek height and shows this view in
 * the sheet. The returned future completes with the pack on success, or fails with the error's
 * cause one second after a failure. packId is shared with onClick, which builds the share link
 * from it.
 */
package com.beltadex.ant.sticker.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.beans.ShareContent;
import com.beltadex.ant.beans.TGStickerRequest;
import com.beltadex.ant.network.exception.ApiException;
import com.beltadex.ant.sticker.bean.PackBean;
import com.beltadex.ant.widget.bottomsheet.BottomSheetLayout;

import com.beltadex.ant.contactshare.ContactShareUtils;
import com.beltadex.ant.sticker.data.DataRepository;
import com.beltadex.ant.util.Logger;
import com.beltadex.ant.util.concurrent.ListenableFuture;
import com.beltadex.ant.util.concurrent.SettableFuture;

import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;

import java.util.concurrent.ExecutionException;

public class PackStickersView extends FrameLayout implements View.OnClickListener {
    public final static String TAG = PackStickersView.class.getSimpleName();
    public Context context;
    public View headerView;
    public ViewGroup titleContainer;
    public TextView titleText;
    public TextView statusText;
    public StickerRecyclerView stickerList;
    public View shareButton;
    /**
     * Id of the shown pack; a value of -1 is replaced by the loaded pack's id when the result
     * arrives.
     */
    public long packId;

    public PackStickersView(@NonNull Context context) {
        this(context, null);
    }

    public PackStickersView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PackStickersView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_previews_sticker, this);
        headerView = v.findViewById(R.id.header);
        titleContainer = v.findViewById(butterknife.R.id.title);
        titleText = v.findViewById(R.id.tv_title);
        stickerList = v.findViewById(R.id.stickers_list);
        shareButton = v.findViewById(R.id.share_button);
        statusText = v.findViewById(R.id.tv_status);
        shareButton.setOnClickListener(this);
    }

    /**
     * Resets the grid for reuse (not destroyed, shown, page group 2) before the request. The
     * future is set only after the views are updated, so a caller waiting on it sees the filled
     * view.
     */
    public SettableFuture<PackBean> loadPack(BottomSheetLayout bottomSheetLayout, CompositeDisposable requestParams, Realm account, long packId, TGStickerRequest request) {
        this.packId = packId;
        stickerList.setDestroyed(false);
        stickerList.setShown(true);
        stickerList.setPageGroup(2);
        final SettableFuture<PackBean> future = new SettableFuture<>();
        DataRepository.loadPackDetail(account, requestParams, packId, request,false)
                .addListener(new ListenableFuture.IdentityObserver<PackBean>() {
            @Override
            public void onSuccess(PackBean result) {
                if (PackStickersView.this.packId == -1) {
                    PackStickersView.this.packId = result.getId();
                }
                titleText.setText(result.getShowName());
                Logger.debug("onSuccess", "result:" + result.toString());
                // State 1 shows only the status text, with the grid and share button hidden, and
                // applies the peek at once.
                if (result.getState() == 1) {
                    statusText.setVisibility(VISIBLE);
                    shareButton.setVisibility(GONE);
                    stickerList.setVisibility(GONE);
                    applySheetPeek(result);
                } else {
                    statusText.setVisibility(GONE);
                    stickerList.setVisibility(VISIBLE);
                    stickerList.setNewData(result.getStickerVos());
                    // A width of 0 means the sheet has not been laid out yet, and the peek height
                    // is derived from that width, so it waits for the first layout pass; the
                    // listener removes itself so it runs only once.
                    if (bottomSheetLayout.getWidth() == 0) {
                        bottomSheetLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                bottomSheetLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                applySheetPeek(result);
                            }
                        });
                    } else {
                        applySheetPeek(result);
                    }
                }
                future.set(result);
            }

            // Peek height: three rows of four stickers plus the header.
            void applySheetPeek(PackBean result) {
                // lines is at least 3, so min(lines, 3) is always 3: with 10 stickers, 10 / 4 = 2
                // becomes 3, and with 40 stickers, 10 is capped to 3. For a sheet 1080 px wide
                // each row is 270 px, giving 810 px plus the header height.
                int lines = Math.max(3, result.getStickerVos().size() / 4);
                int perHeight = bottomSheetLayout.getWidth() / 4;
                int peekHeight = (int)(Math.min(lines, 3) * perHeight + getContext().getResources().getDimension(R.dimen.sticker_preview_header_height));
                bottomSheetLayout.setPeekSheetTranslation(peekHeight);
                bottomSheetLayout.showSheet(PackStickersView.this);
            }

            @Override
            public void onFailure(ExecutionException error) {
                error.printStackTrace();
                // Only codes 400001 and 400002 change the UI, each hiding the title and showing
                // its own message in a sheet sized for an empty pack; other errors leave the views
                // unchanged.
                if (error.getCause() instanceof ApiException) {
                    switch (((ApiException) error.getCause()).getCode()) {
                        case 400001:
                            statusText.setVisibility(View.VISIBLE);
                            titleContainer.setVisibility(View.GONE);
                            statusText.setText(context.getResources().getString(R.string.sticker_error_empty_message));
                            applySheetPeek(new PackBean());
                            break;
                        case 400002:
                            statusText.setVisibility(View.VISIBLE);
                            titleContainer.setVisibility(View.GONE);
                            statusText.setText(context.getResources().getString(R.string.sticker_error_delete_message));
                            applySheetPeek(new PackBean());
                            break;
                        default:
                            break;
                    }
                }
                // In every failure case the future fails with the unwrapped cause after 1000 ms,
                // posted on the application handler.
                ApplicationContext.getInstance().postDelayedToHandler(() ->
                        future.setException(error.getCause()), 1000L);
            }
        });
        return future;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public PackStickersView setPreviewListener(StickerRecyclerView.StickerSelectListener listener) {
        stickerList.setSelectPreviewListener(listener);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Shares a link built from the current packId, which loadPack may have filled from the
        // result; context must be an Activity for the cast.
        if (v.getId() == R.id.share_button) {
            ShareContent content = new ShareContent();
            content.stringMessage = "https://www.share.example/sticker/" + packId;
            ContactShareUtils.share((Activity) context, content);
        }
    }

    public void setVisibleShareView(boolean visible) {
        shareButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
