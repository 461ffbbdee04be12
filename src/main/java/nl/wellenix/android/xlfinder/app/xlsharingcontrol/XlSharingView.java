/*
 * Builds a RecyclerView that lists one folder of a share and holds the state for it: the listing,
 * split into folder and file lists, and the file section. The constructor loads the listing, and
 * setSharingItems splits it and hands it to updateSections, which rebuilds both sections. Row taps
 * go to onDidSelectSharingItem and the header tap goes to onDidSelectDownloadAll; each download
 * result is saved through the manager and rebuilds the sections. The context must be a
 * FragmentActivity, because opening a folder uses its fragment manager.
 */
package nl.wellenix.android.xlfinder.app.xlsharingcontrol;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;

/**
 * The sharing browser: the items of one folder of a share as a sectioned list, its folders first,
 * then its files under the "download all" header. A folder opens as a new XlSharingFragment on the
 * back stack; a file is downloaded when it has no local copy yet and then opened with the viewer
 * for its type. Offline, or when the query fails, the list comes from the cache of the last listing.
 */
public class XlSharingView {

    private final Context m_Context;
    private final String m_ItemPath;
    private final String m_FolderDocumentObjectId;
    private final XlSharingManager m_SharingManager;
    private final RecyclerView m_RecyclerView;
    private final SectionedRecyclerViewAdapter m_Adapter = new SectionedRecyclerViewAdapter();

    // The listing in the server's order, which the indexes of downloadAllFiles count
    private ArrayList<XlSharingItem> m_SharingItems = new ArrayList<>();
    /**
     * Folder and file subsets of the listing, refilled in place on each load; items of any other
     * type are in neither list and are not shown.
     */
    private final ArrayList<XlSharingItem> m_FolderItems = new ArrayList<>();
    private final ArrayList<XlSharingItem> m_FileItems = new ArrayList<>();
    /**
     * Kept so that download-all progress can turn a file's index into an adapter position.
     */
    private XlSharingSection m_FileSection;

