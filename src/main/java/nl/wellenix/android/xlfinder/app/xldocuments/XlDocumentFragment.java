/*
 * Resolves which document to show, loads it from the store or the server through
 * XlDocumentManager, and lays it out with XlDocumentUIManager in a ViewPager, adding tabs when
 * there are several pages. The document comes from FolderDocument, then FolderDocumentId, then
 * DocumentCode with FolderName; with none of these only the message is shown. Once shown, the
 * fragment fills in the object's values, both handed over and fetched, and loads the user's
 * property sheet when an account is logged on. It then serves as the UI manager's listener for
 * saves, configuration changes, closing and button actions. A save updates an existing object or
 * creates one and remembers its id. An image the user picks is decoded into the ImageView the UI
 * manager asked for.
 */
package nl.wellenix.android.xlfinder.app.xldocuments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import nl.wellenix.TravelAlert.FolderItemType;
import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.map.enums.MapLibraryState;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentObject;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentObjectManager;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;
import nl.wellenix.android.map.xldocumentobjects.XlFolderDocumentObject;
import nl.wellenix.android.map.xldocuments.XlDocument;
import nl.wellenix.android.map.xldocuments.XlDocumentManager;
import nl.wellenix.android.map.xldocuments.onXlDocumentManagerUpdateListener;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.dbqcontrols.dbqstatemanager.DbqDocumentActionButtonState;
import nl.wellenix.android.xlfinder.app.dbqcontrols.dbqstatemanager.DbqStateManager;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocument;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentManager;

/**
 * Shows a document, and the values of one of its objects: an existing object (its values got from
 * the server or handed over) or a new one (a create form). The document is given by id, as a
 * folder document, or by its code in a named folder. Saving sets the object's values on the
 * server, or creates the object.
 *
 * Arguments: FolderDocumentId, FolderDocument, FolderName with DocumentCode; FolderDocumentObjectId,
 * DocumentObject, DisallowFolderDocumentObjectGet, FolderDocumentObjectParentId (of a new object);
 * SetTitle (default true) with Title; CustomText (DocumentSavedSuccessFul: the text shown after a
 * save); KEY_DOCUMENT_IS_READ_ONLY; KEY_FILE_SHARING_OBJECT_ID (the shared folder of the Files card).
 */
