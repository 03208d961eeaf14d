package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * The objects the user is subscribed to.
 */
public class Subscriptions {

    private static final String TAG = Subscriptions.class.getName();

    private ArrayList<Subscription> subscriptions = new ArrayList<>();

    public static class Subscription {
        private String object = "";
        private String object_id = "";
        private String title = "";
    }
}
