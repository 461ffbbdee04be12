/*
 * Keeps archived snapshots of documents, each saved as its own file through XlHelper, plus one
 * index file listing an ArchivedDocument entry per snapshot. archiveDocument, unarchiveDocument
 * and setExpiredDocument each start a background thread and report success only through their
 * optional listener, which is called on that thread. Every change to the index is a read, modify
 * and write of the whole list inside a lock on the class object, so concurrent writers from any
 * instance don't overwrite each other's entries. Lookups read the index without that lock.
 */
package nl.wellenix.android.xlfinder.app.xldocuments;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import nl.wellenix.android.map.XlHelper;
import nl.wellenix.android.map.xldocuments.XlDocument;
import nl.wellenix.android.map.xldocuments.XlDocumentManager;
import nl.wellenix.android.xlfinder.app.data.ArchivedDocument;

public class XlDocumentArchiveManager
{
	/**
	 * A snapshot's file name is this prefix followed directly by folderDocumentId and
	 * versionNumber, e.g. "42" and "3" give "ArchivedDocument423"; lookup and removal match on
	 * that built name.
	 */
	private final String FILENAME_DOCUMENT = "ArchivedDocument";
	/**
	 * Name of the index file, which holds the serialized ArrayList of ArchivedDocument entries.
	 */
	private final String FILENAME_ARCHIVE = "ArchivedDocuments";
	private Context _context;
	private XlDocumentManager _documentManager;

	public XlDocumentArchiveManager(Context context, XlDocumentManager documentManager)
	{
		_context = context;
		_documentManager = documentManager;
	}

	/**
	 * Returns an empty list when the index file is absent or reads back as null, so callers never
	 * get null and can modify the result before writing it back.
	 */
	public ArrayList<ArchivedDocument> getArchivedDocumentList()
	{
		ArrayList<ArchivedDocument> archivedDocuments = new ArrayList<>();
		if (XlHelper.fileExist(FILENAME_ARCHIVE, _context))
		{
			archivedDocuments = (ArrayList<ArchivedDocument>)XlHelper.readFromFile(FILENAME_ARCHIVE, _context);
		}
		return (archivedDocuments == null ? new ArrayList<>() : archivedDocuments);
	}

	/**
	 * Matches on the built file name rather than on the entry's id and version fields.
	 */
	public boolean isThereAnArchivedVersion(String folderDocumentId, String versionNumber)
	{
		boolean isThereAnArchivedVersion = false;
		String fileName = FILENAME_DOCUMENT + folderDocumentId + versionNumber;
		for (ArchivedDocument archivedDocument : getArchivedDocumentList())
		{
			if (archivedDocument.fileName.equals(fileName))
			{
				isThereAnArchivedVersion = true;
				break;
			}
		}
		return isThereAnArchivedVersion;
	}

	/**
	 * Every entry with this file name is dropped, duplicates included, because the iterator runs
	 * to the end. The snapshot file itself is deleted after the lock is released.
	 */
	public void removeArchivedVersion(String fileName)
	{
		synchronized (XlDocumentArchiveManager.class)
		{
			ArrayList<ArchivedDocument> archivedDocuments = getArchivedDocumentList();
			Iterator<ArchivedDocument> archivedDocumentIterator = archivedDocuments.iterator();
			while (archivedDocumentIterator.hasNext())
			{
				ArchivedDocument archivedDocument = archivedDocumentIterator.next();
				if (archivedDocument.fileName.equals(fileName))
				{
					archivedDocumentIterator.remove();
				}
			}
			XlHelper.writeToFile(FILENAME_ARCHIVE, archivedDocuments, _context);
		}
		XlHelper.deleteFile(fileName, _context);
	}

	/**
	 * Returns at once; the listener is told true only after both the snapshot and its index entry
	 * were written, and false if the document is unknown or any step throws.
	 */
	public void archiveDocument(String folderDocumentId, String versionNumber, DocumentArchivedListener documentArchivedListener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					XlDocument xlDocument = _documentManager.getDocument(folderDocumentId);
					if (xlDocument != null)
					{
						String fileName = FILENAME_DOCUMENT + folderDocumentId + versionNumber;
						// The snapshot is written before the index is touched, so if this write
						// throws, no entry is added.
						XlHelper.writeToFile(fileName, xlDocument, _context);

						synchronized (XlDocumentArchiveManager.class)
						{
							ArrayList<ArchivedDocument> archivedDocuments = getArchivedDocumentList();
							// No check for an existing entry, so archiving the same version twice
							// leaves two entries; removeArchivedVersion later drops both.
							archivedDocuments.add(new ArchivedDocument(folderDocumentId, versionNumber, fileName));
							XlHelper.writeToFile(FILENAME_ARCHIVE, archivedDocuments, _context);
						}

						if (documentArchivedListener != null)
						{
							documentArchivedListener.onDocumentArchived(true);
						}
					}
					else if (documentArchivedListener != null)
					{
						documentArchivedListener.onDocumentArchived(false);
					}
				}
				catch (Exception e)
				{
					if (documentArchivedListener != null)
					{
						documentArchivedListener.onDocumentArchived(false);
					}
				}
			}
		}).start();
	}

	/**
	 * Succeeds once the document still exists in the manager and its archived version has been
	 * removed from the index and storage; the archived content itself is not read back.
	 */
	public void unarchiveDocument(String folderDocumentId, String versionNumber, DocumentUnarchivedListener documentUnarchivedListener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					XlDocument xlDocument = _documentManager.getDocument(folderDocumentId);
					if (xlDocument == null)
					{
						if (documentUnarchivedListener != null)
						{
							documentUnarchivedListener.onDocumentUnarchived(false);
						}
						return;
					}

					String fileName = FILENAME_DOCUMENT + folderDocumentId + versionNumber;
					removeArchivedVersion(fileName);

					if (documentUnarchivedListener != null)
					{
						documentUnarchivedListener.onDocumentUnarchived(true);
					}
				}
				catch (Exception e)
				{
					if (documentUnarchivedListener != null)
					{
						documentUnarchivedListener.onDocumentUnarchived(false);
					}
				}
			}
		}).start();
	}

	/**
	 * Sets the flag on every entry for this document, across all its versions. Failures are
	 * ignored and there is no callback, so callers can't tell when the flag has been saved.
	 */
	public void setExpiredDocument(String folderDocumentId, boolean isExpired)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					synchronized (XlDocumentArchiveManager.class)
					{
						ArrayList<ArchivedDocument> archivedDocuments = getArchivedDocumentList();
						for (ArchivedDocument archivedDocument : archivedDocuments)
						{
							if (archivedDocument.folderDocumentId.equals(folderDocumentId))
								archivedDocument.isExpired = isExpired;
						}
						XlHelper.writeToFile(FILENAME_ARCHIVE, archivedDocuments, _context);
					}
				}
				catch (Exception e)
				{
				}
			}
		}).start();
	}

	/**
	 * Returns the flag of the first entry for the document, or false if it has no entry.
	 */
	public boolean isExpiredDocument(String folderDocumentId)
	{
		boolean isExpired = false;

		ArrayList<ArchivedDocument> archivedDocuments = getArchivedDocumentList();
		for (ArchivedDocument archivedDocument : archivedDocuments)
		{
			if (archivedDocument.folderDocumentId.equals(folderDocumentId))
			{
				isExpired = archivedDocument.isExpired;
				break;
			}
		}

		return isExpired;
	}

	public interface DocumentArchivedListener
	{
		void onDocumentArchived(boolean succeeded);
	}

	public interface DocumentUnarchivedListener
	{
		void onDocumentUnarchived(boolean succeeded);
	}
}
