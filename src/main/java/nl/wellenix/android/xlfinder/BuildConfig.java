package nl.wellenix.android.xlfinder;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "nl.wellenix.android.dynabloqs.tokcel";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "tokcel";
    public static final int VERSION_CODE = 24;
    public static final String VERSION_NAME = "1.9";
    // Field from the selected product flavor
    public static final Boolean GoogleMapsShowPOIS = false;
    // Field from the selected product flavor
    public static final Boolean RequiresLogin = true;
    // Field from the selected product flavor
    public static final Boolean ShowDocumentLoadingScreen = true;
    // Field from the selected product flavor
    public static final Boolean ShowOnBoarding = false;
    // Field from the selected product flavor
    public static final Boolean ActivityFullScreen = false;
    // Field from the selected product flavor
    public static final Boolean AllowDocumentDrafts = false;
    // Field from the selected product flavor
    public static final Boolean AutoFocusOnMarkers = false;
    // Field from the selected product flavor
    public static final Boolean Autolink = true;
    // Field from the selected product flavor
    public static final Boolean HasLoginSettings = false;
    // Field from the selected product flavor
    public static final Boolean HasSingleSignOn = false;
    // Field from the selected product flavor
    public static final Boolean MultiSelectSetDefault = false;
    // Field from the selected product flavor
    public static final Boolean Production = true;
    // Field from the selected product flavor
    public static final Boolean ShouldAutoRenderSingleDocument = false;
    // Field from the selected product flavor
    public static final Boolean ShouldObtainUserRootFolders = false;
    // Field from the selected product flavor
    public static final Boolean ShowListviewHeaders = false;
    // Field from the selected product flavor
    public static final Boolean ShowTour = false;
    // Field from the selected product flavor
    public static final Boolean ShowUnreadMarker = true;
    // Field from the selected product flavor
    public static final Boolean StartwithAnonymousLogin = true;
    // Field from the selected product flavor
    public static final Boolean UseLandscapeActivity = false;
    // Field from the selected product flavor
    public static final Integer WaitTimeloadScreen = 20;
}
