package com.synelix.vume.views;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the app's option dialogs: a list of actions shown as a bottom sheet.
 */
public class BaseDialogFragment extends BottomSheetDialogFragment {
}
