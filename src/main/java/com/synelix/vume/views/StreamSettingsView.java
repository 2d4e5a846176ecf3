/*
 * Builds a stream settings panel with privacy, quality and frame-rate pickers and a title field,
 * and reports user choices to a ScreenView and a CameraController2. bindCallbacks is the only
 * place that fills qualityLabels, resolutions and qualityIndex. setStreamMode reads those fields,
 * so mode 1 shows real quality labels only after bindCallbacks has run. The constructor also
 * starts a UserDetailsByIdsTask for the session identity, and onUsersLoaded saves the users it
 * receives. Layout depends on screen orientation through updateLayoutForOrientation.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.listeners.ScreenView;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.UserDetailsByIdsTask;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.ServiceHelper;
import app.camera.CameraController2;
import app.camera.FilterList;
import app.camera.SettingsQueries;
import app.camera.SettingsStore;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.wefika.horizontalpicker.HorizontalPicker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Apart from its child views, the panel holds three pieces of state: the stream mode set by
 * setStreamMode, the chosen quality index and the filtered resolution list built in bindCallbacks.
 */
@Instrumented
public class StreamSettingsView extends LinearLayout {

    protected LinearLayout topLayout;
    protected PrivacyPickerView_ privacyPicker;
    protected HorizontalPickerView_ qualityPicker;
    protected HorizontalPickerView_ frameRatePicker;
    protected LinearLayout bottomLayout;
    protected TextView messageView;
    protected EditText titleEdit;
    /**
     * Only 0, 1 and 3 change the views in setStreamMode. Only mode 1 lets a quality selection
     * update the stored video size.
     */
    private int mode;
    /**
     * Index into both resolutions and qualityLabels. It is -1 when the stored video size is not in
     * resolutions, because it comes from lastIndexOf.
     */
    private int qualityIndex;
    /**
     * Supported sizes whose getResolution value is 480, 720, 1080 or 2160, in the same order as
     * qualityLabels.
     */
    private List<Size> resolutions;

    public StreamSettingsView(Context context) {
        this(context, null, 0, 0);
    }

    /**
     * Reverses lockSettings: it re-enables the picker, shows its arrows, reloads the
     * privacy_settings options and selects selectedOption.
     */
    public void showPrivacySettings(int selectedOption) {
        privacyPicker.setEnabled(true);
        privacyPicker.setArrowsVisible(true);
        String[] options = AppUtils.getStringArray(R.array.privacy_settings);
        privacyPicker.setItems(options);
        privacyPicker.setSelectedOption(selectedOption);

    }

