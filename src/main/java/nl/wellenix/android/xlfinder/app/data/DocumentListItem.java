/*
 * Mutable list-row model with public fields. A row holds a folder and document reference, a header
 * flag with header text, an ad flag, per-category selected tag lists and a free-form tag object.
 * Callers set the fields directly or through the constructors.
 */
package nl.wellenix.android.xlfinder.app.data;

import java.util.ArrayList;

import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentTag;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolder;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocument;

public class DocumentListItem
{
    public XlFolder _xlFolder;
    public XlFolderDocument _xlFolderDocument;

    public boolean _isViewHeader = false;

    public String _viewHeader = "";

    /**
     * Nested lists, one inner list per category. It stays null when the shorter constructor is
     * used.
     */
    public ArrayList<ArrayList<XlDocumentTag>> _selectedDocumentTagsByCategory;

    public Object tag;

    public boolean _isAd = false;

    /**
     * Leaves the references null, both flags false and the header text at its empty default.
     */
    public DocumentListItem()
    {
    }

    public DocumentListItem(XlFolder xlFolder,
                            XlFolderDocument xlFolderDocument,
                            boolean isViewHeader,
                            String viewHeader,
                            boolean isAd,
                            ArrayList<ArrayList<XlDocumentTag>> selectedDocumentTagsByCategory)
    {
        _xlFolder = xlFolder;
        _xlFolderDocument = xlFolderDocument;
        _isViewHeader = isViewHeader;
        // This replaces the "" default, so passing null leaves the header text null.
        _viewHeader = viewHeader;
        _isAd = isAd;
        _selectedDocumentTagsByCategory = selectedDocumentTagsByCategory;
    }

    public DocumentListItem(XlFolder xlFolder,
                            XlFolderDocument xlFolderDocument,
                            boolean isViewHeader,
                            String viewHeader,
                            boolean isAd)
    {
        // Delegates with null tags, so the tag lists are null rather than an empty list.
        this(xlFolder, xlFolderDocument, isViewHeader, viewHeader, isAd, null);
    }
}
