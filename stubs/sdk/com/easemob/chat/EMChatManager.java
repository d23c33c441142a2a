/*
 * Stand-in for Easemob's chat SDK and its server (not served): accounts, the logged-in user and
 * the conversations are kept in memory.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<Set<String>, EMConversation> conversations = new HashMap<>();
    volatile String user;

    public static EMChatManager getInstance() {
        return instance;
    }

    public void createAccountOnServer(String username, String pwd) throws EaseMobException {
        if (accounts.putIfAbsent(username, pwd) != null) throw new EaseMobException("user already exists: " + username);
    }

    /**
     * The callback runs at once on the calling thread here, whereas the real SDK logs in in the
     * background and calls back from another thread.
     */
    public void login(String username, String pwd, EMCallBack callback) {
        String known = accounts.get(username);
        if (known == null) callback.onError(404, "user not found: " + username);
        else if (!known.equals(pwd)) callback.onError(401, "wrong password");
        else {
            user = username;
            callback.onSuccess();
        }
    }

    public void logout() {
        user = null;
    }

    public synchronized EMConversation getConversation(String username) {
        return conversations.computeIfAbsent(new HashSet<>(Arrays.asList(user, username)), k -> new EMConversation());
    }

    public synchronized void sendMessage(EMMessage message) throws EaseMobException {
        if (user == null) throw new EaseMobException("not logged in");
        message.from = user;
        getConversation(message.to).messages.add(message);
    }
}
