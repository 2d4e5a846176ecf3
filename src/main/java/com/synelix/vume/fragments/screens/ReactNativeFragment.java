package com.synelix.vume.fragments.screens;

import com.synelix.vume.fragments.BaseFragment;

/**
 * Base of the screens the app draws with React Native. Back on such a screen goes to the React
 * instance manager first (ActivityHost); no JavaScript engine runs here, so subclasses draw their
 * content with platform views.
 */
public class ReactNativeFragment extends BaseFragment {
}
