package nl.wellenix.android.xlfinder.app.xlfilecontrol;

/**
 * The files of a folder. DocumentListFragment only declares a field of this type and calls nothing on it, so it
 * has no members.
 */
public class XlFileManager {
}
