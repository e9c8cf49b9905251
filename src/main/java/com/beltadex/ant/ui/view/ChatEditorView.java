/*
 * Implements a chat compose bar whose height follows the text and can expand so its top reaches
 * minTop. The editor grows with its line count, up to five lines, while collapsed. It expands or
 * collapses through a short ValueAnimator, which moves the view's top via setBottomOffset and ends
 * in applyLayout. In drag mode every touch is routed through handleDragTouch, which either resizes
 * the view by dragging or forwards the touch to the edit text. Size changes are reported through
 * two RxJava streams: text changes, and a throttled height stream fed by onGlobalLayout and
 * applyLayout. Measurements are cached by the first global layouts, and release() must be called
 * to unhook the layout listener and the streams.
 */
package com.beltadex.ant.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.beltadex.ant.R;
import com.beltadex.ant.components.ComposeText;
import com.beltadex.ant.components.InputAwareLayout;
import com.beltadex.ant.markdown.edithandler.wmview.WMToolContainer;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Emitter;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.beltadex.ant.log.LogUtil;
import shared.app.core.markdown.edit.tool.BoldTool;
import shared.app.core.markdown.edit.tool.H1Tool;
import shared.app.core.markdown.edit.tool.ItalicTool;
import shared.app.core.markdown.edit.tool.ListBulletTool;
import shared.app.core.markdown.edit.tool.ListNumberTool;
import app.shared.core.editor.rich.tool.ToolItem;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ViewUtil;

import ui.kit.base.res.layout.InflaterProvider;
import com.beltadex.ant.theme.ThemeColors;
import ui.theme.skin.core.widget.ThemeAware;

import java.util.concurrent.TimeUnit;

public class ChatEditorView extends ConstraintLayout implements ViewTreeObserver.OnGlobalLayoutListener, ThemeAware {

    /**
     * A single-line drag can only start if the text is empty and a move arrives within 200 ms of
     * the down event.
     */
    public static final long CLICK_HOLD_THRESHOLD = 200;
    /**
     * Used as the expand/collapse animation length, as the delays in the expand button and
     * setDragMode, and as the height stream's throttle window.
     */
    public static final int SMOOTH_DURATION = 100;

    public Context context;
    /**
     * Top coordinate of the fully expanded view; setBottomOffset never lets the height exceed
     * getBottom() - minTop.
     */
    public int minTop;                     //布局top的最小值；
    /**
     * Stays 0 until a global layout reports a non-zero toolbar height; then it serves as the top
     * of editorFrame.
     */
    public int toolbarHeight;              //工具栏的高度；
    /**
     * Only acts as a once-only flag, so onGlobalLayout sets editorFrame's width a single time.
     */
    public int editorHeight;               //调整的高度
    /**
     * Written only by applyLayout, so during an animation it still holds the previous state.
     */
    public boolean expanded;               //是否是展开的,底部距离为normal 的模式;
    /**
     * Compared in onGlobalLayout so that a height is emitted only when the view's height has
     * really changed.
     */
    public int lastHeight;                 //就是当前view 的高度；
    /**
     * Padding that vertically centres one line; used for single-line heights and by isMultiLine.
     */
    public int editorPaddingTop;

    public int sideMargin;                  //两边缩进；，对应editorFrame 的left ,right;

    /**
     * 收起时编辑框右边的间距
     */
    public int collapsedRightInset;

    /**
     * Lower clamp for setBottomOffset; resetTouchState sets it to 0, and drags and animations
     * recompute it.
     */
    public int collapsedHeight;             //初始高度；
    public int initialBottom;
    /**
     * Left edge of editText inside this view: 36 dp when the markdown controls are visible,
     * otherwise 0.
     */
    public int editTextLeft;

    public Disposable textSubscription;
    public Disposable heightSubscription;
    /**
     * 传递高度的异步链
     */
    public Emitter<Integer> heightEmitter;
    public EditorStateChangeListener editorStateListener;
    /**
     * 通信组件
     */
    public InputAwareLayout keyboardWatchLayout;

