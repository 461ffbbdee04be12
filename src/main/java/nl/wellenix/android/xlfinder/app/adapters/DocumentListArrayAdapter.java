package nl.wellenix.android.xlfinder.app.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import nl.wellenix.TravelAlert.FolderTypeListImageFormat;
import nl.wellenix.android.map.xldocuments.XlDocument;
import nl.wellenix.android.map.xldocuments.XlDocumentElement;
import nl.wellenix.android.map.xldocuments.XlDocumentElementType;
import nl.wellenix.android.map.xldocuments.XlDocumentManager;
import nl.wellenix.android.map.xldocuments.XlDocumentProperty;
import nl.wellenix.android.map.xldocuments.XlDocumentTopic;
import nl.wellenix.android.xlfinder.BuildConfig;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.data.DocumentListItem;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xldocuments.DocumentTagViews.DbqDocumentTagSelectedHeaderView;
import nl.wellenix.android.xlfinder.app.xldocuments.DocumentTagViews.DbqDocumentTagsSelectedView;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentTag;

/**
 * The rows of a document list: the selected-tags header, section headers, subfolders, documents and advertisements,
 * one row for each DocumentListItem of the list it was given. That list is the owner's: addAll appends to it, so
 * the positions handed to the ItemClickListener are indexes into it. A tap on a section header or on the tags
 * header is not handed on; a tap on the tags header deselects those tags through the tags listener. A load row
 * (an item whose tag is LOAD_VIEW) is dropped by removeLoadView and before a page is appended.
 */
public class DocumentListArrayAdapter extends RecyclerView.Adapter<DocumentListArrayAdapter.ViewHolder> {

    public static final String LOAD_VIEW = "LoadView";

    protected static final int VIEW_TYPE_DOCUMENT = 0;
    protected static final int VIEW_TYPE_FOLDER = 1;
    protected static final int VIEW_TYPE_HEADER = 2;
    protected static final int VIEW_TYPE_TAGS = 3;
    protected static final int VIEW_TYPE_AD = 4;
    protected static final int VIEW_TYPE_LOAD = 5;

    protected final Activity activity;
    protected final ArrayList<DocumentListItem> items;
    protected final String organisationCode;
    protected final FolderTypeListImageFormat folderTypeListImageFormat;
    protected final boolean showInfoIcon;
    protected final ItemClickListener itemClickListener;
    protected final DbqDocumentTagSelectedHeaderView.DbqDocumentTagSelectedHeaderViewClickListener documentTagsListener;
    protected boolean showListViewImage = true;

    private XlDocumentManager documentManager;

    public DocumentListArrayAdapter(Activity activity, ArrayList<DocumentListItem> items, String organisationCode,
                                    FolderTypeListImageFormat folderTypeListImageFormat, boolean showInfoIcon,
                                    ItemClickListener itemClickListener,
                                    DbqDocumentTagSelectedHeaderView.DbqDocumentTagSelectedHeaderViewClickListener documentTagsListener) {
        this.activity = activity;
        this.items = items;
        this.organisationCode = organisationCode;
        this.folderTypeListImageFormat = folderTypeListImageFormat;
        this.showInfoIcon = showInfoIcon;
        this.itemClickListener = itemClickListener;
        this.documentTagsListener = documentTagsListener;
    }

