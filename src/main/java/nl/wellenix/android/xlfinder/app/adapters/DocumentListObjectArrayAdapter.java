package nl.wellenix.android.xlfinder.app.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import nl.wellenix.TravelAlert.FolderTypeListImageFormat;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentObjectManager;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;
import nl.wellenix.android.map.xldocumentobjects.XlFolderDocumentObject;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;

/**
 * The rows of a list of folder document objects, one an object. A row shows the values of the property codes named
 * (comma separated) in documentObjectFields: the first as its title, the others below it; without fields, the
 * object's values. With allowObjectDelete an object that may be changed has a delete button, which deletes it on the
 * server and then drops its row. Positions handed to the ItemClickListener are indexes into the given list. The rows
 * show no image and no list level, so those arguments are not kept.
 */
public class DocumentListObjectArrayAdapter extends RecyclerView.Adapter<DocumentListArrayAdapter.ViewHolder> {

    private final Activity activity;
    private final ArrayList<XlFolderDocumentObject> documentObjects;
    private final ArrayList<String> documentObjectFields = new ArrayList<>();
    private final boolean allowObjectDelete;
    private final ItemClickListener itemClickListener;

    public DocumentListObjectArrayAdapter(Activity activity, ArrayList<XlFolderDocumentObject> documentObjects, String documentObjectFields,
                                          boolean allowObjectDelete, Integer objectListLevel,
                                          FolderTypeListImageFormat folderTypeListImageFormat, ItemClickListener itemClickListener) {
        this.activity = activity;
        this.documentObjects = documentObjects;
        if (documentObjectFields != null) {
            for (String field : documentObjectFields.split(",")) {
                if (!field.trim().isEmpty()) {
                    this.documentObjectFields.add(field.trim());
                }
            }
        }
        this.allowObjectDelete = allowObjectDelete;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return this.documentObjects.size();
    }

    @Override
    public DocumentListArrayAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DocumentListArrayAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_document_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final DocumentListArrayAdapter.ViewHolder holder, int position) {
        final XlFolderDocumentObject documentObject = this.documentObjects.get(position);

        ArrayList<String> values = new ArrayList<>();
        if (this.documentObjectFields.isEmpty()) {
            for (XlDocumentPropertyValue propertyValue : documentObject.getDocumentPropertyValues()) {
                if (propertyValue.getDocumentPropertyValue() != null && !propertyValue.getDocumentPropertyValue().isEmpty()) {
                    values.add(propertyValue.getDocumentPropertyValue());
                }
            }
        } else {
            for (String field : this.documentObjectFields) {
                if (!documentObject.getDocumentPropertyValue(field).isEmpty()) {
                    values.add(documentObject.getDocumentPropertyValue(field));
                }
            }
        }

        holder.titleTextView.setText(values.isEmpty() ? "" : values.get(0));
        holder.subtitleTextView.setText(values.size() > 1 ? TextUtils.join("\n", values.subList(1, values.size())) : "");
        holder.subtitleTextView.setVisibility(values.size() > 1 ? View.VISIBLE : View.GONE);

        ImageView deleteImageView = holder.itemView.findViewById(R.id.documentListDeleteImageView);
        if (this.allowObjectDelete && !documentObject.isReadOnly()) {
            deleteImageView.setVisibility(View.VISIBLE);
            deleteImageView.setOnClickListener(view -> deleteDocumentObject(documentObject));
        } else {
            deleteImageView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(view -> {
            int adapterPosition = holder.getAdapterPosition();
            if (this.itemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                this.itemClickListener.onItemClick(adapterPosition);
            }
        });
    }

    private void deleteDocumentObject(final XlFolderDocumentObject documentObject) {
        XlDocumentObjectManager documentObjectManager = new XlDocumentObjectManager(this.activity, XlFinderApp.getMapLibraryManager().getMapLibService(), XlFinderApp.getOrganisationCode());
        documentObjectManager.deleteDocumentObject(documentObject.getFolderDocumentObjectId(), xlException -> {
            if (xlException == null) {
                int index = this.documentObjects.indexOf(documentObject);
                if (index >= 0) {
                    this.documentObjects.remove(index);
                    notifyItemRemoved(index);
                }
            } else {
                Toast.makeText(this.activity, xlException.getExceptionText(), Toast.LENGTH_LONG).show();
            }
        });
    }

    public interface ItemClickListener {
        void onItemClick(Integer position);
    }
}
