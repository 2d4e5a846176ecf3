/*
 * Dialog click handler for the delete confirmation: a positive press asks the fragment's media
 * updater to delete its media, and every press dismisses the dialog.
 */
package com.synelix.vume.fragments.watch;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

  final EditMediaFragment fragment;
  ConfirmDeleteListener(EditMediaFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      fragment.mediaUpdater.deleteMedia(fragment.media,fragment);
    }
    dialog.dismiss();
  }
}
