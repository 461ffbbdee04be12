package nl.wellenix.android.map;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import nl.wellenix.TravelAlert.ApplicationControl_UploadTracesRequest;
import nl.wellenix.TravelAlert.TraceType;
import nl.wellenix.android.map.enums.MapLibraryState;

/**
 * The library's trace log: each trace goes to the Android log and to the private file "MapTraces" (the last
 * MAX_TRACES traces, each {time in milliseconds, type code, component, sender, message}) until ApplicationControl
 * UploadTraces has handed them to the server for the logged on user.
 */
public class MapTraceManager {

    private static final String TRACE_FILE = "MapTraces";
    private static final int MAX_TRACES = 500;
    /** An upload that is not forced waits until this many traces are waiting. */
    private static final int UPLOAD_BATCH = 50;

    private final Context context;
    private final MapConnectionManager connection;
    private MapUpdateManager updateManager;
    private boolean uploading;

    public MapTraceManager(Context context, MapConnectionManager connection) {
        this.context = context.getApplicationContext();
        this.connection = connection;
    }

    public void setUpdateManager(MapUpdateManager updateManager) {
        this.updateManager = updateManager;
    }

    public synchronized void logTrace(String component, String sender, String message, TraceType traceType) {
        Date time = new Date();
        String line = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(time) + " " + traceType + " "
                + component + " " + sender + ": " + message;
        Log.println(traceType == TraceType.ERROR ? Log.ERROR : Log.INFO, "XL-Trace", line);
        ArrayList<String[]> traces = readTraces();
        traces.add(new String[] { String.valueOf(time.getTime()), traceType.getValue().toString(), component, sender, message });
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
     * Sends the waiting traces in the background for the user logged on now, and takes them from the file once the
     * server has them; they stay for a later upload when it fails. Unless forced, only a batch of UPLOAD_BATCH or
     * more is sent.
     */
    public void uploadTraces(boolean force) {
        final ArrayList<String[]> traces;
        synchronized (this) {
            traces = readTraces();
            if (uploading || traces.isEmpty() || (!force && traces.size() < UPLOAD_BATCH))
                return;
            uploading = true;
        }
        final ApplicationControl_UploadTracesRequest request = new ApplicationControl_UploadTracesRequest(connection.getConnection());
        request.setApplicationCode(MapLibraryConfig.getApplicationCode());
        request.setDeviceCode(MapLibraryConfig.getDeviceCode());
        request.setUserCode(MapLibraryState.Account.equals(MapLibraryConfig.getState())
                ? MapLibraryConfig.getUserAccountCode() : MapLibraryConfig.getUserAnonymousCode());
        for (String[] trace : traces) {
            ApplicationControl_UploadTracesRequest.Trace item = request.new Trace();
            item.setTraceTime(new Date(Long.parseLong(trace[0])));
            item.setTraceType(TraceType.fromString(trace[1]));
            item.setTraceComponent(trace[2]);
            item.setTraceSender(trace[3]);
            item.setTraceMessage(trace[4]);
            request.getTraces().add(item);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                try {
                    request.send();
                    sent = true;
                } catch (Exception e) {
                    Log.w("XL-Trace", "Traces not uploaded: " + e.getMessage());
                }
                synchronized (MapTraceManager.this) {
                    uploading = false;
                    if (sent)
                        removeTraces(traces);
                }
            }
        }).start();
    }

    /** Takes the sent traces from the front of the file; traces logged since stay. */
    private void removeTraces(ArrayList<String[]> sent) {
        ArrayList<String[]> traces = readTraces();
        for (String[] trace : sent)
            if (!traces.isEmpty() && Arrays.equals(traces.get(0), trace))
                traces.remove(0);
        XlHelper.writeToFile(TRACE_FILE, traces, context);
    }

    @SuppressWarnings("unchecked")
    private ArrayList<String[]> readTraces() {
        Object stored = XlHelper.readFromFile(TRACE_FILE, context);
        return stored instanceof ArrayList ? (ArrayList<String[]>) stored : new ArrayList<String[]>();
    }
}
