/*
 * Drives a recording panel from two variables: a ChatOptionsModel, whose primary and secondary
 * click handlers are wired to the play, send and delete views, and a ConversationMediaState, whose
 * playbackVisible flag switches between the play button and the hint text. Setters and observable
 * callbacks only set bits in dirtyFlags and request a rebind. executeBindings later takes and
 * clears those bits under the lock and updates only the views whose bits are set. Bit 0x1 means
 * the observed flag changed, 0x2 the view model, 0x4 the record and 0x8 a full invalidation.
 */
package com.beltadex.ant.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.masoudss.lib.WaveformSeekBar;

import app.core.main.chat.conversation.state.ConversationMediaState;
import app.core.main.chat.options.model.ChatOptionsModel;

public class ConversationRecordBindingImpl extends ConversationRecordBinding {
    
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    
    /**
     * Views found by id rather than by tag; indices 1 to 4 are missing here because those are the
     * tagged views whose tags the constructor clears.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new SparseIntArray();
    
    /**
     * Created on the first bind that has a non-null model and reused afterwards, with only its
     * target model swapped.
     */
    public SecondaryClickListener secondaryClickListener;
    
    public PrimaryClickListener primaryClickListener;
    
    /**
     * Starts with every bit set, but the constructor's invalidateAll overwrites it with 0x8 before
     * the first bind.
     */
    public long dirtyFlags = -1L;
    
    @NonNull
    public final ConstraintLayout rootLayout;
    
    // view ids without bindings, mapped to their index in the bindings array
    static {
        sViewsWithIds.put(2131296475, 5);
        sViewsWithIds.put(2131297890, 6);
        sViewsWithIds.put(2131297895, 7);
        sViewsWithIds.put(2131298928, 8);
        sViewsWithIds.put(2131297758, 9);
        sViewsWithIds.put(2131298929, 10);
        sViewsWithIds.put(2131298737, 11);
        sViewsWithIds.put(2131297891, 12);
        sViewsWithIds.put(2131297892, 13);
    }
    
