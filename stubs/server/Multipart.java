// Stand-in for the app's HR server (the real one cannot be had here): multipart/form-data parser.
package server;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Minimal multipart/form-data parser, enough for what httpmime's MultipartEntity sends: file parts
 * (filename, Content-Type, binary transfer encoding) and string parts (their own charset).
 */
final class Multipart {

    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;

        boolean isFile() {
            return filename != null;
        }

        String text() {
            Charset cs = StandardCharsets.UTF_8;
            String ct = contentType == null ? "" : contentType;
            String c = param(ct, "charset");
            if (c != null) {
                try {
                    cs = Charset.forName(c);
                } catch (RuntimeException ignored) {
                    // keep UTF-8
                }
            }
            return new String(data, cs);
        }
    }

    final List<Part> parts = new ArrayList<>();

    List<Part> files(String name) {
        List<Part> out = new ArrayList<>();
        for (Part p : parts) {
            if (p.isFile() && (name == null || name.equals(p.name))) {
                out.add(p);
            }
        }
        return out;
    }

    String field(String name) {
        for (Part p : parts) {
            if (!p.isFile() && name.equals(p.name)) {
                return p.text();
            }
        }
        return null;
    }

    /** Reads a parameter such as boundary or charset from a header value. */
    static String param(String header, String key) {
        if (header == null) {
            return null;
        }
        for (String piece : header.split(";")) {
            String t = piece.trim();
            int eq = t.indexOf('=');
            if (eq > 0 && t.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = t.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    /** Parses the body; throws IllegalArgumentException when it is not multipart/form-data. */
    static Multipart parse(String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            throw new IllegalArgumentException("not a multipart request");
        }
        String boundary = param(contentType, "boundary");
        if (boundary == null || boundary.isEmpty()) {
            throw new IllegalArgumentException("multipart boundary missing");
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Multipart mp = new Multipart();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int p = pos + delim.length;
            if (p + 1 < body.length && body[p] == '-' && body[p + 1] == '-') {
                break; // closing delimiter
            }
            p = skipLineEnd(body, p);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), p);
            int sepLen = 4;
            if (headerEnd < 0) {
                headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), p);
                sepLen = 2;
            }
            if (headerEnd < 0) {
                break;
            }
            String headers = new String(body, p, headerEnd - p, StandardCharsets.UTF_8);
            int dataStart = headerEnd + sepLen;
            int next = indexOf(body, delim, dataStart);
            if (next < 0) {
                break;
            }
            int dataEnd = next;
            if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
                dataEnd -= 2;
            } else if (dataEnd >= 1 && body[dataEnd - 1] == '\n') {
                dataEnd -= 1;
            }
            Part part = new Part();
            for (String line : headers.split("\r?\n")) {
                int c = line.indexOf(':');
                if (c <= 0) {
                    continue;
                }
                String hn = line.substring(0, c).trim().toLowerCase(Locale.ROOT);
                String hv = line.substring(c + 1).trim();
                if (hn.equals("content-disposition")) {
                    part.name = param(hv, "name");
                    part.filename = param(hv, "filename");
                } else if (hn.equals("content-type")) {
                    part.contentType = hv;
                }
            }
            part.data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, part.data, 0, part.data.length);
            mp.parts.add(part);
            pos = next;
        }
        return mp;
    }

    private static int skipLineEnd(byte[] b, int p) {
        if (p < b.length && b[p] == '\r') {
            p++;
        }
        if (p < b.length && b[p] == '\n') {
            p++;
        }
        return p;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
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

    /** Keeps only the last path element of an uploaded file name. */
    static String baseName(String filename) {
        if (filename == null || filename.isEmpty()) {
            return "upload.bin";
        }
        String n = filename.replace('\\', '/');
        n = n.substring(n.lastIndexOf('/') + 1);
        return n.isEmpty() ? "upload.bin" : n;
    }

    static Map<String, String> fields(Multipart mp) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Part p : mp.parts) {
            if (!p.isFile()) {
                m.put(p.name, p.text());
            }
        }
        return m;
    }
}