    public XlSharingView(Context context, String itemPath, String folderDocumentObjectId) {
        m_Context = context;
        // One path form for the query, the cache and the downloads: the root is "\"
        m_ItemPath = XlString.isNullOrEmpty(itemPath) ? "\\" : itemPath;
        m_FolderDocumentObjectId = folderDocumentObjectId;
        m_SharingManager = new XlSharingManager(context);

        // The view is made in code with a generated id and stretching constraint layout params, so
        // the caller can add it to a ConstraintLayout and constrain it.
        m_RecyclerView = new RecyclerView(context);
        m_RecyclerView.setId(View.generateViewId());
        m_RecyclerView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT));
        m_RecyclerView.setLayoutManager(new LinearLayoutManager(context));
        m_RecyclerView.setAdapter(m_Adapter);

        loadSharingItems();
    }

    public View getView() {
        return m_RecyclerView;
    }

    private void loadSharingItems() {
        // Offline, the cached listing is shown at once with no query.
        if (!XlFinderApp.isOnline()) {
            setSharingItems(m_SharingManager.getSharingItems(m_ItemPath, m_FolderDocumentObjectId));
            return;
        }
        // The listing is applied in the callback, so the list stays empty until the reply arrives.
        m_SharingManager.querySharingItems(m_ItemPath, m_FolderDocumentObjectId, 0, -1, (sharingItems, queryException) -> {
            if (queryException != null) {
                Toast.makeText(m_Context, queryException.getExceptionText(), Toast.LENGTH_LONG).show();
                // On failure the toast shows the error and the cached listing is used, so the user
                // still sees the last known items.
                sharingItems = m_SharingManager.getSharingItems(m_ItemPath, m_FolderDocumentObjectId);
            }
            setSharingItems(sharingItems);
        });
    }

    private void setSharingItems(ArrayList<XlSharingItem> sharingItems) {
        m_SharingItems = sharingItems;
        m_FolderItems.clear();
        m_FileItems.clear();
        // Keeps the server order inside each subset.
        for (XlSharingItem item : sharingItems) {
            if (item.getItemType() == XlSharingItem.XlSharingItemType.Folder)
                m_FolderItems.add(item);
            else if (item.getItemType() == XlSharingItem.XlSharingItemType.File)
                m_FileItems.add(item);
        }
        updateSections();
    }

    /** New sections, so that the header knows again whether any file still needs a download. */
    private void updateSections() {
        // The folder section has no download-all header action.
        XlSharingSection folderSection = new XlSharingSection(m_Context, XlSharingSection.XlSharingSectionType.Folder,
                false, null, this::onDidSelectSharingItem);
        folderSection.setSharingItems(m_FolderItems);
        // The header's download-all flag is asked from the manager at each rebuild, so it reflects
        // downloads that have just finished.
        m_FileSection = new XlSharingSection(m_Context, XlSharingSection.XlSharingSectionType.File,
                m_SharingManager.hasDownloadsAvailable(m_ItemPath, m_FolderDocumentObjectId),
                this::onDidSelectDownloadAll, this::onDidSelectSharingItem);
        m_FileSection.setSharingItems(m_FileItems);

        // Sections are swapped as a whole, which keeps adapter positions in line with m_FileItems.
        m_Adapter.removeAllSections();
        m_Adapter.addSection(folderSection);
        m_Adapter.addSection(m_FileSection);
        m_Adapter.notifyDataSetChanged();
    }

    private void onDidSelectSharingItem(XlSharingItem item, RecyclerView.ViewHolder holder) {
        // Folders open; files with no download pending open their local copy; the rest download
        // first and then open.
        if (item.getItemType() == XlSharingItem.XlSharingItemType.Folder) {
            openFolder(item);
        } else if (!item.hasDownloadAvailable(m_Context)) {
            openFile(item);
        } else {
            ((XlSharingFileViewHolder) holder).setDownloadState(m_Context, XlSharingManager.XlSharingItemDownloadState.Downloading, null);
            item.downloadFile(m_Context, m_ItemPath, m_FolderDocumentObjectId, (isDownloaded, downloadException) -> {
                // An empty reason marks success; on failure the reason text is stored with the
                // time of the attempt.
                item.setItemDownloadFailedReason(isDownloaded ? "" : getFailureText(downloadException));
                item.setItemDownloadTime(new Date());
                // Saves the item's new state through the manager, and the rebuild that follows
                // refreshes the rows and the header flag.
                m_SharingManager.updateSharingItem(m_ItemPath, m_FolderDocumentObjectId, item);
                updateSections();
                if (isDownloaded)
                    openFile(item);
            });
        }
    }

    private String getFailureText(XlException downloadException) {
        String text = (downloadException != null) ? downloadException.getExceptionText() : null;
        // Falls back to a fixed message when there is no exception or its text is empty.
        return XlString.isNullOrEmpty(text) ? m_Context.getString(R.string.sc_downloading_document_failed) : text;
    }

    private void openFolder(XlSharingItem item) {
        Bundle args = new Bundle();
        // Joins with a backslash only when the path lacks one; for example "\" + "Docs" gives
        // "\Docs", and "\Docs" + "Img" gives "\Docs\Img".
        args.putString(XlSharingFragment.KEY_ITEM_PATH,
                m_ItemPath + (m_ItemPath.endsWith("\\") ? "" : "\\") + item.getItemName());
        args.putString(XlSharingFragment.KEY_FOLDER_DOCUMENT_OBJECT_ID, m_FolderDocumentObjectId);
        XlSharingFragment fragment = new XlSharingFragment();
        fragment.setArguments(args);
        ((FragmentActivity) m_Context).getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.container, fragment)
                .addToBackStack("stack")
                .commit();
    }

    /** Hands the local copy to the viewer for its type; the local name has no extension, so the type comes from the item. */
    private void openFile(XlSharingItem item) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(item.getItemExtension().toLowerCase(Locale.ROOT));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(m_Context, m_Context.getPackageName() + ".fileprovider",
                item.getLocalFile(m_Context)), (type != null) ? type : "*/*");
        // The viewer gets read access to the FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            m_Context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app that can show the type, a toast shows instead of a crash.
            Toast.makeText(m_Context, R.string.sc_no_viewer, Toast.LENGTH_LONG).show();
        }
    }

    private void onDidSelectDownloadAll(RecyclerView.ViewHolder holder) {
        ((XlSharingHeaderViewHolder) holder).downloadStarted(m_Context);
        m_SharingManager.downloadAllFiles(m_ItemPath, m_FolderDocumentObjectId, new XlSharingManager.XlDownloadSharingItemsListener() {
            @Override
            public void onDownloadStateUpdate(int itemIndex, XlSharingManager.XlSharingItemDownloadState itemDownloadState, XlException downloadException) {
                // The index counts the whole listing, folders and files, as m_SharingItems does
                int position = (itemIndex < m_SharingItems.size()) ? m_FileItems.indexOf(m_SharingItems.get(itemIndex)) : -1;
                if (position < 0)
                    return;
                // Null when that row is not on screen, and then the update is skipped.
                RecyclerView.ViewHolder fileHolder = m_RecyclerView.findViewHolderForAdapterPosition(m_Adapter.getPositionInAdapter(m_FileSection, position));
                if (fileHolder instanceof XlSharingFileViewHolder)
                    ((XlSharingFileViewHolder) fileHolder).setDownloadState(m_Context, itemDownloadState, downloadException);
            }

            @Override
            public void onDownloadedAllFiles(XlException downloadException) {
                if (downloadException != null)
                    Toast.makeText(m_Context, downloadException.getExceptionText(), Toast.LENGTH_LONG).show();
                // Reloads the listing, which rebuilds the sections from the saved download states.
                loadSharingItems();
            }
        });
    }
}
