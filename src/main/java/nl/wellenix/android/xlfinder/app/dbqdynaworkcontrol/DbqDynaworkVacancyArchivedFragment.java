/*
 * Lists the archive's index of favourite vacancies and keeps their expired flags in line with the
 * server. On each resume, loadData refills the shared _archivedDocuments list from the archive and
 * redraws at once. Then, when online, it asks the server about each distinct folder document id,
 * writes back any flag that changed, and redraws again. The adapter reads the same list and loads
 * each row's name and document type from that entry's stored copy. A tap opens the vacancy screen
 * for the stored id and version.
 */
package nl.wellenix.android.xlfinder.app.dbqdynaworkcontrol;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import nl.wellenix.android.map.XlHelper;
import nl.wellenix.android.map.xldocuments.XlDocument;
import nl.wellenix.android.map.xldocuments.XlDocumentManager;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.configs.DbqAppConfig;
import nl.wellenix.android.xlfinder.app.data.ArchivedDocument;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentArchiveManager;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentCheck;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentManager;

/**
 * The favourites tab: the archived vacancies, each with the name of its stored copy. A vacancy the
 * server no longer has is marked expired (the text of DbqAppConfig.archiveItemExpiredDescriptions for
 * its document type, else "Default"). A tap opens the vacancy.
 */
public class DbqDynaworkVacancyArchivedFragment extends Fragment {

    /**
     * Refilled by loadData and read by position by the adapter; every change is followed by
     * didUpdateData so the list view matches it.
     */
    private final ArrayList<ArchivedDocument> _archivedDocuments = new ArrayList<>();

    private XlDocumentArchiveManager _archiveManager;

    private RecyclerView _recyclerView;

    private TextView _emptyTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dynawork_vacancy_archived, container, false);

        _recyclerView = view.findViewById(R.id.archivedVacanciesRecyclerView);
        _emptyTextView = view.findViewById(R.id.archivedVacanciesEmptyTextView);

        _archiveManager = new XlDocumentArchiveManager(getActivity(),
                new XlDocumentManager(XlFinderApp.getMapLibraryManager().getMapLibService(), XlFinderApp.getOrganisationCode()));

        _recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        _recyclerView.setAdapter(new ArchivedVacanciesAdapter());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on each resume picks up favourites added or removed on the vacancy screen
        // before coming back here.
        loadData();
    }

    /**
     * Shows the archive's index, then asks the server which of its vacancies still exist and stores
     * the expired flag of those that changed.
     */
    private void loadData() {
        _archivedDocuments.clear();
        _archivedDocuments.addAll(_archiveManager.getArchivedDocumentList());
        // The local index is shown first, so the list appears even offline or when the server
        // check fails.
        didUpdateData();

        ArrayList<String> folderDocumentIds = new ArrayList<>();
        // Several archived versions of one vacancy share its id, so each id is asked about only
        // once.
        for (ArchivedDocument archivedDocument : _archivedDocuments) {
            if (!folderDocumentIds.contains(archivedDocument.folderDocumentId)) {
                folderDocumentIds.add(archivedDocument.folderDocumentId);
            }
        }

        // With nothing archived or no connection, the stored flags are kept as they are.
        if (folderDocumentIds.isEmpty() || !XlFinderApp.isOnline()) {
            return;
        }

        new XlFolderDocumentManager(XlFinderApp.getMapLibraryManager(), XlFinderApp.getOrganisationCode(), getActivity())
                .checkFolderDocuments(folderDocumentIds, (checks, exception) -> {
                    // A failed check changes nothing, and a fragment no longer attached has no
                    // views to update.
                    if (exception != null || !isAdded()) {
                        return;
                    }

                    for (XlFolderDocumentCheck check : checks) {
                        boolean changed = false;
                        for (ArchivedDocument archivedDocument : _archivedDocuments) {
                            // True when the stored flag disagrees with the server. For example,
                            // isExpired false and found false gives false == false, so the entry
                            // becomes expired; isExpired true and found true revives it.
                            if (archivedDocument.folderDocumentId.equals(check.getFolderDocumentId()) && archivedDocument.isExpired == check.isFound()) {
                                archivedDocument.isExpired = !check.isFound();
                                changed = true;
                            }
                        }

                        // The archive is written once per id, and only when some entry of that id
                        // actually changed.
                        if (changed) {
                            _archiveManager.setExpiredDocument(check.getFolderDocumentId(), !check.isFound());
                        }
                    }

                    didUpdateData();
                });
    }

    private void didUpdateData() {
        // Redraws every row and shows the empty text only when the list holds nothing.
        _recyclerView.getAdapter().notifyDataSetChanged();
        _emptyTextView.setVisibility(_archivedDocuments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openVacancy(ArchivedDocument archivedDocument) {
        Bundle bundle = new Bundle();
        bundle.putString("FolderDocumentId", archivedDocument.folderDocumentId);
        // The version travels as the stored string, so the vacancy screen checks and toggles the
        // same archive entry.
        bundle.putString(DbqDynaworkVacancyFragment.KEY_DOCUMENT_VERSION_NUMBER, archivedDocument.versionNumber);
        // Shows the favourite button there, so the vacancy can also be removed from the favourites
        // on that screen.
        bundle.putBoolean("DocumentArchiveAllowed", true);

        DbqDynaworkVacancyFragment vacancyFragment = new DbqDynaworkVacancyFragment();
        vacancyFragment.setArguments(bundle);

        // Added to the back stack so that Back returns to this tab.
        getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.container, vacancyFragment).addToBackStack("stack").commit();
    }

    private class ArchivedVacanciesAdapter extends RecyclerView.Adapter<ArchivedVacancyViewHolder> {

        @Override
        public ArchivedVacancyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ArchivedVacancyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_dynawork_vacancy_archived_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ArchivedVacancyViewHolder holder, int position) {
            final ArchivedDocument archivedDocument = _archivedDocuments.get(position);
            Context context = holder.itemView.getContext();

            // The stored copy gives the name and the document type
            Object stored = XlHelper.readFromFile(archivedDocument.fileName, context);
            XlDocument document = stored instanceof XlDocument ? (XlDocument) stored : null;
            holder.nameTextView.setText(document != null ? document.getDocumentName() : "");

            if (archivedDocument.isExpired) {
                // The map's values are string resource ids, looked up by the stored document's
                // type code; with no stored document, or no entry for its type, the "Default"
                // entry is used.
                Integer description = document != null ? DbqAppConfig.archiveItemExpiredDescriptions.get(document.getDocumentTypeCode()) : null;
                holder.expiredTextView.setText(description != null ? description : DbqAppConfig.archiveItemExpiredDescriptions.get("Default"));
                holder.expiredTextView.setVisibility(View.VISIBLE);
            } else {
                // Hidden explicitly, since a recycled holder may have shown the expired text for
                // another entry.
                holder.expiredTextView.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(v -> openVacancy(archivedDocument));
        }

        @Override
        public int getItemCount() {
            return _archivedDocuments.size();
        }
    }

    private static class ArchivedVacancyViewHolder extends RecyclerView.ViewHolder {

        final TextView nameTextView;

        final TextView expiredTextView;

        ArchivedVacancyViewHolder(View itemView) {
            super(itemView);

            nameTextView = itemView.findViewById(R.id.vacancyNameTextView);
            expiredTextView = itemView.findViewById(R.id.vacancyExpiredTextView);
        }
    }
}
