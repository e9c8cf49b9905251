/*
 * Connects the scroll button's click listener to a ChatOptionsModel click handler. setClickHandler
 * stores the model, sets bit 0x1 under the lock and requests a rebind. executeBindings then reuses
 * a single ClickForwarder, points it at the handler and installs it on the button, or installs
 * null when the handler is null. setConversationModel only stores its value, and no binding reads
 * it.
 */
package com.beltadex.ant.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.core.main.chat.conversation.state.ConversationMediaState;
import app.core.main.chat.options.model.ChatOptionsModel;

public class ConversationContentBindingImpl extends ConversationContentBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    // view ids mapped to their index in the bindings array
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131296725, 2);
        sViewsWithIds.put(2131297082, 3);
        sViewsWithIds.put(2131296652, 4);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * Created on the first non-null handler and kept for later rebinds, so each binding keeps at
     * most one forwarder object.
     */
    public ClickForwarder clickForwarder;

    public ConversationContentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public ConversationContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 is the scroll button, the only bound view. Slots 2 to 4 come from the id table.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageButton) bindings[1]
            );
        this.rootLayout =  (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.scrollButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the catch-all bit. executeBindings tests it together with the handler
                // bit, using mask 0x5.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 87 is the click handler id and 80 the conversation model id. Other ids return false.
        if (87 == variableId) {
            setClickHandler((ChatOptionsModel) variable);
        }
        else if (80 == variableId) {
            setConversationModel((ConversationMediaState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Unlike setClickHandler, this sets no dirty bit, notifies nothing and requests no rebind.
     */
    public void setConversationModel(@Nullable ConversationMediaState ConversationModel) {
        this.mConversationModel = ConversationModel;
    }
    public void setClickHandler(@Nullable ChatOptionsModel ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(87);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ChatOptionsModel clickHandler = mClickHandler;
        android.view.View.OnClickListener clickHandlerNOnClickAndroidxDatabindingViewDataBindingSafeUnboxClickHandlerNOnClickandroidViewViewOnClickListenernull = null;

        if ((dirtyFlags & 0x5L) != 0) {
                // With a null handler the listener stays null, so the button's listener is cleared
                // below.
                if (clickHandler != null) {
                    // reuse one forwarder instance across rebinds
                    clickHandlerNOnClickAndroidxDatabindingViewDataBindingSafeUnboxClickHandlerNOnClickandroidViewViewOnClickListenernull = (((clickForwarder == null) ? (clickForwarder = new ClickForwarder()) : clickForwarder).setTarget(clickHandler));
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // Runs whenever the handler bit or the catch-all bit is set, and replaces any earlier
            // listener.
            this.scrollButton.setOnClickListener(clickHandlerNOnClickAndroidxDatabindingViewDataBindingSafeUnboxClickHandlerNOnClickandroidViewViewOnClickListenernull);
        }
    }

    public static class ClickForwarder implements android.view.View.OnClickListener{
        public ChatOptionsModel value;

        public ClickForwarder setTarget(ChatOptionsModel value) {
            this.value = value;
            // Returns null for a null target, so the caller installs no listener instead of this
            // forwarder.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Each click passes the clicked view to the current target's onViewClick. Because
            // setTarget replaces the target, a rebind with a new handler redirects later clicks
            // through the same forwarder.
            this.value.onViewClick(arg0);
        }
    }
    /**
     * Every bit is set until the constructor's invalidateAll sets 0x4, and executeBindings then
     * resets the field to zero.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickHandler
        flag 2 (0x4L): any
    flag mapping end*/
}
