/*
 * Builds a Volley POST whose whole multipart/form-data body is assembled in memory by getBody:
 * each text parameter as a part, then each existing file streamed in with a content type guessed
 * from its name, then a closing boundary. The boundary is a random UUID fixed for the request, and
 * getBodyContentType announces that same value, so both must come from mBoundary. The progress
 * listener hears once each time getBody runs, after the full body is built, with transferred equal
 * to total. The response is decoded with the charset from its headers and handed to the listener
 * on delivery.
 */
package com.ixlelio.gntutils.h;

import androidx.collection.ArrayMap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * A POST of multipart/form-data: the text parameters, then each file under its part name. The
 * response is handed over as text.
 */
public class MultipartRequest extends Request<String> {
    private static final String TAG = "com.ixlelio.gntutils.h.MultipartRequest";
    private static final String LINE_END = "\r\n";

    private final Response.Listener<String> mListener;
    private final Map<String, String> mParams;
    private final Map<String, File> mFiles;
    private final ProgressListener mProgressListener;
    private final String mBoundary = "----" + UUID.randomUUID().toString();

    /**
     * Told how many bytes of the body are written so far, of how many.
     */
    public interface ProgressListener {
        void onProgress(long transferred, long total);
    }

    public MultipartRequest(Response.ErrorListener errorListener, Response.Listener<String> listener, ArrayMap<String, String> params,
               ProgressListener progressListener, String url, ArrayMap<String, File> files) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        // Null maps become empty ones, so getBody can loop over both without checks; maps that are
        // given are used as they are, not copied.
        mParams = params == null ? new ArrayMap<>() : params;
        mFiles = files == null ? new ArrayMap<>() : files;
        mProgressListener = progressListener;
    }

    /**
     * The same request with the arguments in another order; it only forwards to the main
     * constructor.
     */
    public MultipartRequest(Response.ErrorListener errorListener, Response.Listener<String> listener, ArrayMap<String, File> files,
               ArrayMap<String, String> params, ProgressListener progressListener, String url) {
        this(errorListener, listener, params, progressListener, url, files);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                write(body, "--" + mBoundary + LINE_END);
                write(body, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END + LINE_END);
                // A null value is sent as an empty field rather than as the text null.
                write(body, (param.getValue() == null ? "" : param.getValue()) + LINE_END);
            }
            for (Map.Entry<String, File> file : mFiles.entrySet()) {
                // Null entries and paths that are not regular files, such as directories or
                // missing files, are left out without notice.
                if (file.getValue() == null || !file.getValue().isFile()) {
                    continue;
                }
                String type = URLConnection.guessContentTypeFromName(file.getValue().getName());
                write(body, "--" + mBoundary + LINE_END);
                write(body, "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                        + file.getValue().getName() + "\"" + LINE_END);
                // Names with no known extension fall back to application/octet-stream.
                write(body, "Content-Type: " + (type == null ? "application/octet-stream" : type) + LINE_END + LINE_END);
                try (InputStream in = new FileInputStream(file.getValue())) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        body.write(buffer, 0, read);
                    }
                }
                write(body, LINE_END);
            }
            write(body, "--" + mBoundary + "--" + LINE_END);
        } catch (IOException e) {
            // Volley's getBody may only throw AuthFailureError, so a file that cannot be read is
            // reported as that type, with the IOException as cause.
            throw new AuthFailureError("Could not read a file to upload", e);
        }
        byte[] bytes = body.toByteArray();
        if (mProgressListener != null) {
            mProgressListener.onProgress(bytes.length, bytes.length);
        }
        return bytes;
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // Every header and text value is encoded as UTF-8; file bytes are copied unchanged.
        out.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            // parseCharset falls back to Volley's default charset when the headers name none; a
            // charset the platform does not support drops to the platform default below.
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            text = new String(response.data);
        }
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
