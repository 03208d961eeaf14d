package com.ixlelio.wsutils.objects;

/**
 * An entry of the timeline, handed back by a screen as its result.
 */
public class TimelineObject {

    private static final String TAG = TimelineObject.class.getName();
}
