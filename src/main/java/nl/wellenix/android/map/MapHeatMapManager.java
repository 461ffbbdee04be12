package nl.wellenix.android.map;

/**
 * The heat map part of the library, handed to the app by getMapHeatmapManager when the HEATMAP module is on and a
 * user is logged on. The server has no heat map operation, so it holds only what it was created with.
 */
public class MapHeatMapManager {

    private final MapConnectionManager connection;
    private final String applicationCode;
    private final MapTraceManager traceManager;

    public MapHeatMapManager(MapConnectionManager connection, String applicationCode, MapTraceManager traceManager) {
        this.connection = connection;
        this.applicationCode = applicationCode;
        this.traceManager = traceManager;
    }
}