public class XlDocumentFragment extends Fragment implements XlDocumentUIManager.DocumentActionsListener,
        XlActionButton.ButtonActionListener, XlActionButton.CustomButtonActionListener, XlActionButton.ActionFinishedListener {

    public static final String KEY_DOCUMENT_IS_READ_ONLY = "DocumentIsReadOnly";
    public static final String KEY_FILE_SHARING_OBJECT_ID = "FileSharingObjectId";

    /**
     * Lets onActivityResult tell the image picker's result apart from other results.
     */
    private static final int REQUEST_SELECT_IMAGE = 4701;

    private View _rootView;
    private ViewPager _viewPager;
    private TabLayout _tabLayout;
    private ProgressBar _progressBar;
    private TextView _messageTextView;

    /**
     * Stays empty until loadDocument runs; the DocumentCode callback uses it to avoid loading a
     * second time.
     */
    private String _folderDocumentId = "";
    /**
     * Empty means a new object, so a save creates one; after a successful create it holds the new
     * id, so later saves update that object.
     */
    private String _folderDocumentObjectId = "";
    private String _folderDocumentObjectParentId = "";
    /**
     * Gives the version number for updates and the values inserted into the title; a fetched
     * object replaces the one handed over.
     */
    private XlDocumentObject _documentObject;
    private boolean _isReadOnly;
    private boolean _setTitle = true;
    private String _title;
    private HashMap<String, String> _customText = new HashMap<>();

    private XlDocumentManager _documentManager;
    private XlDocumentObjectManager _documentObjectManager;
    private XlDocumentUIManager _documentUIManager;
    private XlDocument _document;
    private ImageView _selectImageView;
    /**
     * The library state for which the user properties were last requested; onResume compares it to
     * notice a log-in or log-off.
     */
    private MapLibraryState _userPropertiesState;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment restored from the back stack keeps its root view, so the document is neither
        // loaded nor laid out again and its arguments are not read again.
        if (_rootView != null) {
            return _rootView;
        }
        _rootView = inflater.inflate(R.layout.fragment_document, container, false);
        _viewPager = _rootView.findViewById(R.id.documentViewPager);
        _tabLayout = _rootView.findViewById(R.id.documentTabLayout);
        _progressBar = _rootView.findViewById(R.id.documentProgressBar);
        _messageTextView = _rootView.findViewById(R.id.documentMessageTextView);

        // Assumes XlFinderApp's library manager exists by now; both managers are bound to the
        // organisation code of this moment.
        _documentManager = new XlDocumentManager(XlFinderApp.getMapLibraryManager().getMapLibService(), XlFinderApp.getOrganisationCode());
        _documentObjectManager = new XlDocumentObjectManager(getActivity(), XlFinderApp.getMapLibraryManager().getMapLibService(), XlFinderApp.getOrganisationCode());

        // A new document screen starts without an action for the list it came from
        DbqStateManager.setDocumentActionButtonState(getActivity(), null);

        // A missing bundle is read as empty, which leads to showMessage further down.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        _folderDocumentObjectId = args.getString("FolderDocumentObjectId", "");
        _folderDocumentObjectParentId = args.getString("FolderDocumentObjectParentId", "");
        _documentObject = (XlDocumentObject) args.getSerializable("DocumentObject");
        _isReadOnly = args.getBoolean(KEY_DOCUMENT_IS_READ_ONLY, false);
        _setTitle = args.getBoolean("SetTitle", true);
        _title = args.getString("Title");
        if (args.getSerializable("CustomText") != null) {
            _customText = (HashMap<String, String>) args.getSerializable("CustomText");
        }

        // The sources are checked in order, so a FolderDocument argument wins over the
        // FolderDocumentId argument and both win over DocumentCode.
        XlFolderDocument folderDocument = (XlFolderDocument) args.getSerializable("FolderDocument");
        if (folderDocument != null) {
            loadDocument(folderDocument.getFolderDocumentId());
        } else if (!XlString.isNullOrEmpty(args.getString("FolderDocumentId"))) {
            loadDocument(args.getString("FolderDocumentId"));
        } else if (!XlString.isNullOrEmpty(args.getString("DocumentCode"))) {
            // The document with this code in the folder of this name (or type code)
            _progressBar.setVisibility(View.VISIBLE);
            new XlFolderDocumentManager(XlFinderApp.getMapLibraryManager(), XlFinderApp.getOrganisationCode(), getActivity())
                    .convertDocumentCodeToDocumentId(args.getString("DocumentCode"), args.getString("FolderName", ""), folderDocumentId -> {
                        // The lookup answers later, so it is ignored once a document is shown or
                        // the fragment is detached. An empty id means the code was not found.
                        if (_document == null && isAdded()) {
                            if (folderDocumentId.isEmpty()) {
                                showMessage();
                            } else if (_folderDocumentId.isEmpty()) {
                                loadDocument(folderDocumentId);
                            }
                        }
                    });
        } else {
            showMessage();
        }
        return _rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
        // A null UI manager means no document is shown yet, and showDocument loads the properties
        // itself; otherwise they are fetched again only when the account state has changed, for
        // example after a log-in screen.
        if (_documentUIManager != null && _userPropertiesState != XlFinderApp.getMapLibraryManager().getState()) {
            loadUserProperties();
        }
    }

    /**
     * Shows the document: the stored content, else the content loaded from the server.
     */
    private void loadDocument(final String folderDocumentId) {
        // Set before any loading so the DocumentCode callback's guard sees it.
        _folderDocumentId = folderDocumentId;
        XlDocument document = _documentManager.getDocument(folderDocumentId);
        if (document != null) {
            showDocument(document);
            return;
        }
        _progressBar.setVisibility(View.VISIBLE);
        // The ready callback reads the document from the manager again and ignores the success
        // flag: whenever the document is still missing, the message is shown.
        _documentManager.registerLoadDocumentsListener(new onXlDocumentManagerUpdateListener() {
            @Override
            public void loadDocumentsReady(boolean success, View view, ArrayList<String> documentIds) {
                if (!isAdded()) {
                    return;
                }
                XlDocument loaded = _documentManager.getDocument(folderDocumentId);
                if (loaded != null) {
                    showDocument(loaded);
                } else {
                    showMessage();
                }
            }

            // Only the plain loadDocumentsReady variant is used by this load; the other callbacks
            // are left empty.
            @Override
            public void loadDocumentsReady(boolean success, View view, RecyclerView.ViewHolder viewHolder, ArrayList<String> documentIds) {
            }

            @Override
            public void queryDocumentsReady(boolean success) {
            }

            @Override
            public void queryDocumentTypesReady(boolean success) {
            }

            @Override
            public void updateDocumentsReady(boolean success) {
            }
        });
        _documentManager.LoadDocuments(new ArrayList<>(Collections.singletonList(folderDocumentId)), "", false);
    }

    private void showMessage() {
        _progressBar.setVisibility(View.GONE);
        _messageTextView.setVisibility(View.VISIBLE);
    }

    private void showDocument(XlDocument document) {
        _document = document;
        _progressBar.setVisibility(View.GONE);

        // A new UI manager is built for each shown document, and all listeners are set before
        // layoutDocument so the laid-out buttons and inputs can reach them.
        _documentUIManager = new XlDocumentUIManager(_documentManager, getActivity());
        _documentUIManager.setDocumentActionsListener(this);
        _documentUIManager.setButtonActionListeners(this, this, this);
        _documentUIManager.setImageInputListener(this::selectImage);
        _documentUIManager.setFileSharingObjectId(getArguments() != null ? getArguments().getString(KEY_FILE_SHARING_OBJECT_ID) : null);
        _documentUIManager.layoutDocument(document, _viewPager, _isReadOnly);
        // The adapter is the one layoutDocument set; a single-page document gets no tabs.
        if (_viewPager.getAdapter().getCount() > 1) {
            _tabLayout.setupWithViewPager(_viewPager);
            _tabLayout.setVisibility(View.VISIBLE);
        }
        updateTitle();

        // An unread document is reported as read to the server once it is shown.
        if (!document.getIsDocumentRead()) {
            new XlFolderDocumentManager(XlFinderApp.getMapLibraryManager(), XlFinderApp.getOrganisationCode(), getActivity())
                    .registerItemRead(_folderDocumentId, FolderItemType.DOCUMENT);
        }

        // Values handed over in DocumentObject are shown at once; values fetched below replace
        // them when they arrive.
        if (_documentObject != null && _documentObject.getDocumentPropertyValues() != null) {
            showDocumentPropertyValues(_documentObject.getDocumentPropertyValues());
        }
        // With DisallowFolderDocumentObjectGet only the handed-over values are used, even when an
        // object id is known.
        boolean disallowGet = getArguments() != null && getArguments().getBoolean("DisallowFolderDocumentObjectGet", false);
        if (!_folderDocumentObjectId.isEmpty() && !disallowGet) {
            _documentObjectManager.getFolderDocumentValues(_folderDocumentObjectId, (documentObject, xlException) -> {
                if (!isAdded()) {
                    return;
                }
                // On an error the values shown so far stay and the error text is shown in a toast.
                if (xlException != null) {
                    Toast.makeText(getActivity(), xlException.getExceptionText(), Toast.LENGTH_LONG).show();
                } else if (documentObject != null && documentObject.getDocumentPropertyValues() != null) {
                    _documentObject = documentObject;
                    showDocumentPropertyValues(documentObject.getDocumentPropertyValues());
                }
            });
        }
        loadUserProperties();
    }

    /** The user's property sheet, for the account state of now; a document shown again after a log-in fetches it again. */
    private void loadUserProperties() {
        // Recorded even when no account is logged on, so onResume can notice a later log-in and
        // fetch the sheet then.
        _userPropertiesState = XlFinderApp.getMapLibraryManager().getState();
        if (_userPropertiesState == MapLibraryState.Account) {
            _documentObjectManager.getUserPropertySheet((folderDocumentObjectId, versionNumber, documentPropertyValues, xlException) -> {
                if (isAdded() && xlException == null) {
                    _documentUIManager.setUserProperties(documentPropertyValues);
                }
            });
        }
    }

    private void showDocumentPropertyValues(ArrayList<XlDocumentPropertyValue> documentPropertyValues) {
        _documentUIManager.setDocumentPropertyValues(documentPropertyValues);
        updateTitle();
    }

    /** The title: the Title argument, else the document's name with the object's values inserted. */
    private void updateTitle() {
        // The fragment leaves the title alone when SetTitle is false, before a document is shown,
        // or outside an AppCompatActivity.
        if (!_setTitle || _document == null || !(getActivity() instanceof AppCompatActivity)) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            ArrayList<XlDocumentPropertyValue> values = _documentObject != null && _documentObject.getDocumentPropertyValues() != null
                    ? _documentObject.getDocumentPropertyValues() : new ArrayList<XlDocumentPropertyValue>();
            // A non-empty Title argument wins. Otherwise the object's values are inserted into the
            // document's name through a temporary folder document object; without an object the
            // list is empty and nothing is inserted.
            actionBar.setTitle(!XlString.isNullOrEmpty(_title) ? _title
                    : XlDocumentObjectManager.replaceInsertPropertyValue(_document.getDocumentName(), new XlFolderDocumentObject("", "", null, values)));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    // Region: SAVE

    /**
     * Saves the form: the values are set on the object, or a new object is created with them. With
     * validate, a form that misses a mandatory value is not saved: its inputs are marked and the
     * first page that needs one is shown.
     */
    @Override
    public void saveDocumentRequested(boolean validate, boolean reportErrors, final XlActionButton.validationDoneListener VDListener) {
        if (_documentUIManager == null) {
            VDListener.validationDone(false);
            return;
        }
        // Only completion mode 2 blocks the save; any other result goes on to save.
        if (validate && _documentUIManager.calculateCompletionMode(true) == 2) {
            int page = _documentUIManager.getFirstIncompletePage();
            // A negative page means none was found, and the pager then stays where it is.
            if (page >= 0) {
                _viewPager.setCurrentItem(page);
            }
            // reportErrors chooses a dialog the user must dismiss over a passing toast.
            if (reportErrors) {
                new AlertDialog.Builder(getActivity()).setMessage(R.string.document_mandatory_missing).setPositiveButton(R.string.ok, null).show();
            } else {
                Toast.makeText(getActivity(), R.string.document_mandatory_missing, Toast.LENGTH_LONG).show();
            }
            VDListener.validationDone(false);
            return;
        }

        ArrayList<XlDocumentPropertyValue> values = _documentUIManager.getDocumentPropertyValues();
        // The progress bar stays visible until onDocumentSaved hides it.
        setViewVisibility(View.VISIBLE);
        if (!_folderDocumentObjectId.isEmpty()) {
            // Sends the known version number, or null when no object has been loaded or handed
            // over.
            Long versionNumber = _documentObject != null ? _documentObject.getVersionNumber() : null;
            _documentObjectManager.setFolderDocumentObjectValues(_folderDocumentObjectId, _folderDocumentId, new XlDocumentObject(versionNumber, values),
                    (successful, xlException) -> onDocumentSaved(successful, xlException, VDListener));
        } else {
            if (!_folderDocumentObjectParentId.isEmpty()) {
                // Only a new object gets its parent, sent as an extra property value.
                values.add(new XlDocumentPropertyValue("FolderDocumentObjectParentId", _folderDocumentObjectParentId));
            }
            _documentObjectManager.createDocumentObject(_folderDocumentId, "", null, values, (folderDocumentObjectId, xlException) -> {
                if (xlException == null) {
                    // Remembering the id turns a second save of the same form into an update
                    // instead of a second new object.
                    _folderDocumentObjectId = folderDocumentObjectId;
                }
                onDocumentSaved(xlException == null, xlException, VDListener);
            });
        }
    }

    private void onDocumentSaved(boolean successful, XlException xlException, XlActionButton.validationDoneListener VDListener) {
        Activity activity = getActivity();
        // When the fragment is detached by the time the answer comes, neither a toast nor the
        // validation listener follows.
        if (activity == null) {
            return;
        }
        setViewVisibility(View.GONE);
        if (successful) {
            // A DocumentSavedSuccessFul entry in CustomText replaces the standard saved text.
            String text = _customText.get("DocumentSavedSuccessFul");
            Toast.makeText(activity, text != null ? text : activity.getString(R.string.document_saved), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.document_save_failed, xlException != null ? xlException.getExceptionText() : ""), Toast.LENGTH_LONG).show();
        }
        VDListener.validationDone(successful);
    }

    @Override
    public void documentCompletionTypesRefreshNeeded() {
        if (_documentUIManager != null) {
            _documentUIManager.refreshFlatButtons();
        }
    }

    /**
     * A saving button that closes the document does so once its save succeeded.
     */
    @Override
    public void onFinished(XlActionButton xlActionButton) {
        // Only the two save-and-close actions close the document; other finished buttons leave it
        // open.
        if (xlActionButton.getButtonAction() == XlActionButton.ButtonAction.SaveAndCloseDocument
                || xlActionButton.getButtonAction() == XlActionButton.ButtonAction.SaveAsyncAndCloseDocument) {
            onDocumentClosed(false);
        }
    }

    // End Region: SAVE

    // Region: BUTTON ACTIONS

    @Override
    public void onDocumentConfigChanged() {
        if (_documentUIManager != null) {
            _documentUIManager.applyDocumentConfig();
        }
    }

    @Override
    public void onDocumentClosed(boolean extButton) {
        // With no back stack entry the screen stays open; loginFragment overrides this to go on
        // with the app instead.
        if (isAdded() && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void setViewVisibility(int visibility) {
        // Null before onCreateView, and then nothing is shown.
        if (_progressBar != null) {
            _progressBar.setVisibility(visibility);
        }
    }

    @Override
    public void onUserRegistered(boolean success, String errorMessage) {
        // Only a failed registration is reported; a successful one shows nothing here.
        if (!success && isAdded()) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.login_failure) + (XlString.isNullOrEmpty(errorMessage) ? "" : "\n" + errorMessage))
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void buttonPressed(XlActionButton xlActionButton) {
    }

    /**
     * An "app." button action is handed to the list the document was opened from.
     */
    @Override
    public void customButtonActionRequest(XlActionButton xlActionButton) {
        // Stored for the list the document was opened from; onCreateView clears it when a new
        // document screen opens.
        if (getActivity() != null) {
            DbqStateManager.setDocumentActionButtonState(getActivity(),
                    new DbqDocumentActionButtonState(xlActionButton.getButtonPropertyCode(), xlActionButton.getButtonPropertyValue()));
        }
    }

    // End Region: BUTTON ACTIONS

    private void selectImage(ImageView imageView) {
        // Remembered as the target for the picked image, which arrives later in onActivityResult.
        _selectImageView = imageView;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled pick, a result without a URI, and a pick with no
        // target view.
        if (requestCode != REQUEST_SELECT_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null || _selectImageView == null) {
            return;
        }
        // The try-with-resources closes the stream even when decoding fails.
        try (InputStream input = getActivity().getContentResolver().openInputStream(data.getData())) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves both dimensions, so a 4000 by 3000 photo is decoded at
            // 2000 by 1500 with a quarter of the pixels.
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            // decodeStream gives null for data it cannot decode, and the view then keeps its old
            // image.
            if (bitmap != null) {
                _selectImageView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            // An unreadable URI or failed read is only reported in a toast; the view keeps its old
            // image.
            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
