package com.ixlelio.wsutils.objects;

/**
 * A comment on a post.
 */
public class Comment {

    private static final String TAG = Comment.class.getName();
}
