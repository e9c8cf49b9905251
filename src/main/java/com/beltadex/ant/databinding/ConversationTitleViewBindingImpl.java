/*
 * Binds a conversation title bar's views to two inputs: a ConversationMediaState record, whose
 * observable fields drive text and visibility, and a ChatOptionsModel, whose methods receive click
 * events. Setters and observable callbacks only set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes a snapshot of those bits and clears them, recomputes only the
 * expressions whose inputs changed, and pushes the results into the views. Boolean expressions
 * joined with || read their later observables only when the earlier ones are false, and extra high
 * bits in the same word record which branch was taken. Seven small listener classes forward clicks
 * to the view model.
 */
package com.beltadex.ant.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

import app.core.main.chat.options.model.ChatOptionsModel;
import app.core.main.chat.conversation.state.ConversationMediaState;

/**
 * Holds the views passed to the superclass plus three views that only this class keeps. Binding
 * state lives in record, viewModel, mDirtyFlags and the cached click listeners.
 */
public class ConversationTitleViewBindingImpl extends ConversationTitleViewBinding  {

    /**
     * Both tables are null, so mapBindings has no included layouts and no id lookup table to
     * consult for this layout.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * mboundView10 shows the description text and is visible only while the record is muted.
     * mboundView12 is the progress bar shown for blocked or online. mboundView20 takes the title
     * click listener and is visible only while enabledState is true.
     */
    @NonNull
    public final TextView mboundView10;
    @NonNull
    public final ProgressBar mboundView12;
    @NonNull
    public final TextView mboundView20;
    /**
     * These listener objects are created lazily on the first rebind with a non-null view model.
     * They are then reused, and only their target model is swapped.
     */
    public MoreClickListener mMoreClickListener;
    public SearchClickListener mSearchClickListener;
    public TitleClickListener mTitleClickListener;
    public CallClickListener mCallClickListener;
    public MuteClickListener mMuteClickListener;
    public AvatarClickListener mAvatarClickListener;
    public BackClickListener mBackClickListener;

