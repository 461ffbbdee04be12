/*
 * Holds one folder's data exactly as handed to the constructor: document and file counts, sort
 * settings, header document reference, id, name, type code and the flags of its folder type, plus
 * a list of child XlFolder objects that makes each instance a node of a tree. Every field is set
 * once by the constructor and only read afterwards, except the child list, which getFolders hands
 * out by reference so that tree-building code adds children to it directly. Because the children
 * are ordinary serializable fields, writing a root folder with Java serialization writes its whole
 * subtree with it.
 */
package nl.wellenix.android.xlfinder.app.xlfoldercontrol;

import java.io.Serializable;
import java.util.ArrayList;

import nl.wellenix.TravelAlert.FolderDocumentSortDirection;
import nl.wellenix.TravelAlert.FolderDocumentSortOrder;
import nl.wellenix.TravelAlert.FolderTypeListImageFormat;

/**
 * A folder of the organisation's folder tree, with its counts, its folder type's settings and its
 * subfolders.
 */
public class XlFolder implements Serializable
{
    /**
     * Fixed at 1L so that serialized folders stay readable across compatible changes to the class;
     * without it Java derives the id from the class shape and rejects streams written before any
     * change.
     */
    private static final long serialVersionUID = 1L;

    private long _folderDocumentAggregatedCount;
    private long _folderDocumentAggregatedReadCount;
    private long _folderDocumentCount;
    /**
     * Stored as given next to _folderDocumentSortOrder; the two are separate values and neither is
     * checked against the other here.
     */
    private FolderDocumentSortDirection _folderDocumentSortDirection;
    private FolderDocumentSortOrder _folderDocumentSortOrder;
    private long _folderDocumentReadCount;
    private long _folderFileAggregatedCount;
    private long _folderFileAggregatedReadCount;
    private long _folderFileCount;
    private long _folderFileReadCount;
    /**
     * Supplied by the caller and independent of _folders: a folder built with this flag true still
     * starts with an empty child list until children are added to it.
     */
    private boolean _folderHasSubFolders;
    private String _folderHeaderDocumentId;
    private long _folderHeaderDocumentVersionNumber;
    private String _folderId;
    private String _folderName;
    private String _folderTypeCode;
    private boolean _folderTypeDocumentsAllowed;
    private boolean _folderTypeDocumentThreadsAllowed;
    private boolean _folderTypeDocumentThreadsPostAllowed;
    private boolean _folderTypeFilesAllowed;
    private boolean _folderTypeListAdvertisementsVisible;
    private FolderTypeListImageFormat _folderTypeListImageFormat;
    private boolean _folderTypePreloadDocuments;
    private boolean _folderTypePreloadMediaData;
    private boolean _folderTypePrivateThreadsAllowed;
    private boolean _folderTypePublicThreadsAllowed;
    private boolean _folderTypePublicThreadsPostAllowed;
    /**
     * Created empty at declaration, so getFolders never returns null for a constructed folder and
     * a leaf simply has a list of size zero.
     */
    private ArrayList<XlFolder> _folders = new ArrayList<>();

