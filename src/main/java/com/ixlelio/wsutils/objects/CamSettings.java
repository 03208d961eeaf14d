/*
 * Carries one camera shot's parameters through Gson. Plain fields map by name, while the Matrix
 * and File fields use their own adapters and serialize as a nine-number array and a path string.
 * String getters turn null into an empty string, or "0" for auto_feature, so a JSON null or a null
 * passed to a setter reads back as the default. Setters store what they get without checks. Fields
 * absent from the JSON keep their initial values, because Gson builds the object through its
 * no-argument constructor.
 */
package com.ixlelio.wsutils.objects;

import android.graphics.Matrix;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;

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
    @JsonAdapter(MatrixAdapter.class)
    private Matrix matrix;
    @JsonAdapter(FileAdapter.class)
    private File overlay_file;
    private String container = "";
    private int origin_width = 0;
    private int origin_height = 0;
    private int target_width = 0;
    private int target_height = 0;
    /**
     * The defaults that differ from zero are target size 400, quality 100, ratio 1 and
     * auto_feature "0".
     */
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

    public String getAuto_feature() {
        // Null reads as "0", the same as the field's default.
        return auto_feature == null ? "0" : auto_feature;
    }

    public void setCamera_id(int camera_id) {
        this.camera_id = camera_id;
    }

    public void setDisplay_orientation(int display_orientation) {
        this.display_orientation = display_orientation;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setOverlay_file(File overlay_file) {
        this.overlay_file = overlay_file;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public void setOrigin_width(int origin_width) {
        this.origin_width = origin_width;
    }

    public void setOrigin_height(int origin_height) {
        this.origin_height = origin_height;
    }

    public void setTarget_width(int target_width) {
        this.target_width = target_width;
    }

    public void setTarget_height(int target_height) {
        this.target_height = target_height;
    }

    public void setTarget_size(int target_size) {
        this.target_size = target_size;
    }

    public void setMessage_key(String message_key) {
        this.message_key = message_key;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setAuto_feature(String auto_feature) {
        this.auto_feature = auto_feature;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * A matrix travels as its nine values.
     */
    static class MatrixAdapter extends TypeAdapter<Matrix> {
        @Override
        public void write(JsonWriter out, Matrix matrix) throws IOException {
            if (matrix == null) {
                out.nullValue();
                return;
            }
            // Android's Matrix reports its nine entries row by row, so the identity matrix writes
            // as [1,0,0,0,1,0,0,0,1].
            float[] values = new float[9];
            matrix.getValues(values);
            out.beginArray();
            for (float value : values) {
                out.value(value);
            }
            out.endArray();
        }

        @Override
        public Matrix read(JsonReader in) throws IOException {
            // A JSON null reads back as a null matrix, the counterpart of the null case in write.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            float[] values = new float[9];
            int i = 0;
            in.beginArray();
            // Every element is consumed so that endArray finds the array's end. Values past the
            // ninth are dropped, and a short array leaves the rest at zero, so [1,0,0,0,1,0] gives
            // a last row of zeros.
            while (in.hasNext()) {
                // nextDouble yields a double, which is narrowed to the float that Matrix stores.
                float value = (float) in.nextDouble();
                if (i < values.length) {
                    values[i++] = value;
                }
            }
            in.endArray();
            Matrix matrix = new Matrix();
            matrix.setValues(values);
            return matrix;
        }
    }

    /**
     * A file travels as its path.
     */
    static class FileAdapter extends TypeAdapter<File> {
        @Override
        public void write(JsonWriter out, File file) throws IOException {
            if (file == null) {
                out.nullValue();
            } else {
                // A relative file is written as its absolute path, resolved against the current
                // working directory.
                out.value(file.getAbsolutePath());
            }
        }

        @Override
        public File read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // The path is used exactly as read, with no check that the file exists.
            return new File(in.nextString());
        }
    }
}
