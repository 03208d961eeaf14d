package com.ixlelio.wsutils.objects;

/**
 * Settings of the camera screen, handed over in the intent that opens it.
 */
public class RemoteSettings {

    private static final String TAG = RemoteSettings.class.getName();
}
