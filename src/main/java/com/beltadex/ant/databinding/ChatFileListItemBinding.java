/*
 * Declares the views and bindable values of a file row in a chat. The row has icons for the file,
 * an action and a status, a progress ring, labels for name, size, detail, status and date, and a
 * constraint barrier. Each final field is assigned once in the constructor, in parameter order, so
 * a subclass must pass the views in exactly that order. Four Booleans drive visibility and four
 * Strings supply label text; the abstract setters let the implementation store each value, set its
 * dirty bit and request a rebind.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ChatFileListItemBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView fileIcon;
    @NonNull
    public final android.widget.TextView fileNameLabel;
    @NonNull
    public final android.widget.TextView fileSizeLabel;
    @NonNull
    public final android.widget.ImageView actionIcon;
    /**
     * The barrier only takes part in layout; no value is bound to it.
     */
    @NonNull
    public final androidx.constraintlayout.widget.Barrier contentBarrier;
    @NonNull
    public final android.widget.TextView detailLabel;
    @NonNull
    public final com.beltadex.ant.ui.view.RingProgressView progressRing;
    @NonNull
    public final android.widget.ImageView statusIcon;
    @NonNull
    public final android.widget.TextView statusLabel;
    @NonNull
    public final android.widget.TextView dateLabel;
    /**
     * These Booleans are boxed and may be null. The implementation unboxes them with safeUnbox, so
     * null acts as false and hides the matching view.
     */
    @Bindable
    public java.lang.Boolean mShowProgress;
    @Bindable
    public java.lang.Boolean mShowStatusIcon;
    /**
     * The String values are passed to their labels as stored, so null values are passed on as
     * well.
     */
    @Bindable
    public java.lang.String mFileName;
    @Bindable
    public java.lang.String mFileSize;
    @Bindable
    public java.lang.Boolean mShowDetail;
    @Bindable
    public java.lang.String mFileDate;
    @Bindable
    public java.lang.Boolean mShowAction;
    @Bindable
    public java.lang.String mStatusText;

    public ChatFileListItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView fileIcon
        , android.widget.TextView fileNameLabel
        , android.widget.TextView fileSizeLabel
        , android.widget.ImageView actionIcon
        , androidx.constraintlayout.widget.Barrier contentBarrier
        , android.widget.TextView detailLabel
        , com.beltadex.ant.ui.view.RingProgressView progressRing
        , android.widget.ImageView statusIcon
        , android.widget.TextView statusLabel
        , android.widget.TextView dateLabel
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fileIcon = fileIcon;
        this.fileNameLabel = fileNameLabel;
        this.fileSizeLabel = fileSizeLabel;
        this.actionIcon = actionIcon;
        this.contentBarrier = contentBarrier;
        this.detailLabel = detailLabel;
        this.progressRing = progressRing;
        this.statusIcon = statusIcon;
        this.statusLabel = statusLabel;
        this.dateLabel = dateLabel;
    }
    /**
     * Each implementation notifies its own variable id, so these values can also be set by id
     * through setVariable.
     */
    public abstract void setFileName(@Nullable java.lang.String FileName);
    public abstract void setShowDetail(@Nullable java.lang.Boolean ShowDetail);
    public abstract void setFileSize(@Nullable java.lang.String FileSize);
    public abstract void setShowAction(@Nullable java.lang.Boolean ShowAction);
    public abstract void setShowProgress(@Nullable java.lang.Boolean ShowProgress);
    public abstract void setShowStatusIcon(@Nullable java.lang.Boolean ShowStatusIcon);
    public abstract void setStatusText(@Nullable java.lang.String StatusText);
    public abstract void setFileDate(@Nullable java.lang.String FileDate);
}
