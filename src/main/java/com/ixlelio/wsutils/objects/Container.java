package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * A container of posts, e.g. the result of a search.
 */
public class Container {

    private static final String TAG = Container.class.getName();

    private String id = "";
    private String title = "";
    private ArrayList<Post> posts = new ArrayList<>();

    /**
     * When no posts are set, a fresh empty list is returned on each call.
     */
    public ArrayList<Post> getPosts() {
        return posts == null ? new ArrayList<Post>() : posts;
    }

    @Override
    public String toString() {
        return "Container {" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", posts='" + posts + '\'' +
                '}';
    }
}
