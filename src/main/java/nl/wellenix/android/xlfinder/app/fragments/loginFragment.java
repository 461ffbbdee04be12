package nl.wellenix.android.xlfinder.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import nl.wellenix.android.xlfinder.app.activities.LoadActivity;
import nl.wellenix.android.xlfinder.app.activities.LoginActivity;

/**
 * The login screen: the document Login of the root folder, whose fields and buttons log in by e-mail
 * address, reset the password, open the registration and log in with Facebook or LinkedIn. Argument
 * ShowBackButton: the up arrow leads back (a document's GotoLogin button opens it so). Once logged on,
 * the screen closes; in LoginActivity the app goes on from its start.
 */
public class loginFragment extends XlDocumentFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        getArguments().putString("FolderName", "Root");
        getArguments().putString("DocumentCode", "Login");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(getArguments().getBoolean("ShowBackButton", false));
        }
    }

    @Override
    public void onDocumentClosed(boolean extButton) {
        if (getActivity() instanceof LoginActivity) {
            startActivity(new Intent(getActivity(), LoadActivity.class));
            getActivity().finish();
        } else {
            super.onDocumentClosed(extButton);
        }
    }
}
