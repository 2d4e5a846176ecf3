/*
 * Thin FlexibleAdapter subclass for DialogItemBase items that passes the initial list straight to
 * the library.
 */
package com.synelix.vume.adapters;

import com.synelix.vume.chat.dialog.DialogItemBase;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class FlexibleListAdapter extends FlexibleAdapter<DialogItemBase> {
    public FlexibleListAdapter(List<DialogItemBase> tee) {
        super(tee);
    }

}
