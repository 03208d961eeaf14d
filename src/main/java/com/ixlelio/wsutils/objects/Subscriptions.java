/*
 * Holds the user's subscriptions, each naming an object kind, its id and a title. The list getter
 * and every record getter replace null with an empty value.
 */
package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * The objects the user is subscribed to.
 */
public class Subscriptions {

    private static final String TAG = Subscriptions.class.getName();

    private ArrayList<Subscription> subscriptions = new ArrayList<>();

    public ArrayList<Subscription> getSubscriptions() {
        // A null list gives a new empty list per call, so changes to it are lost.
        return subscriptions == null ? new ArrayList<>() : subscriptions;
    }

    public static class Subscription {
        private String object = "";
        private String object_id = "";
        private String title = "";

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
