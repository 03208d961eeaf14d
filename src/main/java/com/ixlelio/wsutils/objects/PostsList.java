/*
 * Wraps a list of posts, which starts as an empty list.
 */
package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * A list of posts.
 */
public class PostsList {

    private static final String TAG = PostsList.class.getName();

    private ArrayList<Post> posts = new ArrayList<>();
}
