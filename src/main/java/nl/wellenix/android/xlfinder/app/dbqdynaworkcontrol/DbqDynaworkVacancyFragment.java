/*
 * Wraps the document screen in a vacancy layout with a favourite button for the version shown.
 * onCreateView works out the folder document id and version from the arguments, and the button's
 * label follows whether the archive holds that pair. A tap disables the button and asks the
 * archive to add or remove the pair. On the answer, the fragment re-reads the archive to set the
 * label and re-enables the button.
 */
package nl.wellenix.android.xlfinder.app.dbqdynaworkcontrol;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import nl.wellenix.android.map.xldocuments.XlDocumentManager;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.fragments.XlDocumentFragment;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentArchiveManager;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocument;

/**
 * A vacancy: the document screen with, when "DocumentArchiveAllowed" is given, a button that makes
 * the shown version a favourite (archives it) or removes it from the favourites again.
 *
 * Arguments: those of the document screen; the vacancy is the "FolderDocument", or the
 * "FolderDocumentId" with its KEY_DOCUMENT_VERSION_NUMBER (as the favourites tab opens it).
 */
public class DbqDynaworkVacancyFragment extends XlDocumentFragment {

    public static final String KEY_DOCUMENT_VERSION_NUMBER = "DocumentVersionNumber";

    private View _vacancyView;

    private Button _favoriteButton;

    private XlDocumentArchiveManager _archiveManager;

    /**
     * The id and version are this screen's archive key; both stay empty when the arguments name no
     * vacancy.
     */
    private String _folderDocumentId = "";

    private String _versionNumber = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base screen always builds its view first, even when the kept wrapper is returned.
        View documentView = super.onCreateView(inflater, container, savedInstanceState);

        // On a later creation, such as coming back from the back stack, the wrapper built the
        // first time is returned with the first document view inside; the document view just built
        // is not added.
        if (_vacancyView != null) {
            return _vacancyView;
        }

        _vacancyView = inflater.inflate(R.layout.fragment_dynawork_vacancy, container, false);
        ((ViewGroup) _vacancyView.findViewById(R.id.vacancyDocumentFrameLayout)).addView(documentView);

        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        XlFolderDocument folderDocument = (XlFolderDocument) arguments.getSerializable("FolderDocument");
        if (folderDocument != null) {
            _folderDocumentId = folderDocument.getFolderDocumentId();
            // Converted with String.valueOf, the same form the vacancies list uses, so both
            // screens find the same archive entry.
            _versionNumber = String.valueOf(folderDocument.getDocumentVersionNumber());
        } else {
            _folderDocumentId = arguments.getString("FolderDocumentId", "");
            _versionNumber = arguments.getString(KEY_DOCUMENT_VERSION_NUMBER, "");
        }

        _archiveManager = new XlDocumentArchiveManager(getActivity(),
                new XlDocumentManager(XlFinderApp.getMapLibraryManager().getMapLibService(), XlFinderApp.getOrganisationCode()));

        _favoriteButton = _vacancyView.findViewById(R.id.vacancyFavoriteButton);
        _favoriteButton.setVisibility(arguments.getBoolean("DocumentArchiveAllowed", false) ? View.VISIBLE : View.GONE);
        _favoriteButton.setOnClickListener(v -> toggleFavorite());
        updateFavoriteButton();

        return _vacancyView;
    }

    /**
     * Archives the shown version, or removes it from the archive when it is there. The archive
     * answers on its own thread.
     */
    private void toggleFavorite() {
        // Taken now, because the answer comes later, when getActivity() may already return null.
        final Activity activity = getActivity();

        // Stays disabled until the answer, so a second tap cannot start a second archive or
        // unarchive of the same version.
        _favoriteButton.setEnabled(false);

        if (_archiveManager.isThereAnArchivedVersion(_folderDocumentId, _versionNumber)) {
            _archiveManager.unarchiveDocument(_folderDocumentId, _versionNumber, succeeded -> activity.runOnUiThread(() -> onFavoriteChanged(succeeded)));
        } else {
            _archiveManager.archiveDocument(_folderDocumentId, _versionNumber, succeeded -> activity.runOnUiThread(() -> onFavoriteChanged(succeeded)));
        }
    }

    private void onFavoriteChanged(boolean succeeded) {
        if (!isAdded()) {
            return;
        }

        if (!succeeded) {
            Toast.makeText(getActivity(), R.string.vacancy_favorite_failed, Toast.LENGTH_LONG).show();
        }

        // The label is refreshed from the archive either way, so after a failure it still shows
        // the real state.
        updateFavoriteButton();
    }

    private void updateFavoriteButton() {
        // Re-enables the button; the label is decided by what the archive holds, not by what the
        // last tap asked for.
        _favoriteButton.setEnabled(true);
        _favoriteButton.setText(_archiveManager.isThereAnArchivedVersion(_folderDocumentId, _versionNumber)
                ? R.string.vacancy_favorite_remove : R.string.vacancy_favorite_add);
    }
}
