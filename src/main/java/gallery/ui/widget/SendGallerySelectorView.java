/*
 * Numbered badge that starts hidden and shows the pick order of a selected gallery item.
 * updateSelection sets the selected state and either shows the index as text or clears it and
 * hides the view. The theme's text colour and gradient background are applied in the constructor
 * and again whenever the view becomes visible, so theme changes made while it was hidden show on
 * its next display.
 */
package gallery.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import ui.theme.skin.core.widget.ThemeAware;
import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.R;
import com.beltadex.ant.util.DensityUtil2;

public class SendGallerySelectorView extends AppCompatTextView implements ThemeAware {
	public SendGallerySelectorView(Context context) {
		this(context, null);
	}

	public SendGallerySelectorView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SendGallerySelectorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	/**
	 * defStyleRes is accepted but not passed on; only defStyleAttr reaches the superclass.
	 */
	public SendGallerySelectorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr);
		setVisibility(GONE);

		// A 2 dp elevation is given only when attributes or style left it at zero, so an elevation
		// set in XML is kept.
		if (getElevation() == 0) {
			setElevation(DensityUtil2.dpToPx(2));
		}

		setGravity(Gravity.CENTER);
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

		applyTheme();
	}

	/**
	 * The index is shown exactly as passed; for example, 3 gives "3". Deselecting clears the text
	 * and hides the view.
	 */
	public void updateSelection(boolean isSelected, int orderIndex) {
		setSelected(isSelected);

		if (isSelected) {
			setText(String.valueOf(orderIndex));
			setVisibility(VISIBLE);
		} else {
			setText(null);
			setVisibility(GONE);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Runs for every change to VISIBLE, including those from updateSelection, so the badge picks
	 * up the current theme each time it appears.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		if (visibility == VISIBLE) {
			applyTheme();
		}
	}

	@Override
	public void applyTheme() {
		setTextColor(ThemeColors.getInstance().getColor(R.color.white));
		setBackground(ThemeColors.getInstance().getDrawable(R.drawable.send_gallery_selector_gradient));
	}
}
