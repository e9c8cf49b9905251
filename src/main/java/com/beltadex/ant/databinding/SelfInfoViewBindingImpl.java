/*
 * Binds a self-info layout. It writes an "@"-prefixed antId text and a subtitle, shows or hides a
 * group of sticker views and one of two toggle icons, and routes clicks from fifteen views to a
 * SelfInfoClickHandler. Most setters store a value, OR one bit into mDirtyFlags and request a
 * rebind. executeBindings takes and clears those bits, then updates only the views whose mask
 * matches. Each click goes through a small listener class, cached in a field, whose only job is to
 * call one method of the current handler.
 */
package com.beltadex.ant.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.beltadex.ant.components.AvatarImageView;

import shared.view.app.ui.main.model.SelfInfoClickHandler;

public class SelfInfoViewBindingImpl extends SelfInfoViewBinding  {

    @Nullable
    public static final IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The id map fills slots 22 through 50 of the 51-slot bindings array. The constructor
        // casts every slot by index, so these slot numbers and its argument list must stay in
        // step, or a cast fails with ClassCastException.
        sViewsWithIds.put(2131297229, 22);
        sViewsWithIds.put(2131297274, 23);
        sViewsWithIds.put(2131297803, 24);
        sViewsWithIds.put(2131296659, 25);
        sViewsWithIds.put(2131297262, 26);
        sViewsWithIds.put(2131298509, 27);
        sViewsWithIds.put(2131296423, 28);
        sViewsWithIds.put(2131297243, 29);
        sViewsWithIds.put(2131298486, 30);
        sViewsWithIds.put(2131297239, 31);
        sViewsWithIds.put(2131298485, 32);
        sViewsWithIds.put(2131297261, 33);
        sViewsWithIds.put(2131298508, 34);
        sViewsWithIds.put(2131297250, 35);
        sViewsWithIds.put(2131298494, 36);
        sViewsWithIds.put(2131297263, 37);
        sViewsWithIds.put(2131298511, 38);
        sViewsWithIds.put(2131297225, 39);
        sViewsWithIds.put(2131298476, 40);
        sViewsWithIds.put(2131297280, 41);
        sViewsWithIds.put(2131298531, 42);
        sViewsWithIds.put(2131297273, 43);
        sViewsWithIds.put(2131298526, 44);
        sViewsWithIds.put(2131297282, 45);
        sViewsWithIds.put(2131298535, 46);
        sViewsWithIds.put(2131297224, 47);
        sViewsWithIds.put(2131298475, 48);
        sViewsWithIds.put(2131297284, 49);
        sViewsWithIds.put(2131298536, 50);
    }
    /**
     * Root constraint layout from slot 0, kept as a field of this class.
     */
    @NonNull
    public final ConstraintLayout mboundView0;
    /**
     * Image from slot 10. executeBindings gives it the same visibility as the sticker-only entry,
     * icon and label.
     */
    @NonNull
    public final ImageView mboundView10;
    /**
     * View from slot 4. executeBindings attaches the QR-code click listener to it.
     */
    @NonNull
    public final View mboundView4;
    /**
     * Each listener field stays null until the first pass that has a handler. After that the same
     * object is reused, and each later pass only swaps the handler it calls.
     */
    public HeaderClickListener mHeaderClickListener;
    public UpperEntryClickListener mUpperEntryClickListener;
    public EntryAfterMyStickerClickListener mEntryAfterMyStickerClickListener;
    public EntryAfterStorageClickListener mEntryAfterStorageClickListener;
    public StickerOnlyEntryClickListener mStickerOnlyEntryClickListener;
    public AboutClickListener mAboutClickListener;
    public FaqClickListener mFaqClickListener;
    public CenterEntryClickListener mCenterEntryClickListener;
    public LowerEntryClickListener mLowerEntryClickListener;
    public MyStickerClickListener mMyStickerClickListener;
    public EntryBeforeStorageClickListener mEntryBeforeStorageClickListener;
    public StorageClickListener mStorageClickListener;
    public AntIdClickListener mAntIdClickListener;
    public QrCodeClickListener mQrCodeClickListener;
    public EntryBeforeAboutClickListener mEntryBeforeAboutClickListener;

    /**
     * mapBindings walks the inflated tree into a 51-slot array, and the array constructor then
     * hands the slots out.
     */
    public SelfInfoViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 51, sIncludes, sViewsWithIds));
    }
    /**
     * Passes slots to the base class in the order its constructor declares them. The casts are
     * what tie each slot to a view type.
     */
    public SelfInfoViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[20]
            , (View) bindings[18]
            , (View) bindings[14]
            , (LottieAnimationView) bindings[28]
            , (View) bindings[6]
            , (View) bindings[5]
            , (View) bindings[25]
            , (View) bindings[12]
            , (View) bindings[1]
            , (View) bindings[7]
            , (ImageView) bindings[47]
            , (ImageView) bindings[39]
            , (AvatarImageView) bindings[22]
            , (ImageView) bindings[31]
            , (ImageView) bindings[29]
            , (ImageView) bindings[35]
            , (ImageView) bindings[8]
            , (ImageView) bindings[33]
            , (ImageView) bindings[26]
            , (ImageView) bindings[37]
            , (ImageView) bindings[43]
            , (ImageView) bindings[23]
            , (ImageView) bindings[41]
            , (ImageView) bindings[45]
            , (ImageView) bindings[49]
            , (View) bindings[11]
            , (ImageView) bindings[19]
            , (View) bindings[13]
            , (ImageView) bindings[24]
            , (View) bindings[16]
            , (View) bindings[15]
            , (View) bindings[17]
            , (View) bindings[21]
            , (TextView) bindings[48]
            , (TextView) bindings[40]
            , (TextView) bindings[32]
            , (TextView) bindings[30]
            , (TextView) bindings[36]
            , (TextView) bindings[9]
            , (TextView) bindings[34]
            , (TextView) bindings[27]
            , (TextView) bindings[38]
            , (TextView) bindings[44]
            , (TextView) bindings[42]
            , (TextView) bindings[46]
            , (TextView) bindings[50]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            );
        // Clears the tags that mapBindings read from these views, now that they sit in fields.
        this.toggleOffIcon.setTag(null);
        this.aboutEntry.setTag(null);
        this.entryBeforeStorage.setTag(null);
        this.lowerEntry.setTag(null);
        this.upperEntry.setTag(null);
        this.entryAfterMySticker.setTag(null);
        this.headerView.setTag(null);
        this.stickerOnlyEntry.setTag(null);
        this.stickerOnlyIcon.setTag(null);
        // These three views are fields of this class rather than of the base, taken from slots 0,
        // 10 and 4.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (ImageView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView4 = (View) bindings[4];
        this.mboundView4.setTag(null);
        this.myStickerEntry.setTag(null);
        this.toggleOnIcon.setTag(null);
        this.centerEntry.setTag(null);
        this.entryAfterStorage.setTag(null);
        this.storageEntry.setTag(null);
        this.entryBeforeAbout.setTag(null);
        this.faqEntry.setTag(null);
        this.stickerOnlyLabel.setTag(null);
        this.subtitleText.setTag(null);
        this.antIdText.setTag(null);
        // Stores this binding on the root, then schedules a full pass. This runs last so every
        // field is assigned before any pass can reach the views.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * 0x80 is the full-rebind bit, and every mask tested in executeBindings (0x82, 0x84, 0x88,
     * 0x90, 0xc0) includes it, so the next pass refreshes every bound view. It replaces the flags
     * instead of ORing into them, since a full pass already covers any single-field bit.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    /**
     * Any remaining bit means a pass is still due, including the all-ones value the field holds
     * before the constructor runs invalidateAll.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Dispatches by variable id. Ids 5, 55, 39, 40 and 57 are the same ids their setters pass to
     * notifyPropertyChanged. An unknown id returns false, and a value of the wrong type fails its
     * cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (11 == variableId) {
            setEnabledFlag((Boolean) variable);
        }
        else if (5 == variableId) {
            setAntId((String) variable);
        }
        else if (55 == variableId) {
            setSubtitle((String) variable);
        }
        else if (39 == variableId) {
            setShowSticker((Boolean) variable);
        }
        else if (40 == variableId) {
            setShowToggle((Boolean) variable);
        }
        else if (84 == variableId) {
            setTitle((String) variable);
        }
        else if (57 == variableId) {
            setEventHandler((SelfInfoClickHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the value without setting a dirty bit, notifying or requesting a rebind.
     */
    public void setEnabledFlag(@Nullable Boolean EnabledFlag) {
        this.mEnabledFlag = EnabledFlag;
    }
    /**
     * Bit 0x2 matches only mask 0x82, so the next pass touches the antId text and nothing else.
     * Setting the bit inside the lock pairs with the read-and-clear in executeBindings: a bit set
     * during a pass survives for the following one.
     */
    @Override
    public void setAntId(@Nullable String AntId) {
        this.mAntId = AntId;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    /**
     * Bit 0x4 matches only mask 0x84, so the next pass resets the subtitle text alone.
     */
    @Override
    public void setSubtitle(@Nullable String Subtitle) {
        this.mSubtitle = Subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(55);
        super.requestRebind();
    }
    /**
     * Bit 0x8 matches mask 0x88, which covers the four sticker-related views.
     */
    @Override
    public void setShowSticker(@Nullable Boolean ShowSticker) {
        this.mShowSticker = ShowSticker;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }
    /**
     * Bit 0x10 matches mask 0x90, which covers both toggle icons together.
     */
    @Override
    public void setShowToggle(@Nullable Boolean ShowToggle) {
        this.mShowToggle = ShowToggle;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }
    /**
     * Stores the value without setting a dirty bit, notifying or requesting a rebind.
     */
    @Override
    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
    }
    /**
     * Bit 0x40 matches mask 0xc0, so the next pass rewires all fifteen click listeners. With a
     * null handler, that pass removes them.
     */
    @Override
    public void setEventHandler(@Nullable SelfInfoClickHandler EventHandler) {
        this.mEventHandler = EventHandler;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(57);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Runs the pending updates. Values are computed first and views are written afterwards, and
     * each view write is guarded by the same mask that produced its value.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags under one lock means a setter running during this pass
        // marks its bit for the next pass instead of having it wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each field is read once into a local, so every view in this pass is set from the same
        // value.
        String antId = mAntId;
        String subtitle = mSubtitle;
        Boolean showSticker = mShowSticker;
        Boolean showToggle = mShowToggle;
        SelfInfoClickHandler eventHandler = mEventHandler;
        String antIdDisplayText = null;
        // These defaults never reach a view, because each value is computed and applied under the
        // same mask.
        int showStickerVisibility = 0;
        int toggleOffVisibility = 0;
        int toggleOnVisibility = 0;
        HeaderClickListener headerClickListener = null;
        UpperEntryClickListener upperEntryClickListener = null;
        EntryAfterMyStickerClickListener entryAfterMyStickerClickListener = null;
        EntryAfterStorageClickListener entryAfterStorageClickListener = null;
        StickerOnlyEntryClickListener stickerOnlyEntryClickListener = null;
        AboutClickListener aboutClickListener = null;
        FaqClickListener faqClickListener = null;
        CenterEntryClickListener centerEntryClickListener = null;
        LowerEntryClickListener lowerEntryClickListener = null;
        MyStickerClickListener myStickerClickListener = null;
        EntryBeforeStorageClickListener entryBeforeStorageClickListener = null;
        StorageClickListener storageClickListener = null;
        AntIdClickListener antIdClickListener = null;
        QrCodeClickListener qrCodeClickListener = null;
        EntryBeforeAboutClickListener entryBeforeAboutClickListener = null;

        // Example: after setAntId("ab") alone, dirtyFlags is 0x2. 0x2 & 0x82 is nonzero, so the
        // text becomes "@ab". 0x2 & 0x84 is zero, so the subtitle is left as it was. A null antId
        // is concatenated as "@null".
        if ((dirtyFlags & 0x82L) != 0) {
                antIdDisplayText = "@" + antId;
        }
        if ((dirtyFlags & 0x88L) != 0) {
                // read showSticker != null ? showSticker : false
                boolean showStickerValue = ViewDataBinding.safeUnbox(showSticker);
                dirtyFlags |= showStickerValue ? 0x2000L : 0x1000L;
                // read showSticker ? View.VISIBLE : View.GONE
                showStickerVisibility = showStickerValue ? View.VISIBLE : View.GONE;
        }
        // Both icons come from one flag, so exactly one is VISIBLE. A true showToggle shows the on
        // icon, while false or null shows the off icon.
        if ((dirtyFlags & 0x90L) != 0) {
                // read showToggle != null ? showToggle : false
                boolean showToggleValue = ViewDataBinding.safeUnbox(showToggle);
                dirtyFlags |= showToggleValue ? (0x200L | 0x800L) : (0x100L | 0x400L);
                // read showToggle ? View.GONE : View.VISIBLE
                toggleOffVisibility = showToggleValue ? View.GONE : View.VISIBLE;
                // read showToggle ? View.VISIBLE : View.GONE
                toggleOnVisibility = showToggleValue ? View.VISIBLE : View.GONE;
        }
        // With a null handler this block is skipped, so every listener local stays null. The 0xc0
        // block below then detaches the click listeners from all fifteen views. For a non-null
        // handler, setValue returns the cached listener itself.
        if ((dirtyFlags & 0xc0L) != 0 && eventHandler != null) {
                    // read eventHandler::onClickHeader
                    headerClickListener = (((mHeaderClickListener == null) ? (mHeaderClickListener = new HeaderClickListener()) : mHeaderClickListener).setValue(eventHandler));
                    // read eventHandler::onClickUpperEntry
                    upperEntryClickListener = (((mUpperEntryClickListener == null) ? (mUpperEntryClickListener = new UpperEntryClickListener()) : mUpperEntryClickListener).setValue(eventHandler));
                    // read eventHandler::onClickEntryAfterMySticker
                    entryAfterMyStickerClickListener = (((mEntryAfterMyStickerClickListener == null) ? (mEntryAfterMyStickerClickListener = new EntryAfterMyStickerClickListener()) : mEntryAfterMyStickerClickListener).setValue(eventHandler));
                    // read eventHandler::onClickEntryAfterStorage
                    entryAfterStorageClickListener = (((mEntryAfterStorageClickListener == null) ? (mEntryAfterStorageClickListener = new EntryAfterStorageClickListener()) : mEntryAfterStorageClickListener).setValue(eventHandler));
                    // read eventHandler::onClickStickerOnlyEntry
                    stickerOnlyEntryClickListener = (((mStickerOnlyEntryClickListener == null) ? (mStickerOnlyEntryClickListener = new StickerOnlyEntryClickListener()) : mStickerOnlyEntryClickListener).setValue(eventHandler));
                    // read eventHandler::onClickAbout
                    aboutClickListener = (((mAboutClickListener == null) ? (mAboutClickListener = new AboutClickListener()) : mAboutClickListener).setValue(eventHandler));
                    // read eventHandler::onClickFAQ
                    faqClickListener = (((mFaqClickListener == null) ? (mFaqClickListener = new FaqClickListener()) : mFaqClickListener).setValue(eventHandler));
                    // read eventHandler::onClickCenterEntry
                    centerEntryClickListener = (((mCenterEntryClickListener == null) ? (mCenterEntryClickListener = new CenterEntryClickListener()) : mCenterEntryClickListener).setValue(eventHandler));
                    // read eventHandler::onClickLowerEntry
                    lowerEntryClickListener = (((mLowerEntryClickListener == null) ? (mLowerEntryClickListener = new LowerEntryClickListener()) : mLowerEntryClickListener).setValue(eventHandler));
                    // read eventHandler::onClickMySticker
                    myStickerClickListener = (((mMyStickerClickListener == null) ? (mMyStickerClickListener = new MyStickerClickListener()) : mMyStickerClickListener).setValue(eventHandler));
                    // read eventHandler::onClickEntryBeforeStorage
                    entryBeforeStorageClickListener = (((mEntryBeforeStorageClickListener == null) ? (mEntryBeforeStorageClickListener = new EntryBeforeStorageClickListener()) : mEntryBeforeStorageClickListener).setValue(eventHandler));
                    // read eventHandler::onClickStorage
                    storageClickListener = (((mStorageClickListener == null) ? (mStorageClickListener = new StorageClickListener()) : mStorageClickListener).setValue(eventHandler));
                    // read eventHandler::onClickAntId
                    antIdClickListener = (((mAntIdClickListener == null) ? (mAntIdClickListener = new AntIdClickListener()) : mAntIdClickListener).setValue(eventHandler));
                    // read eventHandler::onClickQRCode
                    qrCodeClickListener = (((mQrCodeClickListener == null) ? (mQrCodeClickListener = new QrCodeClickListener()) : mQrCodeClickListener).setValue(eventHandler));
                    // read eventHandler::onClickEntryBeforeAbout
                    entryBeforeAboutClickListener = (((mEntryBeforeAboutClickListener == null) ? (mEntryBeforeAboutClickListener = new EntryBeforeAboutClickListener()) : mEntryBeforeAboutClickListener).setValue(eventHandler));
        }
        if ((dirtyFlags & 0x90L) != 0) {
            this.toggleOffIcon.setVisibility(toggleOffVisibility);
            this.toggleOnIcon.setVisibility(toggleOnVisibility);
        }
        // Each call either attaches the cached listener or, with a null local, removes the view's
        // listener.
        if ((dirtyFlags & 0xc0L) != 0) {
            this.aboutEntry.setOnClickListener(aboutClickListener);
            this.entryBeforeStorage.setOnClickListener(entryBeforeStorageClickListener);
            this.lowerEntry.setOnClickListener(lowerEntryClickListener);
            this.upperEntry.setOnClickListener(upperEntryClickListener);
            this.entryAfterMySticker.setOnClickListener(entryAfterMyStickerClickListener);
            this.headerView.setOnClickListener(headerClickListener);
            this.stickerOnlyEntry.setOnClickListener(stickerOnlyEntryClickListener);
            // The QR-code handler goes to the view from slot 4, which has no named field in the
            // base class.
            this.mboundView4.setOnClickListener(qrCodeClickListener);
            this.myStickerEntry.setOnClickListener(myStickerClickListener);
            this.centerEntry.setOnClickListener(centerEntryClickListener);
            this.entryAfterStorage.setOnClickListener(entryAfterStorageClickListener);
            this.storageEntry.setOnClickListener(storageClickListener);
            this.entryBeforeAbout.setOnClickListener(entryBeforeAboutClickListener);
            this.faqEntry.setOnClickListener(faqClickListener);
            this.antIdText.setOnClickListener(antIdClickListener);
        }
        if ((dirtyFlags & 0x88L) != 0) {
            // One value goes to the sticker-only entry, its icon, its label and the slot-10 image,
            // so the four always appear or disappear together.
            this.stickerOnlyEntry.setVisibility(showStickerVisibility);
            this.stickerOnlyIcon.setVisibility(showStickerVisibility);
            this.mboundView10.setVisibility(showStickerVisibility);
            this.stickerOnlyLabel.setVisibility(showStickerVisibility);
        }
        if ((dirtyFlags & 0x84L) != 0) {
            // The masks keep text writes to passes where subtitle or a full rebind was marked.
            TextViewBindingAdapter.setText(this.subtitleText, subtitle);
        }
        if ((dirtyFlags & 0x82L) != 0) {
            // Shows the "@"-prefixed value computed above, not the raw antId.
            TextViewBindingAdapter.setText(this.antIdText, antIdDisplayText);
        }
    }
    /**
     * Click forwarder for entryBeforeAbout. setValue stores the handler and returns this listener,
     * or null when the handler is null, so executeBindings can hand the result straight to
     * setOnClickListener.
     */
    public static class EntryBeforeAboutClickListener implements View.OnClickListener{
        public SelfInfoClickHandler value;
        public EntryBeforeAboutClickListener setValue(SelfInfoClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // value is non-null whenever this listener is attached, because a null handler makes
            // setValue return null and the view then gets no listener.
            this.value.onClickEntryBeforeAbout(arg0);
        }
    }
    /**
     * Sends clicks on the slot-4 view to onClickQRCode. Like each listener here, it is created
     * once and then reused across passes.
     */
    public static class QrCodeClickListener implements View.OnClickListener{
        public SelfInfoClickHandler value;
        public QrCodeClickListener setValue(SelfInfoClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onClickQRCode(arg0);
        }
    }
    /**
     * Attached to antIdText, so tapping the displayed "@" text calls onClickAntId with that view.
     */
    public static class AntIdClickListener implements View.OnClickListener{
        public SelfInfoClickHandler value;
        public AntIdClickListener setValue(SelfInfoClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onClickAntId(arg0);
        }
    }
    /**
     * Wired to storageEntry, and calls onClickStorage with the clicked view.
     */
    public static class StorageClickListener implements View.OnClickListener{
        public SelfInfoClickHandler value;
        public StorageClickListener setValue(SelfInfoClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onClickStorage(arg0);
        }
    }
    /**
     * Wired to entryBeforeStorage, and forwards to onClickEntryBeforeStorage.
     */
    public static class EntryBeforeStorageClickListener implements View.OnClickListener{
        public SelfInfoClickHandler value;
        public EntryBeforeStorageClickListener setValue(SelfInfoClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onClickEntryBeforeStorage(arg0);
        }
    }
    /**
     * Forwards myStickerEntry clicks to onClickMySticker.
     */
    public static class MyStickerClickListener implements View.OnClickListener{
        public SelfInfoClickHandler value;
        public MyStickerClickListener setValue(SelfInfoClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onClickMySticker(arg0);
        }
    }
    /**
     * Forwards lowerEntry clicks to onClickLowerEntry.
     */
    public static class LowerEntryClickListener implements View.OnClickListener{
        public SelfInfoClickHandler value;
        public LowerEntryClickListener setValue(SelfInfoClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onClickLowerEntry(arg0);
        }
    }
    /**
     * Forwards centerEntry clicks to onClickCenterEntry.
     */
    public static class CenterEntryClickListener implements View.OnClickListener{
        public SelfInfoClickHandler value;
        public CenterEntryClickListener setValue(SelfInfoClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onClickCenterEntry(arg0);
        }
    }
    /**
     * Forwards faqEntry clicks to onClickFAQ.
     */
    public static class FaqClickListener implements View.OnClickListener{
        public SelfInfoClickHandler value;
        public FaqClickListener setValue(SelfInfoClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onClickFAQ(arg0);
        }
    }
    /**
     * Forwards aboutEntry clicks to onClickAbout.
     */
    public static class AboutClickListener implements View.OnClickListener{
        public SelfInfoClickHandler value;
        public AboutClickListener setValue(SelfInfoClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onClickAbout(arg0);
        }
    }
    /**
     * Forwards stickerOnlyEntry clicks to onClickStickerOnlyEntry. That entry is GONE when
     * showSticker is false or null, and a GONE view receives no clicks.
     */
    public static class StickerOnlyEntryClickListener implements View.OnClickListener{
        public SelfInfoClickHandler value;
        public StickerOnlyEntryClickListener setValue(SelfInfoClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onClickStickerOnlyEntry(arg0);
        }
    }
    /**
     * Forwards entryAfterStorage clicks to onClickEntryAfterStorage.
     */
    public static class EntryAfterStorageClickListener implements View.OnClickListener{
        public SelfInfoClickHandler value;
        public EntryAfterStorageClickListener setValue(SelfInfoClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onClickEntryAfterStorage(arg0);
        }
    }
    /**
     * Forwards entryAfterMySticker clicks to onClickEntryAfterMySticker.
     */
    public static class EntryAfterMyStickerClickListener implements View.OnClickListener{
        public SelfInfoClickHandler value;
        public EntryAfterMyStickerClickListener setValue(SelfInfoClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onClickEntryAfterMySticker(arg0);
        }
    }
    /**
     * Forwards upperEntry clicks to onClickUpperEntry.
     */
    public static class UpperEntryClickListener implements View.OnClickListener{
        public SelfInfoClickHandler value;
        public UpperEntryClickListener setValue(SelfInfoClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onClickUpperEntry(arg0);
        }
    }
    /**
     * Forwards headerView clicks to onClickHeader.
     */
    public static class HeaderClickListener implements View.OnClickListener{
        public SelfInfoClickHandler value;
        public HeaderClickListener setValue(SelfInfoClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onClickHeader(arg0);
        }
    }
    /**
     * All bits start set. This initializer runs after the superclass constructor, and the
     * constructor's invalidateAll then narrows the value to 0x80.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 1 (0x2L): antId
        flag 2 (0x4L): subtitle
        flag 3 (0x8L): showSticker
        flag 4 (0x10L): showToggle
        flag 6 (0x40L): eventHandler
        flag 7 (0x80L): full rebind
    flag mapping end*/
}