    public ComposeText editText;
    public View toolbarView;
    public View expandButton;
    public View secondaryButton;
    public View editorFrame;

    public LinearLayout markdownContainer;
    public View extraToolsView;
    public View markdownBar;
    public CheckBox markdownToggle;
    public View markdownSecondary;

    public WMToolContainer toolContainer;

    public ToolItem boldTool = new BoldTool();
    public ToolItem italicTool = new ItalicTool();
    public ToolItem h1Tool = new H1Tool();
    public ToolItem listNumberTool = new ListNumberTool();
    public ToolItem listBulletTool = new ListBulletTool();

    // 为整个view 设置位移动画
    public int cachedLineCount;
    /**
     * Top when a drag or animation starts; 0 means no drag has begun.
     */
    public int dragStartTop;
    /**
     * 0 marks that the first MOVE of a drag has not yet arrived; the next MOVE records the start
     * point.
     */
    public float dragStartRawY;
    /**
     * Set when an expand/collapse animation starts and cleared by applyLayout.
     */
    public Animator runningAnimator;

    // 拖动手势控制；
    public boolean dragMode;
    public boolean mayStartDrag;
    public boolean dragging;
    /**
     * When true, the next applyLayout skips clearing and requesting focus; applyLayout resets it
     * afterwards.
     */
    public boolean skipFocus;
    /**
     * Gate for setDragMode: calls made while this is false are ignored.
     */
    public boolean dragAllowed;

    //  Down 事件数据； 包含其时间、坐标
    public long touchDownTime;
    public float touchDownX;
    public float touchDownY;
    /**
     * 实时查看touch down  事件是否已经传递
     */
    public boolean downForwarded;

    public ChatEditorView(Context context) {
        this(context, null, 0);
    }

    public ChatEditorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatEditorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Attaching to this view makes the layout's children direct children here, so the
        // findViewById calls below find them.
        InflaterProvider.from(context).getInflater().inflate(R.layout.chat_editor_view, this, true);

        markdownContainer = findViewById(R.id.markdown_container);
        extraToolsView = findViewById(R.id.markdown_secondary_bar);
        markdownSecondary = findViewById(R.id.markdown_secondary);
        markdownBar = findViewById(R.id.markdown_main_bar);

