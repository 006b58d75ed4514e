/* Stand-in for GrowingIO's analytics entry point (analytics, plain stand-in): nothing is sent; the
   configuration and the custom user variables are only kept in memory. */
package com.growingio.android.sdk.collection;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();

    private Configuration configuration;
    private final Map<String, String> customVariables = new HashMap<>();

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    /**
     * The application argument is ignored in this stub, unlike the real GrowingIO SDK, which uses
     * it to start tracking; here only the configuration is kept.
     */
    public static synchronized GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        INSTANCE.configuration = configuration;
        return INSTANCE;
    }

    public synchronized Configuration getConfiguration() {
        return configuration;
    }

    public GrowingIO setCS1(String key, String value) {
        return put(key, value);
    }

    public GrowingIO setCS2(String key, String value) {
        return put(key, value);
    }

    public GrowingIO setCS3(String key, String value) {
        return put(key, value);
    }

    public GrowingIO setCS4(String key, String value) {
        return put(key, value);
    }

    public GrowingIO setCS5(String key, String value) {
        return put(key, value);
    }

    public GrowingIO setCS6(String key, String value) {
        return put(key, value);
    }

    /** A null value clears the variable. */
    private synchronized GrowingIO put(String key, String value) {
        if (value == null) {
            customVariables.remove(key);
        } else {
            customVariables.put(key, value);
        }
        return this;
    }

}
