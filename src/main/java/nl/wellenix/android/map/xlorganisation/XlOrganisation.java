package nl.wellenix.android.map.xlorganisation;

import java.io.Serializable;

/**
 * The organisation whose folders and documents the app shows.
 */
public class XlOrganisation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _organisationCode;
	private String _organisationName;

	public XlOrganisation(String organisationCode, String organisationName) {
		_organisationCode = organisationCode;
		_organisationName = organisationName;
	}
}
