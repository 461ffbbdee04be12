/*
 * Shows a folder's documents as vacancy rows, reusing the document list adapter for everything
 * except the document row layout and a favourite star. The star shows when the archive holds the
 * exact version listed, keyed by the folder document id plus the version number as a string. The
 * vacancy screen archives under that same pair.
 */
package nl.wellenix.android.xlfinder.app.dbqdynaworkcontrol;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nl.wellenix.TravelAlert.FolderTypeListImageFormat;
import nl.wellenix.android.map.xldocuments.XlDocumentManager;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.adapters.DocumentListArrayAdapter;
import nl.wellenix.android.xlfinder.app.data.DocumentListItem;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xldocuments.DocumentTagViews.DbqDocumentTagSelectedHeaderView;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentArchiveManager;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocument;

/**
 * The rows of the vacancies list: a document list whose documents are vacancy cells, with a star on
 * the vacancies that are a favourite (archived in the shown version).
 */
public class DbqDynaworkVacanciesArrayAdapter extends DocumentListArrayAdapter {

    private final XlDocumentArchiveManager archiveManager;

    public DbqDynaworkVacanciesArrayAdapter(Activity activity, ArrayList<DocumentListItem> items, String organisationCode,
                                            FolderTypeListImageFormat folderTypeListImageFormat, boolean showInfoIcon,
                                            ItemClickListener itemClickListener,
                                            DbqDocumentTagSelectedHeaderView.DbqDocumentTagSelectedHeaderViewClickListener documentTagsListener) {
        super(activity, items, organisationCode, folderTypeListImageFormat, showInfoIcon, itemClickListener, documentTagsListener);

        // The archive is opened for the organisation code passed to this adapter.
        this.archiveManager = new XlDocumentArchiveManager(activity,
                new XlDocumentManager(XlFinderApp.getMapLibraryManager().getMapLibService(), organisationCode));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and other non-document rows keep the base layout; only document rows get the
        // vacancy layout, which also holds vacancyFavoriteImageView, read at bind.
        if (viewType != VIEW_TYPE_DOCUMENT) {
            return super.onCreateViewHolder(parent, viewType);
        }

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_dynawork_vacancy_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The base bind runs first and fills the row; only then is the star set on top of it.
        super.onBindViewHolder(holder, position);

        if (getItemViewType(position) == VIEW_TYPE_DOCUMENT) {
            XlFolderDocument vacancy = this.items.get(position)._xlFolderDocument;
            // Another archived version of the same vacancy does not count: both the id and the
            // version must match.
            boolean isFavorite = this.archiveManager.isThereAnArchivedVersion(vacancy.getFolderDocumentId(), String.valueOf(vacancy.getDocumentVersionNumber()));

            // Visibility is set both ways because holders are recycled between favourite and
            // non-favourite rows.
            holder.itemView.findViewById(R.id.vacancyFavoriteImageView).setVisibility(isFavorite ? View.VISIBLE : View.GONE);
        }
    }
}
