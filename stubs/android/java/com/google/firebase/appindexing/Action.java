/*
 * Stand-in for Firebase App Indexing's Action (com.google.firebase:firebase-appindexing), which is
 * not available to this build. Only the members the app calls: Action.Builder with its type,
 * setObject and build. Without the indexing service nothing reads the action, so it holds nothing.
 */
package com.google.firebase.appindexing;

public class Action {

    private Action() {
    }

    public static class Builder {

        public Builder(String type) {
        }

        public Builder setObject(String name, String url) {
            return this;
        }

        public Action build() {
            return new Action();
        }
    }
}