    public StreamSettingsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public StreamSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every other constructor delegates here. Each instance starts its own UserDetailsByIdsTask
     * for the current session identity id, with a UserMapListener wrapping this view, and keeps it
     * in detailsTask.
     */
    public StreamSettingsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (detailsTask != null) {
            detailsTask.close();
        }
        detailsTask = new UserDetailsByIdsTask(SessionManager.getInstance().getIdentityId(), new UserMapListener(this));
        detailsTask.execute();
    }

    private UserDetailsByIdsTask detailsTask;

    /**
     * Only the map's values are saved through UserStorage.saveUsers. The id keys are dropped and
     * no view is refreshed.
     */
    void onUsersLoaded(Map<String, User> result) {
        Collection<User> users = result.values();
        UserStorage.saveUsers(users);
    }

    /**
     * In landscape both rows lay out horizontally, the message is centred, and the three pickers
     * share the row equally through weight 1. Any other orientation gives vertical rows, a
     * left-aligned message and weight 0, so each picker just wraps its content.
     */
    protected void updateLayoutForOrientation() {
        int orientation = AppUtils.getConfiguration().orientation;
        float weight = 0;
        int gravity = Gravity.LEFT;
        int layoutOrientation = LinearLayout.VERTICAL;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                gravity = Gravity.CENTER;
                weight = 1;
                layoutOrientation = LinearLayout.HORIZONTAL;
                break;
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight);
        messageView.setGravity(gravity);
        topLayout.setOrientation(layoutOrientation);
        bottomLayout.setOrientation(layoutOrientation);
        privacyPicker.setLayoutParams(layoutParams);
        frameRatePicker.setLayoutParams(layoutParams);
        qualityPicker.setLayoutParams(layoutParams);
    }

    /**
     * screenView may be null, in which case privacy and title events are dropped. filterList and
     * cameraController are used directly and must not be null.
     */
    protected void bindCallbacks(final ScreenView screenView, FilterList filterList,
                                 final CameraController2 cameraController) {

        // A tap selection reports onPrivacySelected, while the end of a wheel scroll reports
        // onActivePrivacyChanged. Both read the level from the picker rather than using the index
        // passed in.
        privacyPicker.setItemSelectedListener(new HorizontalPicker.OnItemSelected() {
            @Override
            public void onItemSelected(int index) {
                if (screenView != null) {
                    screenView.onPrivacySelected(privacyPicker.getPrivacyLevel());
                }
            }
        });

        privacyPicker.addScrollListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                if (screenView != null) {
                    screenView.onActivePrivacyChanged(privacyPicker.getPrivacyLevel());
                }
            }
        });

        // The frame-rate picker chooses filters. It starts at the filter list's selected index,
        // and each selection passes its index straight to cameraController.setFilter, so the
        // picker's item order has to match the filter indices.
        int filterIndex = filterList.getSelectedFilterIndex();
        frameRatePicker.setCurrentIndex(filterIndex);

        frameRatePicker.setItemSelectedListener(new HorizontalPicker.OnItemSelected() {
            @Override
            public void onItemSelected(int index) {
                cameraController.setFilter(index);
            }
        });


        // Sizes whose getResolution value is not 480, 720, 1080 or 2160 get no label. For example,
        // values 1080, 600 and 720 yield labels for 1080 and 720 only.
        List<Size> sizes = SettingsQueries.getSupportedResolutionList();

        List<String> qualityValues = new ArrayList<>();

        for (int i = 0; i < sizes.size(); i++) {
            int resolution = CognitoJWTParser.getResolution(sizes.get(i));
            switch (resolution) {
                case 480:
                    String quality = AppUtils.getString(R.string.stream_screen_quality_480);
                    qualityValues.add(quality);
                    break;
                case 720:
                    qualityValues.add(AppUtils.getString(R.string.stream_screen_quality_720));
                    break;
                case 1080:
                    qualityValues.add(AppUtils.getString(R.string.stream_screen_quality_1080));
                    break;
                case 2160:
                    qualityValues.add(AppUtils.getString(R.string.stream_screen_quality_2160));
                    break;
            }
        }

        qualityLabels = qualityValues.toArray(new String[qualityValues.size()]);

        // The same four-value filter is applied again, so resolutions.get(i) is the size labelled
        // by qualityLabels[i]. This holds only while both getSupportedResolutionList calls return
        // the same list.
        List<Size> allSizes = SettingsQueries.getSupportedResolutionList();
        List<Size> selectedSizes = new ArrayList<>();

        for (int i = 0; i < allSizes.size(); i++) {
            Size size = allSizes.get(i);
            int resolution = CognitoJWTParser.getResolution(allSizes.get(i));
            switch (resolution) {
                case 480:
                case 720:
                case 1080:
                case 2160:
                    selectedSizes.add(size);
                    break;
            }

        }

        resolutions = selectedSizes;

        // A stored size whose value is below 480 is replaced locally by the first filtered size,
        // so lastIndexOf can find it. The stored setting is not changed here. With an empty
        // resolutions list, get(0) throws IndexOutOfBoundsException.
        Size size = SettingsStore.getInstance().getVideoSize();
        int currentResolution = CognitoJWTParser.getResolution(SettingsStore.getInstance().getVideoSize());
        if (currentResolution < 480) {

            size = resolutions.get(0);
            cameraController.switchCamera();
            size = resolutions.get(0);
        }

        qualityPicker.setItems(qualityLabels);
        // lastIndexOf compares with Size.equals, so a stored size missing from the filtered list,
        // such as one whose getResolution value is 1440, gives -1.
        qualityIndex = resolutions.lastIndexOf(size);

        qualityPicker.setCurrentIndex(qualityIndex);

        cameraController.switchCamera();

        qualityPicker.setItemSelectedListener(new HorizontalPicker.OnItemSelected() {
            @Override
            public void onItemSelected(int index) {
                // Quality changes are acted on only in mode 1; in other modes the picker may still
                // report selections but qualityIndex keeps its last value. The stored size is the
                // one the stream's encoder is set up with.
                if (mode == 1) {
                    // The index comes from the picker, whose items are qualityLabels, so it
                    // addresses the matching entry of resolutions.
                    Size resolution = resolutions.get(index);
                    SettingsStore.getInstance().setVideoSize(resolution);
                    qualityIndex = index;
                }
            }
        });

        // The whole title is revalidated after every edit against the stream_screen_title_max_size
        // integer resource. A null result clears the field error, and any other result is shown as
        // the error.
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String error = KeyboardUtils.validateLength(titleEdit.getText().toString(),
                        AppUtils.getInteger(R.integer.stream_screen_title_max_size));
                if (error == null) {
                    titleEdit.setError(null);
                } else {
                    titleEdit.setError(error);
                }
            }
        });

        // On a validation failure this shows the error and returns true, consuming the action.
        // Otherwise it returns false even after a submit, which lets the default editor action run
        // too.
        titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                CharSequence text = v.getText();
                String error = KeyboardUtils.validateLength(text.toString(),
                        AppUtils.getInteger(R.integer.stream_screen_title_max_size));
                if (error != null) {
                    titleEdit.setError(error);
                    return true;

                }

                // Only a submit key with a listener present triggers an update. The title is
                // trimmed first and written back only when trimming changed it, with the cursor
                // moved to the end; for example, "  Live " becomes "Live" with the cursor at 4.
                if (screenView != null
                        && KeyboardUtils.isSubmitKey(actionId, event)) {
                    CharSequence currentText = titleEdit.getText().toString()
                            .trim();

                    boolean textEquals = titleEdit.getText().toString()
                            .equals(currentText);
                    if (!textEquals) {

                        titleEdit.setText(currentText);
                        titleEdit.setSelection(currentText.length());

                    }
                    screenView.onVideoUpdateRequested();
                }

                return false;
            }
        });
    }
    /**
     * The last hint resource passed to formatHint.
     */
    @StringRes
    int hintRes;
    private String[] qualityLabels;

    public void setPrivacySelection(int privacyLevel) {
        privacyPicker.setSelectedOption(privacyLevel);
    }

    public void lockSettings() {
        privacyPicker.setEnabled(false);
        privacyPicker.setArrowsVisible(false);
        privacyPicker.setSelectedOption(3);
    }

    /**
     * Records the resource in hintRes and substitutes username into its format string using
     * String.format with the default locale.
     */
    String formatHint(@StringRes int hint, @NonNull String username) {
        hintRes = hint;
        return String.format(getContext().getString(hintRes), username);
    }

    /**
     * Mode 1 loads qualityLabels at qualityIndex and enables the quality picker. Mode 0 swaps in a
     * single 2160 label and disables the picker. Mode 3 hides the picker arrows, shows the
     * frame-rate picker and disables the title. Any other value only stores mode. In modes 0 and
     * 1, a ServiceHelper counter of 0 also shows the privacy arrows and loads the privacy_settings
     * options.
     */
    public void setStreamMode(int mode) {
        this.mode = mode;
        switch (this.mode) {
            case 1:
                qualityPicker.setArrowsVisible(true);
                if (ServiceHelper.getCounter() == 0) {
                    privacyPicker.setArrowsVisible(true);
                    setPrivacyEditable(false);
                }
                qualityPicker.setVisibility(VISIBLE);
                qualityPicker.setArrowsVisible(true);
                qualityPicker.setItems(qualityLabels);
                qualityPicker.setCurrentIndex(qualityIndex);
                qualityPicker.setEnabled(true);
                titleEdit.setHint(formatHint(R.string.settings_title_hint_video, UserStorage.getCurrentUsername()));
                titleEdit.setEnabled(true);
                break;
            case 0:
                qualityPicker.setArrowsVisible(true);
                if (ServiceHelper.getCounter() == 0) {
                    privacyPicker.setArrowsVisible(true);
                    setPrivacyEditable(false);
                }
                qualityPicker.setVisibility(VISIBLE);
                qualityPicker.setArrowsVisible(false);
                qualityPicker.setCurrentIndex(0);
                qualityPicker.setItems(new String[]{AppUtils.getString(R.string.stream_screen_quality_2160)});
                qualityPicker.setEnabled(false);
                titleEdit.setHint(formatHint(R.string.settings_title_hint_photo, UserStorage.getCurrentUsername()));
                titleEdit.setEnabled(true);
                break;
            case 3:
                qualityPicker.setArrowsVisible(false);
                privacyPicker.setArrowsVisible(false);
                frameRatePicker.setVisibility(VISIBLE);
                titleEdit.setHint(formatHint(R.string.settings_title_hint_video, UserStorage.getCurrentUsername()));
                titleEdit.setEnabled(false);
                break;
        }
    }

    /**
     * true loads the change_privacy_settings options and false loads the privacy_settings options.
     * The current selection is not set here.
     */
    public void setPrivacyEditable(boolean videoMode) {
        String[] options = videoMode ? AppUtils.getStringArray(R.array.change_privacy_settings) : AppUtils.getStringArray(R.array.privacy_settings);
        privacyPicker.setItems(options);
    }

    /**
     * The first flag shows or hides the privacy arrows, and the second enables or disables the
     * title field. Neither flag touches the quality or frame-rate pickers.
     */
    public void setControlsEnabled(boolean privacy, boolean showToast) {
        privacyPicker.setArrowsVisible(privacy);
        titleEdit.setEnabled(showToast);
    }


}