    public ConversationTitleViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and returns an array of 21 slots. The second constructor
        // indexes into that array to pick out each view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    public ConversationTitleViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 12 is the number of observable slots (0 to 11) this binding registers through
        // updateRegistration, matching the cases in onFieldChange. The array indexes do not follow
        // the parameter order; for example, bindings[3] is passed first as the avatar.
        super(bindingComponent, root, 12
            , (AvatarImageView) bindings[3]
            , (ImageView) bindings[1]
            , (ImageView) bindings[9]
            , (ImageView) bindings[16]
            , (TextView) bindings[19]
            , (TextView) bindings[17]
            , (TextView) bindings[18]
            , (ImageView) bindings[8]
            , (ImageView) bindings[14]
            , (LinearLayout) bindings[5]
            , (ImageView) bindings[15]
            , (TextView) bindings[11]
            , (ImmersiveTitleBar) bindings[0]
            , (ImageView) bindings[7]
            , (TextView) bindings[6]
            , (TextView) bindings[2]
            , (View) bindings[4]
            , (ImageView) bindings[13]
            );
        // Each view's tag is cleared once the view is held in a field.
        this.avatar.setTag(null);
        this.backButton.setTag(null);
        this.videoButton.setTag(null);
        this.searchButton.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.nameText.setTag(null);
        this.muteIcon.setTag(null);
        // These three views have no field in the superclass, so they are captured and cleared
        // here.
        this.mboundView10 = (TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView12 = (ProgressBar) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView20 = (TextView) bindings[20];
        this.mboundView20.setTag(null);
        this.muteButton.setTag(null);
        this.subtitleLayout.setTag(null);
        this.backIcon.setTag(null);
        this.statusText.setTag(null);
        this.titleBar.setTag(null);
        this.alternateIcon.setTag(null);
        this.descriptionLabel.setTag(null);
        this.nameLabel.setTag(null);
        this.searchArea.setTag(null);
        this.moreButton.setTag(null);
        // invalidateAll runs last so the first executeBindings computes every expression after all
        // view fields are assigned.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bit 14 (0x4000) is part of every mask in executeBindings (0x5fff, 0x6000, 0x5001 and so on),
     * so this single bit forces a full recompute. Plain assignment is enough because any pending
     * bits would be covered anyway.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4000L;
        }
        requestRebind();
    }

    /**
     * Branch-result bits are only ever ORed into the local copy inside executeBindings. So after
     * construction this field holds at most bits 0 to 14, and any one of them means a rebind is
     * due.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The return value tells the caller whether the id belongs to this layout. Only ids 80 and 86
     * are accepted. A value of the wrong type fails at the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (80 == variableId) {
            setRecord((ConversationMediaState) variable);
        }
        else if (86 == variableId) {
            setViewModel((ChatOptionsModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The field is stored before the bit is raised so the next rebind reads the new record. Bit 12
     * is in every record mask, so each observable section refetches its field from the new record
     * and re-registers it.
     */
    @Override
    public void setRecord(@Nullable ConversationMediaState Record) {
        this.record = Record;
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(80);
        super.requestRebind();
    }
    /**
     * Bit 13 appears only in the 0x6000 mask, so a new view model rewires the click listeners and
     * leaves all text and visibility untouched.
     */
    @Override
    public void setViewModel(@Nullable ChatOptionsModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(86);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot given to updateRegistration for that observable. Slot n sets bit 1
     * << n, so slot 3 (subtitle text) sets 0x8. An unknown slot returns false and schedules
     * nothing.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeRecordTitleVisible((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeRecordMuteState((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeRecordNameText((ObservableField<String>) object, fieldId);
            case 3 :
                return onChangeRecordSubtitleText((ObservableField<String>) object, fieldId);
            case 4 :
                return onChangeRecordBadgeState((ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeRecordProgressState((ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeRecordEnabledState((ObservableBoolean) object, fieldId);
            case 7 :
                return onChangeRecordDescriptionText((ObservableField<String>) object, fieldId);
            case 8 :
                return onChangeRecordBlockState((ObservableBoolean) object, fieldId);
            case 9 :
                return onChangeRecordUnreadState((ObservableBoolean) object, fieldId);
            case 10 :
                return onChangeRecordTitleText((ObservableField<String>) object, fieldId);
            case 11 :
                return onChangeRecordOnlineState((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Each onChangeRecord method follows this pattern: only fieldId 0 marks its bit and reports a
     * change, and any other fieldId returns false with no rebind. Bit 0x1 drives the avatar
     * visibility and feeds the more-button chain.
     */
    public final boolean onChangeRecordTitleVisible(ObservableBoolean RecordTitleVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 drives the muted and unmuted views, the back icon and the more-button chain.
     */
    public final boolean onChangeRecordMuteState(ObservableBoolean RecordMuteState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 drives both the text and the visibility of nameLabel.
     */
    public final boolean onChangeRecordNameText(ObservableField<String> RecordNameText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 only matters when the record is not blocked, because statusText shows the subtitle
     * only in that case.
     */
    public final boolean onChangeRecordSubtitleText(ObservableField<String> RecordSubtitleText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 drives videoButton's visibility.
     */
    public final boolean onChangeRecordBadgeState(ObservableBoolean RecordBadgeState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 only affects the more button, as the last operand of its OR chain.
     */
    public final boolean onChangeRecordProgressState(ObservableBoolean RecordProgressState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 is read by the most expressions: backButton, mboundView20, the back icon, the title
     * group and the more button.
     */
    public final boolean onChangeRecordEnabledState(ObservableBoolean RecordEnabledState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80 drives the text of both mboundView10 and descriptionLabel.
     */
    public final boolean onChangeRecordDescriptionText(ObservableField<String> RecordDescriptionText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x100 feeds two expressions: the progress bar (together with online, mask 0x5900) and
     * statusText (together with subtitle, mask 0x5108).
     */
    public final boolean onChangeRecordBlockState(ObservableBoolean RecordBlockState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x200 switches muteIcon and alternateIcon and feeds the more-button chain.
     */
    public final boolean onChangeRecordUnreadState(ObservableBoolean RecordUnreadState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x400 drives titleText's text and the title group's visibility.
     */
    public final boolean onChangeRecordTitleText(ObservableField<String> RecordTitleText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x800 only affects the progress bar, and only while the record is not blocked.
     */
    public final boolean onChangeRecordOnlineState(ObservableBoolean RecordOnlineState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    /**
     * The bits are copied and cleared under the lock, so a change that arrives mid-pass sets a
     * fresh bit and causes another pass instead of being lost. Branch bits are ORed into the local
     * copy only.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        ConversationMediaState record = this.record;
        ChatOptionsModel viewModel = this.viewModel;
        boolean blockStateValue;
        boolean enabledStateValue;
        int enabledVisibility;
        boolean notMuted;
        boolean titleVisibleValue;
        boolean titleTextEmpty;
        boolean muteStateValue;
        String nameTextValue;
        int avatarVisibility;
        boolean enabled;
        int nameVisibility;
        int mutedVisibility;
        int unreadVisibility;
        String titleTextValue;
        int readVisibility;
        int badgeVisibility;
        ObservableBoolean enabledState;
        ObservableBoolean muteState;
        ObservableBoolean unreadState;
        boolean unreadStateValue;
        ObservableBoolean titleVisible;
        String descriptionTextValue;
        int unmutedVisibility;

        // 0x5fff covers bits 0 to 12 plus bit 14. If only the view model changed, this whole
        // record section is skipped and the locals take defaults.
        if ((dirtyFlags & 0x5fffL) != 0L) {

            // Each section's mask is its own observable bit plus 0x1000 (record) and 0x4000 (all).
            // For example, 0x5001 is titleVisible, record and all.
            long titleVisibleDirty = dirtyFlags & 0x5001L;
            if (titleVisibleDirty != 0L) {
                if (record != null) {
                    titleVisible = record.titleVisible;
                } else {
                    titleVisible = null;
                }
                // Registering the observable in slot 0 routes its later changes back through
                // onFieldChange. A null record registers null in that slot.
                updateRegistration(0, titleVisible);
                if (titleVisible != null) {
                    titleVisibleValue = titleVisible.get();
                } else {
                    // A null record or field counts as false, which makes the avatar GONE.
                    titleVisibleValue = false;
                }
                if (titleVisibleDirty != 0L) {
                    dirtyFlags |= titleVisibleValue ? 0x100000000000L : 0x80000000000L;
                }
                avatarVisibility = !titleVisibleValue ? View.GONE : View.VISIBLE;
            } else {
                titleVisible = null;
                titleVisibleValue = false;
                avatarVisibility = 0;
            }

            // The mask also includes enabledState's bit 0x40, because notMuted computed here feeds
            // the back-icon expression that also uses enabledState.
            if ((dirtyFlags & 0x5042L) != 0L) {
                if (record != null) {
                    muteState = record.muteState;
                } else {
                    muteState = null;
                }
                updateRegistration(1, muteState);
                if (muteState != null) {
                    muteStateValue = muteState.get();
                } else {
                    muteStateValue = false;
                }
                // The high bits record which side of each conditional was taken. Later code checks
                // the false-side bits to decide whether to read the next observable in an OR
                // chain.
                if ((dirtyFlags & 0x5002L) != 0L) {
                    if (muteStateValue) {
                        dirtyFlags |= 0x100000L;
                        dirtyFlags |= 0x100000000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                        dirtyFlags |= 0x80000000L;
                    }
                }
                if ((dirtyFlags & 0x5002L) != 0L) {
                    unmutedVisibility = muteStateValue ? View.GONE : View.VISIBLE;
                    mutedVisibility = !muteStateValue ? View.GONE : View.VISIBLE;
                } else {
                    unmutedVisibility = 0;
                    mutedVisibility = 0;
                }
                // notMuted is the first operand of the back-icon OR. Its false side (0x2000000)
                // triggers the enabledState read at the lazy step below.
                notMuted = !muteStateValue;
                if ((dirtyFlags & 0x5042L) != 0L) {
                    dirtyFlags |= notMuted ? 0x4000000L : 0x2000000L;
                }
            } else {
                muteState = null;
                muteStateValue = false;
                unmutedVisibility = 0;
                mutedVisibility = 0;
                notMuted = false;
            }

            long nameTextDirty = dirtyFlags & 0x5004L;
            if (nameTextDirty != 0L) {
                ObservableField<String> nameTextField;
                if (record != null) {
                    nameTextField = record.nameText;
                } else {
                    nameTextField = null;
                }
                updateRegistration(2, nameTextField);
                if (nameTextField != null) {
                    nameTextValue = nameTextField.get();
                } else {
                    nameTextValue = null;
                }
                // TextUtils.isEmpty treats both null and "" as empty, so nameLabel is GONE for
                // either. A name of "Chat" makes it VISIBLE.
                boolean nameEmpty = TextUtils.isEmpty(nameTextValue);
                if (nameTextDirty != 0L) {
                    dirtyFlags |= nameEmpty ? 0x10000000L : 0x8000000L;
                }
                nameVisibility = nameEmpty ? View.GONE : View.VISIBLE;
            } else {
                nameTextValue = null;
                nameVisibility = 0;
            }

            long badgeDirty = dirtyFlags & 0x5010L;
            if (badgeDirty != 0L) {
                ObservableBoolean badgeState;
                if (record != null) {
                    badgeState = record.badgeState;
                } else {
                    badgeState = null;
                }
                updateRegistration(4, badgeState);
                boolean badgeStateValue;
                if (badgeState != null) {
                    badgeStateValue = badgeState.get();
                } else {
                    badgeStateValue = false;
                }
                if (badgeDirty != 0L) {
                    dirtyFlags |= badgeStateValue ? 0x40000000000000L : 0x20000000000000L;
                }
                badgeVisibility = !badgeStateValue ? View.GONE : View.VISIBLE;
            } else {
                badgeVisibility = 0;
            }

            // 0x5263 joins the five observables of the more-button chain (titleVisible, muteState,
            // progressState, enabledState, unreadState) with record and all.
            long enabledDirty = dirtyFlags & 0x5263L;
            if (enabledDirty != 0L) {
                if (record != null) {
                    enabledState = record.enabledState;
                } else {
                    enabledState = null;
                }
                updateRegistration(6, enabledState);
                if (enabledState != null) {
                    enabledStateValue = enabledState.get();
                } else {
                    enabledStateValue = false;
                }
                if (enabledDirty != 0L) {
                    // Bit 0x200000 marks enabledState false, which later allows muteState to be
                    // read as the next operand of the more-button chain.
                    if (enabledStateValue) {
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x200000L;
                    }
                }
                if ((dirtyFlags & 0x5040L) != 0L) {
                    dirtyFlags |= enabledStateValue ? 0x1000000000000L : 0x800000000000L;
                }
                // The two results are inverse. backButton is enabled only when enabledState is
                // false, while mboundView20 is VISIBLE only when it is true.
                if ((dirtyFlags & 0x5040L) != 0L) {
                    enabled = !enabledStateValue;
                    enabledVisibility = enabledStateValue ? View.VISIBLE : View.GONE;
                } else {
                    enabled = false;
                    enabledVisibility = 0;
                }
            } else {
                enabledState = null;
                enabledStateValue = false;
                enabled = false;
                enabledVisibility = 0;
            }

            // The description value, including null, is passed unchanged to both text views.
            if ((dirtyFlags & 0x5080L) != 0L) {
                ObservableField<String> descriptionTextField;
                if (record != null) {
                    descriptionTextField = record.descriptionText;
                } else {
                    descriptionTextField = null;
                }
                updateRegistration(7, descriptionTextField);
                if (descriptionTextField != null) {
                    descriptionTextValue = descriptionTextField.get();
                } else {
                    descriptionTextValue = null;
                }
            } else {
                descriptionTextValue = null;
            }

            if ((dirtyFlags & 0x5908L) != 0L) {
                ObservableBoolean blockState;
                if (record != null) {
                    blockState = record.blockState;
                } else {
                    blockState = null;
                }
                updateRegistration(8, blockState);
                if (blockState != null) {
                    blockStateValue = blockState.get();
                } else {
                    blockStateValue = false;
                }
                // The false side (0x8000) is what later allows onlineState to be read for the
                // progress bar.
                if ((dirtyFlags & 0x5900L) != 0L) {
                    if (blockStateValue) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
                // The false side (0x8000000000000) is what later allows subtitleText to be read
                // for statusText.
                if ((dirtyFlags & 0x5108L) != 0L) {
                    if (blockStateValue) {
                        dirtyFlags |= 0x10000000000000L;
                    } else {
                        dirtyFlags |= 0x8000000000000L;
                    }
                }
            } else {
                blockStateValue = false;
            }

            long unreadDirty = dirtyFlags & 0x5200L;
            if (unreadDirty != 0L) {
                if (record != null) {
                    unreadState = record.unreadState;
                } else {
                    unreadState = null;
                }
                updateRegistration(9, unreadState);
                if (unreadState != null) {
                    unreadStateValue = unreadState.get();
                } else {
                    unreadStateValue = false;
                }
                if (unreadDirty != 0L) {
                    if (unreadStateValue) {
                        dirtyFlags |= 0x40000L;
                        dirtyFlags |= 0x400000000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x200000000L;
                    }
                }
                // The two icons are always opposite. When unread is true, muteIcon is VISIBLE and
                // alternateIcon is GONE; when it is false, the reverse holds.
                unreadVisibility = unreadStateValue ? View.VISIBLE : View.GONE;
                readVisibility = unreadStateValue ? View.GONE : View.VISIBLE;
            } else {
                unreadState = null;
                unreadStateValue = false;
                unreadVisibility = 0;
                readVisibility = 0;
            }

            long titleTextDirty = dirtyFlags & 0x5440L;
            if (titleTextDirty != 0L) {
                ObservableField<String> titleTextField;
                if (record != null) {
                    titleTextField = record.titleText;
                } else {
                    titleTextField = null;
                }
                updateRegistration(10, titleTextField);
                if (titleTextField != null) {
                    titleTextValue = titleTextField.get();
                } else {
                    titleTextValue = null;
                }
                // Unlike the name check, only the exact empty string counts here. A null title
                // with enabledState false leaves the title group VISIBLE.
                titleTextEmpty = "".equals(titleTextValue);
                if (titleTextDirty != 0L) {
                    dirtyFlags |= titleTextEmpty ? 0x4000000000L : 0x2000000000L;
                }
            } else {
                titleTextValue = null;
                titleTextEmpty = false;
            }
        } else {
            titleTextValue = null;
            descriptionTextValue = null;
            muteState = null;
            titleVisible = null;
            unreadState = null;
            enabledState = null;
            nameTextValue = null;
            unreadVisibility = 0;
            titleTextEmpty = false;
            avatarVisibility = 0;
            unmutedVisibility = 0;
            readVisibility = 0;
            enabledVisibility = 0;
            mutedVisibility = 0;
            badgeVisibility = 0;
            enabled = false;
            enabledStateValue = false;
            unreadStateValue = false;
            muteStateValue = false;
            titleVisibleValue = false;
            notMuted = false;
            nameVisibility = 0;
            blockStateValue = false;
        }

        MuteClickListener muteListener;
        SearchClickListener searchListener;
        MoreClickListener moreListener;
        BackClickListener backListener;
        CallClickListener callListener;
        AvatarClickListener avatarListener;
        TitleClickListener titleListener;
        // A null view model sets every listener to null, so setOnClickListener(null) below removes
        // all click handling.
        if ((dirtyFlags & 0x6000L) != 0L && viewModel != null) {
            if (mMuteClickListener == null) {
                mMuteClickListener = new MuteClickListener();
            }
            muteListener = mMuteClickListener.setValue(viewModel);
            if (mSearchClickListener == null) {
                mSearchClickListener = new SearchClickListener();
            }
            searchListener = mSearchClickListener.setValue(viewModel);
            if (mMoreClickListener == null) {
                mMoreClickListener = new MoreClickListener();
            }
            moreListener = mMoreClickListener.setValue(viewModel);
            if (mBackClickListener == null) {
                mBackClickListener = new BackClickListener();
            }
            backListener = mBackClickListener.setValue(viewModel);
            if (mCallClickListener == null) {
                mCallClickListener = new CallClickListener();
            }
            callListener = mCallClickListener.setValue(viewModel);
            if (mAvatarClickListener == null) {
                mAvatarClickListener = new AvatarClickListener();
            }
            avatarListener = mAvatarClickListener.setValue(viewModel);
            if (mTitleClickListener == null) {
                mTitleClickListener = new TitleClickListener();
            }
            titleListener = mTitleClickListener.setValue(viewModel);
        } else {
            searchListener = null;
            moreListener = null;
            titleListener = null;
            callListener = null;
            muteListener = null;
            avatarListener = null;
            backListener = null;
        }

        // The observables below are only read when a short-circuited expression needs their value
        String subtitleTextValue;
        // This runs only when blockState was read as false in this pass.
        if ((dirtyFlags & 0x8000000000000L) != 0L) {
            ObservableField<String> subtitleTextField;
            if (record != null) {
                subtitleTextField = record.subtitleText;
            } else {
                subtitleTextField = null;
            }
            updateRegistration(3, subtitleTextField);
            if (subtitleTextField != null) {
                subtitleTextValue = subtitleTextField.get();
            } else {
                subtitleTextValue = null;
            }
        } else {
            subtitleTextValue = null;
        }

        // 0x2002000000 is the false side of notMuted or a non-empty title. Both cases need
        // enabledState as their second operand, so it is read here if an earlier section has not
        // already read it.
        if ((dirtyFlags & 0x2002000000L) != 0L) {
            if (record != null) {
                enabledState = record.enabledState;
            }
            updateRegistration(6, enabledState);
            if (enabledState != null) {
                enabledStateValue = enabledState.get();
            }
            if ((dirtyFlags & 0x5263L) != 0L) {
                if (enabledStateValue) {
                    dirtyFlags |= 0x400000L;
                } else {
                    dirtyFlags |= 0x200000L;
                }
            }
            if ((dirtyFlags & 0x5040L) != 0L) {
                dirtyFlags |= enabledStateValue ? 0x1000000000000L : 0x800000000000L;
            }
        }

        boolean onlineStateValue;
        // onlineState is read only when blockState is false. While blocked, its value is not
        // needed.
        if ((dirtyFlags & 0x8000L) != 0L) {
            ObservableBoolean onlineState;
            if (record != null) {
                onlineState = record.onlineState;
            } else {
                onlineState = null;
            }
            updateRegistration(11, onlineState);
            if (onlineState != null) {
                onlineStateValue = onlineState.get();
            } else {
                onlineStateValue = false;
            }
        } else {
            onlineStateValue = false;
        }

        // Visibility is blockState || onlineState. Blocked gives VISIBLE without reading online;
        // not blocked and offline gives GONE.
        long progressBarDirty = dirtyFlags & 0x5900L;
        int progressBarVisibility;
        if (progressBarDirty != 0L) {
            if (blockStateValue) {
                onlineStateValue = true;
            }
            if (progressBarDirty != 0L) {
                dirtyFlags |= onlineStateValue ? 0x1000000L : 0x800000L;
            }
            progressBarVisibility = !onlineStateValue ? View.GONE : View.VISIBLE;
        } else {
            progressBarVisibility = 0;
        }

        // The icon is hidden when notMuted || enabledState. Muted with enabledState false gives
        // VISIBLE; unmuted gives GONE whatever enabledState is.
        long backIconDirty = dirtyFlags & 0x5042L;
        int backIconVisibility;
        if (backIconDirty != 0L) {
            boolean hideBackIcon;
            if (notMuted) {
                hideBackIcon = true;
            } else {
                hideBackIcon = enabledStateValue;
            }
            if (backIconDirty != 0L) {
                dirtyFlags |= hideBackIcon ? 0x4000000000000L : 0x2000000000000L;
            }
            backIconVisibility = hideBackIcon ? View.GONE : View.VISIBLE;
        } else {
            backIconVisibility = 0;
        }

        // The group is hidden when the title equals "" || enabledState. The result applies to
        // searchButton, subtitleText and nameText together.
        long titleGroupDirty = dirtyFlags & 0x5440L;
        int titleGroupVisibility;
        if (titleGroupDirty != 0L) {
            boolean hideTitleGroup;
            if (titleTextEmpty) {
                hideTitleGroup = true;
            } else {
                hideTitleGroup = enabledStateValue;
            }
            if (titleGroupDirty != 0L) {
                dirtyFlags |= hideTitleGroup ? 0x1000000000L : 0x800000000L;
            }
            titleGroupVisibility = hideTitleGroup ? View.GONE : View.VISIBLE;
        } else {
            titleGroupVisibility = 0;
        }

        // When blocked, statusText gets a fixed string resource looked up through its own
        // resources. Otherwise it keeps the subtitle value read above.
        if ((dirtyFlags & 0x5108L) != 0L) {
            if (blockStateValue) {
                subtitleTextValue = this.statusText.getResources().getString(2131822063);
            }
        } else {
            subtitleTextValue = null;
        }

        // muteState is reread only when enabledState was false (bit 0x200000), as the second
        // operand of the more-button chain.
        if ((dirtyFlags & 0x200000L) != 0L) {
            if (record != null) {
                muteState = record.muteState;
            }
            updateRegistration(1, muteState);
            if (muteState != null) {
                muteStateValue = muteState.get();
            }
            if ((dirtyFlags & 0x5002L) != 0L) {
                if (muteStateValue) {
                    dirtyFlags |= 0x100000L;
                    dirtyFlags |= 0x100000000L;
                } else {
                    dirtyFlags |= 0x80000L;
                    dirtyFlags |= 0x80000000L;
                }
            }
        }

        // muteStateValue becomes enabledState || muteState
        if ((dirtyFlags & 0x5263L) != 0L) {
            if (enabledStateValue) {
                muteStateValue = true;
            }
            if ((dirtyFlags & 0x5263L) != 0L) {
                dirtyFlags |= muteStateValue ? 0x40000000000L : 0x20000000000L;
            }
        } else {
            muteStateValue = false;
        }

        // Bit 0x20000000000 means enabledState || muteState was false, so unreadState is needed as
        // the next operand.
        if ((dirtyFlags & 0x20000000000L) != 0L) {
            if (record != null) {
                unreadState = record.unreadState;
            }
            updateRegistration(9, unreadState);
            if (unreadState != null) {
                unreadStateValue = unreadState.get();
            }
            if ((dirtyFlags & 0x5200L) != 0L) {
                if (unreadStateValue) {
                    dirtyFlags |= 0x40000L;
                    dirtyFlags |= 0x400000000L;
                } else {
                    dirtyFlags |= 0x20000L;
                    dirtyFlags |= 0x200000000L;
                }
            }
        }

        // unreadStateValue becomes enabledState || muteState || unreadState
        if ((dirtyFlags & 0x5263L) != 0L) {
            if (muteStateValue) {
                unreadStateValue = true;
            }
            if ((dirtyFlags & 0x5263L) != 0L) {
                dirtyFlags |= unreadStateValue ? 0x400000000000L : 0x200000000000L;
            }
        } else {
            unreadStateValue = false;
        }

        int moreVisibility = 0;
        // Bit 0x200000000000 means the chain so far is false, so titleVisible is read next.
        if ((dirtyFlags & 0x200000000000L) != 0L) {
            if (record != null) {
                titleVisible = record.titleVisible;
            }
            updateRegistration(0, titleVisible);
            if (titleVisible != null) {
                titleVisibleValue = titleVisible.get();
            }
            if ((dirtyFlags & 0x5001L) != 0L) {
                dirtyFlags |= titleVisibleValue ? 0x100000000000L : 0x80000000000L;
            }
        }

        // titleVisibleValue becomes the previous combination || titleVisible
        if ((dirtyFlags & 0x5263L) != 0L) {
            if (unreadStateValue) {
                titleVisibleValue = true;
            }
            if ((dirtyFlags & 0x5263L) != 0L) {
                dirtyFlags |= titleVisibleValue ? 0x40000000L : 0x20000000L;
            }
        } else {
            titleVisibleValue = false;
        }

        boolean progressStateValue;
        // progressState, the last operand, is read only when every earlier operand was false (bit
        // 0x20000000).
        if ((dirtyFlags & 0x20000000L) != 0L) {
            ObservableBoolean progressState;
            if (record != null) {
                progressState = record.progressState;
            } else {
                progressState = null;
            }
            updateRegistration(5, progressState);
            if (progressState != null) {
                progressStateValue = progressState.get();
            } else {
                progressStateValue = false;
            }
        } else {
            progressStateValue = false;
        }

        // moreVisibility starts at 0, which is View.VISIBLE. With all five false it stays visible;
        // with unread true it becomes GONE without reading titleVisible or progress.
        if ((dirtyFlags & 0x5263L) != 0L) {
            if (titleVisibleValue) {
                progressStateValue = true;
            }
            if ((dirtyFlags & 0x5263L) != 0L) {
                dirtyFlags |= progressStateValue ? 0x10000000000L : 0x8000000000L;
            }
            if (progressStateValue) {
                moreVisibility = View.GONE;
            }
        }

        // Each view update is gated by the same mask that computed its value, so default locals
        // from skipped sections are never written to a view.
        if ((dirtyFlags & 0x5001L) != 0L) {
            this.avatar.setVisibility(avatarVisibility);
        }
        if ((dirtyFlags & 0x5040L) != 0L) {
            this.backButton.setEnabled(enabled);
            this.mboundView20.setVisibility(enabledVisibility);
        }
        // Wiring as coded: backButton and nameLabel use the avatar listener, searchButton and
        // titleText the call listener, mboundView20 the title listener, and backIcon the back
        // listener.
        if ((dirtyFlags & 0x6000L) != 0L) {
            this.backButton.setOnClickListener(avatarListener);
            this.searchButton.setOnClickListener(callListener);
            this.titleText.setOnClickListener(callListener);
            this.mboundView20.setOnClickListener(titleListener);
            this.muteButton.setOnClickListener(muteListener);
            this.backIcon.setOnClickListener(backListener);
            this.nameLabel.setOnClickListener(avatarListener);
            this.searchArea.setOnClickListener(searchListener);
            this.moreButton.setOnClickListener(moreListener);
        }
        if ((dirtyFlags & 0x5010L) != 0L) {
            this.videoButton.setVisibility(badgeVisibility);
        }
        if ((dirtyFlags & 0x5440L) != 0L) {
            this.searchButton.setVisibility(titleGroupVisibility);
            this.subtitleText.setVisibility(titleGroupVisibility);
            this.nameText.setVisibility(titleGroupVisibility);
        }
        if ((dirtyFlags & 0x5400L) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, titleTextValue);
        }
        if ((dirtyFlags & 0x5200L) != 0L) {
            this.muteIcon.setVisibility(unreadVisibility);
            this.alternateIcon.setVisibility(readVisibility);
        }
        if ((dirtyFlags & 0x5080L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView10, descriptionTextValue);
            TextViewBindingAdapter.setText(this.descriptionLabel, descriptionTextValue);
        }
        // Muted shows mboundView10 and hides subtitleLayout and statusText; unmuted does the
        // opposite.
        if ((dirtyFlags & 0x5002L) != 0L) {
            this.mboundView10.setVisibility(mutedVisibility);
            this.subtitleLayout.setVisibility(unmutedVisibility);
            this.statusText.setVisibility(unmutedVisibility);
        }
        if ((dirtyFlags & 0x5900L) != 0L) {
            this.mboundView12.setVisibility(progressBarVisibility);
        }
        if ((dirtyFlags & 0x5042L) != 0L) {
            this.backIcon.setVisibility(backIconVisibility);
        }
        if ((dirtyFlags & 0x5108L) != 0L) {
            TextViewBindingAdapter.setText(this.statusText, subtitleTextValue);
        }
        if ((dirtyFlags & 0x5004L) != 0L) {
            TextViewBindingAdapter.setText(this.nameLabel, nameTextValue);
            this.nameLabel.setVisibility(nameVisibility);
        }
        if ((dirtyFlags & 0x5263L) != 0L) {
            this.moreButton.setVisibility(moreVisibility);
        }
    }
    /**
     * setValue returns this only for a non-null model, so attaching its result clears the handler
     * when the model is null. onClick forwards the clicked view to onAvatarClick.
     */
    public static class AvatarClickListener implements View.OnClickListener{
        public ChatOptionsModel value;
        public AvatarClickListener setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onAvatarClick(arg0);
        }
    }
    /**
     * Follows the same setValue contract, forwarding to onBackClick; it is attached to backIcon.
     */
    public static class BackClickListener implements View.OnClickListener{
        public ChatOptionsModel value;
        public BackClickListener setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onBackClick(arg0);
        }
    }
    /**
     * Follows the same contract, forwarding to onCallClick; it is attached to searchButton and
     * titleText.
     */
    public static class CallClickListener implements View.OnClickListener{
        public ChatOptionsModel value;
        public CallClickListener setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onCallClick(arg0);
        }
    }
    /**
     * Follows the same contract, forwarding to onMoreClick; it is attached to moreButton.
     */
    public static class MoreClickListener implements View.OnClickListener{
        public ChatOptionsModel value;
        public MoreClickListener setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onMoreClick(arg0);
        }
    }
    /**
     * Follows the same contract, forwarding to onMuteClick; it is attached to muteButton.
     */
    public static class MuteClickListener implements View.OnClickListener{
        public ChatOptionsModel value;
        public MuteClickListener setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onMuteClick(arg0);
        }
    }
    /**
     * Follows the same contract, forwarding to onSearchClick; it is attached to searchArea.
     */
    public static class SearchClickListener implements View.OnClickListener{
        public ChatOptionsModel value;
        public SearchClickListener setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onSearchClick(arg0);
        }
    }
    /**
     * Follows the same contract, forwarding to onTitleClick; it is attached to mboundView20.
     */
    public static class TitleClickListener implements View.OnClickListener{
        public ChatOptionsModel value;
        public TitleClickListener setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onTitleClick(arg0);
        }
    }
    // Bits 0-11: observables of the record, 12: record, 13: viewModel, higher bits: branch results
    public long mDirtyFlags = 0xffffffffffffffffL;
}
