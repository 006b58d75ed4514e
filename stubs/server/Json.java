// Stand-in for the app's HR server (the real one cannot be had here): shared JSON helpers.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/** Small helpers around fastjson 1.x used by the stand-in server. */
final class Json {
    private Json() {
    }

    /** An ordered object from alternating keys and values; null values are left out. */
    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.put(String.valueOf(kv[i]), kv[i + 1]);
            }
        }
        return o;
    }

    static JSONArray a() {
        return new JSONArray();
    }

    /** The {code, msg, detail} envelope the app parses into its Result class. */
    static byte[] envelope(int code, String msg, Object detail) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        if (detail != null) {
            o.put("detail", detail);
        }
        return JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8);
    }

    static byte[] error(String message) {
        return JSON.toJSONString(o("error", message)).getBytes(StandardCharsets.UTF_8);
    }

    /** Parses a JSON text; null for blank or unparseable text. */
    static Object parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return JSON.parse(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String str(JSONObject o, String key) {
        if (o == null) {
            return null;
        }
        Object v = o.get(key);
        return v == null ? null : String.valueOf(v);
    }

    static String str(JSONObject o, String key, String def) {
        String s = str(o, key);
        return s == null ? def : s;
    }

    static long lng(JSONObject o, String key, long def) {
        String s = str(o, key);
        try {
            return s == null || s.isEmpty() ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double dbl(Object v, double def) {
        if (v == null) {
            return def;
        }
        try {
            return Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean bool(JSONObject o, String key) {
        return o != null && "true".equalsIgnoreCase(str(o, key));
    }
}
