package nl.wellenix.android.xlfinder.app.dbqcontrols.dbqstatemanager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps state that one screen leaves for another: the action button state of the last document
 * screen, which the list it was opened from applies when it comes back.
 */
public class DbqStateManager {

    private static final String PREFERENCES_NAME = "DbqStateManager";
    private static final String KEY_DOCUMENT_PROPERTY_CODE = "DocumentActionButtonState.DocumentPropertyCode";
    private static final String KEY_DOCUMENT_PROPERTY_VALUE = "DocumentActionButtonState.DocumentPropertyValue";

    /**
     * The state the last document screen left, or null when it left none.
     */
    public static DbqDocumentActionButtonState getDocumentActionButtonState(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (!preferences.contains(KEY_DOCUMENT_PROPERTY_CODE)) {
            return null;
        }
        return new DbqDocumentActionButtonState(preferences.getString(KEY_DOCUMENT_PROPERTY_CODE, ""),
                preferences.getString(KEY_DOCUMENT_PROPERTY_VALUE, ""));
    }

    /**
     * Stores the state of a document screen; null forgets the one stored.
     */
    public static void setDocumentActionButtonState(Context context, DbqDocumentActionButtonState state) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        if (state == null) {
            editor.remove(KEY_DOCUMENT_PROPERTY_CODE).remove(KEY_DOCUMENT_PROPERTY_VALUE);
        } else {
            editor.putString(KEY_DOCUMENT_PROPERTY_CODE, state.getDocumentPropertyCode())
                    .putString(KEY_DOCUMENT_PROPERTY_VALUE, state.getDocumentPropertyValue());
        }
        editor.apply();
    }
}
