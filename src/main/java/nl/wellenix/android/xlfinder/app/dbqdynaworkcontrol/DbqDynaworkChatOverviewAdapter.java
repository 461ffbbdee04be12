/*
 * Shows the chat threads as a list and reports a tapped thread to the listener. The owner passes
 * its own ArrayList and keeps that reference: the adapter holds the same list object and reads it
 * at each count and bind, so a change to the list shows only after the owner calls a notify
 * method. Each row's text is the object's "ThreadName" property value.
 */
package nl.wellenix.android.xlfinder.app.dbqdynaworkcontrol;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import nl.wellenix.android.map.xldocumentobjects.XlFolderDocumentObject;
import nl.wellenix.android.xlfinder.R;

/**
 * The rows of the chat overview: one thread (folder document object) a row, showing its name. The adapter shows the
 * list it was given, so its owner changes that list and notifies.
 */
public class DbqDynaworkChatOverviewAdapter extends RecyclerView.Adapter<DbqDynaworkChatOverviewAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final ArrayList<XlFolderDocumentObject> data;
    private final DbqDynaworkChatOverviewAdapterListener listener;

    public DbqDynaworkChatOverviewAdapter(Context context, ArrayList<XlFolderDocumentObject> data, DbqDynaworkChatOverviewAdapterListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.view_dynawork_chat_overview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The click listener is set again on every bind, so a recycled row reports the object now
        // at its position rather than the one it first showed.
        XlFolderDocumentObject documentObject = data.get(position);
        holder.threadNameTextView.setText(documentObject.getDocumentPropertyValue("ThreadName"));
        holder.itemView.setOnClickListener(view -> {
            // A null listener is allowed; taps then do nothing.
            if (listener != null) {
                listener.onDidSelectDocumentObject(documentObject);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView threadNameTextView;

        ViewHolder(View view) {
            super(view);
            threadNameTextView = view.findViewById(R.id.threadNameTextView);
        }
    }

    public interface DbqDynaworkChatOverviewAdapterListener {
        void onDidSelectDocumentObject(XlFolderDocumentObject documentObject);
    }
}
