/*
 * Holds four permission flags for an object, each false by default and readable only through its
 * can-method. Channel.getScopes hands out a fresh all-denied instance when none is set.
 */
package com.ixlelio.wsutils.objects;

/**
 * What the user may do with an object. Everything is denied until the server grants it.
 */
public class Scopes {

    private static final String TAG = Scopes.class.getName();

    private boolean read = false;
    private boolean write = false;
    private boolean delete = false;
    private boolean invite = false;

    public boolean canDelete() {
        return delete;
    }

    public boolean canInvite() {
        return invite;
    }

    public boolean canRead() {
        return read;
    }

    public boolean canWrite() {
        return write;
    }

    @Override
    public String toString() {
        // Renders each flag in quotes, e.g. read='true'.
        return "Scopes {" +
                "read='" + read + '\'' +
                ", write='" + write + '\'' +
                ", delete='" + delete + '\'' +
                ", invite='" + invite + '\'' +
                '}';
    }
}