    public ConversationRecordBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Scans root for 14 views, indices 0 to 13, and hands the resulting array to the other
        // constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    
    public ConversationRecordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Array slots map to the base fields by position: 0 is the root, 1 hintText, 2 playButton,
        // 3 sendButton, 4 deleteButton, and 5 to 13 are the id-mapped views. The 1 reserves one
        // observable slot, which playbackVisible uses.
        super(bindingComponent, root, 1, View.class.cast(bindings[5]), TextView.class.cast(bindings[2]), ImageView.class.cast(bindings[9]), View.class.cast(bindings[6]), RelativeLayout.class.cast(bindings[12]), ImageView.class.cast(bindings[13]), ImageView.class.cast(bindings[4]), Chronometer.class.cast(bindings[7]), TextView.class.cast(bindings[1]), TextView.class.cast(bindings[3]), TextView.class.cast(bindings[11]), LinearLayout.class.cast(bindings[8]), WaveformSeekBar.class.cast(bindings[10]));
        // The tagged views, slots 0 to 4, have their lookup tags cleared once they are captured.
        this.playButton.setTag(null);
        this.rootLayout = ConstraintLayout.class.cast(bindings[0]);
        this.rootLayout.setTag(null);
        this.deleteButton.setTag(null);
        this.hintText.setTag(null);
        this.sendButton.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings applies listeners and visibility
        // even if no variable is ever set.
        invalidateAll();
    }
    
    /**
     * Only a change reported with field id 0 marks bit 0x1 and returns true; any other field id is
     * ignored and returns false, so no rebind follows.
     */
    public final boolean onFlagChanged(ObservableBoolean flag, int fieldId) {
        if (fieldId != 0) {
            return false;
        } else {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
    }
    
    /**
     * Sets bit 0x4 so the next pass re-reads playbackVisible and re-subscribes to it; this only
     * requests the rebind and does not run it.
     */
    public void setRecord(@Nullable ConversationMediaState Record) {
        this.record = Record;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(80);
        super.requestRebind();
    }
    
    /**
     * Sets bit 0x2 so the next pass rebuilds the click listeners around the new model.
     */
    public void setViewModel(@Nullable ChatOptionsModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(87);
        super.requestRebind();
    }
    
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered observable: the playbackVisible flag that executeBindings
        // registers.
        switch (localFieldId) {
            case 0: {
                return onFlagChanged((ObservableBoolean) object, fieldId);
            }
        }
        return false;
    }
    
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (87 == variableId) {
            setViewModel((ChatOptionsModel) variable);
        } else if (80 == variableId) {
            setRecord((ConversationMediaState) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
    
    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Takes and clears the bits as one step, so a setter that runs during this pass sets fresh
        // bits that cause another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ChatOptionsModel viewModel = this.viewModel;
        ConversationMediaState record = this.record;
        ObservableBoolean playbackFlag = null;
        SecondaryClickListener secondaryListener;
        PrimaryClickListener primaryListener;
        // Mask 0xa covers a view model change or a full invalidation. With a null model both
        // listeners stay null, and the click handlers are removed from the views.
        if ((dirtyFlags & 0xaL) != 0 && viewModel != null) {
            SecondaryClickListener cachedSecondary = this.secondaryClickListener;
            if (cachedSecondary == null) {
                cachedSecondary = new SecondaryClickListener();
                this.secondaryClickListener = cachedSecondary;
            }
            // setListener returns the same object with its target replaced, so a model change
            // allocates nothing new.
            secondaryListener = cachedSecondary.setListener(viewModel);
            PrimaryClickListener cachedPrimary = this.primaryClickListener;
            if (cachedPrimary == null) {
                cachedPrimary = new PrimaryClickListener();
                this.primaryClickListener = cachedPrimary;
            }
            primaryListener = cachedPrimary.setListener(viewModel);
        } else {
            primaryListener = null;
            secondaryListener = null;
        }
        int playButtonVisibility = 0;
        int hintTextVisibility = 0;
        // Mask 0xd covers a flag change, a record change or a full invalidation.
        if ((dirtyFlags & 0xdL) != 0) {
            if (record != null) {
                playbackFlag = record.playbackVisible;
            }
            // Subscribes slot 0 to the current record's flag, so later changes come back through
            // onFieldChange; with no record, null is passed and the previous subscription is
            // dropped.
            updateRegistration(0, playbackFlag);
            // A missing record or flag counts as false. For example, a null record gives
            // playButton GONE and hintText VISIBLE.
            boolean showPlayback = playbackFlag != null ? playbackFlag.get() : false;
            if ((dirtyFlags & 0xdL) != 0) {
                if (showPlayback) {
                    dirtyFlags = dirtyFlags | 0x20L | 0x80L;
                } else {
                    dirtyFlags = dirtyFlags | 0x10L | 0x40L;
                }
            }
            // The two views are always opposite: one is VISIBLE while the other is GONE.
            playButtonVisibility = showPlayback ? View.VISIBLE : View.GONE;
            hintTextVisibility = showPlayback ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // Play and send share the primary listener, so both reach onPrimaryClick, while delete
            // reaches onSecondaryClick.
            this.playButton.setOnClickListener(primaryListener);
            this.deleteButton.setOnClickListener(secondaryListener);
            this.sendButton.setOnClickListener(primaryListener);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            this.playButton.setVisibility(playButtonVisibility);
            this.hintText.setVisibility(hintTextVisibility);
        }
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, replacing any pending bits with 0x8, which on its own
            // satisfies both the 0xa and the 0xd masks.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }
    public static class SecondaryClickListener implements View.OnClickListener{
    
        public ChatOptionsModel listener;
        public ConversationRecordBindingImpl.SecondaryClickListener setListener(ChatOptionsModel value) {
            this.listener = value;
            // Returning null for a null model lets executeBindings pass null to
            // setOnClickListener, which removes the handler instead of installing one whose
            // onClick would dereference a null model.
            return (value == null) ? null : this;
        }
        
        @Override
        public void onClick(android.view.View arg0) { this.listener.onSecondaryClick(arg0); }
    }
    public static class PrimaryClickListener implements View.OnClickListener{
    
        public ChatOptionsModel listener;
        public ConversationRecordBindingImpl.PrimaryClickListener setListener(ChatOptionsModel value) {
            this.listener = value;
            return (value == null) ? null : this;
        }
        
        @Override
        public void onClick(android.view.View arg0) { this.listener.onPrimaryClick(arg0); }
    }
}
