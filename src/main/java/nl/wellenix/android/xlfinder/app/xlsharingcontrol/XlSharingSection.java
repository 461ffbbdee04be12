/*
 * Supplies one section of a sectioned RecyclerView list: either folders without a header, or files
 * under a header with a download-all control and an empty indicator. The section type chosen at
 * construction decides the layouts, which view holder class is created and how each holder is
 * bound, so these must stay in step. Items come from setSharingItems, and taps on items or on the
 * download-all area go to the optional listeners.
 */
package nl.wellenix.android.xlfinder.app.xlsharingcontrol;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.ArrayList;

import nl.wellenix.android.xlfinder.R;

public class XlSharingSection extends Section {
    /**
     * Starts empty, so the section counts zero items until setSharingItems is called.
     */
    private ArrayList<XlSharingItem> sharingItems = new ArrayList<>();
    private XlSharingSectionType sectionType;
    /**
     * Fixed at construction and read only when the header is bound; no setter changes it.
     */
    private boolean hasDownloadsAvailable;
    private final Context context;
    private final XlSharingSectionHeaderClickListener headerClickListener;
    private final XlSharingSectionItemClickListener itemClickListener;

    public XlSharingSection(Context context,
                            @NonNull XlSharingSectionType sectionType,
                            boolean hasDownloadsAvailable,
                            @Nullable XlSharingSectionHeaderClickListener headerClickListener,
                            @Nullable XlSharingSectionItemClickListener itemClickListener) {
        // The folder variant is built with an item layout alone, so folder sections have no header
        // layout.
        super((sectionType == XlSharingSectionType.Folder)
                ? SectionParameters.builder()
                .itemResourceId(XlSharingSection.getSectionItemResourceId(sectionType))
                .build()
                : SectionParameters.builder()
                .itemResourceId(XlSharingSection.getSectionItemResourceId(sectionType))
                .headerResourceId(XlSharingSection.getSectionHeaderResourceId(sectionType))
                .build());

        this.context = context;
        this.sectionType = sectionType;
        this.hasDownloadsAvailable = hasDownloadsAvailable;
        this.headerClickListener = headerClickListener;
        this.itemClickListener = itemClickListener;
    }

    //region Getters and Setters
    public void setSharingItems(ArrayList<XlSharingItem> sharingItems) {
        // Keeps the given list itself rather than a copy, so later changes to it appear on the
        // next bind. A null list would make getContentItemsTotal throw.
        this.sharingItems = sharingItems;
    }
    //endregion

    //region Helpers
    private static int getSectionHeaderResourceId(@NonNull XlSharingSectionType sectionType) {
        // Only files have a header
        return R.layout.view_sharing_control_header;
    }

    private static int getSectionItemResourceId(@NonNull XlSharingSectionType sectionType) {
        // Any type other than Folder gets the file layout, matching the holder choice in
        // getItemViewHolder.
        return (sectionType == XlSharingSectionType.Folder) ?
                R.layout.view_sharing_control_folder :
                R.layout.view_sharing_control_file;
    }
    //endregion

    //region Callbacks
    @Override
    public int getContentItemsTotal() {
        return sharingItems.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        // The holder class must match the layout from getSectionItemResourceId, because
        // onBindItemViewHolder casts by the same section type.
        if (sectionType == XlSharingSectionType.Folder) {
            return new XlSharingFolderViewHolder(view);
        } else {
            return new XlSharingFileViewHolder(view);
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        XlSharingItem item = sharingItems.get(position);
        if (sectionType == XlSharingSectionType.Folder) {
            XlSharingFolderViewHolder h = (XlSharingFolderViewHolder) holder;
            h.setSharingItem(item);
        } else if (sectionType == XlSharingSectionType.File) {
            final XlSharingFileViewHolder h = (XlSharingFileViewHolder) holder;
            h.setSharingItem(this.context, item);
        }

        // A new click listener is set on every bind, replacing the one from the view's previous
        // item, and it passes on the item captured for this position.
        holder.itemView.setOnClickListener((View v) -> {
            if (this.itemClickListener != null)
                this.itemClickListener.onDidSelectSharingItem(item, holder);
        });
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new XlSharingHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        XlSharingHeaderViewHolder h = (XlSharingHeaderViewHolder) holder;
        h.setHasDownloadsAvailable(this.context, this.hasDownloadsAvailable);

        // The header layout must contain both the download-all view and the empty indicator, since
        // the findViewById results are used without a null check.
        View downloadAll = holder.itemView.findViewById(R.id.downloadConstraintLayout);
        downloadAll.setOnClickListener((View v) -> {
            if (this.headerClickListener != null)
                this.headerClickListener.onDidSelectDownloadAll(holder);
        });

        View emptyIndicator = holder.itemView.findViewById(R.id.emptyIndicatorConstraintLayout);
        // The empty indicator shows only when the section holds no items: a size of 0 gives
        // VISIBLE, and any other size gives GONE.
        emptyIndicator.setVisibility((sharingItems.size() < 1) ? View.VISIBLE : View.GONE );
    }
    //endregion

    //region Subclasses
    public enum XlSharingSectionType {
        Folder,
        File
    }

    public interface XlSharingSectionHeaderClickListener {
        void onDidSelectDownloadAll(RecyclerView.ViewHolder holder);
    }

    public interface XlSharingSectionItemClickListener {
        void onDidSelectSharingItem(XlSharingItem pItem, RecyclerView.ViewHolder holder);
    }
    //endregion
}
