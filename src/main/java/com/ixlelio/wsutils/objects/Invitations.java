/*
 * Holds the user's invitations as a list of Invitation records. The list getter and every record
 * getter replace null with an empty value, so callers can iterate and compare without null checks.
 */
package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * The invitations of the user: each names the object it invites to and the key that redeems it.
 */
public class Invitations {

    private static final String TAG = Invitations.class.getName();

    private ArrayList<Invitation> invitations = new ArrayList<>();

    public ArrayList<Invitation> getInvitations() {
        // A null list yields a new empty list on each call, so items added to it are not kept.
        return invitations == null ? new ArrayList<>() : invitations;
    }

    public static class Invitation {
        private String key = "";
        private String object = "";
        private String object_id = "";
        private String title = "";

        public String getKey() {
            return key == null ? "" : key;
        }

        public String getObject() {
            return object == null ? "" : object;
        }

        public String getObject_id() {
            return object_id == null ? "" : object_id;
        }

        public String getTitle() {
            return title == null ? "" : title;
        }
    }
}
