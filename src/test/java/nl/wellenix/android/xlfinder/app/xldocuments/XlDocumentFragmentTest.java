package nl.wellenix.android.xlfinder.app.xldocuments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import nl.wellenix.android.map.MapLibraryService;
import nl.wellenix.android.map.enums.MapLibraryState;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentObject;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentObjectManager;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;
import nl.wellenix.android.map.xldocuments.XlDrawingView;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.activities.MainActivity;
import nl.wellenix.android.xlfinder.app.dbqcontrols.dbqstatemanager.DbqStateManager;
import nl.wellenix.android.xlfinder.app.fragments.ChatFragment;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xlsharingcontrol.XlSharingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubData;
import stubs.server.StubServer;

/** J11-J14: the document screen as the app opens it, in MainActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class XlDocumentFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private MainActivity activity;
    private ServiceController<MapLibraryService> service;

    @Before
    public void startApp() throws Exception {
        // The library's internet probe asks the server's default port, not this test's: as busy, it answers the network state
        java.lang.reflect.Field probeBusy = MapLibraryService.class.getDeclaredField("m_IsInternetCheckBusy");
        probeBusy.setAccessible(true);
        probeBusy.setBoolean(null, true);
        server = StubServer.start(0);
        XlFinderApp.setServerUrl(server.getHostAddress());
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MapLibraryService.class));
        XlFinderApp.initMapLibraryManager();
        idleUntil(() -> !shadowOf(app).getBoundServiceConnections().isEmpty());
        Intent intent = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(MapLibraryService.class, intent).create().startCommand(0, 1);
        shadowOf(app).getBoundServiceConnections().get(0).onServiceConnected(new ComponentName(app, MapLibraryService.class), service.get().onBind(intent));
        idleUntil(() -> XlFinderApp.getMapLibraryManager().getState() == MapLibraryState.Anonymous);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        service.destroy();
        server.stop();
    }

    @Test
    public void contactTileShowsTheContactDocumentOfTheRootFolder() throws Exception {
        open(args("FolderName", "Root", "DocumentCode", "Contact"));

        idleUntil(() -> texts().contains("Mail ons"));
        assertTrue(texts().containsAll(List.of("Demo Inspecties", "Bel ons", "Website", "Veelgestelde vragen", "Inloggen")));
        assertEquals("Contact", activity.getSupportActionBar().getTitle());
        idleUntil(() -> server.getData().reads.values().stream().anyMatch(reads -> reads.contains("{D-CONTACT}")));
    }

    @Test
    public void itemFormShowsTopicsElementsAndTheObjectsValues() throws Exception {
        open(args("FolderDocumentId", "{D-ITEM}", "FolderDocumentObjectId", "{I-01-1}"));
        idleUntil(() -> field("Opmerking") != null && field("Opmerking").getText().toString().startsWith("Bitumen"));

        TabLayout tabs = activity.findViewById(R.id.documentTabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Foto's en bestanden", tabs.getTabAt(2).getText());
        assertTrue(texts().containsAll(List.of("Inspectie", "Item DAK-01: Dakbedekking", "Dakbedekking", "Afkeuring", "Toelichting", "Instructie")));
        String date = android.text.format.DateFormat.getDateFormat(activity).format(new SimpleDateFormat("yyyy/MM/dd").parse("2026/12/02"));
        assertEquals(date, field("Datum inspectie").getText().toString());
        assertEquals("09:30", field("Aanvang").getText().toString());
        assertEquals("2", field("Aantal gebreken").getText().toString());
        assertEquals("120.5", field("Oppervlak (m2)").getText().toString());
        assertTrue(checkBox("Matig").isChecked());
        assertFalse(checkBox("Goed").isChecked());
        assertEquals(6, all(SeekBar.class).get(0).getProgress());
        assertEquals(List.of("Dakrand loslatend", "Verstopte afvoer"), fieldTexts("Gebrek"));
        assertEquals(1, all(XlDrawingView.class).size());
        idleUntil(() -> texts().contains("Bitumen"));
        View container = activity.findViewById(R.id.container);
        idleUntil(() -> container.findViewWithTag("GraphImageView").getVisibility() == View.VISIBLE);
        idleUntil(() -> all(ImageView.class).stream().anyMatch(image -> "Foto".contentEquals(String.valueOf(image.getContentDescription())) && image.getDrawable() != null));

        // The block "Afkeuring" shows while the item is not approved
        checkBox("Goedgekeurd").setChecked(true);
        assertFalse(texts().contains("Afkeuring"));

        // The Files card counts the share's items and opens it in the sharing browser
        idleUntil(() -> texts().contains("1 folder and 2 files"));
        tap(activity.getString(R.string.sc_files));
        Fragment sharing = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("{SHARE-1}", sharing.getArguments().getString(XlSharingFragment.KEY_FOLDER_DOCUMENT_OBJECT_ID));
        assertEquals("\\", sharing.getArguments().getString(XlSharingFragment.KEY_ITEM_PATH));
    }

    @Test
    public void changedValueIsSavedAndShownOnReopening() throws Exception {
        open(args("FolderDocumentId", "{D-ITEM}", "FolderDocumentObjectId", "{I-01-1}"));
        idleUntil(() -> field("Opmerking") != null && !field("Opmerking").getText().toString().isEmpty());
        field("Opmerking").setText("Dakrand hersteld");
        field("Aantal gebreken").setText("0");

        tap("Opslaan en sluiten");
        idleUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        StubData.DataObject object = server.getData().objects.get("{I-01-1}");
        assertEquals("Dakrand hersteld", object.value("InspectionRemark").text);
        assertEquals("2", object.value("InspectionDefects").children.size() + "");

        open(args("FolderDocumentId", "{D-ITEM}", "FolderDocumentObjectId", "{I-01-1}"));
        idleUntil(() -> field("Opmerking") != null && field("Opmerking").getText().toString().equals("Dakrand hersteld"));
        assertEquals("0", field("Aantal gebreken").getText().toString());
    }

    @Test
    public void createFormRefusesAMissingMandatoryValueThenCreatesTheObject() throws Exception {
        int objects = server.getData().objects.size();
        open(args("FolderDocumentId", "{D-CREATE-TASK}", "FolderDocumentObjectParentId", ""));
        idleUntil(() -> field("Project") != null);
        field("Straat").setText("Stationsplein");
        field("Plaats").setText("Utrecht");

        tap("Opslaan");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(objects, server.getData().objects.size());
        assertTrue(texts().contains(activity.getString(R.string.document_mark_mandatory)));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        field("Project").setText("Station Noord");
        assertFalse(texts().contains(activity.getString(R.string.document_mark_mandatory)));
        tap("Opslaan");
        idleUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        StubData.DataObject created = server.getData().objects.values().stream()
                .filter(o -> o.value("InspectionProjectName") != null && "Station Noord".equals(o.value("InspectionProjectName").text)).findFirst().get();
        assertEquals("AppQueryInspectionProjectTasks", created.rule);
        assertEquals("Utrecht", created.value("RelationAddressCity").text);
    }

    @Test
    public void buttonsOpenMailPhoneUrlDocumentChatLoginCalendarAndMoveBetweenTopics() throws Exception {
        // Shown with values (as a list hands them over), of which the buttons take the chat thread
        Bundle contact = args("FolderName", "Root", "DocumentCode", "Contact");
        contact.putSerializable("DocumentObject", new XlDocumentObject(1L, new ArrayList<>(List.of(new XlDocumentPropertyValue("ContactThreadId", "{THREAD-CONTACT}")))));
        open(contact);
        idleUntil(() -> texts().contains("Mail ons"));

        tap("Mail ons");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("info@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tap("Bel ons");
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        tap("Website");
        assertEquals("https://www.example.org/contact", shadowOf(activity).getNextStartedActivity().getDataString());

        tap("Veelgestelde vragen");
        idleUntil(() -> texts().contains("Hoe start ik een inspectie?") && !texts().contains("Mail ons"));
        activity.getSupportFragmentManager().popBackStackImmediate();
        idleUntil(() -> texts().contains("Inloggen"));
        tap("Chat met ons");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChatFragment);
        ArrayList<?> chat = (ArrayList<?>) activity.getSupportFragmentManager().findFragmentById(R.id.container).getArguments().getSerializable("PropertyValues");
        assertEquals("{THREAD-CONTACT}", ((XlDocumentPropertyValue) chat.get(0)).getDocumentPropertyValue());
        activity.getSupportFragmentManager().popBackStackImmediate();
        idleUntil(() -> texts().contains("Inloggen"));
        tap("Inloggen");
        shadowOf(Looper.getMainLooper()).idle();
        Fragment login = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("loginFragment", login.getClass().getSimpleName());
        assertTrue(login.getArguments().getBoolean("ShowBackButton"));

        open(args("FolderDocumentId", "{D-MEETING}", "FolderDocumentObjectId", "{C-1}"));
        idleUntil(() -> texts().contains("Teamoverleg"));
        tap("Zet in agenda");
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Teamoverleg", calendar.getStringExtra(android.provider.CalendarContract.Events.TITLE));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").parse("2027/01/05 09:00").getTime(),
                calendar.getLongExtra(android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        open(args("FolderDocumentId", "{D-ITEM}", "FolderDocumentObjectId", "{I-01-2}"));
        idleUntil(() -> texts().contains("Volgende"));
        ViewPager pager = activity.findViewById(R.id.documentViewPager);
        tap("Volgende");
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        tap("Naar begin");
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void appActionOfAButtonIsHandedToTheListThroughTheStateManager() throws Exception {
        open(args("FolderDocumentId", "{D-CONTACT}"));
        idleUntil(() -> texts().contains("Mail ons"));
        XlDocumentFragment fragment = (XlDocumentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNull(DbqStateManager.getDocumentActionButtonState(activity));

        XlActionButton button = new XlActionButton(activity, new XlDocumentConfig(new nl.wellenix.android.map.xldocuments.XlDocument("", "", "", "", true, null, null)),
                null, "App.Action", "ListObject.Remove", null, "", fragment, fragment, fragment);
        button.setButtonAction(XlActionButton.ButtonAction.CloseDocument);
        button.startAction();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ListObject.Remove", DbqStateManager.getDocumentActionButtonState(activity).getDocumentPropertyValue());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void gotoUrlFillsItsTemplateAgainOnEachPress() {
        XlActionButton button = new XlActionButton(activity, null, null, "", "", null, "", null, null, null);
        button.setButtonAction(XlActionButton.ButtonAction.GotoUrl);
        button.setUrl("https://www.example.org/?user=$InsertProperty:UserCode;");
        java.util.HashMap<String, String> userProperties = new java.util.HashMap<>();
        button.setUserProperties(userProperties);

        userProperties.put("UserCode", "U1");
        button.startAction();
        assertEquals("https://www.example.org/?user=U1", shadowOf(activity).getNextStartedActivity().getDataString());
        userProperties.put("UserCode", "U2");
        button.startAction();
        assertEquals("https://www.example.org/?user=U2", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void unknownDocumentCodeShowsNotAvailable() throws Exception {
        open(args("FolderName", "Root", "DocumentCode", "NoSuchDocument"));
        idleUntil(() -> texts().contains(activity.getString(R.string.document_not_available)));
    }

    @Test
    public void failedGetAndRefusedSaveAreToldAndTheFormStays() throws Exception {
        open(args("FolderDocumentId", "{D-ITEM}", "FolderDocumentObjectId", "{NO-SUCH-OBJECT}"));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("{NO-SUCH-OBJECT}"));

        // Objects of a read-only rule refuse Set
        open(args("FolderDocumentId", "{D-MESSAGE}", "FolderDocumentObjectId", "{N-1}"));
        idleUntil(() -> texts().contains("Nieuwe inspectieronde"));
        XlDocumentFragment fragment = (XlDocumentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        AtomicReference<Boolean> saved = new AtomicReference<>();
        fragment.saveDocumentRequested(true, true, saved::set);
        idleUntil(() -> saved.get() != null);
        assertFalse(saved.get());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("cannot be changed"));
    }

    @Test
    public void getAnswersFromTheCacheWhenOffline() throws Exception {
        XlDocumentObjectManager manager = new XlDocumentObjectManager(activity, XlFinderApp.getMapLibraryManager().getMapLibService(), "");
        List<XlDocumentObject> got = new ArrayList<>();
        manager.getFolderDocumentValues("{I-01-1}", (object, exception) -> got.add(object));
        idleUntil(() -> !got.isEmpty());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        got.clear();
        manager.getFolderDocumentValues("{I-01-1}", (object, exception) -> got.add(object));
        assertNotNull(got.get(0));
        assertEquals("DAK-01", value(got.get(0).getDocumentPropertyValues(), "InspectionItemCode"));
    }

    @Test
    public void createSendsCoordinatesSouthAndWestOfZero() throws Exception {
        XlDocumentObjectManager manager = new XlDocumentObjectManager(activity, XlFinderApp.getMapLibraryManager().getMapLibService(), "");
        AtomicReference<String> id = new AtomicReference<>();
        ArrayList<XlDocumentPropertyValue> values = new ArrayList<>(List.of(new XlDocumentPropertyValue("InspectionProjectName", "Kaapstad")));
        manager.createDocumentObject("{D-CREATE-TASK}", "", null, null, values, -33.92, -18.42, (objectId, exception) -> id.set(objectId));
        idleUntil(() -> id.get() != null);

        assertEquals(-33.92, server.getData().objects.get(id.get()).latitude, 0.001);
        assertEquals(-18.42, server.getData().objects.get(id.get()).longitude, 0.001);
    }

    // Helpers

    private static Bundle args(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    private void open(Bundle args) {
        Fragment fragment = new nl.wellenix.android.xlfinder.app.fragments.XlDocumentFragment();
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("stack").commit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(String text) {
        for (TextView view : all(TextView.class)) {
            if (view.getText().toString().equals(text) && view.isShown()) {
                View target = view;
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no " + text + " in " + texts());
    }

    private <T extends View> List<T> all(Class<T> type) {
        List<T> views = new ArrayList<>();
        collect(activity.findViewById(R.id.container), type, views);
        return views;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            views.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, views);
            }
        }
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : all(TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private EditText field(String hint) {
        for (EditText field : all(EditText.class)) {
            if (hint.contentEquals(field.getHint())) {
                return field;
            }
        }
        return null;
    }

    private List<String> fieldTexts(String hint) {
        List<String> texts = new ArrayList<>();
        for (EditText field : all(EditText.class)) {
            if (hint.contentEquals(field.getHint())) {
                texts.add(field.getText().toString());
            }
        }
        return texts;
    }

    private CheckBox checkBox(String text) {
        for (CheckBox box : all(CheckBox.class)) {
            if (box.getText().toString().equals(text)) {
                return box;
            }
        }
        throw new AssertionError("no check box " + text);
    }

    private static String value(List<XlDocumentPropertyValue> values, String code) {
        for (XlDocumentPropertyValue value : values) {
            if (value.getDocumentPropertyCode().equals(code)) {
                return value.getDocumentPropertyValue();
            }
        }
        return null;
    }

    /** Runs the main looper while real time passes (AsyncTasks and downloads run on real threads). */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("not done within 20 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
