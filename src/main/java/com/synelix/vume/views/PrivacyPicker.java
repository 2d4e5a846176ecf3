/*
 * Wheel picker for privacy options that maps the numeric privacy codes 0, 2 and 3 to wheel
 * positions by matching each item against three option names taken from string resources.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.util.AttributeSet;

import com.synelix.vume.R;
import com.synelix.vume.utils.AppUtils;

public class PrivacyPicker extends WheelPicker {

    /**
     * Each index stays 0 when its name is not among the items, so several codes can share position
     * 0.
     */
    private int publicIndex;

    private int onlyMeIndex;

    private int offlineIndex;

    public PrivacyPicker(Context context) {
        super(context);
    }

    /**
     * Sets wheel picker items
     *
     * @param privacyOptions
     *         array of {@link String} to set as a items for wheel.
     */
    @Override
    public void setItems(String[] privacyOptions) {
        super.setItems(privacyOptions);
        // Matching uses String.equals on the resource text, so items must equal the current
        // locale's strings exactly.
        String publicName = AppUtils.getString(R.string.privacy_picker_public);
        String onlyMeName = AppUtils.getString(R.string.privacy_picker_onlyme);
        String offlineName = AppUtils.getString(R.string.privacy_picker_offline);
        // If a name appears more than once, its last position wins.
        for (int i = 0; i < privacyOptions.length; i++) {
            if (publicName.equals(privacyOptions[i])) {
                publicIndex = i;
            } else if (onlyMeName.equals(privacyOptions[i])) {
                onlyMeIndex = i;
            } else if (offlineName.equals(privacyOptions[i])) {
                offlineIndex = i;
            }
        }
    }


    /**
     * Sets selected option for privacy.
     *
     * @param code
     *         code to set selected: 0 only me, 2 public, 3 offline.
     */
    public void setSelectedOption(int code) {
        // Codes other than 0, 2 and 3 leave the selection unchanged.
        switch (code) {
            case 0:
                setCurrentIndex(onlyMeIndex);
                break;
            case 2:
                setCurrentIndex(publicIndex);
                break;
            case 3:
                setCurrentIndex(offlineIndex);
                break;
        }
    }

    public PrivacyPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrivacyPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PrivacyPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Gets privacy level.
     *
     * @return the privacy level: 2 public, 3 offline, otherwise 0
     */
    public int getPrivacyLevel() {
        int selected = getCurrentIndex();
        // Public is checked before offline, so if both indexes are the same, public wins. Example:
        // with public at 1, only me at 0 and offline at 2, index 2 returns 3, and index 0 returns
        // 0.
        if (selected == publicIndex) {
            return 2;
        } else if (selected == offlineIndex) {
            return 3;
        } else {
            return 0;
        }
    }
}
