// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.core.server;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.listeners.QBChatDialogMessageSentListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.model.QBPrivacyList;
import com.quickblox.chat.model.QBPrivacyListItem;
import com.quickblox.chat.request.QBDialogRequestBuilder;
import com.quickblox.chat.request.QBMessageUpdateBuilder;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.SmackException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The QuickBlox service run in this process: users, the REST session, dialogs, messages with their read state,
 * group rooms joined, privacy lists, push events, and the chat listeners the app registered. Every object handed
 * out is a copy, as if it came over the wire. Refusals raise what the real service answers: 401 without a session
 * or with a wrong password, 403 outside a dialog, 404 for unknown ids, 422 for invalid input; chat calls raise
 * Smack's NotConnectedException when chat is not logged in.
 */
public final class QBStore {
    private static final QBStore INSTANCE = new QBStore();
    private static final AtomicLong ids = new AtomicLong();

    /** A chat listener; owner is the chat user logged in when it was added (null: whoever is logged in). */
    private static final class Registration {
        final Integer owner;
        final String dialogId;
        final Object listener;

        Registration(Integer owner, String dialogId, Object listener) {
            this.owner = owner;
            this.dialogId = dialogId;
            this.listener = listener;
        }
    }

    private final Map<Integer, QBUser> users = new LinkedHashMap<>();
    private final Map<String, QBChatDialog> dialogs = new LinkedHashMap<>();
    private final List<QBChatMessage> messages = new ArrayList<>();
    /** Dialog or message id -> users who deleted it for themselves only. */
    private final Map<String, Set<Integer>> hidden = new HashMap<>();
    /** Dialog id -> users in its room. */
    private final Map<String, Set<Integer>> joined = new HashMap<>();
    private final Map<Integer, Map<String, QBPrivacyList>> privacyLists = new HashMap<>();
    private final Map<Integer, String> activeLists = new HashMap<>();
    private final List<QBEvent> events = new ArrayList<>();
    private final List<Registration> registrations = new ArrayList<>();
    private int nextUserId = 1;
    private int nextEventId = 1;
    private Integer sessionUser;
    private Integer chatUser;

    public static QBStore get() {
        return INSTANCE;
    }

