package com.ixlelio.wsutils.objects;

/**
 * Server answer to a vote, like, follow or flag. An empty error means success; count is the new
 * total.
 */
public class Interaction {

    private static final String TAG = Interaction.class.getName();

    private String error = "";
    private int count = 0;

    public int getCount() {
        return count;
    }

    public String getError() {
        return error == null ? "" : error;
    }

    @Override
    public String toString() {
        return "Interaction {" +
                "error='" + error + '\'' +
                ", count='" + count + '\'' +
                '}';
    }
}
