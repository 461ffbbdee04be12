/*
 * Hosts a sharing view inside a fragment. It reads an item path and a folder document object id
 * from the fragment arguments, builds an XlSharingView from them, and places that view in the
 * layout's constraint layout pinned to all four edges. The built root view is kept, so later
 * onCreateView calls return it without building a second sharing view.
 */
package nl.wellenix.android.xlfinder.app.xlsharingcontrol;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.wellenix.android.xlfinder.R;

public class XlSharingFragment extends Fragment {
    public static final String KEY_ITEM_PATH = "ITEM_PATH";
    public static final String KEY_FOLDER_DOCUMENT_OBJECT_ID = "FOLDER_DOCUMENT_OBJECT_ID";

    /**
     * Public so that the host can reach the sharing view once onCreateView has built it.
     */
    public XlSharingView m_SharingView;

    private View m_RootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the view tree only on the first call; later calls reuse m_RootView and the same
        // m_SharingView.
        if (m_RootView == null) {
            m_RootView = inflater.inflate(R.layout.fragment_sharing_control, null);

            // getArguments() must be non-null here. Each missing key leaves its value as an empty
            // string.
            Bundle bundle = getArguments();

            String itemPath = "";
            if (bundle.containsKey(KEY_ITEM_PATH))
                itemPath = bundle.getString(KEY_ITEM_PATH);

            String folderDocumentObjectId = "";
            if (bundle.containsKey(KEY_FOLDER_DOCUMENT_OBJECT_ID))
                folderDocumentObjectId = bundle.getString(KEY_FOLDER_DOCUMENT_OBJECT_ID);

            m_SharingView = new XlSharingView(getActivity(), itemPath, folderDocumentObjectId);

            // Pin the sharing view to all edges of the layout
            ConstraintLayout constraintLayout=(ConstraintLayout)m_RootView.findViewById(R.id.sharingControlConstraintLayout);
            ConstraintSet constraintSet=new ConstraintSet();

            // Cloning before the new view is added captures the layout's existing constraints, so
            // applyTo keeps them while adding the four new edge connections.
            constraintSet.clone(constraintLayout);

            View v = m_SharingView.getView();
            constraintLayout.addView(v);

            constraintSet.connect(v.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.connect(v.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
            constraintSet.connect(v.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
            constraintSet.connect(v.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

            constraintSet.applyTo(constraintLayout);
        }

        return m_RootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
