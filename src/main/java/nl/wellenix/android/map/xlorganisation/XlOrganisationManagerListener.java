package nl.wellenix.android.map.xlorganisation;

/**
 * Receives the results of an XlOrganisationManager on the main thread.
 */
public interface XlOrganisationManagerListener {

	/** The organisation read with readOrganisation, or null when it could not be read. */
	void onOrganisationWithCodeReceived(XlOrganisation organisation);

	void onOrganisationCodeValidityChecked(String organisationCode, Boolean isValid);
}
