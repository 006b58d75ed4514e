/* Stand-in for the Baidu location SDK's LocationClient (a device, not rebuilt here): it keeps its
 * option and listeners, and while started reports the position set with setMockLocation to every
 * listener on the main looper, once per start() or every scanSpan ms when scanSpan >= 1000.
 * With no position set it reports nothing. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static final List<LocationClient> running = new ArrayList<>();
    private static volatile BDLocation mockLocation;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = mockLocation;
            if (location != null) {
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
            // A listener may have stopped the client.
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    /**
     * Sets the position the device reports (null: no fix). Started clients report it at once.
     */
    public static void setMockLocation(BDLocation location) {
        mockLocation = location;
        List<LocationClient> clients;
        synchronized (running) {
            clients = new ArrayList<>(running);
        }
        for (LocationClient client : clients) {
            client.handler.removeCallbacks(client.tick);
            client.handler.post(client.tick);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        synchronized (running) {
            running.add(this);
        }
        handler.post(tick);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
        synchronized (running) {
            running.remove(this);
        }
    }
}
