/*
 * Shows a list dialog of document names and reports the outcome to one listener. onCreateDialog
 * maps each document to its name by index, so the row index the dialog reports selects the same
 * document from the list; onCancel reports null instead. The fields are filled only by
 * newInstance, which is the way the fragment is meant to be created.
 */
package nl.wellenix.android.xlfinder.app.xlfoldercontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

/**
 * A dialog titled with the item title that lists folder documents by name; a pick hands the
 * document to the listener, cancelling hands it null.
 */
public class XlFolderDocumentDialogFragment extends DialogFragment
{
    public interface FolderDocumentDialogFragmentListener
    {
        void onDidSelectFolderDocument(XlFolderDocument folderDocument);
    }

    private String _itemTitle;
    private ArrayList<XlFolderDocument> _folderDocuments = new ArrayList<>();
    private FolderDocumentDialogFragmentListener _listener;

    public static XlFolderDocumentDialogFragment newInstance(String itemTitle, ArrayList<XlFolderDocument> folderDocuments, FolderDocumentDialogFragmentListener listener)
    {
        XlFolderDocumentDialogFragment fragment = new XlFolderDocumentDialogFragment();
        fragment._itemTitle = itemTitle;
        fragment._folderDocuments = folderDocuments;
        fragment._listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Names are built in list order so that the index passed to onClick points back at the
        // XlFolderDocument at the same position.
        String[] names = new String[_folderDocuments.size()];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = _folderDocuments.get(i).getDocumentName();
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(_itemTitle)
                .setItems(names, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The listener is optional; with none set, picking a row only closes the
                        // dialog.
                        if (_listener != null)
                        {
                            _listener.onDidSelectFolderDocument(_folderDocuments.get(which));
                        }
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // super runs first so DialogFragment's own cancel handling happens, then null is reported
        // so the listener can tell a cancel from a pick.
        super.onCancel(dialog);
        if (_listener != null)
        {
            _listener.onDidSelectFolderDocument(null);
        }
    }
}
