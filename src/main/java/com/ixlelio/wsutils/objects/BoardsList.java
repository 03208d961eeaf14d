/*
 * Wraps the user's boards; getBoards returns a new empty list when the field is null, so it never
 * returns null.
 */
package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * The boards of the user.
 */
public class BoardsList {

    private static final String TAG = BoardsList.class.getName();

    private ArrayList<Board> boards = new ArrayList<>();

    public ArrayList<Board> getBoards() {
        return boards == null ? new ArrayList<>() : boards;
    }
}
