/*
 * Holds one chat message; its getters turn a null message or username into an empty string, so
 * callers need no null check.
 */
package com.ixlelio.wsutils.objects;

/**
 * A message of a chat.
 */
public class ChatMessage {

    private static final String TAG = ChatMessage.class.getName();

    private String id = "";
    private String message = "";
    private String username = "";
    private long timestamp = 0;

    public String getMessage() {
        return message == null ? "" : message;
    }

    public String getUsername() {
        return username == null ? "" : username;
    }
}
