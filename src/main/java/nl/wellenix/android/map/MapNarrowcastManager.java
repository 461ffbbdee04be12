package nl.wellenix.android.map;

import android.content.Context;

/**
 * The narrowcast part of the library, handed to the app by getMapNarrowcastManager for a logged on user. The server
 * has no narrowcast operation, so it holds only what it was created with.
 */
public class MapNarrowcastManager {

    private final Context context;
    private final MapConnectionManager connection;
    private final MapTraceManager traceManager;

    public MapNarrowcastManager(Context context, MapConnectionManager connection, MapTraceManager traceManager) {
        this.context = context.getApplicationContext();
        this.connection = connection;
        this.traceManager = traceManager;
    }
}
