package nl.wellenix.android.xlfinder.app.xlfilecontrol;

/**
 * The files of a folder.
 */
public class XlFileManager {
}
