/*
 * Describes a selection over a dialog: whether selecting is possible, a count, the dialog id, and
 * read and replace access to selected ids.
 */
package com.synelix.vume.callbacks;

import java.util.List;

public interface DialogSelection {

	boolean isSelectable();

	int getCount();

	String getDialogId();

	List<String> getSelectedIds();

	void setSelectedIds(List<String> list);

}
