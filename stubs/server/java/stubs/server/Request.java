/*
 * Stand-in for the app's own backend server, which is not part of this project.
 * One HTTP request as the stand-in sees it: prefix, path, query, form fields and uploaded files.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request.read builds a Request from an HttpExchange. The decoded path's non-empty parts become
 * the prefix and the remaining segments, and the raw query is parsed into query. The whole body is
 * then read and parsed in one of two ways: as multipart when the Content-Type says so (field parts
 * go to form, parts with a filename to files), or otherwise as "&"-separated pairs into form. Each
 * map keeps the first value of a repeated name. Values that fail URL decoding are kept raw. param
 * and anyParam return "" rather than null, so handlers never test for absence.
 */
final class Request {

    /** A file part of a multipart body. */
    static final class Upload {
        final String filename;
        final String contentType;
        final byte[] bytes;

        Upload(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final String method;
    /** First path segment: api, cache, share, legacy, pull, click, account or media. */
    final String prefix;
    /** The rest of the path, "//" collapsed, without leading or trailing "/". */
    final String path;
    final List<String> segments;
    /** "METHOD /path?query" with the decoded query; what requests() lists. */
    final String logLine;
    final Map<String, String> query = new LinkedHashMap<>();
    final Map<String, String> form = new LinkedHashMap<>();
    final Map<String, Upload> files = new LinkedHashMap<>();

    private Request(String method, String decodedPath, String rawQuery, String decodedQuery) {
        this.method = method;
        List<String> parts = new ArrayList<>();
        for (String s : decodedPath.split("/")) {
            if (!s.isEmpty()) {
                parts.add(s);
            }
        }
        this.prefix = parts.isEmpty() ? "" : parts.get(0);
        this.segments = parts.isEmpty() ? parts : new ArrayList<>(parts.subList(1, parts.size()));
        this.path = String.join("/", segments);
        this.logLine = method + " /" + String.join("/", parts) + (decodedQuery != null ? "?" + decodedQuery : "");
        if (rawQuery != null) {
            parsePairs(rawQuery, query);
        }
    }

    static Request read(HttpExchange ex) throws IOException {
        Request r = new Request(ex.getRequestMethod().toUpperCase(), ex.getRequestURI().getPath(),
                ex.getRequestURI().getRawQuery(), ex.getRequestURI().getQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                r.parseMultipart(body, boundaryOf(type));
            } else {
                parsePairs(new String(body, StandardCharsets.UTF_8), r.form);
            }
        }
        return r;
    }

    String seg(int i) {
        return i < segments.size() ? segments.get(i) : "";
    }

    /** A form field, else the query parameter of that name, else "". */
    String param(String name) {
        String v = form.get(name);
        if (v == null || v.isEmpty()) {
            v = query.get(name);
        }
        return v == null ? "" : v;
    }

    /** The first non-empty of the named parameters. */
    String anyParam(String... names) {
        for (String n : names) {
            String v = param(n);
            if (!v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    /** Splits on "&" and the first "="; the first value of a repeated name wins. */
    private static void parsePairs(String raw, Map<String, String> into) {
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decodeIfValid(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decodeIfValid(pair.substring(eq + 1));
            into.putIfAbsent(k, v);
        }
    }

    /** The app sends query values unencoded, so a value that is no valid encoding is kept as it is. */
    static String decodeIfValid(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static String boundaryOf(String contentType) {
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        return "";
    }

    private void parseMultipart(byte[] body, String boundary) {
        if (boundary.isEmpty()) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            addPart(Arrays.copyOfRange(body, start, Math.max(start, end)));
            pos = next;
        }
    }

    private void addPart(byte[] part) {
        int headEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (headEnd < 0) {
            return;
        }
        String head = new String(part, 0, headEnd, StandardCharsets.UTF_8);
        byte[] data = Arrays.copyOfRange(part, headEnd + 4, part.length);
        String name = null;
        String filename = null;
        String contentType = "application/octet-stream";
        for (String line : head.split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                filename = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                contentType = line.substring("content-type:".length()).trim();
            }
        }
        if (name == null) {
            return;
        }
        if (filename != null) {
            files.putIfAbsent(name, new Upload(filename, contentType, data));
        } else {
            form.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String header, String key) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
