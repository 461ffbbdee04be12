/*
 * Fans the library's events out to registered handlers by posting one Runnable per handler to the
 * main looper. Update events go to a snapshot of the update handlers taken under the lock, so
 * registering during a fire leaves that fire unchanged. Remote notifications are posted while the
 * lock is held. Both handler lists ignore duplicate registrations.
 */
package nl.wellenix.android.map;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Hands the library's events to the registered handlers. Events may be fired from any thread; the handlers get them
 * on the main thread, in the order fired.
 */
public class MapUpdateManager {

    private final MapTraceManager traceManager;
    /**
     * Bound to the main looper, so runnables posted from any one thread run there in the order
     * they were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<MapUpdateHandler> updateHandlers = new ArrayList<MapUpdateHandler>();
    private final ArrayList<MapRemoteNotificationHandler> remoteNotificationHandlers = new ArrayList<MapRemoteNotificationHandler>();

    public MapUpdateManager(MapTraceManager traceManager) {
        this.traceManager = traceManager;
    }

    public void fireLogon() {
        // Iterates a copy, so a handler registered after this call misses the event, while one
        // unregistered afterwards still receives what was already posted.
        for (final MapUpdateHandler handler : handlers())
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onLogon();
                }
            });
    }

    public void fireLogoff() {
        for (final MapUpdateHandler handler : handlers())
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onLogoff();
                }
            });
    }

    public void fireException(final String message, final Exception exception) {
        for (final MapUpdateHandler handler : handlers())
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onException(message, exception);
                }
            });
    }

    /**
     * Returns false when no remote notification handler is registered.
     */
    public synchronized boolean fireRemoteNotification(final JSONObject notification) {
        // The handler is only posted here and not called, so no handler code runs while this
        // object's lock is held.
        for (final MapRemoteNotificationHandler handler : remoteNotificationHandlers)
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onRemoteNotification(notification);
                }
            });
        // For example, with no handlers nothing is posted and false is returned.
        return !remoteNotificationHandlers.isEmpty();
    }

    public synchronized void registerUpdateHandler(MapUpdateHandler handler) {
        // contains uses equals, so registering the same handler twice still delivers each event
        // once.
        if (!updateHandlers.contains(handler))
            updateHandlers.add(handler);
    }

    public synchronized void unregisterUpdateHandler(MapUpdateHandler handler) {
        updateHandlers.remove(handler);
    }

    public synchronized void syncUpdateHandlers(ArrayList<MapUpdateHandler> handlers) {
        updateHandlers.clear();
        updateHandlers.addAll(handlers);
    }

    public synchronized void resetUpdateHandlers() {
        updateHandlers.clear();
    }

    /**
     * With interruptTask the handler replaces the registered ones; otherwise it is added.
     */
    public synchronized void registerRemoteNotificationHandler(MapRemoteNotificationHandler handler, boolean interruptTask) {
        // For example, [A, B] registering C with interruptTask gives [C].
        if (interruptTask)
            remoteNotificationHandlers.clear();
        if (!remoteNotificationHandlers.contains(handler))
            remoteNotificationHandlers.add(handler);
    }

    public synchronized void unregisterRemoteNotificationHandler(MapRemoteNotificationHandler handler) {
        remoteNotificationHandlers.remove(handler);
    }

    /**
     * The copy lets the fire methods iterate outside the lock, so a concurrent register cannot
     * disturb the loop.
     */
    private synchronized ArrayList<MapUpdateHandler> handlers() {
        return new ArrayList<MapUpdateHandler>(updateHandlers);
    }
}
