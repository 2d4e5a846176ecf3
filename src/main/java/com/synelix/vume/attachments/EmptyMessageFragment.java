package com.synelix.vume.attachments;

import com.synelix.vume.fragments.BaseFragment;

/**
 * Adds nothing to BaseFragment.
 */
public class EmptyMessageFragment extends BaseFragment {
}
