package com.ixlelio.gntutils;

/**
 * Page objects that a server item can point at.
 */
public class Pages {

    /**
     * A page as the server sends it: its type ("content" or "url") and the id of its data, the
     * shape that LinkResolver reads.
     */
    public static class WSPage {
        private String type;
        private Data data;

        public static class Data {
            private String id;
        }
    }
}
