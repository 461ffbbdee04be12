/*
 * Reads and saves the logged-on user's property sheet through XlDocumentObjectManager, using the
 * app's own library, which startLibrary points at a new StubServer. getSheet clears answers, asks
 * for the sheet, waits for the first callback and returns its four arguments: id, version, values
 * and exception. values() turns the value list into a map from property code to value. The first
 * test needs an account logon, reached by logging off the anonymous session the app opens at
 * start. The second test stops the server to check the failure answer.
 */
package nl.wellenix.android.map;

import static nl.wellenix.android.xlfinder.app.AppTestSupport.idleUntil;
import static nl.wellenix.android.xlfinder.app.AppTestSupport.startLibrary;
import static nl.wellenix.android.xlfinder.app.AppTestSupport.startServer;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.android.map.enums.MapLibraryState;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentObjectManager;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserPropertySheetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Thread-safe, because the listener is called off the test thread while idleUntil polls the
     * list.
     */
    private final List<Object[]> answers = new CopyOnWriteArrayList<>();
    private StubServer server;
    private XlDocumentObjectManager manager;

    /** The app's library against the in-process server, with the phone's part played: the service bound. */
    @Before
    public void startLibraryAndManager() throws Exception {
        server = startServer();
        startLibrary();
        // Built on the service of the app's MapLibraryManager, with the app's organisation code.
        manager = new XlDocumentObjectManager(app, XlFinderApp.getMapLibraryManager().getMapLibService(), XlFinderApp.getOrganisationCode());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Object[] getSheet() throws InterruptedException {
        // Clearing first makes answers.get(0) this call's answer; the first test calls getSheet
        // twice.
        answers.clear();
        manager.getUserPropertySheet((id, version, values, exception) -> answers.add(new Object[] {id, version, values, exception}));
        idleUntil(() -> !answers.isEmpty());
        return answers.get(0);
    }

    private static Map<String, String> values(Object[] answer) {
        Map<String, String> map = new HashMap<>();
        // Index 2 holds the values list that the listener received.
        for (XlDocumentPropertyValue value : (ArrayList<XlDocumentPropertyValue>) answer[2]) {
            map.put(value.getDocumentPropertyCode(), value.getDocumentPropertyValue());
        }
        return map;
    }

    @Test
    public void theLoggedOnUsersSheetIsReadAndSaved() throws Exception {
        // The app logs on anonymously when the library starts; as XlRegisterUser does, log off before the account logon
        idleUntil(() -> XlFinderApp.getMapLibraryManager().getState() == MapLibraryState.Anonymous);
        // The account logon follows only after the state has reached Inactive.
        XlFinderApp.getMapLibraryManager().logOff(false);
        idleUntil(() -> XlFinderApp.getMapLibraryManager().getState() == MapLibraryState.Inactive);
        XlFinderApp.getMapLibraryManager().logonWithAccount("inspecteur@example.org", "welkom01", null);
        idleUntil(() -> XlFinderApp.getMapLibraryManager().getState() == MapLibraryState.Account);

        Object[] sheet = getSheet();
        assertEquals(null, sheet[3]);
        // The sheet id is the account user's code inside "{SHEET-...}".
        assertEquals("{SHEET-U0000001}", sheet[0]);
        assertEquals("Inspecteur", values(sheet).get("UserFunction"));

        List<Object> saved = new CopyOnWriteArrayList<>();
        manager.setUserPropertySheet(new ArrayList<>(Arrays.asList(new XlDocumentPropertyValue("UserFunction", "Hoofdinspecteur"),
                new XlDocumentPropertyValue("UserRegion", "Utrecht"))), exception -> saved.add(exception == null ? "saved" : exception));
        idleUntil(() -> !saved.isEmpty());
        assertEquals("saved", saved.get(0));

        Object[] after = getSheet();
        // Each save raises the version by exactly one.
        assertEquals((long) sheet[1] + 1, (long) after[1]);
        assertEquals("Hoofdinspecteur", values(after).get("UserFunction"));
        assertEquals("Utrecht", values(after).get("UserRegion"));
        // ContactThreadId was not part of the save, yet it is still there, so a save keeps the
        // values it does not name.
        assertEquals("{THREAD-CONTACT}", values(after).get("ContactThreadId"));
    }

    @Test
    public void withoutAnAnswerTheListenerGetsTheFailureAndAnEmptySheet() throws Exception {
        server.stop();
        Object[] sheet = getSheet();

        // Without a reply the listener gets an exception with code "ConnectionFailed", plus an
        // empty id, version 0 and an empty list rather than nulls.
        assertEquals("ConnectionFailed", ((XlException) sheet[3]).getExceptionCode());
        assertEquals("", sheet[0]);
        assertEquals(0L, sheet[1]);
        assertEquals(new ArrayList<>(), sheet[2]);
    }
}
