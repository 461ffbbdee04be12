/*
 * Builds a clickable card summarizing shared content: it inflates a layout, sets a fixed title,
 * and writes a subtitle from the folder and file counts given at construction. Tapping the card
 * passes this object to the optional listener. Each getView call inflates a fresh view and rebinds
 * the held view fields to it, so setupView always works on the latest one.
 */
package nl.wellenix.android.xlfinder.app.xldocuments;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.wellenix.android.xlfinder.R;

public class XlDocumentFileSharingView
{
    private int folderCount;
    private int fileCount;
    private XlDocumentFileSharingViewClickListener listener;
    private ConstraintLayout cardViewConstraintLayout;
    private ConstraintLayout folderTypeImageBackgroundConstraintLayout;
    private ImageView folderTypeImageView;
    private TextView folderNameTextView;
    private TextView fileCountTextView;

    /**
     * Zero counts and no listener give an empty subtitle and a card whose taps do nothing.
     */
    public XlDocumentFileSharingView()
    {
        this(0, 0, null);
    }

    public XlDocumentFileSharingView(int folderCount, int fileCount,
                                     XlDocumentFileSharingViewClickListener listener)
    {
        this.folderCount = folderCount;
        this.fileCount = fileCount;
        this.listener = listener;
    }

    public View getView(Context context)
    {
        // Inflate the view and fill it with the folder and file counts
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_document_file_sharing, null);
        view.setId(View.generateViewId());

        cardViewConstraintLayout = view.findViewById(R.id.cardViewConstraintLayout);

        folderTypeImageBackgroundConstraintLayout = view.findViewById(R.id.folderTypeImageBackgroundConstraintLayout);
        folderTypeImageView = view.findViewById(R.id.folderTypeImageView);

        folderNameTextView = view.findViewById(R.id.folderNameTextView);
        fileCountTextView = view.findViewById(R.id.fileCountTextView);

        setupView(context);

        return view;
    }

    private void setupView(Context context)
    {
        cardViewConstraintLayout.setOnClickListener((v) ->
        {
            if (listener != null)
                listener.onDidSelectFileSharingView(this);
        });

        // The subtitle joins a folder part and a file part, each with the singular word only for a
        // count of exactly 1, all resource words lowercased; counts 1 and 3 read like "1 folder
        // and 3 files".
        StringBuilder stringBuilder = new StringBuilder();
        if (folderCount > 0)
        {
            if (folderCount == 1)
            {
                stringBuilder.append(String.format("%s %s", folderCount,
                        context.getResources().getString(R.string.sc_folder).toLowerCase()));
            }
            else
            {
                stringBuilder.append(String.format("%s %s", folderCount,
                        context.getResources().getString(R.string.sc_folders).toLowerCase()));
            }
        }
        if (fileCount > 0)
        {
            // The joining word appears only when a folder part came first; a count of zero or
            // below adds nothing.
            if (stringBuilder.length() > 0)
            {
                stringBuilder.append(String.format(" %s ",
                        context.getResources().getString(R.string.general_and).toLowerCase()));
            }
            if (fileCount == 1)
            {
                stringBuilder.append(String.format("%s %s", fileCount, context.getResources().getString(R.string.sc_file).toLowerCase()));
            }
            else
            {
                stringBuilder.append(String.format("%s %s", fileCount, context.getResources().getString(R.string.sc_files).toLowerCase()));
            }
        }

        // The title is always the plural files string, whatever the counts.
        folderNameTextView.setText(R.string.sc_files);
        fileCountTextView.setText(stringBuilder.toString());
    }

    public interface XlDocumentFileSharingViewClickListener
    {
        void onDidSelectFileSharingView(XlDocumentFileSharingView view);
    }
}
