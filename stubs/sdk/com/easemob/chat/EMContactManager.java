/* Stand-in for Easemob's chat SDK and its server (not served): each user's contacts, in memory. */
package com.easemob.chat;

import android.util.Log;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();
    private final Map<String, Set<String>> contacts = new HashMap<>();

    public static EMContactManager getInstance() {
        return instance;
    }

    /**
     * The contact is added at once and only on this side, whereas the real SDK sends the reason
     * with an invitation that the other user must accept.
     */
    public synchronized void addContact(String username, String reason) throws EaseMobException {
        Set<String> own = contacts();
        if (!EMChatManager.getInstance().accounts.containsKey(username)) throw new EaseMobException("user not found: " + username);
        own.add(username);
        Log.i("EMContactManager", EMChatManager.getInstance().user + " added " + username + ": " + reason);
    }

    public synchronized List<String> getContactUserNames() throws EaseMobException {
        return new ArrayList<>(contacts());
    }

    private Set<String> contacts() throws EaseMobException {
        String user = EMChatManager.getInstance().user;
        if (user == null) throw new EaseMobException("not logged in");
        return contacts.computeIfAbsent(user, u -> new TreeSet<>());
    }
}