    /**
     * Appends a following page to the list this adapter was given.
     */
    public void addAll(ArrayList<DocumentListItem> newItems) {
        dropLoadViews();
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void removeLoadView() {
        if (dropLoadViews()) {
            notifyDataSetChanged();
        }
    }

    public void setShowListViewImage(boolean showListViewImage) {
        this.showListViewImage = showListViewImage;
        notifyDataSetChanged();
    }

    /**
     * Gives the tags header row (the item that carries selected tags) the current selection.
     */
    public void updateSelectedDocumentTagsByCategory(ArrayList<ArrayList<XlDocumentTag>> selectedDocumentTagsByCategory) {
        for (DocumentListItem item : this.items) {
            if (item._selectedDocumentTagsByCategory != null) {
                item._selectedDocumentTagsByCategory = selectedDocumentTagsByCategory;
            }
        }
        notifyDataSetChanged();
    }

    private boolean dropLoadViews() {
        boolean dropped = false;
        for (int i = this.items.size() - 1; i >= 0; i--) {
            if (LOAD_VIEW.equals(this.items.get(i).tag)) {
                this.items.remove(i);
                dropped = true;
            }
        }
        return dropped;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        DocumentListItem item = this.items.get(position);
        if (LOAD_VIEW.equals(item.tag)) {
            return VIEW_TYPE_LOAD;
        } else if (item._selectedDocumentTagsByCategory != null) {
            return VIEW_TYPE_TAGS;
        } else if (item._isViewHeader) {
            return VIEW_TYPE_HEADER;
        } else if (item._isAd) {
            return VIEW_TYPE_AD;
        } else if (item._xlFolderDocument != null) {
            return VIEW_TYPE_DOCUMENT;
        }
        return VIEW_TYPE_FOLDER;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_TAGS:
                FrameLayout tagsContainer = new FrameLayout(parent.getContext());
                tagsContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ViewHolder(tagsContainer);
            case VIEW_TYPE_HEADER:
                return new ViewHolder(inflater.inflate(R.layout.view_document_list_header, parent, false));
            case VIEW_TYPE_LOAD:
                return new ViewHolder(inflater.inflate(R.layout.view_document_list_load, parent, false));
            default:
                return new ViewHolder(inflater.inflate(R.layout.view_document_list_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DocumentListItem item = this.items.get(position);
        int viewType = getItemViewType(position);

        if (viewType == VIEW_TYPE_TAGS) {
            FrameLayout tagsContainer = (FrameLayout) holder.itemView;
            tagsContainer.removeAllViews();
            tagsContainer.addView(new DbqDocumentTagsSelectedView(item._selectedDocumentTagsByCategory, this.documentTagsListener).getView(this.activity));
            return;
        } else if (viewType == VIEW_TYPE_HEADER) {
            holder.titleTextView.setText(item._viewHeader);
            return;
        } else if (viewType == VIEW_TYPE_LOAD) {
            return;
        }

        holder.subtitleTextView.setVisibility(View.GONE);
        holder.unreadView.setVisibility(View.GONE);
        holder.infoImageView.setVisibility(View.GONE);
        holder.disclosureImageView.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.GONE);

        if (viewType == VIEW_TYPE_FOLDER) {
            holder.titleTextView.setText(item._xlFolder.getFolderName());
            holder.disclosureImageView.setVisibility(View.VISIBLE);
        } else if (viewType == VIEW_TYPE_AD) {
            // The placeholder document holds only the id of the advertisement document
            XlDocument advertisement = getDocumentManager().getDocument(item._xlFolderDocument.getFolderDocumentId());
            holder.titleTextView.setText(advertisement != null ? advertisement.getDocumentName() : "");
            holder.subtitleTextView.setText(R.string.documentlist_advertisement);
            holder.subtitleTextView.setVisibility(View.VISIBLE);
            showImage(holder.imageView, advertisement);
        } else {
            holder.titleTextView.setText(item._xlFolderDocument.getDocumentName());
            if (BuildConfig.ShowUnreadMarker && !item._xlFolderDocument.isFolderDocumentIsRead()) {
                holder.unreadView.setVisibility(View.VISIBLE);
            }
            if (this.showInfoIcon) {
                holder.infoImageView.setVisibility(View.VISIBLE);
            }
            if (this.showListViewImage) {
                showImage(holder.imageView, getDocumentManager().getDocument(item._xlFolderDocument.getFolderDocumentId()));
            }
        }

        holder.itemView.setOnClickListener(view -> {
            int adapterPosition = holder.getAdapterPosition();
            if (this.itemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                this.itemClickListener.onItemClick(adapterPosition);
            }
        });
    }

    private XlDocumentManager getDocumentManager() {
        if (this.documentManager == null) {
            this.documentManager = new XlDocumentManager(XlFinderApp.getMapLibraryManager().getMapLibService(), this.organisationCode);
        }
        return this.documentManager;
    }

    /**
     * Shows the first image of the document's stored content (the file the start loaded), round when the folder
     * type asks for a circle; without one the image stays hidden.
     */
    private void showImage(ImageView imageView, XlDocument document) {
        if (document == null) {
            return;
        }
        for (XlDocumentTopic topic : document.getDocumentTopics()) {
            for (XlDocumentElement element : topic.getdocumentElements()) {
                if (!XlDocumentElementType.XlDocumentElementType_Image.equals(element.getdocumentElementType())) {
                    continue;
                }
                for (XlDocumentProperty property : element.getdocumentProperties()) {
                    if (!property.getdocumentPropertyCode().equals("ElementId")) {
                        continue;
                    }
                    Bitmap bitmap = null;
                    try (FileInputStream input = this.activity.openFileInput("XlImage-" + property.getdocumentPropertyValue())) {
                        bitmap = BitmapFactory.decodeStream(input);
                    } catch (IOException e) {
                        // Not loaded (yet): no image
                    }
                    if (bitmap == null) {
                        return;
                    }
                    if (this.folderTypeListImageFormat == FolderTypeListImageFormat.CIRCLE) {
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(this.activity.getResources(), bitmap);
                        drawable.setCircular(true);
                        imageView.setImageDrawable(drawable);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                    imageView.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView;
        final TextView subtitleTextView;
        final ImageView imageView;
        final View unreadView;
        final ImageView infoImageView;
        final ImageView disclosureImageView;

        public ViewHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.documentListTitleTextView);
            subtitleTextView = view.findViewById(R.id.documentListSubtitleTextView);
            imageView = view.findViewById(R.id.documentListImageView);
            unreadView = view.findViewById(R.id.documentListUnreadView);
            infoImageView = view.findViewById(R.id.documentListInfoImageView);
            disclosureImageView = view.findViewById(R.id.documentListDisclosureImageView);
        }
    }

    public interface ItemClickListener {
        void onItemClick(Integer position);
    }
}
