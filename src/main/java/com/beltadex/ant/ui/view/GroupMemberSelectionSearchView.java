/*
 * A chip bar for picking group members, built on a ScrollView that holds one TagFlowLayout: each
 * added member becomes a tag, and a single-line search input follows the last tag. The outer view
 * caps its height at maxHeight and animates height changes after each layout pass. The inner
 * layout splits the tags into rows in onMeasure, places them in onLayout and then slides the input
 * to its new spot. Typed text passes through a debounced RxJava Flowable to the listener's
 * onSearch. Tags leave through an animation, and only the backspace path reports onItemRemoved.
 */
package com.beltadex.ant.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.RectEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.emoji.widget.EmojiTextView;

import com.beltadex.ant.R;
import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.util.rx.ResultObserver;
import com.beltadex.ant.util.DensityUtil2;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Emitter;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class GroupMemberSelectionSearchView extends ScrollView {
    /**
     * Set in the constructor (16dp horizontal, 8dp vertical) and read by TagFlowLayout for its own
     * measuring and placing; they are not applied as View padding.
     */
    public int paddingStart;
    public int paddingEnd;
    public int paddingTop;
    public int paddingBottom;
    /**
     * Zero means the display width has not been read yet; onMeasure fills it once and then always
     * uses it as this view's width.
     */
    public int screenWidth;
    /**
     * The sum of both vertical paddings and dpToPx(120); beyond this height the content scrolls
     * instead of growing the view.
     */
    public int maxHeight;
    /**
     * Height from the last finished animation or the first layout; zero means no height has been
     * recorded yet.
     */
    public int previousHeight;
    /**
     * Holds the result of DensityUtil2.isSoftInputShown(this) from the last measure;
     * toggleTagSelection calls showSoftInput only while it is false.
     */
    public boolean rtl;
    public TagFlowLayout container;
    /**
     * May be null; every call site checks for null before calling it.
     */
    public SelectionViewOperationListener selectionListener;

    public GroupMemberSelectionSearchView(Context context) {
        this(context, null);
    }

    public GroupMemberSelectionSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupMemberSelectionSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Builds the only child, a TagFlowLayout, and hides the vertical scroll bar so overflowing
     * rows scroll without an indicator.
     */
    public GroupMemberSelectionSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setVerticalScrollBarEnabled(false);
        paddingEnd = paddingStart = DensityUtil2.dpToPx(16.0f);
        paddingBottom = paddingTop = DensityUtil2.dpToPx(8.0f);
        maxHeight = paddingTop + paddingBottom + DensityUtil2.dpToPx(120.0f);
        container = new TagFlowLayout(context);
        addView(container);
        setBackgroundColor(ThemeColors.getInstance().getColor(R.color.member_search_background));
    }

    public void setSelectionViewOperationListener(SelectionViewOperationListener selectionViewOperationListener) {
        this.selectionListener = selectionViewOperationListener;
    }

    /**
     * The tag animates in after its first layout, and any typed search text is cleared.
     */
    public void addMember(CharSequence name, Object data) {
        container.addTag(name, data);
    }

    /**
     * Matches by reference (==), not equals, and removes only the first match; unlike backspace
     * removal it does not call onItemRemoved.
     */
    public void removeMember(Object data) {
        container.removeTag(data);
    }

    /**
     * clearTags also completes the search emitter if one was captured, and removes the tag views
     * at once without animation.
     */
    public void resetSearch() {
        showSearchKeyboard();
        container.clearTags();
    }

    public void showSearchKeyboard() {
        DensityUtil2.toggleSoftInput(container.editText);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each layout pass registers a listener that removes itself on its first call, so
        // animateHeightChange runs once per pass, after the whole tree is laid out.
        super.onLayout(changed, l, t, r, b);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                animateHeightChange();
            }
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (screenWidth == 0) {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
        }
        // TagFlowLayout ignores the height limit and reports its full height, which can exceed
        // maxHeight. This view clips its own height to maxHeight, and the ScrollView scrolls the
        // rest.
        container.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
        // For example, a container measuring 1.5 times maxHeight still gives this view a height of
        // maxHeight; the ScrollView scrolls the remaining half.
        setMeasuredDimension(screenWidth, Math.min(maxHeight, container.getMeasuredHeight()));
        rtl = DensityUtil2.isSoftInputShown(this);
    }

    public final void scrollToBottomIfOverflow() {
        // Scrolls only when the rows exceed the cap; FOCUS_DOWN brings the last row, where the
        // input sits, into view.
        if (container.getMeasuredHeight() > maxHeight) {
            fullScroll(View.FOCUS_DOWN);
        }
    }

    // Animates the view from its previous height to the newly measured one.
    public final void animateHeightChange() {
        int measuredHeight = getMeasuredHeight();
        int lastHeight = previousHeight;
        // On the first call the height is only recorded, so the view appears without an animation
        // from zero.
        if (lastHeight == 0) {
            previousHeight = getMeasuredHeight();
        } else if (lastHeight != measuredHeight) {
            // Runs for 80ms from the recorded height to the new one; the top edge stays fixed and
            // only the bottom moves.
            ValueAnimator duration = ValueAnimator.ofInt(previousHeight, getMeasuredHeight()).setDuration(80L);
            duration.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Calls layout directly on each frame, which resizes the view without another
                    // measure pass.
                    layout(getLeft(), getTop(), getRight(), getTop() + ((Integer) valueAnimator.getAnimatedValue()).intValue());
                }
            });
            duration.addListener(new AnimatorListenerAdapter() {

                // Runs on both cancel and end, so an interrupted animation still leaves the full
                // measured height and records it for the next change.
                private void finishLayout() {
                    layout(getLeft(), getTop(), getRight(), getTop() + getMeasuredHeight());
                    previousHeight = getMeasuredHeight();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    super.onAnimationCancel(animator);
                    finishLayout();
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    finishLayout();
                }
            });
            duration.start();
        } else {
            // When the height is unchanged, only the overflow check runs; while a height animation
            // runs, no scroll happens.
            scrollToBottomIfOverflow();
        }
    }


    /**
     * onItemRemoved is called only when a tag is deleted by backspace; onSearch gets the debounced
     * text on the main thread.
     */
    public interface SelectionViewOperationListener {
        void onItemRemoved(Object data);

        void onSearch(String keyword);
    }

    /**
     * An inner class, so it reads the outer view's paddings, rtl flag, maxHeight (through
     * scrollToBottomIfOverflow) and listener directly.
     */
    public class TagFlowLayout extends ViewGroup {
        /**
         * Kept in insertion order; the last element is the tag that the first backspace on empty
         * input selects.
         */
        public ArrayList<MemberTagView> tags = new ArrayList<>();
        /**
         * Rebuilt on every onMeasure and read by onLayout; each inner list is one row of tags,
         * with the input placed after the last tag.
         */
        public ArrayList<ArrayList<View>> rows = new ArrayList<>();
        public EditText editText;
        /**
         * Empty until the first layout; afterwards it holds the input's bounds from the last
         * finished move and is the start point of the next animation.
         */
        public Rect currentEditBounds;
        public Rect targetEditBounds;
        public MemberTagView selectedTag;
        public int tagHeight;
        public int tagSpacing;
        /**
         * Null until the first text change; afterwards it holds the emitter of the stream so
         * clearTags can complete it.
         */
        public Emitter<String> emitter;

        public class MemberTagView extends EmojiTextView {
            public Object data;
            /**
             * Pixel width of the displayed text, the comma included, as measured by the paint;
             * used as the tag's natural width.
             */
            public int textWidth;

            public MemberTagView(Context context) {
                super(context);
                setGravity(Gravity.CENTER_VERTICAL);
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
                setTextColor(ThemeColors.getInstance().getColor(R.color.member_tag_text));
                setSingleLine();
                setMaxLines(1);
                setEllipsize(TextUtils.TruncateAt.MIDDLE);
            }

            public void setChipText(CharSequence text) {
                // Appends the full-width comma to the name, so the measured width and the ellipsis
                // include it.
                setText(text + "，");
                int measureText = (int) getPaint().measureText(getText().toString());
                // requestLayout runs only when the width changes; a plain redraw is enough
                // otherwise.
                if (measureText != textWidth) {
                    textWidth = measureText;
                    requestLayout();
                }
                invalidate();
            }

            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Height is always tagHeight. With AT_MOST the width is the smaller of the limit
                // and textWidth, for example text 300 under a limit of 250 gives 250, and the
                // middle of the text is ellipsized. EXACTLY takes the given size, which the row
                // splitter uses to stretch a tag; any other mode gives textWidth.
                int mode = View.MeasureSpec.getMode(widthMeasureSpec);
                int size = View.MeasureSpec.getSize(widthMeasureSpec);
                if (mode == View.MeasureSpec.AT_MOST) {
                    setMeasuredDimension(Math.min(size, textWidth), TagFlowLayout.this.tagHeight);
                } else if (mode != View.MeasureSpec.EXACTLY) {
                    setMeasuredDimension(textWidth, TagFlowLayout.this.tagHeight);
                } else {
                    setMeasuredDimension(size, TagFlowLayout.this.tagHeight);
                }
            }

            @Override
            public void setSelected(boolean selected) {
                // Only the text color marks selection; it switches before the base state changes.
                setTextColor(ThemeColors.getInstance().getColor(selected ? R.color.member_tag_text_selected : R.color.member_tag_text));
                super.setSelected(selected);
            }
        }

        public TagFlowLayout(Context context) {
            super(context);
            currentEditBounds = new Rect();
            targetEditBounds = new Rect();
            tagHeight = DensityUtil2.dpToPx(30.0f);
            tagSpacing = DensityUtil2.dpToPx(3.0f);
            // The input overrides key handling so that backspace on an empty field can select and
            // then delete tags.
            editText = new AppCompatEditText(context) {
                private boolean backspaceOnEmpty;

                @Override
                public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
                    // Emptiness is captured at key down, before the key edits the text. So the backspace that deletes the last
                    // character does not also select or remove a tag.
                    this.backspaceOnEmpty = keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL && TagFlowLayout.this.editText.getText().length() == 0;
                    return super.onKeyDown(keyCode, keyEvent);
                }

                @Override
                public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
                    // Acts only when the field was already empty at key down; the event still
                    // passes on to the default handling afterwards.
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL && backspaceOnEmpty) {
                        removeSelectedTag();
                    }
                    return super.onKeyUp(keyCode, keyEvent);
                }
            };
            editText.setFocusableInTouchMode(true);
            editText.setGravity(Gravity.CENTER_VERTICAL);
            editText.setSingleLine();
            editText.setMaxLines(1);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
            editText.setBackgroundColor(0);
            // The width of zero is a placeholder; onMeasure always measures the input with an
            // EXACTLY width spec.
            editText.setLayoutParams(new LayoutParams(0, tagHeight));
            editText.setPadding(0, 0, 0, 0);
            editText.setTextColor(ThemeColors.getInstance().getColor(R.color.member_tag_text));
            editText.setHintTextColor(ThemeColors.getInstance().getColor(R.color.member_search_hint));
            editText.setHint(R.string.GroupMemberSelectionSearchView_search_hint);
            addView(editText);
            // The search stream is subscribed once here, when the layout is created.
            subscribeSearchText();
        }

        // Backspace on an empty input: first selects the last tag, then removes the selected one.
        public final void removeSelectedTag() {
            MemberTagView memberTagView = selectedTag;
            if (memberTagView != null) {
                // The tag leaves the list before its animation starts, so the animation's end
                // handler sees the updated list when it decides whether to restore the hint.
                tags.remove(memberTagView);
                animateTagOut(selectedTag);
                if (selectionListener != null) {
                    // The listener gets the tag's data before the selection is cleared.
                    selectionListener.onItemRemoved(selectedTag.data);
                }
                selectedTag = null;
            } else if (!tags.isEmpty()) {
                ArrayList<MemberTagView> arrayList = tags;
                // With no selection, the first backspace marks the last tag as selected, and the
                // next backspace removes it; with no tags it does nothing.
                selectedTag = arrayList.get(arrayList.size() - 1);
                selectedTag.setSelected(true);
            }
        }

        public final void clearTags() {
            if (emitter != null) {
                emitter.onComplete();
            }
            synchronized (tags) {
                // Views leave the layout at once here, while removeTag and removeSelectedTag
                // remove them only after their exit animation.
                int tagCount = tags.size();
                for (int i = 0; i < tagCount; i++) {
                    removeView(tags.get(i));
                }
                tags.clear();
            }
            selectedTag = null;
            // The hint is shown again because no tags remain.
            editText.setHint(R.string.GroupMemberSelectionSearchView_search_hint);
            synchronized (rows) {
                int size = rows.size();
                for (int i = 0; i < size; i++) {
                    rows.get(i).clear();
                }
                rows.clear();
            }
        }

        // Emits the typed text to the listener after a short pause in typing.
        public final void subscribeSearchText() {
            // LATEST keeps only the newest text when the consumer lags. throttleWithTimeout passes
            // a value only after 150ms with no newer one: typing a, ab and abc 100ms apart
            // delivers only abc, 150ms after the last key.
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> flowableEmitter) throws Exception {
                    observeTextChanges(flowableEmitter);
                }
            }, BackpressureStrategy.LATEST).throttleWithTimeout(150, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<String>() {
                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                    // After an error a new stream is subscribed, so searching keeps working.
                    subscribeSearchText();
                }

                @Override
                public void onNext(String query) {
                    super.onNext(query);
                    if (selectionListener != null) {
                        selectionListener.onSearch(query);
                    }
                }
            });
        }

        private void observeTextChanges(FlowableEmitter<String> flowableEmitter) throws Exception {
            // Each subscription adds its own watcher; every change sends the full current text and
            // stores the emitter for clearTags.
            editText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    super.afterTextChanged(editable);
                    flowableEmitter.onNext(editable.toString());
                    emitter = flowableEmitter;
                }
            });
        }

        private void toggleTagSelection(MemberTagView memberTagView, View view) {
            // The previous tag is always deselected first; tapping the tag that is already
            // selected leaves no selection.
            MemberTagView previousTag = selectedTag;
            if (previousTag != null) {
                previousTag.setSelected(false);
            }
            if (selectedTag == memberTagView) {
                selectedTag = null;
                return;
            }
            memberTagView.setSelected(true);
            selectedTag = memberTagView;
            // Focusing the input lets the next backspace on an empty field remove this selected
            // tag.
            editText.requestFocus();
            if (!rtl) {
                DensityUtil2.showSoftInput(editText);
            }
            scrollToBottomIfOverflow();
        }

        public void addTag(final CharSequence name, Object data) {
            final MemberTagView memberTagView = new MemberTagView(getContext());
            memberTagView.setLayoutParams(new LayoutParams(0, tagHeight));
            memberTagView.setChipText(name);
            memberTagView.data = data;
            // A listener that removes itself, so the entrance animation runs once, after the tag's
            // first layout when it has a size.
            memberTagView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    memberTagView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    animateTagIn(memberTagView);
                }
            });
            // The view is added before the tag joins the list; onMeasure measures only views found
            // in tags, plus the input.
            addView(memberTagView);
            synchronized (tags) {
                tags.add(memberTagView);
            }
            memberTagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleTagSelection(memberTagView, view);
                }
            });
            // Any tag hides the hint; removeAfterAnimation and clearTags restore it when no tags
            // remain.
            editText.setHint("");
            if (editText.getText().length() > 0) {
                editText.setText("");
            }
        }

        public void removeTag(Object data) {
            synchronized (tags) {
                int size = tags.size();
                int index = 0;
                while (true) {
                    if (index >= size) {
                        break;
                    }
                    MemberTagView memberTagView = tags.get(index);
                    // Matches by reference and stops at the first match; if the removed tag was
                    // selected, the selection is cleared too.
                    if (memberTagView.data == data) {
                        tags.remove(index);
                        animateTagOut(memberTagView);
                        if (memberTagView == selectedTag) {
                            selectedTag = null;
                        }
                        break;
                    } else {
                        index++;
                    }
                }
            }
            // Removing a member also clears the typed query; with no match only this step happens.
            if (editText.getText().length() > 0) {
                editText.setText("");
            }
        }

        public final void animateTagIn(final View view) {
            // 80ms with a bounce, scaling from 0 to 1 and fading in together; on end or cancel
            // scale and alpha are forced to 1, so an interrupted start never leaves a shrunken
            // tag.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new BounceInterpolator());
            animatorSet.setDuration(80);
            animatorSet.addListener(new AnimatorListenerAdapter() {

                private void resetTransform() {
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                    view.setAlpha(1.0f);
                }

                public void onAnimationCancel(Animator animator) {
                    super.onAnimationCancel(animator);
                    resetTransform();
                }

                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    resetTransform();
                }
            });
            animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(view, View.SCALE_X, new float[]{0.0f, 1.0f}), ObjectAnimator.ofFloat(view, View.SCALE_Y, new float[]{0.0f, 1.0f}), ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{0.0f, 1.0f})});
            animatorSet.start();
        }

        public final void animateTagOut(final View view) {
            // The view stays a child during the 80ms shrink and fade and is removed on end or
            // cancel; the hint returns only if the list is empty at that moment.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.setDuration((long) 80);
            animatorSet.addListener(new AnimatorListenerAdapter() {

                private void removeAfterAnimation() {
                    removeView(view);
                    if (tags.isEmpty()) {
                        editText.setHint(R.string.GroupMemberSelectionSearchView_search_hint);
                    }
                }

                public void onAnimationCancel(Animator animator) {
                    super.onAnimationCancel(animator);
                    removeAfterAnimation();
                }

                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    removeAfterAnimation();
                }
            });
            animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(view, View.SCALE_X, new float[]{1.0f, 0.0f}), ObjectAnimator.ofFloat(view, View.SCALE_Y, new float[]{1.0f, 0.0f}), ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{1.0f, 0.0f})});
            animatorSet.start();
        }

        // Moves the input field smoothly from its last bounds to the bounds computed in onLayout.
        public final void animateEditTextBounds() {
            // The first layout only records the bounds, so the input appears in place without an
            // animation.
            if (currentEditBounds.isEmpty()) {
                currentEditBounds.set(targetEditBounds);
            } else if (!targetEditBounds.equals(currentEditBounds)) {
                // RectEvaluator blends every edge from the old bounds to the new ones over 80ms,
                // and each frame lays the input out directly.
                ValueAnimator duration = ValueAnimator.ofObject(new RectEvaluator(), new Object[]{currentEditBounds, targetEditBounds}).setDuration((long) 80);
                duration.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        Rect rect = (Rect) valueAnimator.getAnimatedValue();
                        editText.layout(rect.left, rect.top, rect.right, rect.bottom);
                    }
                });
                duration.addListener(new AnimatorListenerAdapter() {
                    // On end or cancel the input snaps to the target bounds, and these become the
                    // start point of the next move.
                    public void applyTargetBounds() {
                        editText.layout(targetEditBounds.left, targetEditBounds.top, targetEditBounds.right, targetEditBounds.bottom);
                        currentEditBounds.set(targetEditBounds);
                    }

                    public void onAnimationCancel(Animator animator) {
                        super.onAnimationCancel(animator);
                        applyTargetBounds();
                    }

                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        applyTargetBounds();
                    }
                });
                duration.start();
            }
        }

        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            // Rows start at paddingTop and each row at paddingStart; views in a row sit one pixel
            // apart, and rows are tagHeight plus one pixel apart.
            int y = paddingTop;
            synchronized (rows) {
                int size = rows.size();
                for (int row = 0; row < size; row++) {
                    ArrayList arrayList = rows.get(row);
                    int x = paddingStart;
                    int columnCount = arrayList.size();
                    for (int column = 0; column < columnCount; column++) {
                        View view = (View) arrayList.get(column);
                        int measuredWidth = view.getMeasuredWidth() + x;
                        int measuredHeight = view.getMeasuredHeight() + y;
                        view.layout(x, y, measuredWidth, measuredHeight);
                        if (view == editText) {
                            // The input is first placed at its final bounds here;
                            // animateEditTextBounds then moves it from the bounds recorded before.
                            targetEditBounds.set(x, y, measuredWidth, measuredHeight);
                        }
                        x += view.getMeasuredWidth() + 1;
                    }
                    y += tagHeight + 1;
                }
            }
            animateEditTextBounds();
        }

        // Splits the tags into rows that fit the width; the input field goes after the last tag.
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The usable width is the given width minus both side paddings. A row may reach that
            // width plus tagSpacing, and the input needs the row to end at least dpToPx(10) short
            // of the usable width.
            int size = View.MeasureSpec.getSize(widthMeasureSpec) - paddingStart;
            int endPadding = paddingEnd;
            int availableWidth = size - endPadding;
            int rowLimit = tagSpacing + availableWidth;
            int inputLimit = availableWidth - DensityUtil2.dpToPx(10.0f);
            synchronized (rows) {
                int rowCount = rows.size();
                for (int row = 0; row < rowCount; row++) {
                    rows.get(row).clear();
                }
                rows.clear();
                rows.add(new ArrayList());
                synchronized (tags) {
                    int tagCount = tags.size();
                    if (tagCount > 0) {
                        int index = 0;
                        int rowWidth = 0;
                        int currentRow = 0;
                        while (index < tagCount) {
                            MemberTagView memberTagView = tags.get(index);
                            // Measuring with AT_MOST keeps any tag no wider than a full row.
                            memberTagView.measure(View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.AT_MOST), heightMeasureSpec);
                            // Example with usable width 1000 and tagSpacing 10, so the row limit
                            // is 1010: tags of 600 and 500 do not fit together. The row holds 600,
                            // which is at least half of 1010, so the 500 tag starts a new row.
                            if (memberTagView.getMeasuredWidth() + rowWidth > rowLimit) {
                                if (rowWidth < rowLimit / 2) {
                                    // If the row were only 400 wide, less than half the limit, a
                                    // 700 tag would be stretched to exactly 1000 - 400 = 600 to
                                    // fill that row, and a new empty row would start with width 0.
                                    memberTagView.measure(View.MeasureSpec.makeMeasureSpec(availableWidth - rowWidth, View.MeasureSpec.EXACTLY), heightMeasureSpec);
                                    rows.get(currentRow).add(memberTagView);
                                    rows.add(new ArrayList());
                                    currentRow++;
                                    rowWidth = 0;
                                } else {
                                    ArrayList newRow = new ArrayList();
                                    newRow.add(memberTagView);
                                    rows.add(newRow);
                                    rowWidth = memberTagView.getMeasuredWidth() + 0;
                                    currentRow++;
                                }
                            } else {
                                rows.get(currentRow).add(memberTagView);
                                rowWidth += memberTagView.getMeasuredWidth();
                            }
                            if (index == tagCount - 1) {
                                // After the last tag, the input gets its own full-width row if the
                                // current row is wider than the usable width minus dpToPx(10) plus
                                // tagSpacing; otherwise it takes the rest of the row, for example
                                // 1000 - 500 = 500. After a stretched tag the row width is 0, so
                                // the input fills the new empty row.
                                if (rowWidth > inputLimit + tagSpacing) {
                                    ArrayList inputRow = new ArrayList();
                                    inputRow.add(editText);
                                    rows.add(inputRow);
                                    editText.measure(View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(tagHeight, View.MeasureSpec.EXACTLY));
                                } else {
                                    rows.get(currentRow).add(editText);
                                    editText.measure(View.MeasureSpec.makeMeasureSpec(availableWidth - rowWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(tagHeight, View.MeasureSpec.EXACTLY));
                                }
                            }
                            index++;
                        }
                    } else {
                        // With no tags, the input alone fills the first row.
                        rows.get(0).add(editText);
                        editText.measure(View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(tagHeight, View.MeasureSpec.EXACTLY));
                    }
                }
            }
            // Height counts only whole rows and the vertical padding; for example three rows give
            // three tagHeights plus both paddings.
            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), (tagHeight * rows.size()) + paddingTop + paddingBottom);
        }
    }
}
