package nl.wellenix.android.map.enums;

/**
 * The logon state of the map library: nobody logged on, an anonymous user, or an account user.
 */
public enum MapLibraryState {
    Inactive,
    Anonymous,
    Account
}
