/* Stand-in for Easemob's chat SDK (not served): a text message. */
package com.easemob.chat;

public class EMMessage {
    String from, to, text;

    public static EMMessage createTxtSendMessage(String content, String username) {
        EMMessage m = new EMMessage();
        m.text = content;
        m.to = username;
        return m;
    }

    public String getFrom() {
        return from;
    }

    public String getText() {
        return text;
    }
}
