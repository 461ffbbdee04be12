package nl.wellenix.android.xlfinder.app.xldocuments;

import java.util.HashMap;
import java.util.Map;

import nl.wellenix.android.map.xldocuments.XlDocument;

/**
 * The field values of a shown document (the shown object's values and those that buttons set) and
 * the document's configurations, each with the current value of the field it names.
 */
public class XlDocumentConfig {

    private final HashMap<String, String> _fieldValues = new HashMap<>();
    private final HashMap<String, ConfigurationValue> _configurationValues = new HashMap<>();

    public XlDocumentConfig(XlDocument document) {
        if (document.getDocumentConfigurations() != null) {
            for (Map.Entry<String, String> configuration : document.getDocumentConfigurations().entrySet()) {
                _configurationValues.put(configuration.getKey(), new ConfigurationValue(configuration.getKey(), configuration.getValue(), ""));
            }
        }
    }

    public void setFieldValueForField(String fieldCode, String fieldValue) {
        _fieldValues.put(fieldCode, fieldValue);
        for (ConfigurationValue configurationValue : _configurationValues.values()) {
            if (configurationValue.configurationFieldCode.equals(fieldCode)) {
                configurationValue.configurationFieldValue = fieldValue != null ? fieldValue : "";
            }
        }
    }

    /**
     * The field values set, by field code.
     */
    public HashMap<String, String> getFieldValues() {
        return _fieldValues;
    }

    /**
     * The configurations by action code; the map is kept up to date as field values are set.
     */
    public HashMap<String, ConfigurationValue> getConfigurationValues() {
        return _configurationValues;
    }
}