        // 解析MD格式
        markdownToggle = findViewById(R.id.markdown_toggle);
        // Each change of the markdown check box is forwarded to the listener, if one is set.
        markdownToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (editorStateListener != null) editorStateListener.onMarkdownToggled(isChecked);
        });
        editText = findViewById(R.id.embedded_text_editor);
        expandButton = findViewById(R.id.editor_expand_btn);
        toolbarView = findViewById(R.id.compose_base_toolbar);
        secondaryButton = findViewById(R.id.attach_button_container);
        editorFrame = findViewById(R.id.compose_edit_frame);

        this.expandButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When collapsed, focus the editor first; if the keyboard is not open yet, request
                // it and expand only after SMOOTH_DURATION.
                if (!expanded)
                {
                    editText.requestFocus();
                    if(keyboardWatchLayout == null ||  keyboardWatchLayout.isKeyboardOpen()){
                        animateExpand();
                    }else{
                        DensityUtil2.showSoftInput(editText);
                        postDelayed(() -> animateExpand(), SMOOTH_DURATION);
                    }
                }else{
                    // When already expanded, a tap collapses to the height given by the current
                    // line count.
                    animateTo(false,false);
                }
            }

            private void animateExpand() {
                animateTo(true, false);
            }

        });

        // Registers five formatting tools and binds them to editText; the getters at the end
        // return these same instances.
        toolContainer = new WMToolContainer(getContext());
        toolContainer.addTool(h1Tool);
        toolContainer.addTool(boldTool);
        toolContainer.addTool(italicTool);
        toolContainer.addTool(listNumberTool);
        toolContainer.addTool(listBulletTool);
        editText.setupWithToolContainer(toolContainer);
        setBackgroundColor(ThemeColors.getInstance().getColor(R.color.widget));
        // The listener keeps cached sizes filled in and feeds the height stream; release() removes
        // it.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Both streams subscribe synchronously, so editText gets its watcher and heightEmitter is
        // set before the constructor returns.
        startTextStream();
        startHeightStream();

        //编辑框frame 相对于屏幕左右两边的缩进２
        sideMargin = ViewUtil.dpToPx(context, 8);
        // 8 dp of margin plus 60 dp kept free at the right while collapsed.
        collapsedRightInset = ViewUtil.dpToPx(context, 8 + 60);

        //MarkDown 显示隐藏

        if(PreferenceUtil.isMarkdownEnabled(getContext())){
            markdownContainer.setVisibility(View.VISIBLE);
            markdownSecondary.setVisibility(View.VISIBLE);
            // This offset only takes effect through the manual layout calls in applyLayout and
            // setBottomOffset.
            editTextLeft = ViewUtil.dpToPx(context, 28 + 8);
        }else{
            markdownContainer.setVisibility(View.GONE);
            markdownSecondary.setVisibility(View.GONE);
            editTextLeft = ViewUtil.dpToPx(context,  0);
        }
        editText.requestFocus();

    }



    //----------------------------------------解决滑动手势问题------------------------------------------------

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true consumes the event, so in drag mode children never see touches directly;
        // handleDragTouch decides where each one goes.
        if (dragMode) {
            handleDragTouch(event);
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Touches between the toggle's right edge and the expand button's left edge, or any touch once
     * dragging, go through the drag logic. For example, with the toggle's right at 100 and the
     * button's left at 900, x = 500 enters it and x = 950 falls through to the button hit test.
     */
    public final void handleDragTouch(MotionEvent event) {
        if (dragging || (event.getX() < expandButton.getLeft() && event.getX() > markdownToggle.getRight())) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downForwarded = false;
                    touchDownTime = SystemClock.elapsedRealtime();
                    touchDownX = event.getX();
                    touchDownY = event.getY();

                    // A drag may start only in single-line mode, or when the touch lands within 10
                    // px of editText's top.
                    mayStartDrag = (!isMultiLine() || event.getY() < editText.getTop() + 10);
                    return;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && mayStartDrag) {
                        if (!isMultiLine()) {
                            // Single line: dragging starts when the text is empty, less than 200
                            // ms have passed and the finger has moved more than 20 px vertically;
                            // for example, down at y 40 and a move to y 65 after 150 ms.
                            if (TextUtils.isEmpty(editText.getText()) && SystemClock.elapsedRealtime() - touchDownTime < CLICK_HOLD_THRESHOLD) {
                                if (Math.abs(event.getY() - touchDownY) > 20)
                                    dragging = true;
                            }
                        } else {
                            // Multiline: only a move above editText's top plus 10 px starts a
                            // drag, so the text area can still scroll or select.
                            if (event.getY() < editText.getY() + 10)
                                dragging = true;
                        }
                    }
                    break;
            }

            // A drag goes to this view's onTouchEvent; otherwise the event is replayed once as
            // DOWN for editText, its action is restored, and it is dispatched again.
            if (dragging) {
                onTouchEvent(event);
            } else {
                if (!downForwarded) {
                    int actionBackup = event.getAction();
                    downForwarded = true;
                    event.setAction(MotionEvent.ACTION_DOWN);
                    editText.dispatchTouchEvent(event);
                    event.setAction(actionBackup);
                }
                editText.dispatchTouchEvent(event);
            }
        } else if (event.getY() < expandButton.getHeight() + expandButton.getY()
                && event.getY() > expandButton.getY()
                && event.getX() < expandButton.getX() + expandButton.getWidth()
                && event.getX() > expandButton.getX()
                && event.getAction()==MotionEvent.ACTION_UP) {
            // Children get no touches in drag mode, so an UP inside the expand button's bounds is
            // turned into a click here.
            expandButton.performClick();
        } else if(event.getY() <= markdownToggle.getHeight() + markdownToggle.getY()
                && event.getY() >= markdownToggle.getY()
                && event.getX() < markdownToggle.getX()+ markdownToggle.getWidth()
                && event.getX() > markdownToggle.getX()
                &&event.getAction()==MotionEvent.ACTION_UP)
        {
            // The same hit test for the markdown toggle, with inclusive top and bottom edges.
            markdownToggle.performClick();
        }
    }

    /**
     *获取MultiLine 的状态；
     */
    public boolean isMultiLine() {
        // Multiline when the lines need more than the height minus twice the padding. With height
        // 120 and padding 20, 80 px are available: two 40 px lines give 80 (not multiline), three
        // give 120 (multiline).
        return editText.getHeight() - editorPaddingTop * 2 < editText.getLineHeight() * editText.getLineCount();
    }
    //------------------------------------手势动画优化------------------------------------------------------




    public void collapseEditor()
    {
        // Collapses to the height given by the current line count.
        animateTo(false,false);
    }

    public void setMarkdownIsShow(boolean isShow){
        // While expanded, the main markdown bar is made visible.
        if(expanded){
            markdownBar.setVisibility(View.VISIBLE );
        }
        //新增后MarkDown 显示隐藏
        if(PreferenceUtil.isMarkdownEnabled(getContext()) && isShow){
            markdownContainer.setVisibility(View.VISIBLE);
            markdownSecondary.setVisibility(View.VISIBLE);
            editTextLeft = ViewUtil.dpToPx(context, 28 + 8);
        }else{
            markdownContainer.setVisibility(View.GONE);
            markdownSecondary.setVisibility(View.GONE);
            editTextLeft = ViewUtil.dpToPx(context,  0);
        }
        editText.requestFocus();
    }


    public ComposeText getEditText() {
        return editText;
    }

    @Override
    public void onGlobalLayout() {
        // Each cached size is taken only while it is still 0, so later layouts retry until a real
        // measurement arrives.
        if (toolbarHeight == 0) {
            toolbarHeight = findViewById(R.id.compose_base_toolbar).getHeight();
        }
        if (editorHeight == 0) {
            editorHeight = editText.getHeight();
            // Sets editorFrame's width once, to the view width minus the left margin and the
            // collapsed right inset.
            editorFrame.getLayoutParams().width = getWidth() - sideMargin - collapsedRightInset;
            editorFrame.requestLayout();
            editorFrame.invalidate();
        }
        if (editorPaddingTop == 0) {
            // For example, a 48 px edit-text height and a 28 px line height give (48 - 28) / 2 =
            // 10 px.
            editorPaddingTop = (getResources().getDimensionPixelSize(R.dimen.compose_edit_text_height) - editText.getLineHeight()) / 2; //通过两个高度算出的paddingtop；
            editText.setGravity(Gravity.CENTER_VERTICAL);
        }
        if (initialBottom == 0) {
            initialBottom = getBottom(); //最大的底端相对高度；
        }

        // Only a visible view with a changed height emits; -1 tells onHeightChanged to compute the
        // height itself.
        if (isShown() && heightEmitter != null && getHeight() != lastHeight) {
            lastHeight = getHeight();
            heightEmitter.onNext(-1);
        }
    }


    //再次部分整个手势监听的逻辑；
    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside drag mode, any touch that reaches here resets the drag state, collapses the
        // editor and reports the event as unhandled.
        if (!dragMode) {
            resetTouchState();
            animateTo(false, false);
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetTouchState();
                // collapsedHeight was just reset to 0, so the threshold is (bottom - minTop) / 2.
                // With bottom 2000 and minTop 200 it is 900: a top of 700 expands, 1000 collapses.
                animateTo(getTop() < (getBottom() - collapsedHeight - minTop) / 2, false);
                break;
            case MotionEvent.ACTION_MOVE:
                // The first MOVE only records the start point and the collapsed height; resizing
                // begins with the next move.
                if (dragStartRawY == 0) {

                    dragStartRawY = event.getRawY();
                    dragStartTop = getTop();
                    collapsedHeight = computeEditorHeight(false);
                } else {
                    float totalDy = event.getRawY() - dragStartRawY;
                    if (expanded) {
                        // Expanded: dragging down by 50 px shrinks the height by 50 from its height
                        // at the drag start.
                        // Collapsed: with collapsedHeight 120, dragging up 50 px gives 170.
                        setBottomOffset(getBottom() - dragStartTop - (int) totalDy);
                    } else {
                        setBottomOffset((int) (collapsedHeight - totalDy));
                    }
                }
                // The button is hidden while dragging; resetTouchState shows it again.
                if (expandButton.getVisibility() == VISIBLE) expandButton.setVisibility(INVISIBLE);
                break;
        }
        return true;
    }

    /**
     * Clearing dragStartRawY and collapsedHeight makes the next drag start fresh.
     */
    public final void resetTouchState() {
        dragging = false;
        dragStartRawY = 0;
        dragStartTop = 0;
        collapsedHeight = 0;
        expandButton.setVisibility(VISIBLE);
    }




    public void release() {
        // After this no text or height callbacks reach the listener; the listener reference is
        // dropped last.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (textSubscription != null && !textSubscription.isDisposed()) textSubscription.dispose();
        if (heightEmitter != null) heightEmitter.onComplete();
        if (heightSubscription != null && !heightSubscription.isDisposed()) heightSubscription.dispose();

        editorStateListener = null;
    }

    /**
     * 所有的设置view 均在此处进行设置；
     */
    public final void applyLayout(int top, boolean expanded) {
        // Setting the layout height as well keeps the next layout pass from undoing the manual
        // layout() below.
        this.expanded = expanded;
        getLayoutParams().height = getBottom() - top;
        layout(0, top, getWidth(), getBottom());
        // The frame spans the full width minus sideMargin only when top equals minTop. At 3x
        // density, with width 1080, its right edge is 1056 there and 876 otherwise.
        editorFrame.layout(sideMargin, toolbarHeight, getRight() - (top == minTop ? sideMargin : collapsedRightInset), getLayoutParams().height);
        editorFrame.getLayoutParams().width = editorFrame.getRight() - editorFrame.getLeft();
        editorFrame.getLayoutParams().height = editorFrame.getBottom() - editorFrame.getTop();

        // editText starts 4 dp above the frame and stops short of the expand button, which sits at
        // the frame's top-right corner.
        editText.layout(editTextLeft, editorFrame.getTop()-ViewUtil.dpToPx(context, 4), editorFrame.getRight() - expandButton.getWidth(), editorFrame.getBottom());
        editText.getLayoutParams().width = editText.getRight() - editText.getLeft();
        editText.getLayoutParams().height = editorFrame.getLayoutParams().height;

        expandButton.setTop(toolbarHeight);
        expandButton.setBottom(toolbarHeight + expandButton.getHeight());
        expandButton.setRight(editorFrame.getRight());
        expandButton.setLeft(editorFrame.getRight() - expandButton.getWidth());
        expandButton.setSelected(expanded);

        refresh();

        // Reports the new height through the throttled stream after the layout is settled.
        if (heightEmitter != null) {
            lastHeight = getLayoutParams().height;
            heightEmitter.onNext(-1);
        }
        // Clearing and requesting focus again moves focus back to the edit text after the layout
        // change, unless a smooth collapse asked to skip it.
        if (!skipFocus) {
            editText.clearFocus();
            editText.requestFocus();
        }
        dragStartTop = 0;
        skipFocus = false;
        runningAnimator = null;

        // Only a collapsed single-line editor is centred vertically; otherwise text starts at the
        // top.
        if(!expanded && editText.getLineCount() <= 1){
            editText.setGravity(Gravity.CENTER_VERTICAL);
        }else{
            editText.setGravity(Gravity.TOP);
        }
    }

    /**
     * Leaving drag mode while expanded collapses the editor after SMOOTH_DURATION.
     */
    public void setDragMode(boolean dragMode) {

        if(!dragAllowed){
            return;
        }
        this.dragMode = dragMode;
        if (!dragMode && expanded) postDelayed(() -> settleAfterDrag(), SMOOTH_DURATION);
    }

    private void settleAfterDrag() {

        animateTo(false, false);
    }

    public void setEditorStateChangeListener(EditorStateChangeListener listener) {
        this.editorStateListener = listener;
    }

    public void setKeyboardWatchLayout(InputAwareLayout keyboardWatchLayout) {
        this.keyboardWatchLayout = keyboardWatchLayout;
    }



    /**
     * Each edit pushes the text into the stream; a change in line count resizes the view only
     * while collapsed.
     */
    private void emitTextChanges(FlowableEmitter<String> emitter) throws Exception {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            //控制编辑框大小变化的逻辑都since on afterTextChanged
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                emitter.onNext(editable.toString());
                if (editText.getLineCount() != cachedLineCount) {
                    // A line count of 0 is stored as 1.
                    cachedLineCount = Math.max(1, editText.getLineCount());
                    if (!expanded) {
                        int calculatedHeight = computeEditorHeight(false);
                        // For example, with toolbar 100, padding 12, a 40 px line height and three
                        // lines, the view gets 244 and the frame and editor get 144.
                        getLayoutParams().height = calculatedHeight;
                        editText.getLayoutParams().height = calculatedHeight - toolbarHeight;
                        editorFrame.getLayoutParams().height = calculatedHeight - toolbarHeight;
                        refresh();
                        if (cachedLineCount > 1) {
                            editText.setGravity(Gravity.TOP);
                        }else{
                            editText.setGravity(Gravity.CENTER_VERTICAL);
                        }
                    }
                }
            }
        });
    }

    private void dispatchText(String text) throws Exception {
        if (editorStateListener != null) editorStateListener.onTextChanged(text);
    }

    private void onTextStreamError(Throwable throwable) throws Exception {
        // Resubscribes and replaces textSubscription, so text changes keep reaching the listener
        // after an error.
        startTextStream();
    }

    private void bindHeightEmitter(FlowableEmitter<Integer> integerFlowableEmitter) throws Exception {
        // Runs on subscription; onGlobalLayout and applyLayout then push values through this
        // emitter.
        this.heightEmitter = integerFlowableEmitter;
    }

    private void onHeightChanged(Integer height) throws Exception {
        // -1 becomes the computed collapsed height; any other value is passed through unchanged.
        if (editorStateListener != null)
            editorStateListener.onEditorSizeChanged(expanded, height < 0 ? computeEditorHeight(false) : height, editText.getLineCount());
    }

    private void onHeightStreamError(Throwable throwable) throws Exception {
        // Resubscribing sets a fresh heightEmitter through bindHeightEmitter.
        startHeightStream();
    }

    /**
     * 展开或收起编辑框，带动画
     */
    public void animateTo(boolean expanded, boolean smoothScroll) {
        // In both directions, if the top already equals the target, applyLayout runs at once;
        // otherwise a 100 ms animation moves the top and applyLayout finishes on end or cancel.
        skipFocus = smoothScroll;
        if (expanded) {//展开从上到下：展开的按钮的变化
            markdownBar.setVisibility(View.GONE);
            dragStartTop = getTop();
            if (dragStartTop == minTop) {
                applyLayout(minTop, true);
            } else {
                // Sets the lower clamp that setBottomOffset uses on each animation frame.
                collapsedHeight = computeEditorHeight(false);
                ValueAnimator animator = ValueAnimator.ofInt(dragStartTop, minTop).setDuration(SMOOTH_DURATION);
                animator.setInterpolator(new android.view.animation.DecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        setBottomOffset(getBottom() - ((int) animator.getAnimatedValue()));
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        applyLayout(minTop, true);
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        applyLayout(minTop, true);
                    }
                });

                runningAnimator = animator;
                animator.start();

            }
        } else {
            markdownBar.setVisibility(View.VISIBLE);
            // With smoothScroll the target is a one-line height. For example, bottom 2000 and
            // collapsedHeight 160 give finalTop 1840.
            collapsedHeight = computeEditorHeight(smoothScroll);
            final int finalTop = getBottom() - collapsedHeight;
            dragStartTop = getTop();
            if (dragStartTop == finalTop) {
                applyLayout(finalTop, false);
            } else {
                ValueAnimator animator = ValueAnimator.ofInt(dragStartTop, finalTop).setDuration(SMOOTH_DURATION);
                animator.setInterpolator(new android.view.animation.DecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        setBottomOffset(getBottom() - ((int) animation.getAnimatedValue()));
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        applyLayout(finalTop, false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        applyLayout(finalTop, false);
                    }
                });

                runningAnimator = animator;
                animator.start();
            }
        }
    }

    public final void refresh() {
        // A new layout pass plus a redraw, so the layout param heights set elsewhere take effect.
        requestLayout();
        invalidate();
    }

    private int getEditorTopBottomPaddingSize() {
        // A single line uses the computed centring padding; more lines use editText's own padding.
        return editText.getLineCount() == 1 ? editorPaddingTop : editText.getPaddingTop();
    }

    public int computeEditorHeight(boolean multiline) {
        // Lines are clamped to 1..5 unless multiline is true, which forces one line. For example,
        // toolbar 100, padding 10 and line height 40 give 160 for one line; eight lines with
        // padding 12 give 100 + 24 + 200 = 324.
        return toolbarHeight + getEditorTopBottomPaddingSize() * 2 + (!multiline ? Math.min(5, Math.max(1, editText.getLineCount())) : 1) * editText.getLineHeight();
    }

    public final void startTextStream() {
        // With no observeOn, text reaches the listener on the thread that calls the text watcher;
        // LATEST keeps only the newest text if the consumer lags.
        textSubscription = Flowable.<String>create(emitter -> emitTextChanges(emitter), BackpressureStrategy.LATEST)
                .subscribe(text -> dispatchText(text), e -> onTextStreamError(e));
    }

    public final void startHeightStream() {
        // throttleWithTimeout emits a value only after 100 ms with no newer one and runs on a
        // computation thread, so observeOn brings the result back to the main thread.
        heightSubscription = Flowable.<Integer>create(emitter -> bindHeightEmitter(emitter), BackpressureStrategy.LATEST)
                .throttleWithTimeout(SMOOTH_DURATION, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> onHeightChanged(integer), e -> onHeightStreamError(e));
    }

    public final void setBottomOffset(int offset) {
        // The height is clamped between collapsedHeight and getBottom() - minTop, and the top is
        // derived from it while the bottom stays fixed.
        int height = Math.min(getBottom() - minTop, Math.max(collapsedHeight, offset));  //设置它的高度;
        int top = getBottom() - height;     //相对于Chat 的顶部的有效高度
        int rightInset = collapsedRightInset - sideMargin;
        int move = height - collapsedHeight;
        int rightMargin = sideMargin;
        // The frame's right margin shrinks by one third of the growth. With sideMargin 24 and an
        // inset of 204 (range 180), growth 0 gives 204, growth 270 gives 114, and 540 or more
        // gives 24.
        if (move < rightInset * 3) {    //只要底端不动，需要动一定的距离;
            int shift = Math.min(rightInset, Math.max(0, rightInset - move / 3)); //限定右移的最大和最小值（0- rightInset）
            rightMargin = sideMargin + shift;
        }

        // 设置view 的位置
        layout(0, top, getWidth(), getBottom());
        // Coordinates are relative to this view, so the frame's bottom equals the view's height.
        editorFrame.layout(editorFrame.getLeft(), toolbarHeight, getRight() - rightMargin, height);  //相对于Chat 的左顶点和右底点；

        // 设置editText 在editFramed 中的位置；
        editText.layout(editTextLeft, editorFrame.getTop()-ViewUtil.dpToPx(context, 4), editorFrame.getRight() - expandButton.getWidth(), editorFrame.getBottom());

        // 设置扩展按钮在editFrame 中的位置的位置；
        expandButton.layout(editorFrame.getRight() - expandButton.getWidth(), editorFrame.getTop(),
                editorFrame.getRight(), editorFrame.getTop() + expandButton.getHeight());

        // The editor is top-aligned while moving; applyLayout sets the final gravity.
        editText.setGravity(Gravity.TOP);
        // Unthrottled, called on every drag or animation step, unlike onEditorSizeChanged.
        if (editorStateListener != null) editorStateListener.onEditorHeightChanged(height);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void showMarkdownBar() {
        markdownBar.setVisibility(View.VISIBLE);
    }

    public void resetMarkdownToggle() {
        markdownBar.setVisibility(View.VISIBLE);
        markdownToggle.setChecked(false);
    }

    public void setEditorEnabled(boolean enable,boolean markdownShow) {
        // Allowing drag first lets setDragMode take effect when enabling; afterwards drag
        // permission follows the enable flag.
        if (enable) dragAllowed = true;
        setDragMode(enable && markdownShow);
        expandButton.setEnabled(enable);
        dragAllowed = enable;
    }

    /** After a voice recording the editor takes input again; dragging only while markdown is on. */
    public void exitRecordingState() {
        setEditorEnabled(true, PreferenceUtil.isMarkdownEnabled(getContext()));
    }

    public void setMinTop(final int min) {
        minTop = min;
        // Logs each new minimum top.
        LogUtil.error("testchatlayout","setmintop ->"+min);
        // An expanded editor re-animates so its top follows the new minimum.
        if (expanded) {
            animateTo(true, false);
        }
    }

    // 编辑状态变化的监听；
    public interface EditorStateChangeListener {
        /**
         * Receives the current text after each edit.
         */
        void onTextChanged(CharSequence text);

        void onMarkdownToggled(boolean markdownEnabled);

        /**
         * Throttled; heightPx is the computed collapsed height and lines is the line count when it
         * is delivered.
         */
        void onEditorSizeChanged(boolean expanded, int heightPx, int lines);

        /**
         * Receives the clamped height on each drag or animation step.
         */
        void onEditorHeightChanged(int height);
    }




    /**
     * The same instance that was registered with toolContainer in the constructor.
     */
    public ToolItem getToolBold() {
        return boldTool;
    }

    public ToolItem getToolH1() {
        return h1Tool;
    }

    public ToolItem getToolItalic() {
        return italicTool;
    }

    public ToolItem getToolListBullet() {
        return listBulletTool;
    }

    public ToolItem getToolListNumber() {
        return listNumberTool;
    }

    /**
     * 只与主题相关，
     */
    @Override
    public void applyTheme() {
        // Reapplies the background colour set in the constructor and sets the text selection
        // highlight colour.
        setBackgroundColor(ThemeColors.getInstance().getColor(R.color.widget));
        editText.setHighlightColor(ThemeColors.getInstance().getColor(R.color.chat_selected_text));
    }

    /** The editor has no reply bar of its own (a reply shows in the conversation's quote): nothing to hide. */
    public void hideReply() {
    }
}
