package nl.wellenix.android.map;

/**
 * Thrown by MapLibraryManager when it is created without an application code.
 */
public class ApplicationCodeMandatoryException extends Exception {

    public ApplicationCodeMandatoryException() {
        super("ApplicationCode is mandatory");
    }
}
