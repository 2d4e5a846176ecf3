/*
 * Converts between a media item's groups list and a privacy number, and builds or edits groups
 * lists for a given privacy number. The only-me marker is the signed-in user's identity id, and
 * the public marker is the string "public".
 */
package com.synelix.vume.network.ddb.utils;

import com.synelix.vume.network.auth.CognitoClientManager;
import com.synelix.vume.network.ddb.models.DDBMedia;
import com.synelix.vume.prefs.SessionManager;

import java.util.ArrayList;
import java.util.List;

// Privacy types: 0 = only me, 1 = shared with other groups, 2 = public
public class MediaPrivacyUtils {

    /**
     * Only-me is checked first. While signed in, [id] gives 0, [id, "public"] gives 2 and
     * ["groupA"] gives 1.
     */
    public static int getPrivacyType(List<String> groups) {
        if (groupsIsOnlyMe(groups)) {
            return 0;
        } else if (groupsIsPublic(groups)) {
            return 2;
        }
        return 1;
    }

    public static boolean groupsIsPublic(List<String> groups) {
        return (groups != null && groups.contains("public"));
    }

    /**
     * A null or empty list counts as only-me. A single-entry list counts only while signed in and
     * only if that entry is the user's identity id.
     */
    public static boolean groupsIsOnlyMe(List<String> groups) {
        return (groups == null
                || groups.isEmpty()
                || (groups.size() == 1
                && CognitoClientManager.getInstance().isSignedIn()
                && groups.contains(SessionManager.getInstance().getIdentityId())));
    }

    public static List<String> createNewGroupsObject(int privacyType) {
        List<String> newGroups = new ArrayList<>();

        switch (privacyType) {
            // Any type other than 2, including 1, falls through to the only-me list, which stays
            // empty when signed out.
            default:
            case 0:
                if (CognitoClientManager.getInstance().isSignedIn()) {
                    newGroups.add(SessionManager.getInstance().getIdentityId());
                }
                break;
            case 2:
                newGroups.add("public");
                break;
        }

        return newGroups;
    }

    public static List<String> updateGroupsPrivacy(List<String> groups, int privacyType) {
        if (groups == null) {
            groups = new ArrayList<>();
        }

        // Types 1 and 2 edit the given list in place. Type 0 replaces it, but only when signed in.
        // Any other type returns it unchanged, or a new empty list if it was null.
        switch (privacyType) {
            case 0:
                if (CognitoClientManager.getInstance().isSignedIn()) {
                    groups = new ArrayList<>();
                    groups.add(SessionManager.getInstance().getIdentityId());
                }
                break;
            case 1:
                groups.remove("public");
                break;
            case 2:
                // Adding is guarded, so calling this twice with type 2 keeps a single "public"
                // marker in the list.
                if (!groups.contains("public")) {
                    groups.add("public");
                }
                break;
        }

        return groups;
    }

    /**
     * Unlike updateGroupsPrivacy, this discards the existing groups and builds a fresh list.
     */
    public static void setMediaPrivacy(DDBMedia media, int privacyType) {
        media.setGroups(createNewGroupsObject(privacyType));
    }
}
