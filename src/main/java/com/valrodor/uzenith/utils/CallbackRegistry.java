package com.valrodor.uzenith.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps callbacks that cannot travel in an intent. The caller registers its callback and passes
 * only the returned id to the started page, which looks the callback up again by that id and
 * unregisters it once it has called back.
 */
public class CallbackRegistry {

    /**
     * A callback that waits in the registry for a page to report back.
     */
    public interface PendingCallback {
    }

    private static final CallbackRegistry INSTANCE = new CallbackRegistry();

    private final Map<String, PendingCallback> callbacks = new HashMap<String, PendingCallback>();
    private final AtomicLong nextId = new AtomicLong();

    private CallbackRegistry() {
    }

    public static CallbackRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the callback under a new id, unique for this process.
     * @return the id, or null for a null callback
     */
    public synchronized String register(PendingCallback callback) {
        if (callback == null) {
            return null;
        }
        String id = "callback_" + nextId.incrementAndGet() + "_" + System.currentTimeMillis();
        callbacks.put(id, callback);
        return id;
    }

    /**
     * The callback stays registered; null when the id is null or unknown.
     */
    public synchronized PendingCallback getCallback(String id) {
        if (id == null) {
            return null;
        }
        return callbacks.get(id);
    }

    public synchronized void unregister(String id) {
        if (id != null) {
            callbacks.remove(id);
        }
    }
}
