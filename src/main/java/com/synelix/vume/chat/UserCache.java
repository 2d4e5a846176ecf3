/*
 * Process-wide cache of chat users, keyed by their QuickBlox id parsed to an int. Putting a user
 * whose id is already present replaces the earlier entry, and a non-numeric id throws
 * NumberFormatException from every keyed method. getUsers does not return the cached objects: it
 * reloads users from UserStorage by the cached ids and converts them.
 */
package com.synelix.vume.chat;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.models.user.User;
import com.synelix.vume.storage.session.cleanup.UserStorage;

import java.util.ArrayList;
import java.util.List;

public class UserCache {

    private static UserCache instance;
    private SparseArray<User> users;

    private UserCache() {
        users = new SparseArray<>();
    }

    public static synchronized UserCache getInstance() {
        if (instance == null) {
            instance = new UserCache();
        }
        return instance;
    }

    public void put(@NonNull User user) {
        users.put(Integer.valueOf(user.getQbId()), user);
    }

    public void remove(User user) {
        if (users.indexOfKey(Integer.valueOf(user.getQbId())) > -1) {
            users.remove(Integer.parseInt(user.getQbId()));
        }
    }

    public boolean contains(User user) {
        return users.indexOfKey(Integer.valueOf(user.getQbId())) > -1;
    }

    public void putAll(List<User> users) {
        for (User user : users) {
            this.users.put(Integer.valueOf(user.getQbId()), user);
        }
    }

    public List<User> getUsers() {
        return CognitoJWTParser.toUsers(UserStorage.getUsersByIds(getUserIds()), false);
    }

    @NonNull
    public List<String> getUserIds() {
        // SparseArray keeps its keys sorted, so the ids come out as decimal strings in ascending
        // numeric order.
        List<String> ids = new ArrayList<>(users.size());
        for (int i = 0; i < users.size(); i++) {
            ids.add(String.valueOf(users.keyAt(i)));
        }
        return ids;
    }

    public void clear() {
        users.clear();
    }

    public Integer size() {
        return users.size();
    }
}
