package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * A channel with its messages. type "N" is a normal channel; location tells whether messages
 * carry the user's location.
 */
public class Channel {

    private static final String TAG = Channel.class.getName();

    private String id = "";
    private String channel = "";
    private String title = "";
    private String type = "";
    private boolean location = false;
    private ArrayList<Message> objects = new ArrayList<>();
    private Scopes scopes;
    private Settings settings;
    /**
     * The message the user was at when a login was asked for.
     */
    private String currentmessagekey = "";

    /**
     * The key of the channel (its public id), used in requests.
     */
    public String getChannel() {
        return channel == null ? "" : channel;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public boolean getLocation() {
        return location;
    }

    public ArrayList<Message> getObjects() {
        return objects;
    }

    /**
     * When scopes is null, each call returns a new Scopes, which denies everything.
     */
    public Scopes getScopes() {
        return scopes == null ? new Scopes() : scopes;
    }

    public Settings getSettings() {
        return settings == null ? new Settings() : settings;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setCurrentMessageKey(String currentmessagekey) {
        this.currentmessagekey = currentmessagekey;
    }

    public void setObjects(ArrayList<Message> objects) {
        this.objects = objects;
    }

    public static class Settings {
        private General general;

        public General getGeneral() {
            return general == null ? new General() : general;
        }
    }

    public static class General {
        /**
         * 1 turns voting on.
         */
        private int voting = 0;

        public int getVoting() {
            return voting;
        }
    }
}
