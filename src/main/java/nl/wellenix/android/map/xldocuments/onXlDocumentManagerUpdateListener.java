package nl.wellenix.android.map.xldocuments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

/**
 * Receives the results of an XlDocumentManager on the main thread, registered with
 * registerLoadDocumentsListener.
 */
public interface onXlDocumentManagerUpdateListener {

	void queryDocumentsReady(boolean success);

	void queryDocumentTypesReady(boolean success);

	/** The documents with these ids were loaded (or, on failure, are what the cache holds). */
	void loadDocumentsReady(boolean success, View view, ArrayList<String> documentIds);

	void loadDocumentsReady(boolean success, View view, RecyclerView.ViewHolder viewHolder, ArrayList<String> documentIds);

	void updateDocumentsReady(boolean success);
}
