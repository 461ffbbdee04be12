/*
 * Drives the sharing browser through the app's activity, from the Files card to folder listings.
 * Rows are found by their text in the RecyclerView, and clicks lead to bulk and single downloads
 * into the app's files folder and to a VIEW intent for a downloaded file. With the server stopped
 * or the network gone, the browser shows a listing from the cache. Each step waits with idleUntil
 * for the screen text it expects, because the results appear only after the click returns.
 */
package nl.wellenix.android.xlfinder.app.xlsharingcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.AppTestSupport;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentFileSharingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J25: the Files card and the sharing browser in MainActivity's container, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class XlSharingViewTest extends AppTestSupport {

    @Test
    public void filesCardOpensTheShareFoldersFilesDownloadsAndViewer() throws Exception {
        // The card, as a document shows it, opens the browser on the share's root
        View card = new XlDocumentFileSharingView(1, 2, view -> open("\\")).getView(activity);
        assertEquals(List.of("Files", "1 folder and 2 files"), texts(card));
        card.findViewById(R.id.cardViewConstraintLayout).performClick();
        FrameLayout container = activity.findViewById(R.id.container);
        idleUntil(() -> texts(container).contains("Tekeningen"));
        // In the root listing the folder comes first, then the download-all row, then the file;
        // only those first three texts are compared.
        assertEquals(List.of("Tekeningen", "Download all files", "Checklist dakinspectie.txt"), texts(container).subList(0, 3));

        // A subfolder, and download all there
        row(container, "Tekeningen").performClick();
        idleUntil(() -> texts(container).contains("Plattegrond.png"));
        // The root's file has gone, so the list now shows the subfolder's contents alone.
        assertFalse(texts(container).contains("Checklist dakinspectie.txt"));
        container.findViewById(R.id.downloadConstraintLayout).performClick();
        // Waiting until neither the idle label nor the running label shows means the bulk download
        // has finished, not just begun.
        idleUntil(() -> !texts(container).contains("Download all files") && !texts(container).contains("Downloading all files…"));
        File folder = app.getFilesDir();
        // Each download lands in getFilesDir under its name plus an underscore suffix, so the
        // subfolder's two images must give exactly two matches.
        assertEquals(2, folder.list((dir, name) -> name.startsWith("Plattegrond.png_") || name.startsWith("Doorsnede.png_")).length);
        activity.getSupportFragmentManager().popBackStackImmediate();
        idleUntil(() -> texts(container).contains("Tekeningen"));

        // A file is downloaded and handed to the viewer for its type
        row(container, "Checklist dakinspectie.txt").performClick();
        // peek leaves the intent queued so that getNextStartedActivity below can take it.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The space in the file name appears as %20 in the URI, and the part after the underscore
        // varies, so only the prefix is checked.
        assertTrue(view.getData().toString().startsWith("content://nl.wellenix.android.xlfinder.fileprovider/files/Checklist%20dakinspectie.txt_"));
        File[] downloaded = folder.listFiles((dir, name) -> name.startsWith("Checklist dakinspectie.txt_"));
        assertTrue(new String(Files.readAllBytes(downloaded[0].toPath())).startsWith("1. Dakbedekking"));

        // A file the server no longer has: the reason in red, no local file, the download icon again
        server.getData().shares.get("{SHARE-1}").children.removeIf(item -> "Contactpersonen.txt".equals(item.attributes.get("Name")));
        row(container, "Contactpersonen.txt").performClick();
        // The failure shows as the time text turning red, and waiting for the loading text to go
        // as well ensures the attempt is over.
        idleUntil(() -> ((TextView) row(container, "Contactpersonen.txt").findViewById(R.id.fileCreateTimeTextView)).getCurrentTextColor()
                == app.getResources().getColor(R.color.default_swipe_red_color) && !texts(container).contains(app.getString(R.string.sc_file_loading)));
        assertEquals(0, folder.list((dir, name) -> name.startsWith("Contactpersonen.txt_")).length);
        assertEquals(View.VISIBLE, row(container, "Contactpersonen.txt").findViewById(R.id.fileDownloadImageView).getVisibility());
        // The viewer intent was already taken above, so null here means the failed download
        // started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutServerOrNetworkTheBrowserShowsTheLastListingFromTheCache() throws Exception {
        FrameLayout container = activity.findViewById(R.id.container);
        // This first open runs while the server is up, so the cache gets the subfolder's listing.
        open("\\Tekeningen");
        idleUntil(() -> texts(container).contains("Plattegrond.png"));
        activity.getSupportFragmentManager().popBackStackImmediate();

        // The query fails: its error shows, and the list comes from the cache
        server.stop();
        open("\\Tekeningen");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // With the server stopped, the query fails and a toast appears, yet the first two rows
        // still match the listing fetched before.
        assertEquals(List.of("Download all files", "Doorsnede.png"), texts(container).subList(0, 2));
        activity.getSupportFragmentManager().popBackStackImmediate();

        // Offline, no query is made
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Cleared so the null check below sees only toasts from the offline open.
        ShadowToast.reset();
        open("\\Tekeningen");
        // A plain idle suffices here, since no query should start.
        idle();
        assertTrue(texts(container).contains("Plattegrond.png"));
        // No toast means no query was attempted, so none could fail.
        assertNull(ShadowToast.getLatestToast());
    }

    private void open(String itemPath) {
        Bundle args = new Bundle();
        args.putString(XlSharingFragment.KEY_ITEM_PATH, itemPath);
        // Every open uses the share id whose data the first test edits on the server.
        args.putString(XlSharingFragment.KEY_FOLDER_DOCUMENT_OBJECT_ID, "{SHARE-1}");
        XlSharingFragment fragment = new XlSharingFragment();
        fragment.setArguments(args);
        show(fragment);
    }

    /** The list row that shows the text. */
    private static View row(View root, String text) {
        // Only rows attached to the RecyclerView are searched, so a row scrolled off screen raises
        // the AssertionError; the first row whose texts contain the text wins.
        RecyclerView list = find(root, RecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first in child order with the view itself first; gives null when no view of the type
     * exists below.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
