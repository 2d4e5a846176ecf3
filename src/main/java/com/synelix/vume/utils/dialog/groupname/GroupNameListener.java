/*
 * Callback that receives a group chat's new name after renaming.
 */
package com.synelix.vume.utils.dialog.groupname;

/**
 * Told the new name once a group chat has been renamed.
 */
public interface GroupNameListener {
    void onGroupNamed(String chatName);
}