    /**
     * Copies each argument into the field of the same name with no checks, so null strings or enum
     * values and negative counts are stored as given. Arguments must come in exactly this order;
     * since long runs of neighbours share a type (the long counts, the boolean flags), swapping
     * two of them still compiles.
     */
    public XlFolder(long folderDocumentAggregatedCount, long folderDocumentAggregatedReadCount, long folderDocumentCount,
                    FolderDocumentSortDirection folderDocumentSortDirection, FolderDocumentSortOrder folderDocumentSortOrder,
                    long folderDocumentReadCount, long folderFileAggregatedCount, long folderFileAggregatedReadCount,
                    long folderFileCount, long folderFileReadCount, boolean folderHasSubFolders, String folderHeaderDocumentId,
                    long folderHeaderDocumentVersionNumber, String folderId, String folderName, String folderTypeCode,
                    boolean folderTypeDocumentsAllowed, boolean folderTypeDocumentThreadsAllowed,
                    boolean folderTypeDocumentThreadsPostAllowed, boolean folderTypeFilesAllowed,
                    boolean folderTypeListAdvertisementsVisible, FolderTypeListImageFormat folderTypeListImageFormat,
                    boolean folderTypePreloadDocuments, boolean folderTypePreloadMediaData,
                    boolean folderTypePrivateThreadsAllowed, boolean folderTypePublicThreadsAllowed,
                    boolean folderTypePublicThreadsPostAllowed)
    {
        _folderDocumentAggregatedCount = folderDocumentAggregatedCount;
        _folderDocumentAggregatedReadCount = folderDocumentAggregatedReadCount;
        _folderDocumentCount = folderDocumentCount;
        _folderDocumentSortDirection = folderDocumentSortDirection;
        _folderDocumentSortOrder = folderDocumentSortOrder;
        _folderDocumentReadCount = folderDocumentReadCount;
        _folderFileAggregatedCount = folderFileAggregatedCount;
        _folderFileAggregatedReadCount = folderFileAggregatedReadCount;
        _folderFileCount = folderFileCount;
        _folderFileReadCount = folderFileReadCount;
        _folderHasSubFolders = folderHasSubFolders;
        _folderHeaderDocumentId = folderHeaderDocumentId;
        _folderHeaderDocumentVersionNumber = folderHeaderDocumentVersionNumber;
        _folderId = folderId;
        _folderName = folderName;
        _folderTypeCode = folderTypeCode;
        _folderTypeDocumentsAllowed = folderTypeDocumentsAllowed;
        _folderTypeDocumentThreadsAllowed = folderTypeDocumentThreadsAllowed;
        _folderTypeDocumentThreadsPostAllowed = folderTypeDocumentThreadsPostAllowed;
        _folderTypeFilesAllowed = folderTypeFilesAllowed;
        _folderTypeListAdvertisementsVisible = folderTypeListAdvertisementsVisible;
        _folderTypeListImageFormat = folderTypeListImageFormat;
        _folderTypePreloadDocuments = folderTypePreloadDocuments;
        _folderTypePreloadMediaData = folderTypePreloadMediaData;
        _folderTypePrivateThreadsAllowed = folderTypePrivateThreadsAllowed;
        _folderTypePublicThreadsAllowed = folderTypePublicThreadsAllowed;
        _folderTypePublicThreadsPostAllowed = folderTypePublicThreadsPostAllowed;
    }

    /** The subfolders; the list is filled in place while the tree is built. */
    public ArrayList<XlFolder> getFolders()
    {
        // Returns the list itself, not a copy: adding to or clearing it changes this folder's
        // children and what a later serialization writes.
        return _folders;
    }

    public String getFolderId()
    {
        return _folderId;
    }

    public String getFolderName()
    {
        return _folderName;
    }

    public String getFolderTypeCode()
    {
        return _folderTypeCode;
    }

    public long getFolderDocumentAggregatedCount()
    {
        return _folderDocumentAggregatedCount;
    }

    public long getFolderDocumentAggregatedReadCount()
    {
        return _folderDocumentAggregatedReadCount;
    }

    public boolean isFolderTypePreloadDocuments()
    {
        return _folderTypePreloadDocuments;
    }

    public FolderDocumentSortOrder getFolderDocumentSortOrder()
    {
        return _folderDocumentSortOrder;
    }

    public FolderDocumentSortDirection getFolderDocumentSortDirection()
    {
        return _folderDocumentSortDirection;
    }

    public FolderTypeListImageFormat getFolderTypeListImageFormat()
    {
        return _folderTypeListImageFormat;
    }

    public boolean isFolderTypePublicThreadsAllowed()
    {
        return _folderTypePublicThreadsAllowed;
    }

    public boolean isFolderTypeDocumentThreadsAllowed()
    {
        return _folderTypeDocumentThreadsAllowed;
    }

    public String getFolderHeaderDocumentId()
    {
        return _folderHeaderDocumentId;
    }
}
