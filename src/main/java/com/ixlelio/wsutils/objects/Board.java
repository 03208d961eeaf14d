/*
 * Holds one board's id, title and posts as parsed data; the getters return an empty string in
 * place of a null id or title.
 */
package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * A board of posts.
 */
public class Board {

    private static final String TAG = Board.class.getName();

    private String id = "";
    private String title = "";
    private ArrayList<Post> posts = new ArrayList<>();

    public String getId() {
        return id == null ? "" : id;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }
}
