// Stand-in for com.hyphenate.chat.EMClient (EaseMob IM SDK): no IM server; one in-memory chat manager.
// The signed-in user name is set with setCurrentUser (nothing in the app signs in to IM).
package com.hyphenate.chat;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** Stand-in hook: the user IM messages are sent from. */
    public void setCurrentUser(String user) {
        this.currentUser = user;
    }

    /** Signs out: no current user, and the in-memory conversations are dropped. */
    public void logout(boolean unbindToken) {
        currentUser = null;
        chatManager.clear();
    }
}
