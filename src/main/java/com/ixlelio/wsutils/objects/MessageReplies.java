package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * A message with its replies.
 */
public class MessageReplies {

    private static final String TAG = MessageReplies.class.getName();

    private Message message;
    private ArrayList<Reply> replies = new ArrayList<>();

    public Message getMessage() {
        return message;
    }

    /**
     * When no replies are set, a fresh empty list is returned on each call.
     */
    public ArrayList<Reply> getReplies() {
        return replies == null ? new ArrayList<Reply>() : replies;
    }
}
