/*
 * Adapts wheel change events to a HorizontalPicker item-selected listener, passing on only the new
 * index and dropping the old one.
 */
package com.synelix.vume.listeners;

import androidx.annotation.Nullable;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;

import com.wefika.horizontalpicker.HorizontalPicker;

public class WheelPickerListener implements OnWheelChangedListener {

	/**
	 * Optional; starts null and may be replaced or cleared at any time through the setter.
	 */
	@Nullable
	private HorizontalPicker.OnItemSelected itemListener;

	public void setItemListener(@Nullable HorizontalPicker.OnItemSelected itemListener) {
		this.itemListener = itemListener;
	}

	public WheelPickerListener() {

	}

	@Override
	public void onChanged(AbstractWheel wheel, int oldCurrentItem, int newCurrentItem) {

		// With no listener set, the default or after passing null, wheel changes are ignored.
		if (itemListener != null)
			itemListener.onItemSelected(newCurrentItem);

	}

}
