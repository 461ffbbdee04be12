package nl.wellenix.android.map;

/**
 * Receives the library's events, always on the main thread.
 */
public interface MapUpdateHandler {

    /** The manager is bound to the running service. */
    void onLibraryStarted();

    /** A logon was handled; getState() tells the resulting state. */
    void onLogon();

    /** The user is logged off; the state is Inactive. */
    void onLogoff();

    /** An operation of the library failed. */
    void onException(String message, Exception exception);
}
