package com.ixlelio.wsutils.objects;

import android.graphics.Matrix;

import java.io.File;

/**
 * Settings of one shot of the camera, handed to the image processing worker as JSON: the camera,
 * the overlay, the source and target sizes and where the image goes.
 */
public class CamSettings {

    private static final String TAG = CamSettings.class.getName();

    private int camera_id = 0;
    private int display_orientation = 0;
    private String description = "";
    private String screen_name = "";
    private String tag = "";
    private Matrix matrix;
    private File overlay_file;
    private String container = "";
    private int origin_width = 0;
    private int origin_height = 0;
    private int target_width = 0;
    private int target_height = 0;
    private int target_size = 400;
    private String message_key = "";
    private String object_type = "";
    private int mode = 0;
    private String auto_feature = "0";
    private float ratio = 1.f;
    private String color = "";
    private int quality = 100;

    public int getCamera_id() {
        return camera_id;
    }

    public String getColor() {
        return color == null ? "" : color;
    }

    public String getContainer() {
        return container == null ? "" : container;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public int getDisplay_orientation() {
        return display_orientation;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public String getMessage_key() {
        return message_key == null ? "" : message_key;
    }

    public int getMode() {
        return mode;
    }

    public String getObject_type() {
        return object_type == null ? "" : object_type;
    }

    public int getOrigin_height() {
        return origin_height;
    }

    public int getOrigin_width() {
        return origin_width;
    }

    public File getOverlay_file() {
        return overlay_file;
    }

    public int getQuality() {
        return quality;
    }

    public float getRatio() {
        return ratio;
    }

    public String getScreen_name() {
        return screen_name == null ? "" : screen_name;
    }

    public String getTag() {
        return tag == null ? "" : tag;
    }

    public int getTarget_height() {
        return target_height;
    }

    public int getTarget_size() {
        return target_size;
    }

    public int getTarget_width() {
        return target_width;
    }

    public String isAuto_feature() {
        return auto_feature == null ? "0" : auto_feature;
    }
}
