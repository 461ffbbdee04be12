/*
 * Runs LoadActivity, the start-up screen, under Robolectric against a StubServer started through
 * AppTestSupport. The full start loads and caches the organisation, folders, documents and media
 * as files, sets the AppLoadingFinished preference and hands over to MainActivity. A handler added
 * to XlFinderApp afterwards is then told of the earlier library events. Two more tests check that
 * a document query against a server that no longer answers calls no listener, and that an offline
 * start shows a toast and closes. The idle and idleUntil helpers drive the main looper while
 * background work completes.
 */
package nl.wellenix.android.xlfinder.app.activities;

import static nl.wellenix.android.xlfinder.app.AppTestSupport.connectLibrary;
import static nl.wellenix.android.xlfinder.app.AppTestSupport.idle;
import static nl.wellenix.android.xlfinder.app.AppTestSupport.idleUntil;
import static nl.wellenix.android.xlfinder.app.AppTestSupport.startLibrary;
import static nl.wellenix.android.xlfinder.app.AppTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.wellenix.android.map.MapLibraryService;
import nl.wellenix.android.map.xldocuments.XlDocumentManager;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolder;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocument;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentListener;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentManager;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentVersion;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlSearchProperty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

    private StubServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startLoadsOrganisationFoldersDocumentsAndMediaThenOpensMainActivity() throws Exception {
        server = startServer();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<LoadActivity> load = Robolectric.buildActivity(LoadActivity.class).setup();
        MapLibraryService service = connectLibrary().get();

        // The load runs asynchronously, so right after setup the activity must still be open and
        // showing the loading screen.
        assertFalse("the loading screen shows while loading", load.get().isFinishing());
        // The wait peeks without consuming the intent. The next line then takes that same intent
        // to check which activity it targets.
        idleUntil(() -> shadowOf(load.get()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(load.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(load.get().isFinishing());

        File files = app.getFilesDir();
        assertTrue(new File(files, "Organisation").isFile());
        // The list helper counts files by name prefix, so "> 0" only needs at least one cached
        // folder file and one cached document file.
        assertTrue(list(files, "XL-Folder-") > 0);
        assertTrue(list(files, "XL-document-") > 0);
        // The document is read back through a fresh XlDocumentManager, which shows the load left
        // it where the library can find it.
        assertNotNull(new XlDocumentManager(service, "").getDocument("{D-CONTACT}"));
        // The logo image can still be arriving after MainActivity was started, so the test waits
        // until the file has a non-zero length instead of asserting at once.
        idleUntil(() -> new File(files, "XlImage-E-LOGO").length() > 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("AppLoadingFinished", false));

        // A screen that registers after the library started hears that at once
        List<Integer> messages = new ArrayList<>();
        XlFinderApp.addHandler(new Handler(Looper.getMainLooper(), message -> messages.add(message.what)));
        idle();
        // The handler must receive exactly what 0 and then 1, in that order, after a single idle,
        // with no further messages.
        assertEquals(Arrays.asList(0, 1), messages);
    }

    @Test
    public void failedDocumentQueryHandsNothingToTheRegisteredListener() throws Exception {
        // The server is started to set up its address and is then stopped immediately, so every
        // request the library makes afterwards fails. The field stays null.
        startServer().stop();
        Application app = RuntimeEnvironment.getApplication();
        startLibrary();

        List<ArrayList<XlFolderDocument>> delivered = new ArrayList<>();
        XlFolderDocumentManager manager = new XlFolderDocumentManager(XlFinderApp.getMapLibraryManager(), "", app);
        manager.registerFolderManagerListener(new XlFolderDocumentListener() {
            public void onQueryFoldersReady(ArrayList<XlFolder> folders) { }
            public void onQueryDocumentsReady(ArrayList<XlFolderDocument> documents, ArrayList<XlSearchProperty> properties) { delivered.add(documents); }
            public void onQueryDocumentVersionsReady(ArrayList<XlFolderDocumentVersion> versions) { }
        });
        // No listener callback can be expected here, so the test waits a fixed 3 seconds. It idles
        // the main looper in 100 ms steps and sleeps in real time so background threads get a
        // chance to answer.
        manager.queryDocuments(new ArrayList<>(Arrays.asList("{F-ROOT}")), true);
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        // Any call to onQueryDocumentsReady would add an entry, even an empty or null list. The
        // list staying empty therefore means the listener was never called.
        assertEquals(new ArrayList<>(), delivered);
    }

    @Test
    public void offlineStartShowsInternetRequiredAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting a null active network makes the device look offline before the activity is
        // created.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();

        // The offline check happens during setup, so the toast and finish() have already happened
        // by the time setup returns.
        assertEquals(app.getString(R.string.internet_required), ShadowToast.getTextOfLatestToast());
        assertTrue(load.isFinishing());
    }

    /**
     * File.list returns null when the folder cannot be listed, and that case is counted as 0
     * files.
     */
    private static int list(File folder, String prefix) {
        String[] names = folder.list((dir, name) -> name.startsWith(prefix));
        return names == null ? 0 : names.length;
    }
}
