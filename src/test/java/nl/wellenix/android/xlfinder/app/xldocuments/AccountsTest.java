/*
 * Drives the login screen's account actions in the activity, as a document's login button would
 * open it. Each test opens loginFragment or a document fragment with arguments, types into fields
 * found by their hint and taps views by their text. It then waits with idleUntil until the
 * manager's state or the server's data reaches the expected value. The MapLibraryManager kept
 * before each test is the shared object whose state moves between Anonymous and Account. After
 * each action the test checks the server's users, mails, devices and push tokens.
 */
package nl.wellenix.android.xlfinder.app.xldocuments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.wellenix.android.map.MapLibraryConfig;
import nl.wellenix.android.map.MapLibraryManager;
import nl.wellenix.android.map.enums.MapLibraryState;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.AppTestSupport;
import nl.wellenix.android.xlfinder.app.activities.LoadActivity;
import nl.wellenix.android.xlfinder.app.fragments.ChatFragment;
import nl.wellenix.android.xlfinder.app.fragments.loginFragment;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J15-J20: the account jobs on the login screen as a document's GotoLogin button opens it in MainActivity, with the
 * app started as anonymous user, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppTestSupport {

    /**
     * The address of the existing account; together with the password "welkom01" it logs in as
     * user code U0000001 in these tests.
     */
    private static final String EMAIL = "inspecteur@example.org";

    /**
     * Read afresh before every test, so each test checks the same manager the app itself uses; it
     * starts in the Anonymous state.
     */
    private MapLibraryManager manager;

    @Before
    public void keepManager() {
        manager = XlFinderApp.getMapLibraryManager();
    }

    @Test
    public void logInWithEMailAndPasswordAfterATooShortOneIsIgnored() throws Exception {
        openLogin();
        // The home-as-up flag being set shows that the ShowBackButton argument, put by openLogin,
        // reached the action bar.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        type("E-mailadres", EMAIL);
        type("Wachtwoord", "welk");
        tap("Inloggen");
        // A four-letter password is refused on the screen itself: no dialog appears, the button
        // stays enabled and the state stays Anonymous.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(button("Inloggen").isEnabled());
        assertEquals(MapLibraryState.Anonymous, manager.getState());

        type("Wachtwoord", "welkom01");
        tap("Inloggen");
        // The login finishes asynchronously, so the test idles until the state turns to Account
        // before it reads the user code.
        idleUntil(() -> manager.getState() == MapLibraryState.Account);
        assertEquals("U0000001", manager.getUserCode());
        // After a successful login the login screen removes itself, which leaves the back stack
        // empty.
        idleUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void logInWithAWrongPasswordIsRefusedAndLeavesTheAnonymousUser() throws Exception {
        openLogin();
        type("E-mailadres", EMAIL);
        type("Wachtwoord", "verkeerd");
        tap("Inloggen");

        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog's message is the app's login_failure text, a newline, and then the error text
        // from the server.
        assertEquals(app.getString(R.string.login_failure) + "\nThe password is not correct.", message());
        assertEquals(View.GONE, activity.findViewById(R.id.documentProgressBar).getVisibility());
        idleUntil(() -> manager.getState() == MapLibraryState.Anonymous);
        // The refused login keeps the login screen in front, so the user can try again.
        assertTrue(screen() instanceof loginFragment);
    }

    @Test
    public void registerANewAddressAfterEachOfItsChecks() throws Exception {
        openLogin();
        tap("Nieuw account");
        idleUntil(() -> texts().contains("Registreren"));
        // Each row holds the address, the password, its repetition and the name of the string
        // resource the dialog must show. Each row breaks one check: passwords that differ, a
        // password that is too short, or an address that is not valid.
        String[][] refused = { { "nieuw@example.org", "geheim", "geheim1", "password_do_not_match" },
                { "nieuw@example.org", "kort", "kort", "password_too_short" }, { "nieuw", "geheim12", "geheim12", "inputform_not_valid_email" } };
        for (String[] entry : refused) {
            type("E-mailadres", entry[0]);
            type("Wachtwoord", entry[1]);
            type("Herhaal wachtwoord", entry[2]);
            tap("Registreren");
            // getIdentifier turns the resource name from the table into its id, so the table can
            // hold names instead of R constants.
            assertEquals(app.getString(app.getResources().getIdentifier(entry[3], "string", app.getPackageName())), message());
            // Dismissed so that the next round's assertion reads that round's new dialog and not
            // this one.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }

        // Both password fields still hold "geheim12" from the last row, so correcting the address
        // alone makes the registration valid.
        type("E-mailadres", "nieuw@example.org");
        tap("Registreren");
        idleUntil(() -> manager.getState() == MapLibraryState.Account);
        // The user code of the logged-in account must be the code the server gave the newly stored
        // address.
        assertEquals(server.getData().userByEMail("nieuw@example.org").code, manager.getUserCode());
        idleUntil(() -> !texts().contains("Registreren"));
    }

    @Test
    public void resetThePasswordOfAnAddressAndNotOfAnUnknownOne() throws Exception {
        openLogin();
        List<String> toasts = new ArrayList<>();
        // The unknown address goes first and the known one second, the same order as the expected
        // toasts below.
        for (String address : new String[] { "niemand@example.org", EMAIL }) {
            type("E-mailadres", address);
            tap("Wachtwoord vergeten");
            // Reset before confirming, so the wait below sees only this round's toast and not the
            // one left by the previous address.
            ShadowToast.reset();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idleUntil(() -> ShadowToast.getLatestToast() != null);
            toasts.add(ShadowToast.getTextOfLatestToast());
        }

        assertEquals(List.of(app.getString(R.string.password_change_error), app.getString(R.string.password_reset_requested)), toasts);
        // Only the known address led to a mail; each entry in mails is an array whose first
        // element is the recipient.
        assertEquals(1, server.getData().mails.size());
        assertEquals(EMAIL, server.getData().mails.get(0)[0]);
    }

    @Test
    public void logOutClearsTheCachesAndBringsTheAppBackToItsStart() throws Exception {
        logIn();
        // A file in the app's files directory that logging out is expected to delete.
        File cache = new File(app.getFilesDir(), "XL-Folder-test");
        assertTrue(cache.createNewFile());
        // The document with id D-ACCOUNT is where the logout button lives.
        open(new nl.wellenix.android.xlfinder.app.fragments.XlDocumentFragment(), "FolderDocumentId", "{D-ACCOUNT}");
        idleUntil(() -> texts().contains("Uitloggen"));

        // a confirmation left without an answer gives the button back
        tap("Uitloggen");
        // Cancelling the confirmation must re-enable the button without logging out.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertTrue(button("Uitloggen").isEnabled());

        tap("Uitloggen");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Logging out restarts the app through LoadActivity. peek does not consume the intent, so
        // the next line still reads it.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoadActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(cache.exists());
        idleUntil(() -> manager.getState() == MapLibraryState.Anonymous);
        // The server's device record maps this device back to the anonymous user code.
        assertEquals(MapLibraryConfig.getUserAnonymousCode(), server.getData().devices.get(manager.getDeviceIdentifier()));
    }

    @Test
    public void contactChatOpensTheUsersThreadRightAfterALogInFromContact() throws Exception {
        // The contact document carries the login button; after the login the same document must
        // show again with its chat button.
        open(new nl.wellenix.android.xlfinder.app.fragments.XlDocumentFragment(), "FolderDocumentId", "{D-CONTACT}");
        idleUntil(() -> texts().contains("Chat met ons"));
        tap("Inloggen");
        idleUntil(() -> texts().contains("Inloggen met LinkedIn"));
        type("E-mailadres", EMAIL);
        type("Wachtwoord", "welkom01");
        tap("Inloggen");
        idleUntil(() -> manager.getState() == MapLibraryState.Account && texts().contains("Chat met ons"));

        // The tap sits inside the wait condition, so it repeats until the chat screen opens; the
        // button may only react once the document has reloaded for the account.
        idleUntil(() -> {
            tap("Chat met ons");
            return screen() instanceof ChatFragment;
        });
        // The chat screen gets the thread id as the first entry of its PropertyValues argument.
        ArrayList<?> chat = (ArrayList<?>) screen().getArguments().getSerializable("PropertyValues");
        assertEquals("{THREAD-CONTACT}", ((XlDocumentPropertyValue) chat.get(0)).getDocumentPropertyValue());
    }

    @Test
    public void facebookAndLinkedInLogInsEndWithTheirServicesAnswer() throws Exception {
        openLogin();
        for (String text : new String[] { "Inloggen met Facebook", "Inloggen met LinkedIn" }) {
            tap(text);
            // Each social login returns its button to the enabled state with the progress bar
            // hidden. Because the state stays Anonymous, neither login is completed here.
            idleUntil(() -> button(text).isEnabled());
            assertEquals(View.GONE, activity.findViewById(R.id.documentProgressBar).getVisibility());
        }
        assertEquals(MapLibraryState.Anonymous, manager.getState());
    }

    @Test
    public void pushTokenIsLinkedToTheAccountUsersCode() throws Exception {
        logIn();

        String device = manager.getDeviceIdentifier();
        // The push token the app obtained; the test waits until the server holds it under this
        // device's identifier.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        idleUntil(() -> token.equals(server.getData().pushTokens.get(device)));
        // Besides the token, the device is now linked to the account's user code instead of the
        // anonymous one.
        assertEquals("U0000001", server.getData().devices.get(device));
    }

    // Helpers

    private void logIn() throws InterruptedException {
        // Shared by the tests that need a logged-in user; it returns only once the manager has
        // reached the Account state.
        openLogin();
        type("E-mailadres", EMAIL);
        type("Wachtwoord", "welkom01");
        tap("Inloggen");
        idleUntil(() -> manager.getState() == MapLibraryState.Account);
    }

    /** The login screen as a GotoLogin button opens it. */
    private void openLogin() throws InterruptedException {
        // A null value makes open store the key as the boolean true, which is how the login screen
        // is told to show a back button.
        open(new loginFragment(), "ShowBackButton", null);
        // The LinkedIn button's text serves as the sign that the login screen has finished
        // loading.
        idleUntil(() -> texts().contains("Inloggen met LinkedIn"));
    }

    /**
     * Puts one argument on the fragment and shows it. A null value is stored as the boolean true,
     * and any other value as a string; for example ("FolderDocumentId", "{D-ACCOUNT}") gives one
     * string argument.
     */
    private void open(Fragment fragment, String key, String value) {
        Bundle args = new Bundle();
        if (value == null) {
            args.putBoolean(key, true);
        } else {
            args.putString(key, value);
        }
        fragment.setArguments(args);
        show(fragment);
    }

    private String message() {
        // Reads the message of the most recently shown dialog; it is only called after a dialog
        // has appeared.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Returns the first clickable TextView whose text matches exactly, so a plain label with the
     * same words is skipped. If none is found it fails with the list of texts on screen.
     */
    private TextView button(String text) {
        for (TextView view : all(TextView.class)) {
            if (view.getText().toString().equals(text) && view.isClickable()) {
                return view;
            }
        }
        throw new AssertionError("no " + text + " in " + texts());
    }
}
