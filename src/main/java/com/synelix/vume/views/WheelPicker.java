/*
 * Combines a cyclic horizontal wheel, two arrow images and a title into one picker. Its colors,
 * drawables, title, top margin and item list come from styled attributes. The constructor only
 * reads those values, and applyStyle pushes them onto the views and creates the change listener.
 * onMeasure sets the title, rebuilds the item adapter on each pass, and applies any index saved by
 * setCurrentIndex. The view fields must be assigned before applyStyle, onMeasure or any setter
 * that touches the wheel runs.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.WheelHorizontalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.synelix.vume.R;
import com.synelix.vume.StyleableIds;
import com.synelix.vume.adapters.ColoredWheelAdapter;
import com.synelix.vume.listeners.WheelPickerListener;
import com.synelix.vume.utils.AppUtils;
import com.wefika.horizontalpicker.HorizontalPicker;

public class WheelPicker extends LinearLayout {
	private WheelPickerListener wheelChangeListener;

	@Nullable
	private HorizontalPicker.OnItemSelected itemSelectedListener;

	protected WheelHorizontalView wheelView;
	protected ImageView leftArrow;
	protected ImageView rightArrow;
	protected TextView titleView;

	private int titleColor;
	private int itemTextColor;
	private Drawable leftArrowDrawable;
	private Drawable rightArrowDrawable;
	private String title;
	private String[] items;
	private int titleMarginTop;

	private boolean hasPendingIndex = false;
	private int pendingIndex;

	public WheelPicker(Context context) {
		this(context, null);
	}

	public WheelPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelPicker(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		// Each value is read by its index in StyleableIds.attrsGroupC. When unset, both colors
		// fall back to one shared text color and each arrow falls back to a bundled drawable.
		TypedArray attributes =
				context.obtainStyledAttributes(attrs, StyleableIds.attrsGroupC, defStyleAttr, defStyleRes);

		title = attributes.getString(1);

		titleColor = attributes.getColor(5,
				AppUtils.getColor(R.color.stream_screen_media_button_text)
		);

		itemTextColor = attributes.getColor(4,
				AppUtils.getColor(R.color.stream_screen_media_button_text)
		);

		leftArrowDrawable = attributes.getDrawable(0);
		if (leftArrowDrawable == null) {
			leftArrowDrawable = AppUtils.getDrawable(R.drawable.ic_arrow_left);
		}

		rightArrowDrawable = attributes.getDrawable(3);
		if (rightArrowDrawable == null) {
			rightArrowDrawable = AppUtils.getDrawable(R.drawable.ic_arrow_right);
		}

		// -1 marks an unset margin, which applyStyle then leaves alone.
		titleMarginTop =
				attributes.getDimensionPixelSize(6, -1);

		CharSequence[] textArray = attributes.getTextArray(2);
		this.items = new String[textArray.length];
		for (int i = 0; i < textArray.length; i++) {
			items[i] = textArray[i].toString();
		}
		attributes.recycle();
	}

	protected void applyStyle() {
		titleView.setTextColor(titleColor);
		leftArrow.setImageDrawable(leftArrowDrawable);
		rightArrow.setImageDrawable(rightArrowDrawable);

		// wheelChangeListener exists only after this call, so setItemSelectedListener must come
		// after applyStyle.
		wheelChangeListener = new WheelPickerListener();
		wheelView.addChangingListener(wheelChangeListener);


		if (titleMarginTop > -1) {
			LayoutParams llp = (LayoutParams) titleView.getLayoutParams();
			llp.setMargins(llp.getMarginStart(), titleMarginTop, llp.getMarginEnd(), llp.bottomMargin);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		itemSelectedListener = null;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		wheelView.setOverScrollMode(WheelHorizontalView.OVER_SCROLL_ALWAYS);


		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		// The adapter is rebuilt from items on every measure pass, so the latest array given to
		// setItems is re-applied each time.
		if (items != null && items.length != 0) {
			setItems(items);
		}

		if (hasPendingIndex) {
			hasPendingIndex = false;
			wheelView.setCurrentItem(pendingIndex);
		}
	}


	public void setItems(String[] data) {
		this.items = data;

		AbstractWheelTextAdapter coloredWheelAdpt = new ColoredWheelAdapter(data);
		coloredWheelAdpt.setItemResource(R.layout.wheel_text_centered);
		coloredWheelAdpt.setItemTextResource(R.id.text);
		coloredWheelAdpt.setTextColor(itemTextColor);
		wheelView.setViewAdapter(coloredWheelAdpt);
		wheelView.setCyclic(true);
	}

	public int getCurrentIndex() {
		return wheelView.getCurrentItem();
	}

	/**
	 * The index is applied now and, when above zero, also saved so the next onMeasure re-applies
	 * it after rebuilding the adapter. For example, setCurrentIndex(3) selects 3 now and again
	 * once on the next measure, while index 0 is not saved.
	 */
	public void setCurrentIndex(int currentItem) {
		wheelView.setCurrentItem(currentItem);
		if (currentItem > 0) {
			hasPendingIndex = true;
			pendingIndex = currentItem;
		}
	}

	/**
	 * Moves the wheel one item left or right with a duration argument of 1000; a view with any
	 * other id does nothing.
	 */
	protected void onArrowClick(View arrow) {
		switch (arrow.getId()) {
			case R.id.left_arrow:
				wheelView.scroll(-1, 1000);
				break;
			case R.id.right_arrow:
				wheelView.scroll(1, 1000);
				break;
		}
	}

	/**
	 * INVISIBLE keeps the arrows' layout space, and the wheel is disabled for as long as they are
	 * hidden.
	 */
	public void setArrowsVisible(boolean value) {
		int visibility;
		if (!value) {
			visibility = INVISIBLE;
			leftArrow.setVisibility(visibility);
			rightArrow.setVisibility(visibility);

			wheelView.setEnabled(false);
		} else {
			visibility = VISIBLE;
			leftArrow.setVisibility(visibility);
			rightArrow.setVisibility(visibility);

			wheelView.setEnabled(true);
		}
	}

	public void addScrollListener(OnWheelScrollListener listener) {
		wheelView.addScrollingListener(listener);
	}

	/**
	 * The listener is kept in a field that is cleared on detach, and it is handed to the change
	 * listener that applyStyle created.
	 */
	public void setItemSelectedListener(@Nullable HorizontalPicker.OnItemSelected itemSelectedListener) {
		this.itemSelectedListener = itemSelectedListener;
		wheelChangeListener.setItemListener(this.itemSelectedListener);
	}
}
