package com.synelix.vume.ui.fragments;

import com.synelix.vume.fragments.screens.ReactNativeFragment;

/**
 * The React Native main screen that SingleFragmentActivity2 hosts in its main frame.
 */
public class MainFragment extends ReactNativeFragment {
}
