/*
 * Feeds hand-built iBeacon advertisements into IBeaconProtocol's scan callback under Robolectric.
 * A listener writes each callback into reports as a string, and the tests check the order of
 * search states, found beacons and region entries and exits. reportingProtocol gets the shared
 * instance, sets up the adapter and installs the listener. startScan registers an LE callback on
 * the adapter's shadow, which the first test takes and calls directly. Scan periods end only when
 * idleFor moves the main looper's clock forward.
 */
package nl.wellenix.android.map.xlbeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J29: an iBeacon advertisement becomes a beacon with its distance, and the scans report entering and leaving. */
@RunWith(RobolectricTestRunner.class)
public class IBeaconProtocolTest {

    private final List<String> reports = new ArrayList<>();

    @Test
    public void advertisementGivesBeaconWithDistanceThenEnterAndExitRegion() {
        Context context = RuntimeEnvironment.getApplication();
        IBeaconProtocol protocol = reportingProtocol(context);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        protocol.startScan();
        // The callback that startScan registered; the test calls it directly instead of waiting
        // for real radio traffic.
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        // Flags, then Apple manufacturer data: type 02, length 15, uuid, major 300, minor 7, measured power -59
        byte[] record = new byte[30];
        byte[] head = { 0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15 };
        System.arraycopy(head, 0, record, 0, head.length);
        for (int i = 0; i < 16; i++)
            record[9 + i] = (byte) (0xA0 + i);
        record[25] = 0x01; record[26] = 0x2C; record[27] = 0x00; record[28] = 0x07; record[29] = (byte) 0xC5;
        // The same device is reported twice with different signal strengths; the clone gives the
        // second call its own array.
        callback.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -75, record);
        callback.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -80, record.clone());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // A second scan in which no advertisement arrives; at the end of this period the beacon is
        // reported as leaving the region.
        protocol.startScan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // rssi -75 at -59 dBm measured power is about 5.8 m
        assertEquals(List.of("state 1", "found 5", "state 3", "enter true", "state 1", "state 2", "exit true"), reports);
    }

    @Test
    public void aScanStartedAfterAStopRunsItsWholePeriod() {
        IBeaconProtocol protocol = reportingProtocol(RuntimeEnvironment.getApplication());

        protocol.startScan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        protocol.stopScan();
        protocol.startScan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        assertTrue(protocol.isScanning());
        // After the restart the scan is still running 8 s later and nothing follows the second
        // "state 1", so the earlier scan's pending end did not cut the new one short.
        assertEquals(List.of("state 1", "state 3", "state 1"), reports);
    }

    /** The protocol with its adapter, reporting each state, beacon and region to {@link #reports}. */
    private IBeaconProtocol reportingProtocol(Context context) {
        IBeaconProtocol protocol = IBeaconProtocol.getInstance(context);
        IBeaconProtocol.configureBluetoothAdapter(context);
        protocol.setListener(new IBeaconListener() {
            public void searchState(int state) { reports.add("state " + state); }
            public void beaconFound(IBeacon beacon) { reports.add("found " + beacon.getProximity()); }
            // "true" means the reported beacon equals one built from the advertised uuid, major
            // and minor.
            public void enterRegion(IBeacon beacon) { reports.add("enter " + beacon.equals(expected())); }
            public void exitRegion(IBeacon beacon) { reports.add("exit " + beacon.equals(expected())); }
        });
        return protocol;
    }

    /**
     * Uses the same uuid bytes as the test record, with major 300 and minor 7, matching the
     * advertisement.
     */
    private static IBeacon expected() {
        IBeacon beacon = new IBeacon();
        byte[] uuid = new byte[16];
        for (int i = 0; i < 16; i++)
            uuid[i] = (byte) (0xA0 + i);
        beacon.setUuid(uuid);
        beacon.setMajor(300);
        beacon.setMinor(7);
        return beacon;
    }
}
