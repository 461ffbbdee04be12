package nl.wellenix.android.map;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import nl.wellenix.TravelAlert.TraceType;

/**
 * The library's trace log: each trace goes to the Android log and to the private file "MapTraces" (the last
 * MAX_TRACES lines). The server has no operation that takes traces, so they are not uploaded.
 */
public class MapTraceManager {

    private static final String TRACE_FILE = "MapTraces";
    private static final int MAX_TRACES = 500;

    private final Context context;
    private MapUpdateManager updateManager;

    public MapTraceManager(Context context, MapConnectionManager connection) {
        this.context = context.getApplicationContext();
    }

    public void setUpdateManager(MapUpdateManager updateManager) {
        this.updateManager = updateManager;
    }

    public synchronized void logTrace(String component, String sender, String message, TraceType traceType) {
        String line = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date()) + " " + traceType + " "
                + component + " " + sender + ": " + message;
        Log.println(traceType == TraceType.ERROR ? Log.ERROR : Log.INFO, "XL-Trace", line);
        Object stored = XlHelper.readFromFile(TRACE_FILE, context);
        @SuppressWarnings("unchecked")
        ArrayList<String> traces = stored instanceof ArrayList ? (ArrayList<String>) stored : new ArrayList<String>();
        traces.add(line);
        while (traces.size() > MAX_TRACES)
            traces.remove(0);
        XlHelper.writeToFile(TRACE_FILE, traces, context);
    }

    public void logException(Exception exception, String sender) {
        logException(exception, sender, TraceType.ERROR);
    }

    public void logException(Exception exception, String sender, TraceType traceType) {
        logTrace("Exception", sender, String.valueOf(exception), traceType);
    }

    /**
     * Nothing to send: no server operation takes traces. The traces stay in the trace file.
     */
    public void uploadTraces(boolean force) {
        Log.d("XL-Trace", "Traces are kept on the device");
    }
}
