package nl.wellenix.android.xlfinder.app.fragments;

/**
 * The document screen as the app's lists, dashboard and buttons open it (see the document screen
 * of xldocuments for its arguments).
 */
public class XlDocumentFragment extends nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentFragment {
}
