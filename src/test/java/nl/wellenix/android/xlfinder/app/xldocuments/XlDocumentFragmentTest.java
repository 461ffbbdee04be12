/*
 * Tests the document screen as it is opened in the activity. String arguments select a document
 * either by folder and document code or by document id, optionally with an object id. Each test
 * waits until the form has loaded from the server and then checks the views, taps buttons by their
 * text, or reads the server's data and the intents the activity started. Some tests build an
 * XlActionButton directly around the shown fragment and its pager to run a single action. Two
 * tests use XlDocumentObjectManager without any screen, to check offline answers and negative
 * coordinates. The helpers find fields by hint and check boxes by text among all the views on
 * screen.
 */
package nl.wellenix.android.xlfinder.app.xldocuments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import nl.wellenix.android.map.xldocumentobjects.XlDocumentObject;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentObjectManager;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;
import nl.wellenix.android.map.xldocuments.XlDrawingView;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.AppTestSupport;
import nl.wellenix.android.xlfinder.app.dbqcontrols.dbqstatemanager.DbqStateManager;
import nl.wellenix.android.xlfinder.app.fragments.ChatFragment;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xlsharingcontrol.XlSharingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubData;

/** J11-J14: the document screen as the app opens it, in MainActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class XlDocumentFragmentTest extends AppTestSupport {

    @Test
    public void contactTileShowsTheContactDocumentOfTheRootFolder() throws Exception {
        // Selects the document by the root folder's name and the document code, with no document
        // id, so the screen looks the document up by its code.
        open(args("FolderName", "Root", "DocumentCode", "Contact"));

        idleUntil(() -> texts().contains("Mail ons"));
        assertTrue(texts().containsAll(List.of("Demo Inspecties", "Bel ons", "Website", "Veelgestelde vragen", "Inloggen")));
        assertEquals("Contact", activity.getSupportActionBar().getTitle());
        // The server records reads per key as collections of ids; the test waits until some
        // collection contains the contact document.
        idleUntil(() -> server.getData().reads.values().stream().anyMatch(reads -> reads.contains("{D-CONTACT}")));
    }

    @Test
    public void itemFormShowsTopicsElementsAndTheObjectsValues() throws Exception {
        open(args("FolderDocumentId", "{D-ITEM}", "FolderDocumentObjectId", "{I-01-1}"));
        // The values arrive after the form is laid out, so the wait covers both the field existing
        // and its text being filled.
        idleUntil(() -> field("Opmerking") != null && field("Opmerking").getText().toString().startsWith("Bitumen"));

        TabLayout tabs = activity.findViewById(R.id.documentTabLayout);
        // Three topics give three tabs; the third is the tab for photos and files.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Foto's en bestanden", tabs.getTabAt(2).getText());
        assertTrue(texts().containsAll(List.of("Inspectie", "Item DAK-01: Dakbedekking", "Dakbedekking", "Afkeuring", "Toelichting", "Instructie")));
        // The expected date is formatted with the device's own date format, so the assertion holds
        // whatever locale the test runs in.
        String date = android.text.format.DateFormat.getDateFormat(activity).format(new SimpleDateFormat("yyyy/MM/dd").parse("2026/12/02"));
        assertEquals(date, field("Datum inspectie").getText().toString());
        assertEquals("09:30", field("Aanvang").getText().toString());
        assertEquals("2", field("Aantal gebreken").getText().toString());
        assertEquals("120.5", field("Oppervlak (m2)").getText().toString());
        assertTrue(checkBox("Matig").isChecked());
        assertFalse(checkBox("Goed").isChecked());
        // The first slider's position comes from the object's value.
        assertEquals(6, all(SeekBar.class).get(0).getProgress());
        // A repeated field yields one EditText per entry, all with the same hint, so both defects
        // come back in view order.
        assertEquals(List.of("Dakrand loslatend", "Verstopte afvoer"), fieldTexts("Gebrek"));
        assertEquals(1, all(XlDrawingView.class).size());
        idleUntil(() -> texts().contains("Bitumen"));
        View container = activity.findViewById(R.id.container);
        idleUntil(() -> container.findViewWithTag("GraphImageView").getVisibility() == View.VISIBLE);
        // The photo counts as loaded only when an ImageView described as "Foto" has a drawable.
        idleUntil(() -> all(ImageView.class).stream().anyMatch(image -> "Foto".contentEquals(String.valueOf(image.getContentDescription())) && image.getDrawable() != null));

        // The block "Afkeuring" shows while the item is not approved
        checkBox("Goedgekeurd").setChecked(true);
        // Checking the box hides the block at once, without any idling, so the visibility rule
        // runs on the change itself.
        assertFalse(texts().contains("Afkeuring"));

        // The Files card counts the share's items and opens it in the sharing browser
        idleUntil(() -> texts().contains("1 folder and 2 files"));
        // The Files card opens the sharing browser at the share's root, whose item path is a
        // single backslash.
        tap(activity.getString(R.string.sc_files));
        Fragment sharing = screen();
        assertEquals("{SHARE-1}", sharing.getArguments().getString(XlSharingFragment.KEY_FOLDER_DOCUMENT_OBJECT_ID));
        assertEquals("\\", sharing.getArguments().getString(XlSharingFragment.KEY_ITEM_PATH));
    }

    @Test
    public void changedValueIsSavedAndShownOnReopening() throws Exception {
        open(args("FolderDocumentId", "{D-ITEM}", "FolderDocumentObjectId", "{I-01-1}"));
        idleUntil(() -> field("Opmerking") != null && !field("Opmerking").getText().toString().isEmpty());
        // Both the remark and the number of defects are changed before saving, so both have to
        // survive the round trip.
        type("Opmerking", "Dakrand hersteld");
        type("Aantal gebreken", "0");

        tap("Opslaan en sluiten");
        // Save and close removes the form, which leaves the back stack empty.
        idleUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        StubData.DataObject object = server.getData().objects.get("{I-01-1}");
        assertEquals("Dakrand hersteld", object.value("InspectionRemark").text);
        // The stored object keeps its two defect entries as children, apart from the number typed
        // into the field.
        assertEquals("2", object.value("InspectionDefects").children.size() + "");

        open(args("FolderDocumentId", "{D-ITEM}", "FolderDocumentObjectId", "{I-01-1}"));
        idleUntil(() -> field("Opmerking") != null && field("Opmerking").getText().toString().equals("Dakrand hersteld"));
        // Reopening reads the object from the server again, so the typed number must come back as
        // saved.
        assertEquals("0", field("Aantal gebreken").getText().toString());
    }

    @Test
    public void createFormRefusesAMissingMandatoryValueThenCreatesTheObject() throws Exception {
        // The object count is taken before the form opens, so a refused save can be detected by an
        // unchanged count.
        int objects = server.getData().objects.size();
        open(args("FolderDocumentId", "{D-CREATE-TASK}", "FolderDocumentObjectParentId", ""));
        idleUntil(() -> field("Project") != null);
        type("Straat", "Stationsplein");
        type("Plaats", "Utrecht");

        tap("Opslaan");
        // A single idle is enough because the refused save must end without adding any object on
        // the server.
        idle();
        assertEquals(objects, server.getData().objects.size());
        assertTrue(texts().contains(activity.getString(R.string.document_mark_mandatory)));
        // The form stays open as the one entry on the back stack, showing the mandatory mark.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        type("Project", "Station Noord");
        // The mark disappears as soon as the missing value is typed, before any further save.
        assertFalse(texts().contains(activity.getString(R.string.document_mark_mandatory)));
        tap("Opslaan");
        idleUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        // The new object's id is not known, so it is found by its project name; get fails the test
        // if it was not created.
        StubData.DataObject created = server.getData().objects.values().stream()
                .filter(o -> o.value("InspectionProjectName") != null && "Station Noord".equals(o.value("InspectionProjectName").text)).findFirst().get();
        assertEquals("AppQueryInspectionProjectTasks", created.rule);
        assertEquals("Utrecht", created.value("RelationAddressCity").text);
    }

    @Test
    public void buttonsOpenMailPhoneUrlDocumentChatLoginCalendarAndMoveBetweenTopics() throws Exception {
        // Shown with values (as a list hands them over), of which the buttons take the chat thread
        Bundle contact = args("FolderName", "Root", "DocumentCode", "Contact");
        // The object handed over, like one from a list, carries the chat thread id that the chat
        // button passes on.
        contact.putSerializable("DocumentObject", new XlDocumentObject(1L, new ArrayList<>(List.of(new XlDocumentPropertyValue("ContactThreadId", "{THREAD-CONTACT}")))));
        open(contact);
        idleUntil(() -> texts().contains("Mail ons"));

        tap("Mail ons");
        // getNextStartedActivity consumes the intent, so each tap's assertion reads the intent
        // that tap started.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("info@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tap("Bel ons");
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        tap("Website");
        assertEquals("https://www.example.org/contact", shadowOf(activity).getNextStartedActivity().getDataString());

        tap("Veelgestelde vragen");
        // The FAQ document replaces the contact document, whose mail button is then gone.
        idleUntil(() -> texts().contains("Hoe start ik een inspectie?") && !texts().contains("Mail ons"));
        activity.getSupportFragmentManager().popBackStackImmediate();
        idleUntil(() -> texts().contains("Inloggen"));
        tap("Chat met ons");
        assertTrue(screen() instanceof ChatFragment);
        ArrayList<?> chat = (ArrayList<?>) screen().getArguments().getSerializable("PropertyValues");
        assertEquals("{THREAD-CONTACT}", ((XlDocumentPropertyValue) chat.get(0)).getDocumentPropertyValue());
        activity.getSupportFragmentManager().popBackStackImmediate();
        idleUntil(() -> texts().contains("Inloggen"));
        tap("Inloggen");
        idle();
        Fragment login = screen();
        assertEquals("loginFragment", login.getClass().getSimpleName());
        // The document's login button opens the login screen with its back button enabled.
        assertTrue(login.getArguments().getBoolean("ShowBackButton"));

        open(args("FolderDocumentId", "{D-MEETING}", "FolderDocumentObjectId", "{C-1}"));
        idleUntil(() -> texts().contains("Teamoverleg"));
        tap("Zet in agenda");
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Teamoverleg", calendar.getStringExtra(android.provider.CalendarContract.Events.TITLE));
        // The expected begin time is parsed in the default time zone and compared in milliseconds
        // since the epoch.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").parse("2027/01/05 09:00").getTime(),
                calendar.getLongExtra(android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        open(args("FolderDocumentId", "{D-ITEM}", "FolderDocumentObjectId", "{I-01-2}"));
        idleUntil(() -> texts().contains("Volgende"));
        ViewPager pager = activity.findViewById(R.id.documentViewPager);
        // "Volgende" moves one topic forward from the first; "Naar begin" below returns to the
        // first topic from the third.
        tap("Volgende");
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        idle();
        tap("Naar begin");
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void saveAndGotoTopicStaysOnThePageOfTheMissingValueWhenTheValidationFails() throws Exception {
        open(args("FolderDocumentId", "{D-ITEM}", "FolderDocumentObjectId", "{I-01-1}"));
        idleUntil(() -> field("Opmerking") != null && !field("Opmerking").getText().toString().isEmpty());
        // Unchecking this box leaves a value missing on the second topic, where the action is
        // expected to stop.
        checkBox("Matig").setChecked(false);
        ViewPager pager = activity.findViewById(R.id.documentViewPager);
        XlDocumentFragment fragment = (XlDocumentFragment) screen();
        // The button is built around the live pager and fragment, so its action acts on the form
        // shown on screen.
        XlActionButton button = new XlActionButton(activity, new XlDocumentConfig(new nl.wellenix.android.map.xldocuments.XlDocument("", "", "", "", true, null, null)),
                null, "count", "+1", pager, "", null, fragment, null);
        button.setButtonAction(XlActionButton.ButtonAction.SaveAndGotoTopic);
        button.startAction();
        idle();

        // Because validation fails, the pager shows index 1, the topic with the missing value.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void inputListButtonsAreFortyDpAtDensityOneAndAHalf() throws Exception {
        open(args("FolderDocumentId", "{D-ITEM}", "FolderDocumentObjectId", "{I-01-1}"));
        idleUntil(() -> all(Button.class).stream().anyMatch(button -> button.getText().toString().equals("+")));

        for (Button button : all(Button.class)) {
            // The pattern matches only buttons whose whole text is a single plus or minus sign.
            if (button.getText().toString().matches("[+-]")) {
                assertEquals(60, button.getLayoutParams().height);
            }
        }
    }

    @Test
    public void appActionOfAButtonIsHandedToTheListThroughTheStateManager() throws Exception {
        open(args("FolderDocumentId", "{D-CONTACT}"));
        idleUntil(() -> texts().contains("Mail ons"));
        XlDocumentFragment fragment = (XlDocumentFragment) screen();
        // No action state exists before the button runs, so the value asserted below can only come
        // from this press.
        assertNull(DbqStateManager.getDocumentActionButtonState(activity));

        XlActionButton button = new XlActionButton(activity, new XlDocumentConfig(new nl.wellenix.android.map.xldocuments.XlDocument("", "", "", "", true, null, null)),
                null, "App.Action", "ListObject.Remove", null, "", fragment, fragment, fragment);
        button.setButtonAction(XlActionButton.ButtonAction.CloseDocument);
        button.startAction();
        idle();

        assertEquals("ListObject.Remove", DbqStateManager.getDocumentActionButtonState(activity).getDocumentPropertyValue());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void gotoUrlFillsItsTemplateAgainOnEachPress() {
        // GotoUrl needs only a URL and user properties, so every other constructor argument is
        // null or empty.
        XlActionButton button = new XlActionButton(activity, null, null, "", "", null, "", null, null, null);
        button.setButtonAction(XlActionButton.ButtonAction.GotoUrl);
        button.setUrl("https://www.example.org/?user=$InsertProperty:UserCode;");
        java.util.HashMap<String, String> userProperties = new java.util.HashMap<>();
        // The map is handed over and then changed between presses; since the second press shows
        // U2, the template is filled at each press and not when the URL is set.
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
        // A code that no document has shows the not-available text instead of a form.
        idleUntil(() -> texts().contains(activity.getString(R.string.document_not_available)));
    }

    @Test
    public void failedGetAndRefusedSaveAreToldAndTheFormStays() throws Exception {
        open(args("FolderDocumentId", "{D-ITEM}", "FolderDocumentObjectId", "{NO-SUCH-OBJECT}"));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast for the failed read names the requested object id.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("{NO-SUCH-OBJECT}"));

        // Objects of a read-only rule refuse Set
        open(args("FolderDocumentId", "{D-MESSAGE}", "FolderDocumentObjectId", "{N-1}"));
        idleUntil(() -> texts().contains("Nieuwe inspectieronde"));
        XlDocumentFragment fragment = (XlDocumentFragment) screen();
        // Holds the save callback's answer; it stays null until the callback runs, which lets the
        // wait below detect the answer.
        AtomicReference<Boolean> saved = new AtomicReference<>();
        fragment.saveDocumentRequested(true, true, saved::set);
        idleUntil(() -> saved.get() != null);
        // The save is refused and a toast explains that the object cannot be changed.
        assertFalse(saved.get());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("cannot be changed"));
    }

    @Test
    public void getAnswersFromTheCacheWhenOffline() throws Exception {
        // The manager is built directly on the app's service, independent of any screen.
        XlDocumentObjectManager manager = new XlDocumentObjectManager(activity, XlFinderApp.getMapLibraryManager().getMapLibService(), "");
        List<XlDocumentObject> got = new ArrayList<>();
        manager.getFolderDocumentValues("{I-01-1}", (object, exception) -> got.add(object));
        // The first, online request fills the cache.
        idleUntil(() -> !got.isEmpty());

        // With no active network the device counts as offline. got is read right after the call
        // without idling, so the cached answer is delivered within the call itself.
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
        // Both coordinates are negative, so their signs must reach the server unchanged; they are
        // compared with a tolerance of 0.001.
        manager.createDocumentObject("{D-CREATE-TASK}", "", null, null, values, -33.92, -18.42, (objectId, exception) -> id.set(objectId));
        idleUntil(() -> id.get() != null);

        assertEquals(-33.92, server.getData().objects.get(id.get()).latitude, 0.001);
        assertEquals(-18.42, server.getData().objects.get(id.get()).longitude, 0.001);
    }

    // Helpers

    private static Bundle args(String... keysAndValues) {
        // Reads the arguments as key and value pairs; for example ("FolderName", "Root",
        // "DocumentCode", "Contact") gives two strings. An odd count throws on the missing value.
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    private void open(Bundle args) {
        // Each call shows a new fragment, so reopening the same document loads it from the server
        // again.
        Fragment fragment = new nl.wellenix.android.xlfinder.app.fragments.XlDocumentFragment();
        fragment.setArguments(args);
        show(fragment);
    }

    private List<String> fieldTexts(String hint) {
        List<String> texts = new ArrayList<>();
        for (EditText field : all(EditText.class)) {
            // contentEquals compares the hint as a CharSequence with the given text.
            if (hint.contentEquals(field.getHint())) {
                texts.add(field.getText().toString());
            }
        }
        return texts;
    }

    private CheckBox checkBox(String text) {
        for (CheckBox box : all(CheckBox.class)) {
            // Returns the first check box whose text matches exactly, and fails when none does.
            if (box.getText().toString().equals(text)) {
                return box;
            }
        }
        throw new AssertionError("no check box " + text);
    }

    private static String value(List<XlDocumentPropertyValue> values, String code) {
        for (XlDocumentPropertyValue value : values) {
            // Returns the value of the first entry with the code, or null when no entry has it.
            if (value.getDocumentPropertyCode().equals(code)) {
                return value.getDocumentPropertyValue();
            }
        }
        return null;
    }
}