    /** A 24-hex-digit id, like the service's object ids. */
    public static String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, ids.incrementAndGet());
    }

    /** Runs r on the calling thread's Looper, or at once on a thread without one. */
    public static void post(Runnable r) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            r.run();
        } else {
            new Handler(looper).post(r);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Serializable> T copy(T o) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(o);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static QBResponseException error(int status, String message) {
        return new QBResponseException(status, message);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private Set<Integer> set(Map<String, Set<Integer>> map, String id) {
        return map.computeIfAbsent(id, k -> new HashSet<>());
    }

    // ---- users and session

    private static QBUser withoutPassword(QBUser user) {
        QBUser out = copy(user);
        out.setPassword(null);
        return out;
    }

    private QBUser find(QBUser user) {
        if (user.getId() != null) {
            return users.get(user.getId());
        }
        for (QBUser u : users.values()) {
            if (u.getLogin().equals(user.getLogin())) {
                return u;
            }
        }
        return null;
    }

    public synchronized QBUser signUp(QBUser user) throws QBResponseException {
        if (user.getLogin() == null || user.getLogin().isEmpty()) {
            throw error(422, "login can't be blank");
        }
        if (user.getPassword() == null || user.getPassword().length() < 8) {
            throw error(422, "password is too short (minimum is 8 characters)");
        }
        for (QBUser u : users.values()) {
            if (u.getLogin().equals(user.getLogin())) {
                throw error(422, "login has already been taken");
            }
        }
        QBUser stored = copy(user);
        stored.setId(nextUserId++);
        users.put(stored.getId(), stored);
        return withoutPassword(stored);
    }

    public synchronized QBUser signIn(QBUser user) throws QBResponseException {
        QBUser stored = authenticate(user);
        sessionUser = stored.getId();
        return withoutPassword(stored);
    }

    private QBUser authenticate(QBUser user) throws QBResponseException {
        QBUser stored = find(user);
        if (stored == null || !stored.getPassword().equals(user.getPassword())) {
            throw error(401, "Unauthorized");
        }
        return stored;
    }

    public synchronized QBUser getUser(int id) throws QBResponseException {
        QBUser stored = users.get(id);
        if (stored == null) {
            throw error(404, "Entity you are looking for was not found");
        }
        return withoutPassword(stored);
    }

    public synchronized QBUser updateUser(QBUser user) throws QBResponseException {
        int me = requireSession();
        QBUser stored = user.getId() == null ? null : users.get(user.getId());
        if (stored == null) {
            throw error(404, "Entity you are looking for was not found");
        }
        if (stored.getId() != me) {
            throw error(403, "You don't have appropriate permissions to perform this operation");
        }
        if (user.getFullName() != null) {
            stored.setFullName(user.getFullName());
        }
        return withoutPassword(stored);
    }

    /** The signed-in user of the REST session. */
    public synchronized int requireSession() throws QBResponseException {
        if (sessionUser == null) {
            throw error(401, "Token is required");
        }
        return sessionUser;
    }

    // ---- chat connection

    /** Logs the chat in; the REST session follows it when there is none. Fills in the user's id when missing. */
    public synchronized void chatLogin(QBUser user) throws QBResponseException {
        if (chatUser != null) {
            throw error(422, "You have already logged in chat");
        }
        QBUser stored = authenticate(user);
        chatUser = stored.getId();
        if (sessionUser == null) {
            sessionUser = chatUser;
        }
        if (user.getId() == null) {
            user.setId(chatUser);
        }
    }

    public synchronized void chatLogout() {
        for (Set<Integer> room : joined.values()) {
            room.remove(chatUser);
        }
        chatUser = null;
    }

    public synchronized Integer chatUser() {
        return chatUser;
    }

    public synchronized boolean isOnline(Integer userId) {
        return userId != null && userId.equals(chatUser);
    }

    private int requireChat() throws SmackException.NotConnectedException {
        if (chatUser == null) {
            throw new SmackException.NotConnectedException("Chat is not logged in");
        }
        return chatUser;
    }

    public synchronized void addListener(String dialogId, Object listener) {
        if (listener != null) {
            registrations.add(new Registration(chatUser, dialogId, listener));
        }
    }

    public synchronized void removeListener(String dialogId, Object listener) {
        registrations.removeIf(r -> r.listener == listener && Objects.equals(r.dialogId, dialogId));
    }

    public synchronized void clearListeners() {
        registrations.clear();
    }

    private List<Registration> registrationsOf(int user, String dialogId) {
        List<Registration> out = new ArrayList<>();
        for (Registration r : registrations) {
            boolean mine = r.owner == null ? Objects.equals(user, chatUser) : r.owner == user;
            if (mine && (r.dialogId == null || r.dialogId.equals(dialogId))) {
                out.add(r);
            }
        }
        return out;
    }

    /**
     * Reaches only listeners registered in this process, whereas the real chat server pushes the
     * message to every connected device of the recipient.
     */
    private void deliver(QBChatMessage message, int recipient) {
        for (Registration r : registrationsOf(recipient, message.getDialogId())) {
            if (r.listener instanceof QBChatDialogMessageListener) {
                QBChatMessage received = copy(message);
                QBChatDialogMessageListener l = (QBChatDialogMessageListener) r.listener;
                post(() -> l.processMessage(received.getDialogId(), received, received.getSenderId()));
            }
        }
    }

    // ---- chat: rooms, messages, read state

    private QBChatDialog dialogOrNotFound(String dialogId) throws QBResponseException {
        QBChatDialog dialog = dialogId == null ? null : dialogs.get(dialogId);
        if (dialog == null) {
            throw error(404, "Entity you are looking for was not found");
        }
        return dialog;
    }

    private static boolean member(QBChatDialog dialog, int user) {
        return dialog.getType() == QBDialogType.PUBLIC_GROUP || dialog.getOccupants().contains(user);
    }

    public synchronized boolean isJoined(String dialogId) {
        return chatUser != null && set(joined, dialogId).contains(chatUser);
    }

    /** Enters the group's room, then replays the last maxStanzas messages to the user's listeners. */
    public synchronized void join(String dialogId, int maxStanzas) throws QBResponseException {
        if (chatUser == null) {
            throw error(0, "Chat is not logged in");
        }
        QBChatDialog dialog = dialogOrNotFound(dialogId);
        if (dialog.getType() == QBDialogType.PRIVATE) {
            throw error(422, "Private dialogs have no room to join");
        }
        if (!member(dialog, chatUser)) {
            throw error(403, "You are not an occupant of this dialog");
        }
        set(joined, dialogId).add(chatUser);
        List<QBChatMessage> history = visibleMessages(dialogId, chatUser);
        for (QBChatMessage m : history.subList(history.size() - Math.min(history.size(), Math.max(0, maxStanzas)), history.size())) {
            deliver(m, chatUser);
        }
    }

    public synchronized void leave(String dialogId) throws SmackException.NotConnectedException {
        set(joined, dialogId).remove(requireChat());
    }

    public synchronized List<Integer> onlineUsers(String dialogId) throws SmackException.NotConnectedException {
        requireChat();
        return new ArrayList<>(set(joined, dialogId));
    }

    /**
     * Sends as the logged-in user. A group's message goes to everyone in its room (the sender too, when joined);
     * a private one to the other occupant unless a privacy list blocks it, in which case it fails. It is kept in
     * the history when its save_to_history property is "1".
     */
    public synchronized void send(String dialogId, QBChatMessage message, boolean requireJoin)
            throws SmackException.NotConnectedException {
        int sender = requireChat();
        QBChatDialog dialog = dialogs.get(dialogId);
        if (dialog == null) {
            throw new SmackException.NotConnectedException("Dialog " + dialogId + " does not exist");
        }
        boolean group = dialog.getType() != QBDialogType.PRIVATE;
        if (group && requireJoin && !set(joined, dialogId).contains(sender)) {
            throw new SmackException.NotConnectedException("Join dialog " + dialogId + " before sending to it");
        }
        if (!member(dialog, sender)) {
            throw new SmackException.NotConnectedException("You are not an occupant of dialog " + dialogId);
        }
        message.setDialogId(dialogId);
        message.setSenderId(sender);
        if (message.getDateSent() == 0) {
            message.setDateSent(now());
        }
        List<Integer> recipients = new ArrayList<>(group ? set(joined, dialogId) : dialog.getOccupants());
        if (!group) {
            recipients.remove((Integer) sender);
            recipients.removeIf(r -> blocked(sender, r));
        }
        List<Registration> senders = registrationsOf(sender, dialogId);
        if (!group && recipients.isEmpty() && dialog.getOccupants().size() > 1) {
            for (Registration r : senders) {
                if (r.listener instanceof QBChatDialogMessageSentListener) {
                    QBChatDialogMessageSentListener l = (QBChatDialogMessageSentListener) r.listener;
                    post(() -> l.processMessageFailed(dialogId, message));
                }
            }
            return;
        }
        QBChatMessage stored = copy(message);
        stored.getReadIds().clear();
        stored.getReadIds().add(sender);
        if ("1".equals(message.getProperty("save_to_history"))) {
            messages.add(stored);
            dialog.setLastMessage(stored.getBody());
            dialog.setLastMessageDateSent(stored.getDateSent());
            dialog.setLastMessageUserId(sender);
            dialog.setUpdatedAt(new Date());
            hidden.remove(dialogId);
        }
        for (Registration r : senders) {
            if (r.listener instanceof QBChatDialogMessageSentListener) {
                QBChatDialogMessageSentListener l = (QBChatDialogMessageSentListener) r.listener;
                post(() -> l.processMessageSent(dialogId, message));
            }
        }
        for (int recipient : recipients) {
            deliver(stored, recipient);
        }
    }

    public synchronized void read(QBChatMessage message) throws SmackException.NotConnectedException {
        int me = requireChat();
        for (QBChatMessage m : messages) {
            if (m.getId().equals(message.getId()) && !m.getReadIds().contains(me)) {
                m.getReadIds().add(me);
            }
        }
        if (!message.getReadIds().contains(me)) {
            message.getReadIds().add(me);
        }
    }

    // ---- privacy lists

    private Map<String, QBPrivacyList> listsOf(int user) {
        return privacyLists.computeIfAbsent(user, k -> new LinkedHashMap<>());
    }

    /** Whether owner's applied list denies other (only the mutual-block items when mutualOnly). */
    private boolean denies(int owner, int other, boolean mutualOnly) {
        QBPrivacyList list = listsOf(owner).get(activeLists.get(owner));
        if (list == null || list.getItems() == null) {
            return false;
        }
        for (QBPrivacyListItem item : list.getItems()) {
            if (item.getType() == QBPrivacyListItem.Type.USER_ID && String.valueOf(other).equals(item.getValueForType())) {
                return !item.isAllow() && (!mutualOnly || item.isMutualBlock());
            }
        }
        return false;
    }

    private boolean blocked(int from, int to) {
        return denies(to, from, false) || denies(from, to, true);
    }

    public synchronized List<QBPrivacyList> privacyLists() throws SmackException.NotConnectedException {
        int me = requireChat();
        List<QBPrivacyList> out = new ArrayList<>();
        for (QBPrivacyList list : listsOf(me).values()) {
            QBPrivacyList c = copy(list);
            c.setDefaultList(list.getName().equals(activeLists.get(me)));
            out.add(c);
        }
        return out;
    }

    public synchronized void savePrivacyList(QBPrivacyList list) throws SmackException.NotConnectedException {
        listsOf(requireChat()).put(list.getName(), copy(list));
    }

    public synchronized void applyPrivacyList(String name) throws SmackException {
        int me = requireChat();
        if (!listsOf(me).containsKey(name)) {
            throw new SmackException("item-not-found: no privacy list named " + name);
        }
        activeLists.put(me, name);
    }

    public synchronized void declinePrivacyList() throws SmackException.NotConnectedException {
        activeLists.remove(requireChat());
    }

    // ---- REST: dialogs

    /** The dialog as user sees it: with user's unread count. */
    private QBChatDialog view(QBChatDialog dialog, int user) {
        QBChatDialog out = copy(dialog);
        int unread = 0;
        for (QBChatMessage m : visibleMessages(dialog.getDialogId(), user)) {
            if (!m.getReadIds().contains(user)) {
                unread++;
            }
        }
        out.setUnreadMessageCount(unread);
        return out;
    }

    private boolean visible(QBChatDialog dialog, int user) {
        return member(dialog, user) && !set(hidden, dialog.getDialogId()).contains(user);
    }

    /**
     * Creates a dialog owned by the signed-in user, who joins its occupants. A private dialog has exactly one
     * other occupant, and asking again for the same pair gives the existing one; a group needs a name.
     */
    public synchronized QBChatDialog createDialog(QBChatDialog request) throws QBResponseException {
        int me = requireSession();
        if (request.getType() == null) {
            throw error(422, "Type can't be blank");
        }
        List<Integer> occupants = new ArrayList<>();
        if (request.getType() != QBDialogType.PUBLIC_GROUP) {
            occupants.add(me);
            for (Integer id : request.getOccupants()) {
                if (!occupants.contains(id)) {
                    occupants.add(id);
                }
            }
        }
        if (request.getType() == QBDialogType.PRIVATE) {
            if (occupants.size() != 2) {
                throw error(422, "A private dialog needs exactly one other occupant");
            }
            for (QBChatDialog d : dialogs.values()) {
                if (d.getType() == QBDialogType.PRIVATE && new HashSet<>(d.getOccupants()).equals(new HashSet<>(occupants))) {
                    set(hidden, d.getDialogId()).remove(me);
                    return view(d, me);
                }
            }
        } else if (request.getName() == null || request.getName().isEmpty()) {
            throw error(422, "Name can't be blank");
        }
        QBChatDialog dialog = new QBChatDialog();
        dialog.setDialogId(newId());
        dialog.setType(request.getType());
        dialog.setName(request.getName());
        dialog.setOccupantsIds(occupants);
        dialog.setUserId(me);
        if (dialog.getType() != QBDialogType.PRIVATE) {
            dialog.setRoomJid(dialog.getDialogId() + "@muc.chat.local");
        }
        dialog.setCreatedAt(new Date());
        dialog.setUpdatedAt(dialog.getCreatedAt());
        dialogs.put(dialog.getDialogId(), dialog);
        return view(dialog, me);
    }

    public synchronized QBChatDialog getDialog(String dialogId) throws QBResponseException {
        int me = requireSession();
        QBChatDialog dialog = dialogOrNotFound(dialogId);
        if (!visible(dialog, me)) {
            throw error(404, "Entity you are looking for was not found");
        }
        return view(dialog, me);
    }

    public synchronized ArrayList<QBChatDialog> getDialogs(QBDialogType type, QBRequestGetBuilder builder)
            throws QBResponseException {
        int me = requireSession();
        List<QBChatDialog> list = new ArrayList<>();
        for (QBChatDialog d : dialogs.values()) {
            if (d.getType() == type && visible(d, me)) {
                list.add(view(d, me));
            }
        }
        return builder.apply(list, field -> {
            switch (field) {
                case "last_message_date_sent":
                    return Comparator.comparingLong(QBChatDialog::getLastMessageDateSent);
                case "created_at":
                    return Comparator.comparing(QBChatDialog::getCreatedAt);
                case "updated_at":
                    return Comparator.comparing(QBChatDialog::getUpdatedAt);
                default:
                    return (a, b) -> 0;
            }
        });
    }

    /** Renames the group to the dialog's name and adds/removes occupants; only the owner removes others. */
    public synchronized QBChatDialog updateDialog(QBChatDialog request, QBDialogRequestBuilder builder)
            throws QBResponseException {
        int me = requireSession();
        QBChatDialog dialog = dialogOrNotFound(request.getDialogId());
        if (!dialog.getOccupants().contains(me) && !Objects.equals(dialog.getUserId(), me)) {
            throw error(403, "You don't have appropriate permissions to perform this operation");
        }
        if (dialog.getType() == QBDialogType.PRIVATE) {
            throw error(422, "A private dialog can't be updated");
        }
        for (Integer id : builder.getRemovedUsers()) {
            if (id != me && !Objects.equals(dialog.getUserId(), me)) {
                throw error(403, "Only the owner can remove other occupants");
            }
        }
        if (request.getName() != null) {
            dialog.setName(request.getName());
        }
        for (Integer id : builder.getAddedUsers()) {
            if (!dialog.getOccupants().contains(id)) {
                dialog.getOccupants().add(id);
            }
        }
        dialog.getOccupants().removeAll(builder.getRemovedUsers());
        for (Integer id : builder.getRemovedUsers()) {
            set(joined, dialog.getDialogId()).remove(id);
        }
        dialog.setUpdatedAt(new Date());
        return view(dialog, me);
    }

    /** Force: the owner deletes it with its messages for everyone; else it is hidden for the user until a new message. */
    public synchronized void deleteDialog(String dialogId, boolean force) throws QBResponseException {
        int me = requireSession();
        QBChatDialog dialog = dialogOrNotFound(dialogId);
        if (!visible(dialog, me)) {
            throw error(404, "Entity you are looking for was not found");
        }
        if (!force) {
            set(hidden, dialogId).add(me);
            return;
        }
        if (!Objects.equals(dialog.getUserId(), me)) {
            throw error(403, "Only the owner can delete a dialog for everyone");
        }
        dialogs.remove(dialogId);
        messages.removeIf(m -> dialogId.equals(m.getDialogId()));
        joined.remove(dialogId);
        hidden.remove(dialogId);
    }

    // ---- REST: messages

    private List<QBChatMessage> visibleMessages(String dialogId, int user) {
        List<QBChatMessage> out = new ArrayList<>();
        for (QBChatMessage m : messages) {
            if (dialogId.equals(m.getDialogId()) && !set(hidden, m.getId()).contains(user)) {
                out.add(m);
            }
        }
        return out;
    }

    private QBChatDialog memberDialog(String dialogId, int user) throws QBResponseException {
        QBChatDialog dialog = dialogOrNotFound(dialogId);
        if (!member(dialog, user)) {
            throw error(403, "You don't have appropriate permissions to perform this operation");
        }
        return dialog;
    }

    public synchronized ArrayList<QBChatMessage> getMessages(String dialogId, QBRequestGetBuilder builder)
            throws QBResponseException {
        int me = requireSession();
        memberDialog(dialogId, me);
        List<QBChatMessage> list = new ArrayList<>();
        for (QBChatMessage m : visibleMessages(dialogId, me)) {
            list.add(copy(m));
        }
        return builder.apply(list, field -> "date_sent".equals(field)
                ? Comparator.comparingLong(QBChatMessage::getDateSent) : (a, b) -> 0);
    }

    public synchronized int countMessages(String dialogId) throws QBResponseException {
        int me = requireSession();
        memberDialog(dialogId, me);
        return visibleMessages(dialogId, me).size();
    }

    /** New text (the sender only), and/or marks it read or delivered by the signed-in user. */
    public synchronized void updateMessage(String messageId, String dialogId, QBMessageUpdateBuilder builder)
            throws QBResponseException {
        int me = requireSession();
        memberDialog(dialogId, me);
        QBChatMessage message = null;
        for (QBChatMessage m : messages) {
            if (m.getId().equals(messageId) && dialogId.equals(m.getDialogId())) {
                message = m;
            }
        }
        if (message == null) {
            throw error(404, "Entity you are looking for was not found");
        }
        if (builder.getText() != null) {
            if (!Objects.equals(message.getSenderId(), me)) {
                throw error(403, "Only the sender can edit a message");
            }
            message.setBody(builder.getText());
        }
        if (builder.isRead() && !message.getReadIds().contains(me)) {
            message.getReadIds().add(me);
        }
        if (builder.isDelivered() && !message.getDeliveredIds().contains(me)) {
            message.getDeliveredIds().add(me);
        }
    }

    /** Force: the sender deletes them for everyone; else they are hidden for the signed-in user. */
    public synchronized void deleteMessages(Set<String> messageIds, boolean force) throws QBResponseException {
        int me = requireSession();
        List<QBChatMessage> found = new ArrayList<>();
        for (QBChatMessage m : messages) {
            if (messageIds.contains(m.getId())) {
                found.add(m);
            }
        }
        if (found.size() != messageIds.size()) {
            throw error(404, "Entity you are looking for was not found");
        }
        for (QBChatMessage m : found) {
            if (force && !Objects.equals(m.getSenderId(), me)) {
                throw error(403, "Only the sender can delete a message for everyone");
            }
        }
        for (Iterator<QBChatMessage> it = messages.iterator(); it.hasNext(); ) {
            QBChatMessage m = it.next();
            if (found.contains(m)) {
                if (force) {
                    it.remove();
                } else {
                    set(hidden, m.getId()).add(me);
                }
            }
        }
    }

    // ---- push events

    /** Records a push event for its users (no push server runs here). */
    public synchronized QBEvent createEvent(QBEvent event) throws QBResponseException {
        requireSession();
        if (event.getUserIds() == null || event.getUserIds().isEmpty()) {
            throw error(422, "User ids can't be blank");
        }
        if (event.getMessage() == null || event.getMessage().isEmpty()) {
            throw error(422, "Message can't be blank");
        }
        event.setId(nextEventId++);
        events.add(event);
        return event;
    }
}
