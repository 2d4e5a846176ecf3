/*
 * FlexibleAdapter of chat participant items that also holds a list of selected tag strings, stored
 * and returned by reference so that callers share it with the adapter.
 */
package com.synelix.vume.adapters;

import androidx.annotation.Nullable;

import com.synelix.vume.models.user.FlexibleChatParticipantItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class ParticipantAdapter extends FlexibleAdapter<FlexibleChatParticipantItem> {

    private List<String> selectedTags;

    public ParticipantAdapter(@Nullable List<FlexibleChatParticipantItem> users, List<String> selectedTags) {
        super(users);
        this.selectedTags = selectedTags;
    }

    public List<String> getSelectedTags() {
        return selectedTags;
    }

    public void setSelectedTags(List<String> selectedTags) {
        this.selectedTags = selectedTags;
    }
}
