package com.ixlelio.wsutils.objects;

/**
 * Settings of the camera screen, handed over in the intent that opens it.
 */
public class RemoteSettings {

    private static final String TAG = RemoteSettings.class.getName();

    /**
     * Where the pictures go, and how they are sized and compressed.
     */
    private String container = "";
    private int target_size = 400;
    private int quality = 90;
    private float ratio = 1.f;
    private String auto_feature = "0";

    public String getContainer() {
        return container == null ? "" : container;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public int getTarget_size() {
        return target_size;
    }

    public int getQuality() {
        return quality;
    }

    public float getRatio() {
        return ratio;
    }

    public String getAuto_feature() {
        return auto_feature == null ? "0" : auto_feature;
    }
}
