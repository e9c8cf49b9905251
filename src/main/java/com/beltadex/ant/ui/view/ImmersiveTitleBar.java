/*
 * A title bar that either lets ConstraintLayout place its children under a status-bar top padding,
 * or creates a back button and title itself and places them, plus any listed right views, in one
 * row. The constructor reads the styled attributes to choose between these two modes, fix the bar
 * height and decide which children to build. onMeasure and onLayout then read the shared
 * useDefaultLayout, immersive, barHeight and rightViewIds fields. Colours come from the
 * ThemeColors singleton in applyTheme, which runs again whenever a back button or title is created
 * later.
 */
package com.beltadex.ant.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.beltadex.ant.R;

import ui.theme.skin.core.widget.ThemeAware;
import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.DensityUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImmersiveTitleBar extends ConstraintLayout implements ThemeAware {
  public int    titleBarHeight = (int) getResources().getDimension(R.dimen.title_bar_height);
  public int    statusBarHeight = DensityUtil2.getStatusBarHeight();
  public int    screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
  /**
   * Total height reported by onMeasure: statusBarHeight plus titleBarHeight when immersive,
   * titleBarHeight alone otherwise (for example 24 + 56 = 80 px). It stays 0 until updateBarHeight
   * runs.
   */
  public int    barHeight;
  public float  dividerHeight;
  public Paint  dividerPaint;

  public boolean useDefaultLayout;
  public boolean showDivider;
  public boolean immersive;

  public ImageView backButton;
  public TextView  titleView;

  /**
   * Starts as an empty immutable list and is replaced by an ArrayList only when right views are
   * declared, so onMeasure and onLayout can call isEmpty without a null check.
   */
  public List<Integer> rightViewIds = Collections.emptyList();

  public ImmersiveTitleBar(Context context) {
    this(context, null, 0);
  }

  public ImmersiveTitleBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ImmersiveTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    dividerHeight = getResources().getDimension(R.dimen.title_bar_divider_height);
    dividerPaint = new Paint();
    // Without attributes only a title view is created: immersive stays false and barHeight stays 0
    // until setImmersiveStatusbar is called.
    if (attrs != null) {
      TypedArray a = context.getTheme().obtainStyledAttributes(
                      attrs,
                      R.styleable.ImmersiveTitleBar,
                      0, 0);

      try {
        // The bar is immersive when the attribute is absent.
        boolean immersive  = a.getBoolean(1, true);
        updateBarHeight(immersive);
        boolean enableBackButton = a.getBoolean(3, false);
        String  rightViews = a.getString(2);
        showDivider = a.getBoolean(4, true);

        int titleRes = a.getResourceId(5, 0);
        // Unless the attribute is set, the default layout is chosen only when no title, back
        // button or right views are declared. When default layout is forced on, no title view is
        // created here, and setTitle builds one on demand.
        useDefaultLayout = a.getBoolean(0, 
                                        titleRes > 0 || enableBackButton || !TextUtils.isEmpty(rightViews) ? false : true);
        // Back button, title and right views are created and laid out by this view
        if (!useDefaultLayout) {
          if (enableBackButton) {
            addBackButton(context);
          }

          // Right views are given as a comma separated list of id names
          if (!TextUtils.isEmpty(rightViews)) {
            String[] viewIds = rightViews.split(",");
            rightViewIds = new ArrayList<>();
            for (String viewId : viewIds) {
              // A name that resolves to no id gives 0 and is dropped, so unknown names are ignored
              // rather than failing.
              int id = getResources().getIdentifier(viewId, "id", context.getPackageName());
              if (id > 0) {
                rightViewIds.add(id);
              }
            }
          }

          // The title is always created in this mode because onMeasure and onLayout use titleView
          // without a null check.
          addTitleView(context);

          if (titleRes > 0) {
            titleView.setText(titleRes);
          }
        } else {
          if (immersive) {
            // In default layout the status bar space comes from top padding. Custom layout instead
            // shifts children down in onLayout.
            setPadding(getPaddingStart(), statusBarHeight, getPaddingEnd(), getPaddingBottom());
          }
        } 
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // Recycling in finally releases the TypedArray even when reading fails.
        a.recycle();
      }
    } else {
      // With no attributes useDefaultLayout stays false, so the custom row layout runs with only a
      // title.
      addTitleView(context);
    }
    LogUtil.error("testcallrecord", "create titleview->"+ThemeColors.getInstance().getColor(R.color.bar_background)+" - "+ThemeColors.getInstance().getThemeName());
    // Runs after all children exist so the back button and title get theme colours straight away.
    applyTheme();
  }

  public final void updateBarHeight(boolean immersive) {
    this.immersive = immersive;
    barHeight = immersive ? (statusBarHeight + titleBarHeight) : titleBarHeight;
  }

  /**
   * Makes a 48dp square with 12dp padding. When the context is an Activity, a tap finishes it.
   * setBackClickListener replaces that listener.
   */
  public final void addBackButton(Context context) {
    backButton = new ImageView(context);
    backButton.setScaleType(ImageView.ScaleType.FIT_XY);
    int padding = DensityUtil2.dp2px(12);
    backButton.setPadding(padding, padding, padding, padding);
    if (context instanceof Activity) {
      backButton.setOnClickListener(v -> ((Activity) context).finish());
    }
    int size = DensityUtil2.dp2px(48);
    LayoutParams backButtonLp = new LayoutParams(size, size);
    addView(backButton, backButtonLp);
  }

  public final void addTitleView(Context context) {
    titleView = new TextView(context);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
    titleView.setGravity(Gravity.CENTER_VERTICAL);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    titleView.setSingleLine();
    titleView.setMaxLines(1);
    int padding = DensityUtil2.dp2px(4);
    titleView.setPadding(padding, 0, padding, 0);
    // The width of 0 is a placeholder. onMeasure gives the title an exact width computed from the
    // remaining space.
    LayoutParams titleLp = new LayoutParams(0, titleBarHeight);
    addView(titleView, titleLp);

  }

  /**
   * Uses the fixed colour resources through ContextCompat instead of ThemeColors. A later
   * applyTheme call sets the themed colours again.
   */
  public void applyColors() {
    setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bar_background_fixed));
    if (backButton != null) {
      backButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.title_bar_back_fixed));
    }
    if (titleView != null) {
      titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.bar_title_fixed));
    }
    dividerPaint.setColor(ContextCompat.getColor(getContext(), R.color.title_bar_divider_fixed));
  }

  /**
   * Padding only changes in default layout mode: it is added when turning immersive on and removed
   * only when turning it off from an immersive state. requestLayout is needed because barHeight
   * has changed.
   */
  public void setImmersiveStatusbar(boolean enableImmersive) {
    boolean wasImmersive = immersive;
    updateBarHeight(enableImmersive);
    if (enableImmersive && useDefaultLayout) {
      setPadding(getPaddingStart(), statusBarHeight, getPaddingEnd(), getPaddingBottom());
    } else if (wasImmersive && useDefaultLayout) {
      setPadding(getPaddingStart(), 0, getPaddingEnd(), getPaddingBottom());
    }
    requestLayout();
  }

  public void setBackClickListener(OnClickListener listener) {
    if (backButton != null) {
      backButton.setOnClickListener(listener);
    }
  }

  public void setBackBtnEnabled(boolean enabled) {
    if (backButton != null) {
      backButton.setEnabled(enabled);
    }
  }

  /**
   * The new button is appended after existing children. That is harmless because custom layout
   * positions it through the backButton field, not by child order.
   */
  public void ensureBackButton() {
    if (backButton == null) {
      addBackButton(getContext());
      applyTheme();
    }
  }

  /**
   * Creates and themes the title on demand, for example when the default layout skipped it.
   */
  public void setTitle(@StringRes int resId) {
    if (titleView == null) {
      addTitleView(getContext());
      applyTheme();
    }
    titleView.setText(resId);
  }
  public void setTitle(CharSequence title) {
    if (titleView == null) {
      addTitleView(getContext());
      applyTheme();
    }
    titleView.setText(title);
  }

  @Override
  public void onDrawForeground(Canvas canvas) {
    super.onDrawForeground(canvas);
    if (showDivider) {
      canvas.drawRect(0, getHeight() - dividerHeight, getWidth(), getHeight(), dividerPaint);
    }
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Trace with statusBarHeight 24, titleBarHeight 56 and a 48 px back button: top becomes 24,
    // the button spans 28 to 76, and the title starts at x = 48. Right views follow the title in
    // list order, each centred in the title band.
    if (!useDefaultLayout) {
      // Back button, title and right views are placed in one row from the left edge
      top = 0;
      if (immersive) {
        top += statusBarHeight;
      }
      int defaultPadding = DensityUtil2.dp2px(12);
      if (backButton != null && backButton.getVisibility() != View.GONE) {
        int right2 = backButton.getMeasuredWidth();
        int top2 = top + (titleBarHeight - backButton.getMeasuredHeight()) / 2;
        int bottom2 = top2 + backButton.getMeasuredHeight();
        backButton.layout(0, top2, right2, bottom2);
        left = right2;
      } else {
        left = defaultPadding;
      }
      int right2 = left + titleView.getMeasuredWidth();
      titleView.layout(left, top, right2, top + titleView.getMeasuredHeight());
      left = right2;
      if (!rightViewIds.isEmpty()) {
        for (int id : rightViewIds) {
          View view = getViewById(id);
          if (view != null && view.getVisibility() != View.GONE) {
            right2 = left + view.getMeasuredWidth();
            int top2 = top + (titleBarHeight - view.getMeasuredHeight()) / 2;
            int bottom2 = top2 + view.getMeasuredHeight();
            view.layout(left, top2, right2, bottom2);
            left = right2;
          }
        }
      }
    } else {
      super.onLayout(changed, left, top, right, bottom);
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The back button is always exactly 48dp square. Right views measured with wrap_content first
    // get their natural size and are then remeasured exactly. A MATCH_PARENT height becomes
    // titleBarHeight, and a view without layout params gets 0 by 0.
    if (!useDefaultLayout) {
      int buttonSize = DensityUtil2.dp2px(48);
      if (backButton != null && backButton.getVisibility() != View.GONE) {
        backButton.measure(MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY));
      }
      int rightViewsWidth = 0;
      if (!rightViewIds.isEmpty()) {
        for (int id : rightViewIds) {
          View view = getViewById(id);
          if (view != null && view.getVisibility() != View.GONE) {
            int width = 0;
            int height = 0;
            if (view.getLayoutParams() != null) {
              LayoutParams lp = (LayoutParams) view.getLayoutParams();
              if (lp.width == LayoutParams.WRAP_CONTENT || lp.height == LayoutParams.WRAP_CONTENT) {
                measureChild(view, widthMeasureSpec, heightMeasureSpec);
              }
              width = lp.width == LayoutParams.WRAP_CONTENT ? view.getMeasuredWidth() : 0;
              height = lp.height == LayoutParams.WRAP_CONTENT ? view.getMeasuredHeight() : 0;
              width = width > 0 ? width : lp.width;
              height = height > 0 ? height : (lp.height == LayoutParams.MATCH_PARENT ? titleBarHeight : lp.height);
            }
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            rightViewsWidth += view.getMeasuredWidth();
          }
        }
      }
      int defaultPadding = DensityUtil2.dp2px(12);
      // The title takes what is left of the screen width. For example, at density 3 on a 1080 px
      // screen, a 144 px back button and no right views (36 px padding) give 1080 - 144 - 36 =
      // 900.
      int titleWidth = screenWidth;
      int backWidth = backButton != null && backButton.getVisibility() != View.GONE ? backButton.getMeasuredWidth() : defaultPadding;
      // Space of the back button, or a default padding without it
      titleWidth -= backWidth;
      // Space of the right views, or a default padding without them
      int rightWidth = rightViewsWidth > 0 ? rightViewsWidth : defaultPadding;
      titleWidth -= rightWidth;
      titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(titleBarHeight, MeasureSpec.EXACTLY));
    } else {
      // ConstraintLayout measures its children against an exact screenWidth by barHeight box.
      super.onMeasure(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
    }

    // Both modes report screenWidth by barHeight, regardless of the parent's specs.
    setMeasuredDimension(screenWidth, barHeight);
  }

  @Override
  public void applyTheme() {
    dividerPaint.setColor(ThemeColors.getInstance().getColor(R.color.title_bar_divider));
    setBackgroundColor(ThemeColors.getInstance().getColor(R.color.bar_background));
    if (backButton != null) {
      backButton.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.ic_title_back));
      backButton.setBackground(ThemeColors.getInstance().getDrawable(R.drawable.title_back_button_background));
    }
    if (titleView != null) {
      titleView.setTextColor(ThemeColors.getInstance().getColor(R.color.bar_title));
    }
    postInvalidate();
  }
}
