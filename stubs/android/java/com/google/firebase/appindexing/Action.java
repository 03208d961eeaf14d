/*
 * Stand-in for Firebase App Indexing's Action (com.google.firebase:firebase-appindexing), which is
 * not available to this build. Only the members the app calls: an action of a type about one
 * named object with its url, built with Action.Builder.
 */
package com.google.firebase.appindexing;

public class Action {

    private final String type;
    private final String name;
    private final String url;

    private Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return type + " " + name + " " + url;
    }

    public static class Builder {

        private final String type;
        private String name;
        private String url;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(String name, String url) {
            this.name = name;
            this.url = url;
            return this;
        }

        public Action build() {
            return new Action(type, name, url);
        }
    }
}
