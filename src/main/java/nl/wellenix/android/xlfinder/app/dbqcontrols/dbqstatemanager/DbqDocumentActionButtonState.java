package nl.wellenix.android.xlfinder.app.dbqcontrols.dbqstatemanager;

/**
 * The action a document screen hands back to the list it was opened from: the property code and
 * value of the button that ended it (e.g. "App.Action" with "ListObject.Remove").
 */
public class DbqDocumentActionButtonState {

    private String _documentPropertyCode;
    private String _documentPropertyValue;

    public DbqDocumentActionButtonState(String documentPropertyCode, String documentPropertyValue) {
        _documentPropertyCode = documentPropertyCode;
        _documentPropertyValue = documentPropertyValue;
    }

    public String getDocumentPropertyCode() {
        return _documentPropertyCode;
    }

    public String getDocumentPropertyValue() {
        return _documentPropertyValue;
    }
}
