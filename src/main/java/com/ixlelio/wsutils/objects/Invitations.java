package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * The invitations of the user: each names the object it invites to and the key that redeems it.
 */
public class Invitations {

    private static final String TAG = Invitations.class.getName();

    private ArrayList<Invitation> invitations = new ArrayList<>();

    public static class Invitation {
        private String key = "";
        private String object = "";
        private String object_id = "";
        private String title = "";
    }
}
