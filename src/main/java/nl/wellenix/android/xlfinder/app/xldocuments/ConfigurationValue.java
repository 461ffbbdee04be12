package nl.wellenix.android.xlfinder.app.xldocuments;

/**
 * A configuration of a document with its current value: the action code (e.g.
 * CalendarItemStartDate) and the value of the field it names.
 */
public class ConfigurationValue {

    public String configurationActionCode;
    public String configurationFieldCode;
    public String configurationFieldValue;

    public ConfigurationValue(String configurationActionCode, String configurationFieldCode, String configurationFieldValue) {
        this.configurationActionCode = configurationActionCode;
        this.configurationFieldCode = configurationFieldCode;
        this.configurationFieldValue = configurationFieldValue;
    }
}
